package cn.norvotix.sounddetection;

import android.os.Message;

import java.util.TimerTask;

// asks the meter screen for a sound sample, every 500 ms
final class SoundSampleTask extends TimerTask {
	final TakePhotoActivity activity;

	SoundSampleTask(TakePhotoActivity takephotoactivity) {
		activity = takephotoactivity;
	}

	@Override
	public final void run() {
		Message message = new Message();
		message.what = 1;
		activity.uiHandler.sendMessage(message);
	}
}
