/*
 * A timer task that posts message 1 to activity.uiHandler on each run, handing the tick from the
 * timer thread to the handler's thread.
 */
package cn.norvotix.sounddetection;

import android.os.Message;

import java.util.TimerTask;

final class TickTask extends TimerTask {
	final MainActivity activity;

	TickTask(MainActivity mainactivity) {
		activity = mainactivity;
	}

	@Override
	public final void run() {
		Message message = new Message();
		message.what = 1;
		activity.uiHandler.sendMessage(message);
	}
}
