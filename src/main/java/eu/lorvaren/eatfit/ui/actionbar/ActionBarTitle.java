/*
 * An action bar frame layout with a title, a subtitle and left and right icons, inflated into
 * itself when constructed. Both title setters share one path: the one-argument form passes -1,
 * which keeps the current text size. The icon methods look views up by id and skip ids that are
 * not found, as the main bar does.
 */
package eu.lorvaren.eatfit.ui.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import net.pridalin.eatfit.free.R;

public class ActionBarTitle extends FrameLayout implements IActionBar {

	public ActionBarTitle(Context context) {
		super(context);
		initialize(context);
	}

	public ActionBarTitle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	public ActionBarTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	private void initialize(Context context) {
		inflate(getContext(), R.layout.actionbar_title, this);
	}

	@Override
	public void setTitle(String title) {
		setTitle(title, -1);
	}

	@Override
	public void setTitle(String title, int textSize) {
		TextView text = (TextView) findViewById(R.id.title);
		text.setText(title);
		// Only a positive size is applied. For example, 18 sets 18 scaled pixels (the default unit
		// of setTextSize), while 0 or -1 leaves the size the layout gave.
		if (textSize > 0) {
			text.setTextSize(textSize);
		}
	}

	@Override
	public void setSubTitle(String subtitle) {
		TextView text = (TextView) findViewById(R.id.subtitle);
		// Each call forces the subtitle visible, and no method here hides it again.
		text.setVisibility(View.VISIBLE);
		text.setText(subtitle);
	}

	@Override
	public void setOnActionBarClickListener(OnClickListener onClickListener) {
		// Only the left and right icons are wired, unlike the main bar's five slots.
		View icon = findViewById(R.id.icon_left);
		icon.setOnClickListener(onClickListener);
		icon = findViewById(R.id.icon_right);
		icon.setOnClickListener(onClickListener);
	}

	@Override
	public void changeIconState(int resourceId, boolean selected) {

		ImageView view = (ImageView) findViewById(resourceId);
		if (view != null) {
			view.setSelected(selected);
			// Selecting an icon also disables it; deselecting enables it again.
			view.setEnabled(!selected);
		}

	}

	@Override
	public void changeIconVisibility(int resourceId, int visibility) {
		View p = findViewById(resourceId);
		if (p != null) {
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
