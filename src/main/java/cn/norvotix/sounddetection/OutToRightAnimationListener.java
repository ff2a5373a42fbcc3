/*
 * Animation callback bound to one TakePhotoActivity: when the slide-out ends it sets settingLayout
 * to GONE, so the page stops taking space and touches; the repeat and start callbacks do nothing.
 */
package cn.norvotix.sounddetection;

import android.view.View;
import android.view.animation.Animation;

// hides the settings page once it has slid out
final class OutToRightAnimationListener implements Animation.AnimationListener {
	final TakePhotoActivity activity;

	OutToRightAnimationListener(TakePhotoActivity takephotoactivity) {
		activity = takephotoactivity;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		activity.settingLayout.setVisibility(View.GONE);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
