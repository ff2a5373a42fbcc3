package cn.norvotix.sounddetection;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.AppServer;

/**
 * The host's part of a start: Robolectric is the device. It starts the stand-in server, opens the
 * launcher activity from the manifest, runs the main looper, timers and tasks, follows each
 * activity that is started, and prints what the screens show. The microphone hears a steady
 * amplitude of 2000; the intro's Go is tapped as a person would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.Microphone.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppServer server = TestSupport.startServer(new File("stubs/server/ads"), 1);
		TestSupport.resetApp();
		TestSupport.Microphone.amplitude = 2000;
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = null;
		while (intent != null) {
			screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
			System.out.println("screen: " + screen.getClass().getSimpleName());
			View go = screen.findViewById(R.id.btn_go);
			if (go != null && screen.findViewById(R.id.introduce_layout).getVisibility() == View.VISIBLE) {
				System.out.println("intro shown; tapping Go");
				go.performClick();
			}
			long end = System.currentTimeMillis() + 5000L;
			while ((intent = shadowOf(app).getNextStartedActivity()) == null && System.currentTimeMillis() < end)
				TestSupport.await(() -> true);
		}
		System.out.println("dB: " + ((TextView) screen.findViewById(R.id.txt_sounddb)).getText() + " "
				+ ((TextView) screen.findViewById(R.id.sounddec)).getText());
		View root = screen.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen picture: " + png.getAbsolutePath());
		for (String request : server.received())
			System.out.println("server received: " + request);
		TestSupport.stopServer(server);
	}
}
