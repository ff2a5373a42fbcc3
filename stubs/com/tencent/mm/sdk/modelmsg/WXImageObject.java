package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the WeChat share SDK's image object. Holds the image as JPEG bytes made from
 * the bitmap.
 */
public final class WXImageObject {
	/** The encoded image, or null when no bitmap was given. */
	public byte[] imageData;

	public WXImageObject(Bitmap bitmap) {
		if (bitmap != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			imageData = out.toByteArray();
		}
	}
}
