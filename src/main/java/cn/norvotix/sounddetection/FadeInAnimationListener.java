/*
 * Animation callback bound to one TakePhotoActivity where only the end callback acts, writing the
 * activity's backButton field directly, so that field must already hold the view when the
 * animation finishes.
 */
package cn.norvotix.sounddetection;

import android.view.View;
import android.view.animation.Animation;

// the back button stays shown once it has faded in
final class FadeInAnimationListener implements Animation.AnimationListener {
	final TakePhotoActivity activity;

	FadeInAnimationListener(TakePhotoActivity takephotoactivity) {
		activity = takephotoactivity;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		activity.backButton.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
