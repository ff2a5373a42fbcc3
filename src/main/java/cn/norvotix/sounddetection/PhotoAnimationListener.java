/*
 * Holds activity.isBusy while an animation runs. At the end it restores the measuring screen:
 * panel, buttons, take-photo, me-view and sound views visible; share, back, me layout and shared
 * photo hidden. It then releases the gallery adapter and image list.
 */
package cn.norvotix.sounddetection;

import android.view.View;
import android.view.animation.Animation;

import cn.norvotix.sounddetection.image.AppConfig;

final class PhotoAnimationListener implements Animation.AnimationListener {
	final TakePhotoActivity activity;

	PhotoAnimationListener(TakePhotoActivity takephotoactivity) {
		activity = takephotoactivity;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		activity.meLayout.setVisibility(View.GONE);
		activity.panelLayout.setVisibility(View.VISIBLE);
		activity.buttonsLayout.setVisibility(View.VISIBLE);
		activity.takePhotoButton.setVisibility(View.VISIBLE);
		activity.sharePhotoButton.setVisibility(View.GONE);
		activity.backButton.setVisibility(View.GONE);
		activity.meViewButton.setVisibility(View.VISIBLE);
		activity.soundDetectionView.setVisibility(View.VISIBLE);
		activity.sharedPhotoView.setVisibility(View.GONE);
		TakePhotoActivity.isTransitioning = false;
		TakePhotoActivity.clearGalleryAdapter(activity);
		// The list is set to null after clearing, so code that indexes AppConfig.imageList needs
		// it rebuilt first.
		AppConfig.imageList.clear();
		AppConfig.imageList = null;
		System.gc();
		// Cleared last, after the list has been released.
		activity.isBusy = false;
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		activity.isBusy = true;
	}
}
