package cn.norvotix.sounddetection;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AnimationUtils;

import cn.norvotix.sounddetection.image.BaseTask;

// captures the screen, photo and graph together, into the share image and opens the share popup
final class SharePhotoTask extends BaseTask {
	final TakePhotoActivity activity;

	SharePhotoTask(TakePhotoActivity takephotoactivity) {
		activity = takephotoactivity;
	}

	@Override
	protected final Object doInBackground(Object params[]) {
		return null;
	}

	@Override
	protected final void onPostExecute(Object obj) {
		// The capture belongs to the decor view's drawing cache, so a copy is saved.
		Bitmap screenshot = TakePhotoActivity.captureScreen(activity);
		if (screenshot != null)
			TakePhotoActivity.saveBitmap(screenshot.copy(Bitmap.Config.ARGB_8888, false),
					activity.currentPhotoPath);
		TakePhotoActivity.isShareOpen = true;
		activity.shareLayout.setVisibility(View.VISIBLE);
		if (!activity.isSimpleMode)
			activity.shareLayout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.scale_in));
		activity.shareBusyCount = 0;
		TakePhotoActivity.clearShareBusy(activity);
	}
}
