/*
 * On a gallery tap while the share page is closed, hides the grid, shows the share layout with the
 * tapped image decoded at full path, and marks the page open.
 */
package cn.norvotix.sounddetection;

import android.view.View;
import android.widget.AdapterView;

import cn.norvotix.sounddetection.image.AppConfig;
import cn.norvotix.sounddetection.image.BitmapUtil;

final class GalleryItemClickListener implements AdapterView.OnItemClickListener {
	final TakePhotoActivity activity;

	GalleryItemClickListener(TakePhotoActivity takephotoactivity) {
		activity = takephotoactivity;
	}

	@Override
	public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
		if (!activity.isSharePageOpen) {
			activity.imagesGrid.setVisibility(View.GONE);
			activity.shareDetailLayout.setVisibility(View.VISIBLE);
			// The position indexes AppConfig.imageList directly, so that list must follow the
			// adapter's order.
			String imagePath = (String) AppConfig.imageList.get(i);
			activity.previewBitmap = BitmapUtil.decodeBitmap(imagePath);
			activity.sharePageImage.setImageBitmap(activity.previewBitmap);
			// Further taps do nothing until the open flag is cleared.
			TakePhotoActivity.markSharePageOpen(activity);
		}
	}
}
