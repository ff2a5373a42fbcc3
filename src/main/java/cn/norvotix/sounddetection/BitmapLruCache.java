/*
 * Keeps bitmaps by key and evicts the least recently used once the sum of their byte sizes exceeds
 * maxSize.
 */
package cn.norvotix.sounddetection;

import android.graphics.Bitmap;
import android.util.LruCache;

final class BitmapLruCache extends LruCache<String, Bitmap> {
	final ImageGridAdapter owner;

	BitmapLruCache(ImageGridAdapter imagegridadapter, int maxSize) {
		super(maxSize);
		owner = imagegridadapter;
	}

	@Override
	protected final int sizeOf(String key, Bitmap bitmap) {
		// For example, a 100×100 ARGB_8888 bitmap has 400 bytes per row, giving 40000.
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
}
