/*
 * Counts timer ticks until initialization is done, then opens the next screen on the twentieth
 * tick.
 */
package cn.norvotix.sounddetection;

import android.os.Handler;
import android.os.Message;

final class CountdownHandler extends Handler {
	final MainActivity activity;

	CountdownHandler(MainActivity mainactivity) {
		activity = mainactivity;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case 1:
			if (!MainActivity.isInitDone) {
				activity.counter = 1 + activity.counter;
				if (activity.counter >= 20) {
					// Set before launching so that later ticks do nothing.
					MainActivity.isInitDone = true;
					ActivityLauncher.launch(activity);
					activity.overridePendingTransition(R.anim.in_from_top, R.anim.out_to_bottom);
				}
			}
			break;
		default:
			break;
		}
	}
}
