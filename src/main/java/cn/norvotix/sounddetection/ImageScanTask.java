package cn.norvotix.sounddetection;

import android.widget.BaseAdapter;

import java.util.List;

import cn.norvotix.sounddetection.image.AppConfig;
import cn.norvotix.sounddetection.image.BaseTask;

// scans the saved photos in the background, then hands them to the gallery's grid
final class ImageScanTask extends BaseTask {
	final IActivity activity;

	ImageScanTask(IActivity activity1) {
		activity = activity1;
	}

	@Override
	protected final Object doInBackground(Object params[]) {
		return LoadGalleryTask.scan();
	}

	@Override
	protected final void onPostExecute(Object obj) {
		// The list may have been dropped when the screen was left meanwhile.
		if (AppConfig.imageList == null)
			return;
		AppConfig.imageList.clear();
		AppConfig.imageList.addAll((List) obj);
		((BaseAdapter) activity.imageGrid.getAdapter()).notifyDataSetChanged();
	}
}
