/*
 * An animation listener that, when the animation it watches ends, swaps which of two views is
 * shown and starts a Flip3dAnimation on the container from 90 or -90 degrees to 0. The flag picks
 * the direction: true hides view1 and shows view2, and false does the reverse.
 */
package eu.lorvaren.eatfit.ui.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

public final class DisplayNextView implements Animation.AnimationListener {
	private View mainView, view1, view2;
	private boolean mCurrentView;

	public DisplayNextView(boolean currentView, View mainView, View view1, View view2) {
		this.mCurrentView = currentView;
		this.view1 = view1;
		this.view2 = view2;
		this.mainView = mainView;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		run();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	public void run() {
		// Sizes are read when this runs, so the container must already be laid out. For example, a
		// 400 by 300 view is centered at (200, 150).
		final float centerX = mainView.getWidth() / 2.0f;
		final float centerY = mainView.getHeight() / 2.0f;

		Flip3dAnimation rotation;
		if (mCurrentView) {
			view1.setVisibility(View.GONE);
			view2.setVisibility(View.VISIBLE);
			view2.requestFocus();

			rotation = new Flip3dAnimation(-90, 0, centerX, centerY);
		} else {
			view2.setVisibility(View.GONE);
			view1.setVisibility(View.VISIBLE);
			view1.requestFocus();

			rotation = new Flip3dAnimation(90, 0, centerX, centerY);
		}

		// Runs for 500 ms, keeps its final state afterwards and slows down toward the end.
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new DecelerateInterpolator());

		mainView.startAnimation(rotation);
	}
}
