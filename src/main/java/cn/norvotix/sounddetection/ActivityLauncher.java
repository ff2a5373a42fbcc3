package cn.norvotix.sounddetection;

import android.app.Activity;
import android.content.Intent;

final class ActivityLauncher {

	/**
	 * Opens the meter screen and leaves the launch screen. The countdown and the ad's failure
	 * paths may all call this; only the first call opens it.
	 */
	static void launch(MainActivity activity) {
		if (activity.isFinishing())
			return;
		activity.startActivity(new Intent(activity, TakePhotoActivity.class));
		activity.finish();
	}

	static void launchNext(MainActivity activity) {
		launch(activity);
	}

	static void openSettings(Activity activity) {
		activity.startActivity(new Intent(activity, SettingActivity.class));
	}
}
