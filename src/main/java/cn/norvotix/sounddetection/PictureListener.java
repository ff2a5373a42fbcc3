/*
 * A camera picture callback that ignores the image bytes, so nothing is saved from a capture.
 */
package cn.norvotix.sounddetection;

import android.hardware.Camera;

final class PictureListener implements Camera.PictureCallback {
	final TakePhotoActivity activity;

	PictureListener(TakePhotoActivity takephotoactivity) {
		activity = takephotoactivity;
	}

	@Override
	public final void onPictureTaken(byte data[], Camera camera) {
	}
}
