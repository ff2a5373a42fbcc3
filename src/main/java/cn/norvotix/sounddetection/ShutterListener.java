/*
 * A shutter callback that does nothing when the shutter fires.
 */
package cn.norvotix.sounddetection;

import android.hardware.Camera;

final class ShutterListener implements Camera.ShutterCallback {
	final TakePhotoActivity activity;

	ShutterListener(TakePhotoActivity takephotoactivity) {
		activity = takephotoactivity;
	}

	@Override
	public final void onShutter() {
	}
}
