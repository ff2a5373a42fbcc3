/*
 * Ties the camera and recording to the preview surface. Creation opens the camera and starts the
 * preview once. A size change starts audio recording if it is not already running, and sets
 * startTime only the first time. Destruction stops and releases the camera.
 */
package cn.norvotix.sounddetection;

import android.view.SurfaceHolder;

final class PreviewSurfaceCallback implements SurfaceHolder.Callback {
	final TakePhotoActivity activity;

	PreviewSurfaceCallback(TakePhotoActivity takephotoactivity) {
		activity = takephotoactivity;
	}

	@Override
	public final void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
		if (!TakePhotoActivity.isAudioRecording) {
			activity.startRecording();
			TakePhotoActivity.isAudioRecording = true;
			// isFirstStart keeps startTime from the first recording, so elapsed time is not reset
			// when the surface returns.
			if (TakePhotoActivity.isFirstStart) {
				TakePhotoActivity.isFirstStart = false;
				TakePhotoActivity.startTime = System.currentTimeMillis();
			}
		}
	}

	@Override
	public final void surfaceCreated(SurfaceHolder surfaceholder) {
		if (activity.camera == null && !activity.isPreviewing) {
			// Set before opening so a second creation callback does not reopen. After an
			// exception, both the flag and the camera stay set.
			activity.isPreviewing = true;
			activity.camera = TakePhotoActivity.openCamera();
			try {
				TakePhotoActivity.startCameraPreview(activity);
				activity.camera.setPreviewDisplay(activity.previewHolder);
			} catch (Exception exception) {
				exception.printStackTrace();
				return;
			}
		}
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder surfaceholder) {
		if (activity.camera != null) {
			activity.camera.stopPreview();
			// Cleared before release so no preview frames reach the callback afterward.
			activity.camera.setPreviewCallback(null);
			activity.camera.release();
			activity.camera = null;
			activity.isPreviewing = false;
		}
	}
}
