/*
 * A common contract for the action bar views, covering title and subtitle text, one shared icon
 * click listener, and per-id icon state, image and visibility.
 */
package eu.lorvaren.eatfit.ui.actionbar;

import android.view.View;

public interface IActionBar {
	public void setTitle(String title);

	public void setTitle(String title, int textSize);

	public void setSubTitle(String subtitle);

	public void setOnActionBarClickListener(View.OnClickListener icl);

	public void changeIconState(int resourceId, boolean selected);

	public void changeIcon(int resourceId, int drawable);

	public void changeIconVisibility(int resourceId, int visibility);
}
