/*
 * Gets the SoundProcessor instance on a background thread, then creates a detection helper from
 * the activity's device and app fields and starts it. onPostExecute does nothing.
 */
package cn.norvotix.sounddetection;

import cn.norvotix.sounddetection.image.BaseTask;
import cn.norvotix.sounddetection.image.SoundProcessor;

// setting the activity for initialization 
final class InitTask extends BaseTask {
	final MainActivity activity;

	InitTask(MainActivity mainactivity) {
		activity = mainactivity;
	}

	// override doInBackground method from its parent (BaseTask)
	@Override
	protected final Object doInBackground(Object params[]) {
		activity.soundProcessor = SoundProcessor.getInstance();
		activity.detectionHelper = SoundProcessor.create(activity.macAddress,
				activity.deviceModel,
				activity.platform,
				activity.osVersion,
				activity.appVersion,
				activity.appCode);
		// Both activity fields are assigned, and start is called, off the UI thread.
		activity.detectionHelper.start();
		return null;
	}

	@Override
	protected final void onPostExecute(Object obj) {
	}
}
