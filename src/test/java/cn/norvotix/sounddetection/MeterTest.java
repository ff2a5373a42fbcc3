/*
 * Tests of TakePhotoActivity's sound meter and the layers around it. The microphone level comes
 * from the TestSupport.Microphone shadow's amplitude, and its dB value feeds the level text, the
 * band description and noiseHistory, one slot per 500 ms of unpaused time. Many checks read or set
 * TakePhotoActivity's static fields directly, and sample() runs one reading at once by handing
 * message 1 straight to uiHandler. Other tests cover the render thread, camera preview, location
 * text through the Places shadow, the update check and the click report. They also cover the
 * tutorial and vote prompts, and the order in which back closes open layers. start() ends any
 * earlier activity first, so only one is alive and tearDown ends the last.
 */
package cn.norvotix.sounddetection;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import cn.norvotix.sounddetection.image.AppConfig;
import cn.norvotix.sounddetection.view.SoundDetectionView;
import server.AppServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.Microphone.class)
public class MeterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private ActivityController<TakePhotoActivity> ctl;
	/**
	 * This preferences file holds hasShowHow, hasShowVote and voteVersion.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("KSKIT", 0);

	@Before
	public void setUp() {
		TestSupport.resetApp();
		// Clearing camera info leaves only the cameras a test adds itself.
		ShadowCamera.clearCameraInfo();
	}

	@After
	public void tearDown() {
		if (ctl != null)
			ctl.pause().stop().destroy();
	}

	private TakePhotoActivity start() {
		// Reusing tearDown lets a test call start() twice, ending the first activity before the
		// second is built.
		tearDown();
		ctl = Robolectric.buildActivity(TakePhotoActivity.class).setup();
		return ctl.get();
	}

	private static void sample(TakePhotoActivity a) {
		// Calling handleMessage directly takes the reading now instead of waiting on the queue.
		a.uiHandler.handleMessage(Message.obtain(a.uiHandler, 1));
	}

	private static void tapGraph(TakePhotoActivity a) {
		// A down event on the graph toggles the meter's pause.
		a.soundDetectionView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
	}

	@Test
	public void meterShowsAndGraphsTheMicrophoneLevel() throws Exception {
		TestSupport.Microphone.amplitude = 1000; // round(10 ln 1000) = 69
		TakePhotoActivity a = start();
		// The recorder writes into AppConfig.saveDir and listens to the microphone source.
		assertEquals(AppConfig.saveDir, new File(shadowOf(a.recorder).getOutputPath()).getParent());
		assertEquals(MediaRecorder.AudioSource.MIC, shadowOf(a.recorder).getAudioSource());
		TestSupport.await(() -> "69".equals(a.soundDbText.getText().toString()));
		assertEquals("有点吵哟", a.soundDescText.getText().toString());
		long[] h = TakePhotoActivity.noiseHistory;
		// The slot for the latest reading is elapsedTime / 500; for example, 1000 ms gives slot 2.
		assertEquals(69, h[(int) (TakePhotoActivity.elapsedTime / 500)]);

		h[0] = 200;
		h[1] = 100;
		h[2] = 0;
		// Slots 0 to 2 are in view, so two segments are drawn, 200 to 100 and 100 to 0.
		TakePhotoActivity.elapsedTime = 1000;
		Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		// drawWaveform is private, so it is reached through reflection.
		Method draw = SoundDetectionView.class.getDeclaredMethod("drawWaveform", Canvas.class);
		draw.setAccessible(true);
		draw.invoke(a.soundDetectionView, canvas);
		ShadowLegacyCanvas c = Shadow.extract(canvas);
		assertTrue(c.getDescription().contains("drawable/bg"));
		assertEquals(2, c.getLinePaintHistoryCount());
		assertEquals(0f, c.getDrawnLine(0).startY, 0.01f);
		// 200 is drawn at y 0 and 100 halfway down to where 0 is drawn, so heights scale linearly
		// with the value.
		assertEquals(c.getDrawnLine(1).stopY / 2, c.getDrawnLine(0).stopY, 0.01f);
	}

	private static long renderThreads() {
		// Only live threads with a stack frame from a class ending in RenderRunnable are counted.
		return Thread.getAllStackTraces().values().stream().filter(s -> Arrays.stream(s)
				.anyMatch(f -> f.getClassName().endsWith("RenderRunnable"))).count();
	}

	@Test
	public void graphDrawsOnOneThreadThatEndsWithItsSurface() throws Exception {
		SoundDetectionView v = start().soundDetectionView;
		// Creating, destroying and creating the surface again must leave one render thread, not
		// two.
		v.surfaceCreated(v.getHolder());
		v.surfaceDestroyed(v.getHolder());
		v.surfaceCreated(v.getHolder());
		TestSupport.await(() -> renderThreads() > 0);
		Thread.sleep(100L);
		assertEquals(1, renderThreads());
		v.surfaceDestroyed(v.getHolder());
		// No wait is needed here, because destroying the surface has already ended the thread.
		assertEquals(0, renderThreads());
	}

	@Test
	public void busyMicrophoneLeavesTheLevelUnread() {
		TestSupport.Microphone.busy = true;
		TakePhotoActivity a = start();
		sample(a);
		// A busy microphone leaves the level at 0.
		assertEquals(0L, TakePhotoActivity.currentDb);
	}

	@Test
	public void previewOpensBackCameraAndReleasesIt() {
		TestSupport.addCameras();
		TakePhotoActivity a = start();
		Iterable<SurfaceHolder.Callback> surface = ((ShadowSurfaceView.FakeSurfaceHolder) a.previewHolder).getCallbacks();
		for (SurfaceHolder.Callback c : surface)
			c.surfaceCreated(a.previewHolder);
		Camera camera = a.camera;
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(camera).isPreviewing());
		assertSame(a.previewHolder, shadowOf(camera).getPreviewDisplay());
		assertEquals(90, shadowOf(camera).getDisplayOrientation());
		Camera.Parameters p = camera.getParameters();
		// The preview is set to 640x480 and pictures to 320x240.
		assertEquals("640x480 320x240", p.getPreviewSize().width + "x" + p.getPreviewSize().height + " "
				+ p.getPictureSize().width + "x" + p.getPictureSize().height);
		for (SurfaceHolder.Callback c : surface)
			c.surfaceDestroyed(a.previewHolder);
		assertTrue(shadowOf(camera).isReleased());
		// Destroying the surface releases the camera and clears the field.
		assertNull(a.camera);
	}

	@Test
	public void updateCheckToastsOnlyWhenLatest() throws Exception {
		AppServer server = TestSupport.startServer(tmp.newFolder(), 2);
		try {
			TakePhotoActivity a = start();
			a.findViewById(R.id.checkupdatelayout).performClick();
			// A reported version code of 2 is above the app's 1, so only the stored latest code
			// changes.
			TestSupport.await(() -> a.latestVersionCode == 2);
			TestSupport.stopServer(server);
			server = TestSupport.startServer(tmp.newFolder(), 1);
			a.findViewById(R.id.checkupdatelayout).performClick();
			TestSupport.await(() -> ShadowToast.shownToastCount() > 0);
			assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
			// Only the second check, which finds version 1, shows a toast.
			assertEquals(1, ShadowToast.shownToastCount());
			server.stop();
			VersionCheckTask failed = new VersionCheckTask(a);
			failed.execute();
			TestSupport.await(() -> failed.getStatus() == AsyncTask.Status.FINISHED);
			// A failed check adds no toast.
			assertEquals(1, ShadowToast.shownToastCount());
		} finally {
			TestSupport.stopServer(server);
		}
	}

	@Test
	public void bandTextsAtTheirBoundsAndLoudLevelsAboveJpegQuality() {
		TakePhotoActivity a = start();
		String[] texts = { "您在月球吗", "非常安静", "环境不错", "有点吵哟", "吵死了", "耳朵要坏了", "我聋了" };
		long[] bounds = { 20, 40, 60, 80, 100, 110 };
		// Each bound belongs to the lower band; for example 20 shows texts[0] and 21 shows
		// texts[1].
		for (int i = 0; i < bounds.length; i++)
			for (int up = 0; up < 2; up++) {
				TakePhotoActivity.currentDb = bounds[i] + up;
				TakePhotoActivity.updateSoundLevel(a);
				assertEquals(texts[i + up], a.soundDescText.getText().toString());
			}

		TestSupport.Microphone.amplitude = 32767; // round(10 ln 32767) = 104 > dbCeiling 100
		long last = 100;
		// Above the ceiling, each sample raises the level by 0 to 2 from the last one, until
		// dbThreshold reaches 120 within 500 samples.
		for (int i = 0; i < 500 && a.dbThreshold < 120; i++) {
			sample(a);
			assertTrue(TakePhotoActivity.currentDb >= last && TakePhotoActivity.currentDb <= last + 2);
			last = TakePhotoActivity.currentDb;
		}
		sample(a);
		assertTrue(TakePhotoActivity.currentDb >= 120 && TakePhotoActivity.currentDb < 130);
		TestSupport.Microphone.amplitude = 1000;
		sample(a);
		// A normal amplitude reads 69 again and brings the threshold back to 100.
		assertEquals(69, TakePhotoActivity.currentDb);
		assertEquals(100.0, a.dbThreshold, 0);
	}

	@Test
	public void historyShiftsOnceItsSlotsAreFull() {
		TakePhotoActivity a = start();
		long[] h = TakePhotoActivity.noiseHistory;
		for (int i = 0; i < 217; i++)
			h[i] = i;
		TestSupport.Microphone.amplitude = 1000;
		// The elapsed time is 216 * 500 + 100 = 108100 ms, and 108100 / 500 = 216, the last slot,
		// so nothing shifts yet.
		TakePhotoActivity.startTime = System.currentTimeMillis() - 216 * 500L - 100;
		sample(a);
		assertEquals(69, h[216]);
		assertEquals(0, h[0]);
		// This amplitude gives round(10 ln 100) = 46.
		TestSupport.Microphone.amplitude = 100; // 46
		// 500 ms more would need slot 217, so history shifts left one place, putting 1 in slot 0
		// and 69 in slot 215.
		TakePhotoActivity.startTime -= 500;
		sample(a);
		assertEquals(1, h[0]);
		assertEquals(69, h[215]);
		assertEquals(46, h[216]);
	}

	@Test
	public void tapsAndLifecyclePauseTheMeter() {
		TestSupport.Microphone.amplitude = 1000;
		TakePhotoActivity a = start();
		TestSupport.await(() -> TakePhotoActivity.currentDb == 69);
		// Tapping the dB text pauses the meter, so a sample leaves 69 in place.
		a.soundDbText.performClick();
		assertTrue(TakePhotoActivity.isPaused);
		TestSupport.Microphone.amplitude = 100;
		sample(a);
		assertEquals(69, TakePhotoActivity.currentDb);
		tapGraph(a);
		assertFalse(TakePhotoActivity.isPaused);
		TestSupport.await(() -> TakePhotoActivity.currentDb == 46);

		ctl.pause();
		assertTrue(TakePhotoActivity.isPaused);
		// Pausing the activity also pauses the meter and drops the recorder.
		assertNull(a.recorder);
		TestSupport.Microphone.amplitude = 1000;
		ctl.resume();
		((ShadowSurfaceView.FakeSurfaceHolder) a.previewHolder).emitSurfaceChanged(0, 480, 800);
		assertFalse(TakePhotoActivity.isPaused);
		TestSupport.await(() -> TakePhotoActivity.currentDb == 69);
	}

	@Test
	public void pausedSpansAreLeftOutOfTheGraphTime() {
		TakePhotoActivity a = start();
		TestSupport.Microphone.amplitude = 1000;
		long now = System.currentTimeMillis();
		TakePhotoActivity.startTime = now - 8250;
		a.soundDbText.performClick();
		// Started 8250 ms ago and paused for 3000 ms, so about 5250 ms count, which is slot 10.
		TakePhotoActivity.pauseStartTime = now - 3000;
		tapGraph(a);
		long paused = TakePhotoActivity.pausedDuration;
		// The upper limit allows for the time the test itself takes.
		assertTrue(paused >= 3000 && paused < 3250);
		sample(a);
		assertEquals(10, TakePhotoActivity.elapsedTime / 500);
		assertEquals(69, TakePhotoActivity.noiseHistory[10]);

		// With the share layer open, a graph tap leaves the meter running instead of toggling it.
		TakePhotoActivity.isShareOpen = true;
		tapGraph(a);
		assertFalse(TakePhotoActivity.isPaused);
		TakePhotoActivity.isShareOpen = false;

		ctl.pause();
		// The 2000 ms moved into the pause must be added on resume.
		TakePhotoActivity.pauseStartTime -= 2000;
		ctl.resume();
		assertTrue(TakePhotoActivity.pausedDuration >= paused + 2000);
	}

	/** Geocoder for the stand-in client's own Geocoder (ShadowGeocoder keeps addresses per instance). */
	@Implements(Geocoder.class)
	public static class Places {
		/**
		 * The same list is returned for any coordinates and is set by each test.
		 */
		static List<Address> found;

		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			return found;
		}
	}

	@Test
	@Config(shadows = Places.class)
	public void locationShowsItsAddressOrNoLocation() {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService("location");
		ShadowLocationManager slm = shadowOf(lm);
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(31.23);
		loc.setLongitude(121.47);
		slm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		slm.setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, "上海市人民广场");
		Places.found = Collections.singletonList(address);
		TakePhotoActivity a = start();
		assertEquals("上海市人民广场", a.locationText.getText().toString());
		assertEquals(View.VISIBLE, a.locationText.getVisibility());
		assertEquals(View.GONE, a.noLocationText.getVisibility());
		// The last latitude is kept in a static field.
		assertEquals(31.23, LocationApplication.latitude, 1e-9);

		// With both providers off, the no-location text appears.
		slm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		slm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		TestSupport.await(() -> a.noLocationText.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.locationText.getVisibility());

		slm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// An empty address list also leads to the no-location text.
		Places.found = Collections.emptyList();
		TakePhotoActivity unknown = start();
		TestSupport.await(() -> unknown.noLocationText.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, unknown.locationText.getVisibility());
	}

	@Test
	public void tutorialShowsOnlyUntilTapped() {
		View how = start().findViewById(R.id.layout_showhow);
		assertEquals(View.VISIBLE, how.getVisibility());
		how.performClick();
		assertEquals(View.GONE, how.getVisibility());
		assertTrue(prefs.getBoolean("hasShowHow", false));
		// The saved flag keeps the tutorial hidden on the next start.
		assertEquals(View.GONE, start().findViewById(R.id.layout_showhow).getVisibility());
	}

	@Test
	public void doubleBackAsksForAVoteThatOpensTheMarket() {
		TakePhotoActivity a = start();
		View vote = a.findViewById(R.id.votelayout);
		TestSupport.back(a);
		assertEquals(a.getString(R.string.click_exit), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, vote.getVisibility());
		// A second back soon after the first shows the vote layer instead of exiting.
		TestSupport.back(a);
		assertEquals(View.VISIBLE, vote.getVisibility());
		a.findViewById(R.id.btn_vote_ok).performClick();
		assertEquals(View.GONE, vote.getVisibility());
		Intent market = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=cn.norvotix.sounddetection", market.getDataString());
		// From here, intents that nothing resolves are refused, so the market link fails and a
		// toast shows.
		shadowOf(a.getApplication()).checkActivities(true);
		a.findViewById(R.id.btn_vote_ok).performClick();
		assertEquals("未安装应用市场", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void voteUpdateSendsTheClickCounts() throws Exception {
		AppServer server = TestSupport.startServer(tmp.newFolder(), 1);
		try {
			// The body carries nine counters, click0 to click8, and only index 2 is set.
			AppConfig.clickCounts[2] = 3;
			VoteUpdateTask task = new VoteUpdateTask(start());
			task.execute();
			TestSupport.await(() -> task.getStatus() == AsyncTask.Status.FINISHED);
			String sent = server.received().get(0);
			assertEquals("POST /mobile/web/report.php?ac=clicks\nclick0=0&click1=0&click2=3&click3=0"
					+ "&click4=0&click5=0&click6=0&click7=0&click8=0", sent);
		} finally {
			TestSupport.stopServer(server);
		}
	}

	@Test
	public void backClosesOpenLayersBeforeExiting() throws Exception {
		TakePhotoActivity a = start();
		a.meViewButton.performClick();
		a.findViewById(R.id.btn_setting).performClick();
		TakePhotoActivity.isShareOpen = true;
		// Back closes the share layer first, then settings, then the me page, and only then shows
		// the exit toast.
		TestSupport.back(a);
		assertFalse(TakePhotoActivity.isShareOpen);
		TestSupport.back(a);
		TestSupport.await(() -> a.settingLayout.getVisibility() == View.GONE);
		assertFalse(TakePhotoActivity.isTransitioning);
		TestSupport.back(a);
		assertTrue(TakePhotoActivity.isTransitioning);
		TestSupport.back(a);
		assertEquals(1, ShadowToast.shownToastCount());

		Field first = TakePhotoActivity.class.getDeclaredField("firstBackTime");
		first.setAccessible(true);
		// Moving the first press 2500 ms back makes the next back a fresh first press, so it only
		// toasts again.
		first.setLong(a, first.getLong(a) - 2500);
		TestSupport.back(a);
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(View.GONE, a.findViewById(R.id.votelayout).getVisibility());
	}

	@Test
	public void voteIsAskedAgainForANewVersion() {
		// A vote shown for version 0 is asked again, and the current version code 1 is then
		// stored.
		prefs.edit().putBoolean("hasShowVote", true).putInt("voteVersion", 0).commit();
		TakePhotoActivity a = start();
		TestSupport.back(a);
		TestSupport.back(a);
		assertEquals(View.VISIBLE, a.findViewById(R.id.votelayout).getVisibility());
		assertEquals(1, prefs.getInt("voteVersion", 0));
		assertTrue(prefs.getBoolean("hasShowVote", false));
	}
}
