package cn.norvotix.sounddetection;

import android.graphics.Bitmap;

final class BitmapLruCache extends android.support.v4.b.f {
	final ImageGridAdapter owner;

	BitmapLruCache(ImageGridAdapter imagegridadapter, int maxSize) {
		super(maxSize);
		owner = imagegridadapter;
	}

	@Override
	protected final int b(Object obj) {
		Bitmap bitmap = (Bitmap) obj;
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
}
