package cn.norvotix.sounddetection;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;

import cn.norvotix.sounddetection.image.AppConfig;
import server.AppServer;

/**
 * Shared by the tests: the stand-in server, waiting on the app's timers and tasks, the state the
 * app keeps in static fields, and the microphone.
 */
public final class TestSupport {

	/**
	 * The microphone: getMaxAmplitude returns what a test sets, or throws as a recorder that could
	 * not start does while another app holds the microphone (the device's part).
	 */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		public static volatile int amplitude;
		public static volatile boolean busy;

		@Implementation
		protected int getMaxAmplitude() {
			if (busy)
				throw new IllegalStateException();
			return amplitude;
		}
	}

	/** The device's cameras: a front one at 0 and a back one at 1. */
	public static void addCameras() {
		for (int i = 0; i < 2; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = i == 0 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
			ShadowCamera.addCameraInfo(i, info);
		}
	}

	/** Writes a blank PNG of the given size, making its folder. */
	public static void png(File f, int w, int h) throws Exception {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Presses the back key on a screen. */
	public static void back(Activity a) {
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Makes an app with the given package look installed. */
	public static void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Starts the stand-in server on a free loopback port and points the app at it. */
	public static AppServer startServer(File adDir, int versionCode) throws IOException {
		AppServer server = new AppServer(adDir, versionCode);
		server.start(0);
		System.setProperty("sounddetection.server", server.url());
		return server;
	}

	public static void stopServer(AppServer server) {
		System.clearProperty("sounddetection.server");
		if (server != null)
			server.stop();
	}

	/** Runs the main looper, as Android would, until the condition holds (10 s at most). */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000L;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("condition not reached in 10 s");
			try {
				Thread.sleep(20L);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Clears what the app keeps in static fields, as a new process would, on a device whose storage is mounted. */
	public static void resetApp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity.isInitDone = false;
		MainActivity.isMiOne = false;
		MainActivity.lowerModel = "";
		MainActivity.adType = 0;
		TakePhotoActivity.noiseHistory = null;
		TakePhotoActivity.isFirstStart = true;
		TakePhotoActivity.isAudioRecording = false;
		TakePhotoActivity.isPaused = false;
		TakePhotoActivity.isShareOpen = false;
		TakePhotoActivity.isTransitioning = false;
		TakePhotoActivity.restoreGallery = false;
		TakePhotoActivity.pausedDuration = 0L;
		TakePhotoActivity.currentDb = 0L;
		TakePhotoActivity.maxDb = 0L;
		AppConfig.imageList = null;
		AppConfig.clickCounts = new int[9];
		Microphone.amplitude = 0;
		Microphone.busy = false;
	}
}
