/*
 * Runs on each message with what equal to 1, on the handler's thread. While recording and not
 * paused, it turns the recorder's max amplitude into a dB value, holds readings above dbCeiling to
 * a slowly rising threshold, and stores the result in currentDb, maxDb and the 217-slot
 * noiseHistory, at one slot per 500 ms. The same tick also advances the share counters and
 * refreshes the sound level display.
 */
package cn.norvotix.sounddetection;

import android.os.Handler;
import android.os.Message;

import cn.norvotix.sounddetection.image.CommonUtils;

final class AmplitudeHandler extends Handler {
	final TakePhotoActivity activity;

	AmplitudeHandler(TakePhotoActivity takephotoactivity) {
		activity = takephotoactivity;
	}

	@Override
	public final synchronized void handleMessage(Message message) {
		switch (message.what) {
		case 1:
			if (TakePhotoActivity.isAudioRecording && activity.recorder != null &&
					!TakePhotoActivity.isPaused) {

				double amplitude;
				try {
					amplitude = activity.recorder.getMaxAmplitude();
				} catch (RuntimeException e) {
					// the recorder did not start, e.g. while another app holds the microphone
					amplitude = 0.0;
				}
				if (amplitude != 0.0) {
					// Uses the natural log, e.g. amplitude × scale = 1000 gives 10 × 6.91 ≈ 69.
					double db = 10D * Math.log(amplitude *
							activity.amplitudeScale);
					// Above the ceiling, dbThreshold grows by randomInt(3) per tick and is shown
					// while it is under 120. From 120 up, 120 + randomInt(10) is shown.
					if (Math.round(db) > activity.dbCeiling) {
						double shownDb = activity.dbCeiling;
						if (Math.round(db) > activity.dbCeiling && activity.dbThreshold < 120D) {
							activity.dbThreshold = activity.dbThreshold +
									CommonUtils.randomInt(3);
							shownDb = activity.dbThreshold;
						} else if (activity.dbThreshold >= 120D) {
							shownDb = 120 + CommonUtils.randomInt(10);
						}
						TakePhotoActivity.currentDb = TakePhotoActivity.maxDb = (long) shownDb;
					} else {
						// Resets so the next overshoot climbs again from the ceiling.
						activity.dbThreshold = activity.dbCeiling;
						TakePhotoActivity.currentDb = TakePhotoActivity.maxDb = Math.round(db);
					}
					// caculate the time slot of Amplitude recorded
					TakePhotoActivity.elapsedTime = System.currentTimeMillis() - TakePhotoActivity.startTime - TakePhotoActivity.pausedDuration;
					// set noise history
					if (TakePhotoActivity.elapsedTime / 500L < 0L || TakePhotoActivity.elapsedTime / 500L >= 217L) {
						// Once elapsed time reaches 217 × 500 = 108500 ms, the history scrolls
						// left and the newest value goes in slot 216. Before that, 3200 ms fills
						// slot 6.
						for (int i = 0; i < 216; i++)
							TakePhotoActivity.noiseHistory[i] = TakePhotoActivity.noiseHistory[i + 1];
						TakePhotoActivity.noiseHistory[216] = TakePhotoActivity.maxDb;
					} else {
						TakePhotoActivity.noiseHistory[(int) TakePhotoActivity.elapsedTime / 500] =
								TakePhotoActivity.maxDb;
					}
				}
			}
			// Runs even when not recording. The action fires only when the count equals 3 exactly;
			// target 2 goes to Weibo directly.
			if (activity.isSharing) {
				activity.shareWaitCount++;
				if (activity.shareWaitCount == 3) {
					if (activity.shareTarget != 2) {
						// start SharePrepareTask
						(new SharePrepareTask(activity)).execute();
					} else {
						TakePhotoActivity.shareToWeibo(activity);
						TakePhotoActivity.endSharing(activity);
					}
				}
			}
			// On the fifth tick of the busy state, SharePhotoTask starts.
			if (activity.isShareBusy) {
				activity.shareBusyCount++;
				if (activity.shareBusyCount == 5) {
					(new SharePhotoTask(activity)).execute();
				}
			}
			TakePhotoActivity.updateSoundLevel(activity);
			break;
		default:
			break;
		}
	}
}
