package cn.norvotix.sounddetection;

import android.view.View;
import android.view.animation.Animation;

// hides what faded out: the gallery and album buttons when a photo is taken, the share and
// back buttons (bringing back the take-photo button) when the share page is left
final class FadeOutAnimationListener implements Animation.AnimationListener {
	final TakePhotoActivity activity;

	FadeOutAnimationListener(TakePhotoActivity takephotoactivity) {
		activity = takephotoactivity;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		if (activity.isSharePage) {
			activity.meViewButton.setVisibility(View.GONE);
			activity.albumButton.setVisibility(View.GONE);
		} else {
			activity.backButton.setVisibility(View.GONE);
			activity.sharePhotoButton.setVisibility(View.GONE);
			activity.takePhotoButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
