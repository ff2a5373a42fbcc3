/*
 * Handles a tap on the simple-mode gallery grid by swapping the grid for the detail layout, then
 * loading the tapped photo's path and a bitmap no wider than the screen into the activity's share
 * fields.
 */
package cn.norvotix.sounddetection;

import android.view.View;
import android.widget.AdapterView;

import cn.norvotix.sounddetection.image.AppConfig;
import cn.norvotix.sounddetection.image.BitmapUtil;

// opens the detail view of a photo in the simple-mode gallery
final class ItemClickListener implements AdapterView.OnItemClickListener {
	final IActivity activity;

	ItemClickListener(IActivity activity1) {
		activity = activity1;
	}

	@Override
	public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
		activity.imageGrid.setVisibility(View.GONE);
		activity.showDetailLayout.setVisibility(View.VISIBLE);
		// Position i indexes AppConfig.imageList directly, so the grid's adapter must list the
		// same entries in the same order.
		activity.imagePath = (String) AppConfig.imageList.get(i);
		activity.shareBitmap = BitmapUtil.decodeBitmap(activity.imagePath);
		activity.sharePageImage.setImageBitmap(activity.shareBitmap);
		IActivity.markDetailShown(activity);
	}
}
