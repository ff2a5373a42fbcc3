/*
 * Shows a short toast with the given text in the given context.
 */
package cn.norvotix.sounddetection;

import android.content.Context;
import android.widget.Toast;

final class ToastHelper {

	static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
