/*
 * Robolectric tests for DaemonService's ad refresh. setUp serves a temporary ads folder through an
 * AppServer, state() sets the wifi state and the task in front, and start() creates and starts the
 * service, then runs the main looper far enough for its first scheduled run. One test checks that
 * the cached ad image is replaced by the served one. The other checks that the service stops
 * itself without sending a request.
 */
package cn.norvotix.sounddetection;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class DaemonServiceTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * This is the cached ad file the service rewrites. width() decodes it, so a 3-pixel-wide
	 * preset can be told apart from the 7-pixel-wide served image.
	 */
	private final File cache = new File(Environment.getExternalStorageDirectory(), "SDfile/sdadfile/adimg.png");
	private File ads;
	private AppServer server;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetApp();
		ads = tmp.newFolder();
		// The number is the version code the server reports, as MeterTest's update check shows.
		server = TestSupport.startServer(ads, 1);
	}

	@After
	public void tearDown() {
		TestSupport.stopServer(server);
	}

	private int width() {
		Bitmap b = BitmapFactory.decodeFile(cache.getPath());
		// This returns 0 while the file is missing or cannot be decoded, so an await on a width
		// keeps polling instead of failing.
		return b == null ? 0 : b.getWidth();
	}

	private void state(boolean wifi, String frontPackage) {
		// Both shadows are replaced on every call, so a later state() fully overrides an earlier
		// one. The package of the top activity decides whether this app counts as in front.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(wifi ? NetworkInfo.DetailedState.CONNECTED
						: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, wifi, wifi));
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(frontPackage, frontPackage + ".Front");
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
	}

	private DaemonService start() {
		DaemonService s = Robolectric.buildService(DaemonService.class).create().startCommand(0, 1).get();
		// the first run comes after one interval, at most 1100 x 600 ms
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
		return s;
	}

	@Test
	public void refreshesTheCachedAdOnWifiWhileAnotherAppIsInFront() throws Exception {
		// Before the test acts, exactly one start of DaemonService is already queued.
		assertEquals(DaemonService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedService());
		TestSupport.png(new File(ads, "a.png"), 7, 5);
		// With the 3x3 preset in place, a width of 7 can only come from the served a.png.
		TestSupport.png(cache, 3, 3);
		state(true, "com.other.app");
		start();
		TestSupport.await(() -> width() == 7);
		assertNull(shadowOf(app).getNextStoppedService());
	}

	@Test
	public void stopsItselfWithThisAppInFrontOrWithoutWifi() {
		state(true, app.getPackageName());
		start();
		Intent stopped = shadowOf(app).getNextStoppedService();
		assertEquals(DaemonService.class.getName(), stopped.getComponent().getClassName());

		// The second case is the reverse: another app in front but wifi down, which must stop the
		// service too.
		state(false, "com.other.app");
		start();
		stopped = shadowOf(app).getNextStoppedService();
		assertEquals(DaemonService.class.getName(), stopped.getComponent().getClassName());
		// Neither run may reach the server.
		assertTrue(server.received().isEmpty());
	}
}
