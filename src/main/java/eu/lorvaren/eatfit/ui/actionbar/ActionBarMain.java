/*
 * An action bar frame layout that inflates its icon layout into itself when constructed and treats
 * the title and subtitle calls as no-ops. Callers address icons by view id: one click listener is
 * shared by five icon slots, and the icon change methods look up an id and do nothing when it is
 * not found.
 */
package eu.lorvaren.eatfit.ui.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import net.pridalin.eatfit.free.R;

public class ActionBarMain extends FrameLayout implements IActionBar {

	public ActionBarMain(Context context) {
		super(context);
		initialize(context);
	}

	public ActionBarMain(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	public ActionBarMain(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	/**
	 * Every constructor calls this, so the children exist before any interface method searches
	 * them; the view's own context is used for inflation.
	 */
	private void initialize(Context context) {
		inflate(getContext(), R.layout.actionbar_main, this);
	}

	@Override
	public void setTitle(String title) {
		// No Title

	}

	@Override
	public void setTitle(String title, int textSize) {
		// No Title
	}

	@Override
	public void setSubTitle(String subtitle) {
		// No Subtitle
	}

	/**
	 * All five icons get the same listener, so it must tell the clicks apart, for example by the
	 * clicked view's id.
	 */
	@Override
	public void setOnActionBarClickListener(OnClickListener onClickListener) {
		View icon;

		icon = findViewById(R.id.icon_center);
		icon.setOnClickListener(onClickListener);

		icon = findViewById(R.id.icon_left);
		icon.setOnClickListener(onClickListener);

		icon = findViewById(R.id.icon_right);
		icon.setOnClickListener(onClickListener);

		icon = findViewById(R.id.icon_center_left);
		icon.setOnClickListener(onClickListener);

		icon = findViewById(R.id.icon_center_right);
		icon.setOnClickListener(onClickListener);
	}

	@Override
	public void changeIconState(int resourceId, boolean selected) {
		// The id must belong to an ImageView or the cast fails; an id not found under this view is
		// skipped.
		ImageView view = (ImageView) findViewById(resourceId);
		if (view != null) {
			view.setSelected(selected);
			// A selected icon is also disabled, so it stops taking clicks until deselected;
			// passing false reverses both.
			view.setEnabled(!selected);
		}
	}

	@Override
	public void changeIconVisibility(int resourceId, int visibility) {
		View p = findViewById(resourceId);
		if (p != null) {
			// The value goes straight to View.setVisibility, so it should be VISIBLE, INVISIBLE or
			// GONE.
			p.setVisibility(visibility);
		}
	}

	@Override
	public void changeIcon(int resourceId, int drawable) {
		ImageView view = (ImageView) findViewById(resourceId);
		if (view != null) {
			view.setImageResource(drawable);
		}
	}
}
