/*
 * Animation callback bound to one TakePhotoActivity: when the scale-out ends it sets
 * takePhotoButton to GONE, so the button no longer draws or takes taps; the repeat and start
 * callbacks do nothing.
 */
package cn.norvotix.sounddetection;

import android.view.View;
import android.view.animation.Animation;

// hides the take-photo button once it has scaled out
final class ScaleOutAnimationListener implements Animation.AnimationListener {
	final TakePhotoActivity activity;

	ScaleOutAnimationListener(TakePhotoActivity takephotoactivity) {
		activity = takephotoactivity;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		activity.takePhotoButton.setVisibility(View.GONE);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
