package cn.norvotix.sounddetection;

import android.os.Message;

import java.util.TimerTask;

final class TickTask extends TimerTask {
	final MainActivity activity;

	private TickTask(MainActivity mainactivity) {
		activity = mainactivity;
	}

	TickTask(MainActivity mainactivity, byte byte0) {
		this(mainactivity);
	}

	@Override
	public final void run() {
		Message message = new Message();
		message.what = 1;
		activity.uiHandler.sendMessage(message);
	}
}
