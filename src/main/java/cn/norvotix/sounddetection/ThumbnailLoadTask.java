package cn.norvotix.sounddetection;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.widget.ImageView;

import cn.norvotix.sounddetection.image.AppConfig;
import cn.norvotix.sounddetection.image.BaseTask;

final class ThumbnailLoadTask extends BaseTask {
	private String imagePath;
	final ImageGridAdapter owner;

	ThumbnailLoadTask(ImageGridAdapter imagegridadapter) {
		owner = imagegridadapter;
	}

	@Override
	protected final Object doInBackground(Object params[]) {
		imagePath = (String) params[0];
		// set thumbSize
		int thumbSize = (AppConfig.screenWidth / 2) - 20;
		// 设置Options参数
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, opts);
		// Get the size of image
		int currentHeight = opts.outHeight;
		int currentWidth = opts.outWidth;
		// Decode reduced as far as the shorter side stays at least thumbSize (the decoder rounds
		// the sample size down to a power of two)
		opts.inSampleSize = Math.min(currentWidth, currentHeight) / thumbSize;
		Bitmap bm = null;
		// 解码为Bitmap
		opts.inJustDecodeBounds = false;
		bm = BitmapFactory.decodeFile(imagePath, opts);
		if (bm == null)
			return null;
		// Extract the large square thumbnail of center
		bm = ThumbnailUtils.extractThumbnail(bm, thumbSize, thumbSize, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		
		if (bm != null)
			owner.cacheBitmap(imagePath, bm);
		return bm;
	}

	// override onPostExecute method from its parent (BaseTask)
	@Override
	protected final void onPostExecute(Object obj) {
		Bitmap bitmap = (Bitmap) obj;
		super.onPostExecute(bitmap);
		ImageView imageview = (ImageView) owner.gridView.findViewWithTag(imagePath);
		if (imageview != null && bitmap != null)
			imageview.setImageBitmap(bitmap);
		owner.pendingTasks.remove(this);
	}
}
