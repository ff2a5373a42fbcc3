package cn.norvotix.sounddetection;

import android.view.View;
import android.view.animation.Animation;

// shows what scaled in: the share button on the share page, the take-photo button elsewhere
final class ScaleInAnimationListener implements Animation.AnimationListener {
	final TakePhotoActivity activity;

	ScaleInAnimationListener(TakePhotoActivity takephotoactivity) {
		activity = takephotoactivity;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		if (activity.isSharePage) {
			activity.sharePhotoButton.setVisibility(View.VISIBLE);
		} else {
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
