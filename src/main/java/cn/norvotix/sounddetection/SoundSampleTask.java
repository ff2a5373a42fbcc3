package cn.norvotix.sounddetection;

import android.os.Message;

import java.util.TimerTask;

// asks the meter screen for a sound sample, every 500 ms
final class SoundSampleTask extends TimerTask {
	final TakePhotoActivity activity;

	private SoundSampleTask(TakePhotoActivity takephotoactivity) {
		activity = takephotoactivity;
	}

	SoundSampleTask(TakePhotoActivity takephotoactivity, byte byte0) {
		this(takephotoactivity);
	}

	@Override
	public final void run() {
		Message message = new Message();
		message.what = 1;
		activity.uiHandler.sendMessage(message);
	}
}
