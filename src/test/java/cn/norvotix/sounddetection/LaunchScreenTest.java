/*
 * Tests of MainActivity's launch screen: its intro pages, the launch report sent by the go button,
 * the launch ad and the countdown that opens TakePhotoActivity. setUp serves a temporary folder
 * through an AppServer and marks the intro as seen. The server's log of received requests shows
 * which calls were made. The ad is cached on external storage, and its CRC-based fix is kept under
 * "Adfix" to decide whether a new download is needed. Error replies, refused connections and
 * offline start must all still lead to the meter exactly once.
 */
package cn.norvotix.sounddetection;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.CRC32;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.norvotix.sounddetection.image.BitmapUtil;
import cn.norvotix.sounddetection.image.PrefUtils;
import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchScreenTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Context app = RuntimeEnvironment.getApplication();
	private final List<MainActivity> launched = new ArrayList<>();
	/**
	 * This is the same cached ad file DaemonServiceTest checks.
	 */
	private final File cache = new File(Environment.getExternalStorageDirectory(), "SDfile/sdadfile/adimg.png");
	private File ad;
	private AppServer server;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetApp();
		ad = new File(tmp.newFolder(), "a.png");
		// a.png is served from this folder, and a fetch of it shows up as "GET /ads/a.png".
		server = TestSupport.startServer(ad.getParentFile(), 1);
		// With this flag true the intro is skipped. The go button sets it, and later launches then
		// skip the intro.
		PrefUtils.putBoolean(app, "iShowHowto", true);
	}

	@After
	public void tearDown() {
		quiet();
		TestSupport.stopServer(server);
	}

	// the launch screen's timers are never cancelled: keep old screens from counting to 20 again
	private void quiet() {
		for (MainActivity a : launched)
			a.counter = Integer.MIN_VALUE;
	}

	private MainActivity launch() {
		quiet();
		// This static flag carries over between launches, so it is cleared to give every launch
		// the same start.
		MainActivity.isInitDone = false;
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		launched.add(a);
		return a;
	}

	private static int fix(File f) throws Exception {
		CRC32 crc = new CRC32();
		crc.update(Files.readAllBytes(f.toPath()));
		// This is the CRC32 of the file's bytes, masked to 31 bits so it stays non-negative; for
		// example 0x80000005 becomes 5. A successful download stores the same value under "Adfix".
		return (int) (crc.getValue() & 0x7fffffff);
	}

	private static Bitmap shown(MainActivity a) {
		ImageView v = a.findViewById(R.id.img_ad);
		// This returns null while the ad view holds no drawable or one that is not a bitmap.
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
	}

	private static int res(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	private static void fling(MainActivity a, float fromX, float toX) {
		// onFling is called directly, with a down at fromX and an up at toX on the same row 50 ms
		// later. A fromX larger than toX moves to the next intro page.
		new SwipeGestureListener(a).onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0),
				MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, toX, 100, 0), 0, 0);
	}

	private boolean requested(String start) {
		// Log entries start with the method and path, so a prefix match finds a request.
		return server.received().stream().anyMatch(r -> r.startsWith(start));
	}

	// the ad task runs on the serial executor: it is done once a task queued after it runs
	private static void awaitAdTask() {
		AtomicBoolean adTaskDone = new AtomicBoolean();
		// The serial executor runs tasks in the order queued, so this marker runs only after the
		// ad task.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> adTaskDone.set(true));
		TestSupport.await(adTaskDone::get);
	}

	private void assertMeterOpened(MainActivity a) {
		assertTrue(a.isFinishing());
		// The meter counts as opened only if this screen is finishing and its next started
		// activity is TakePhotoActivity.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(TakePhotoActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void introPagesAndGoStartTheLaunch() {
		PrefUtils.putBoolean(app, "iShowHowto", false);
		// The device id set here is what the report sends as mac.
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("dev-42");
		MainActivity a = launch();
		View intro = a.findViewById(R.id.introduce_layout);
		assertEquals(View.VISIBLE, intro.getVisibility());
		assertEquals(View.GONE, a.goButton.getVisibility());
		fling(a, 300, 100);
		assertEquals(R.drawable.p22, res(a.introImage));
		assertEquals(R.drawable.p2, res(a.pageImage));
		assertEquals(View.VISIBLE, a.goButton.getVisibility());
		fling(a, 100, 300);
		assertEquals(R.drawable.p11, res(a.introImage));
		assertEquals(R.drawable.p1, res(a.pageImage));
		assertEquals(View.GONE, a.goButton.getVisibility());
		fling(a, 300, 100);
		// Paging through the intro sends nothing; only the go button does.
		assertTrue(server.received().isEmpty());

		a.goButton.performClick();
		assertEquals(View.GONE, intro.getVisibility());
		assertTrue(PrefUtils.getBoolean(app, "iShowHowto"));
		TestSupport.await(() -> requested("POST"));
		// The body is form-encoded and carries the device id, model, platform, OS release, version
		// name and version code.
		assertTrue(server.received().contains("POST /mobile/web/report.php?ac=launch\nmac=dev-42&model=" + Build.MODEL
				+ "&platform=android&os=" + Build.VERSION.RELEASE + "&version=1.0.0&code=1"));
		assertEquals(View.GONE, launch().findViewById(R.id.introduce_layout).getVisibility());
	}

	@Test
	public void goReportsNoMacWhenTheDeviceIdIsRefused() {
		PrefUtils.putBoolean(app, "iShowHowto", false);
		shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
		launch().goButton.performClick();
		TestSupport.await(() -> requested("POST"));
		// A refused device id is sent as a fixed form-encoded text instead.
		assertTrue(server.received().stream().anyMatch(r -> r.contains("\nmac=pad%3A+no+mac&model=")));
	}

	@Test
	public void launchAdIsDownloadedCachedAndShown() throws Exception {
		TestSupport.png(ad, 7, 5);
		MainActivity a = launch();
		TestSupport.await(() -> shown(a) != null);
		assertEquals(7, shown(a).getWidth());
		assertEquals(5, shown(a).getHeight());
		assertTrue(requested("GET /ads/a.png"));
		assertTrue(cache.isFile());
		// After the download, the stored fix is the CRC of the served file.
		assertEquals(fix(ad), PrefUtils.getInt(app, "Adfix"));
	}

	@Test
	public void countdownOpensTheMeterOnce() {
		MainActivity a = launch();
		TestSupport.await(a::isFinishing);
		assertMeterOpened(a);
		// The counter stops at 20, and no second start follows the transition.
		assertEquals(20, a.counter);
		assertEquals(R.anim.in_from_top, shadowOf(a).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.out_to_bottom, shadowOf(a).getPendingTransitionExitAnimationResourceId());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void cachedAdIsReusedUntilItsFixChanges() throws Exception {
		TestSupport.png(ad, 7, 5);
		TestSupport.png(cache, 3, 3);
		// A matching fix makes the launch reuse the 3-pixel-wide cache without any ad download.
		PrefUtils.putInt(app, "Adfix", fix(ad));
		MainActivity same = launch();
		TestSupport.await(() -> shown(same) != null);
		assertEquals(3, shown(same).getWidth());
		assertFalse(requested("GET /ads/"));

		// A different fix forces a fresh download, and the fix is then rewritten.
		PrefUtils.putInt(app, "Adfix", fix(ad) + 1);
		MainActivity changed = launch();
		TestSupport.await(() -> shown(changed) != null);
		assertEquals(7, shown(changed).getWidth());
		assertTrue(requested("GET /ads/a.png"));
		assertEquals(fix(ad), PrefUtils.getInt(app, "Adfix"));
	}

	@Test
	public void failingAdServerGoesStraightToTheMeterAndAFailedImageKeepsTheCache() throws Exception {
		String[] reply = new String[1];
		HttpServer bad = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		bad.createContext("/", ex -> {
			// Each reply is "status body": "500 {}" sends status 500 with body "{}".
			byte[] b = reply[0].substring(4).getBytes();
			ex.sendResponseHeaders(Integer.parseInt(reply[0].substring(0, 3)), b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		bad.start();
		// Binding and closing a socket yields a port nothing listens on, so connections to it are
		// refused.
		ServerSocket closed = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
		closed.close();
		String badUrl = "http://127.0.0.1:" + bad.getAddress().getPort();
		try {
			// The three cases are an error status, a 200 whose body is not JSON and a refused
			// connection.
			for (String[] c : new String[][] {{badUrl, "500 {}"}, {badUrl, "200 not json"},
					{"http://127.0.0.1:" + closed.getLocalPort(), null}}) {
				// Each case points the sounddetection.server property at its base URL.
				System.setProperty("sounddetection.server", c[0]);
				reply[0] = c[1];
				MainActivity a = launch();
				// the main looper does not run here, so the countdown cannot be what leaves
				long end = System.currentTimeMillis() + 10000L;
				while (!a.isFinishing() && System.currentTimeMillis() < end)
					Thread.sleep(20L);
				assertMeterOpened(a);
				awaitAdTask();
				// Twenty messages of what 1, once idled, must neither show an ad nor start a
				// second activity.
				for (int i = 0; i < 20; i++)
					a.uiHandler.sendEmptyMessage(1);
				shadowOf(Looper.getMainLooper()).idle();
				assertFalse(a.showAd);
				assertNull(shadowOf(a).getNextStartedActivity());
			}

			// a listed ad whose image cannot be fetched leaves the cached ad and its fix as they were
			TestSupport.png(cache, 3, 3);
			PrefUtils.putInt(app, "Adfix", 4);
			System.setProperty("sounddetection.server", badUrl);
			// The list names one ad whose image URL points at the refused port, with fix 5 against
			// the stored 4.
			reply[0] = "200 {\"list\":[{\"adurl\":\"\",\"adimage\":\"http://127.0.0.1:" + closed.getLocalPort()
					+ "/a.png\",\"admsg\":\"\",\"adarea\":0,\"fix\":5}]}";
			launch();
			awaitAdTask();
			// Both the cached image and the stored fix stay as they were.
			assertEquals(3, BitmapUtil.readBitmap("/SDfile/sdadfile/adimg.png").getWidth());
			assertEquals(4, PrefUtils.getInt(app, "Adfix"));
		} finally {
			bad.stop(0);
		}
	}

	@Test
	public void offlineShowsTheCacheOrGoesToTheMeter() throws Exception {
		// With no active network the screen cannot download anything.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertMeterOpened(launch());

		TestSupport.png(cache, 3, 3);
		// With a cache present, the ad shows at once without any wait and the screen stays open.
		MainActivity a = launch();
		assertEquals(3, shown(a).getWidth());
		assertFalse(a.isFinishing());
	}
}
