/*
 * Exercises the photo screen of TakePhotoActivity under Robolectric, once with
 * MainActivity.isMiOne false and once with it true. Each test resets the app's static state,
 * registers a front and a back camera, starts a local server, and encodes a small red JPEG. It
 * then builds the activity and fires surfaceCreated by hand. The tests click views and feed the
 * JPEG to onPictureTaken directly. They check the saved files, view visibility, started intents,
 * toasts and the requests the server received, using TestSupport.await to run the main looper
 * until an expected state appears.
 */
package cn.norvotix.sounddetection;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import cn.norvotix.sounddetection.image.AppConfig;
import server.AppServer;

/**
 * The parameterized runner runs every test once per mode, and the shadow routes
 * MediaRecorder.getMaxAmplitude to TestSupport.Microphone, so recording reads a value the test
 * controls.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(shadows = TestSupport.Microphone.class)
public class PhotoShareTest {
	@Parameters(name = "simple={0}")
	public static List<Object[]> modes() {
		// Runs false first, then true; the name pattern labels the runs "simple=false" and
		// "simple=true".
		return Arrays.asList(new Object[] { false }, new Object[] { true });
	}

	/**
	 * Holds the server's folder and the picked-image file; JUnit deletes it after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Copied into MainActivity.isMiOne before the activity is built, so onCreate already sees the
	 * mode.
	 */
	private final boolean simple;
	private ActivityController<TakePhotoActivity> controller;
	private TakePhotoActivity a;
	private AppServer server;
	/**
	 * Encoded camera output, handed straight to onPictureTaken and also served for the content
	 * URIs.
	 */
	private byte[] jpeg;

	public PhotoShareTest(boolean simple) {
		this.simple = simple;
	}

	@Before
	public void setUp() throws Exception {
		// resetApp sets isMiOne to false, so the mode must be assigned after it, not before.
		TestSupport.resetApp();
		MainActivity.isMiOne = simple;
		// Camera info is static in ShadowCamera; clearing it first leaves exactly the two cameras
		// addCameras registers.
		ShadowCamera.clearCameraInfo();
		TestSupport.addCameras();
		// Version code 1; startServer also sets the sounddetection.server property to the server's
		// URL.
		server = TestSupport.startServer(tmp.newFolder(), 1);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap red = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		// JPEG is lossy, so decoded pixels need not equal Color.RED exactly; later checks compare
		// against a decode of these bytes instead.
		red.compress(Bitmap.CompressFormat.JPEG, 90, out);
		jpeg = out.toByteArray();
		// setup() drives the activity through create, start, resume and visible.
		controller = Robolectric.buildActivity(TakePhotoActivity.class).setup();
		a = controller.get();
		// Robolectric's fake holder never creates a surface on its own, so each registered
		// callback is told directly, letting the preview code run.
		for (SurfaceHolder.Callback c : surface())
			c.surfaceCreated(a.previewHolder);
	}

	@After
	public void tearDown() {
		// Walks the lifecycle back before stopping the server, which also clears its URL property.
		controller.pause().stop().destroy();
		TestSupport.stopServer(server);
		ShadowCamera.clearCameraInfo();
	}

	private Iterable<SurfaceHolder.Callback> surface() {
		// The cast holds only while Robolectric supplies FakeSurfaceHolder as the preview holder.
		return ((ShadowSurfaceView.FakeSurfaceHolder) a.previewHolder).getCallbacks();
	}

	private void click(int id) {
		a.findViewById(id).performClick();
	}

	private boolean shown(int id) {
		// True only when the view and every ancestor are visible.
		return a.findViewById(id).isShown();
	}

	private boolean drawn(int id) {
		return shown(id) && ((ImageView) a.findViewById(id)).getDrawable() != null;
	}

	// visibilities of take photo, share, back, album, me: 0 shown, 8 gone
	private String buttons() {
		// For example, "80088" means take-photo gone, share and back shown, album and me gone,
		// because VISIBLE is 0 and GONE is 8.
		StringBuilder sb = new StringBuilder();
		for (int id : new int[] { R.id.btn_takephoto, R.id.btn_sharephoto, R.id.btn_back, R.id.btn_album, R.id.meview })
			sb.append(a.findViewById(id).getVisibility());
		return sb.toString();
	}

	private void idle() {
		// Advances the main looper's clock by one second, running tasks and animation frames due
		// in that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private File photo() {
		// The shadow camera produces no picture, so the JPEG is delivered by hand after the click;
		// currentPhotoPath is read afterward.
		click(R.id.btn_takephoto);
		a.onPictureTaken(jpeg, a.camera);
		return new File(a.currentPhotoPath);
	}

	private void openPopup() {
		click(R.id.btn_sharephoto);
		TestSupport.await(() -> TakePhotoActivity.isShareOpen);
	}

	private Intent share(int id) {
		openPopup();
		click(id);
		assertTrue(a.isSharing);
		// isSharing must be true right after the click and then drop; the next started activity is
		// returned, or null if none was started.
		TestSupport.await(() -> !a.isSharing);
		return shadowOf(a).getNextStartedActivity();
	}

	private void resolve(Intent intent, String pkg) {
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		// The activity name is set to the package name too; the resolver then answers for this
		// exact intent.
		ri.activityInfo.packageName = ri.activityInfo.name = pkg;
		ri.activityInfo.applicationInfo = new ApplicationInfo();
		ri.activityInfo.applicationInfo.packageName = pkg;
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(intent, ri);
	}

	@Test
	public void takenPhotoIsSavedShownUploadedAndDroppedOnBack() throws Exception {
		File f = photo();
		assertEquals(new File(AppConfig.photoDirPath), f.getParentFile());
		// Fourteen digits, then ".jpg", e.g. "20240101123000.jpg" would match.
		assertTrue(f.getName().matches("\\d{14}\\.jpg"));
		assertArrayEquals(jpeg, Files.readAllBytes(f.toPath()));
		assertEquals(f.getPath(), a.getSharedPreferences("KSKIT", 0).getString("picpath", null));
		assertTrue(drawn(R.id.imgtakenphoto) && shown(R.id.btn_sharephoto) && shown(R.id.btn_back));
		// Each entry the server records starts with the method and path, then a newline.
		String upload = "POST /mobile/web/upload.php?name=" + f.getName() + "\n";
		TestSupport.await(() -> server.received().stream().anyMatch(e -> e.startsWith(upload)));
		click(R.id.btn_back);
		assertTrue(shown(R.id.preview_view));
		assertFalse(shown(R.id.imgtakenphoto));
		// Pressing back after a plain photo deletes its file.
		assertFalse(f.exists());
	}

	@Test
	public void pickedImageShowsAsPhoto() throws Exception {
		File f = tmp.newFile("p.jpg");
		Files.write(f.toPath(), jpeg);
		Uri content = Uri.parse("content://gallery/images/7");
		shadowOf(a.getContentResolver()).registerInputStreamSupplier(content, () -> new ByteArrayInputStream(jpeg));
		// Every column name maps to index 0 and every string read gives f's path, so a "_data"
		// lookup resolves to the temp file.
		shadowOf(a.getContentResolver()).setCursor(content, new BaseCursor() {
			public int getColumnIndexOrThrow(String c) {
				return 0;
			}

			public boolean moveToFirst() {
				return true;
			}

			public String getString(int i) {
				return f.getPath();
			}

			public void close() {
			}
		});
		for (Uri uri : new Uri[] { Uri.fromFile(f), content }) {
			click(R.id.btn_album);
			Intent pick = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			assertEquals("image/*", pick.getType());
			((ImageView) a.findViewById(R.id.imgtakenphoto)).setImageDrawable(null);
			shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
			assertTrue(drawn(R.id.imgtakenphoto) && shown(R.id.btn_sharephoto) && shown(R.id.btn_back));
			click(R.id.btn_back);
		}
		// a picker whose provider has no "_data" column shows nothing and does not crash
		Uri noData = Uri.parse("content://photos/images/8");
		shadowOf(a.getContentResolver()).registerInputStreamSupplier(noData, () -> new ByteArrayInputStream(jpeg));
		shadowOf(a.getContentResolver()).setCursor(noData, new BaseCursor() {
			public int getColumnIndexOrThrow(String c) {
				// Mimics a provider without a "_data" column, where getColumnIndexOrThrow throws.
				throw new IllegalArgumentException("column '_data' does not exist");
			}

			public void close() {
			}
		});
		click(R.id.btn_album);
		((ImageView) a.findViewById(R.id.imgtakenphoto)).setImageDrawable(null);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(noData));
		assertNull(((ImageView) a.findViewById(R.id.imgtakenphoto)).getDrawable());
	}

	// whether the captured share picture is white anywhere within the view
	private static boolean whiteIn(Bitmap shot, View v) {
		// Offsets by the view's window position, so the shot must share window coordinates; a view
		// reaching past the bitmap would throw.
		int[] at = new int[2];
		v.getLocationInWindow(at);
		for (int x = 0; x < v.getWidth(); x++)
			for (int y = 0; y < v.getHeight(); y++)
				if (shot.getPixel(at[0] + x, at[1] + y) == Color.WHITE)
					return true;
		return false;
	}

	// the captured share picture's pixel at the view's centre
	private static int centreOf(Bitmap shot, View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// E.g. a 100x50 view at (10, 20) reads pixel (60, 45).
		return shot.getPixel(at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2);
	}

	/**
	 * Native graphics make drawing and compression produce real pixels, which the colour checks
	 * need.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void sharedScreenGoesToWeChatFriendAndIsKept() throws Exception {
		TestSupport.install("com.tencent.mm");
		a.findViewById(R.id.layout_showhow).setVisibility(View.GONE);
		File f = photo();
		// Clicked directly instead of through openPopup, so the files written before the popup
		// opens can be checked.
		click(R.id.btn_sharephoto);
		File graph = new File(AppConfig.savePath + "surface.png");
		assertTrue(graph.isFile());
		assertTrue(drawn(R.id.imgsdvshot));
		TestSupport.await(() -> TakePhotoActivity.isShareOpen);
		assertTrue(shown(R.id.share_layout));
		// Bytes 1 to 3 of a PNG signature spell "PNG", so sharing overwrote the photo file with a
		// PNG capture.
		assertEquals("PNG", new String(Files.readAllBytes(f.toPath()), 1, 3, "US-ASCII"));
		// the photo lies under the dB panel and the graph
		Bitmap shot = BitmapFactory.decodeFile(f.getPath()), g = BitmapFactory.decodeFile(graph.getPath());
		assertTrue(whiteIn(shot, a.findViewById(R.id.txt_sounddb)));
		assertEquals(g.getPixel(g.getWidth() / 2, g.getHeight() / 2), centreOf(shot, a.findViewById(R.id.sdview)));
		assertEquals(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getPixel(0, 0),
				shot.getPixel(shot.getWidth() / 2, shot.getHeight() - 2));
		click(R.id.wx_logo);
		TestSupport.await(() -> !a.isSharing);
		Intent wx = shadowOf(a).getNextStartedActivity();
		String x = "com.tencent.mm.sdk.extra.";
		assertEquals("com.tencent.mm.sdk.SEND com.tencent.mm", wx.getAction() + " " + wx.getPackage());
		assertTrue(wx.getStringExtra(x + "TRANSACTION").startsWith("img"));
		// Scene 0 here; wx_moments gives 1.
		assertEquals(0, wx.getIntExtra(x + "SCENE", -1));
		assertTrue(wx.getByteArrayExtra(x + "THUMB_DATA").length > 0 && wx.getByteArrayExtra(x + "IMAGE_DATA").length > 0);
		assertTrue(shown(R.id.btn_sharephoto) && shown(R.id.btn_back));
		click(R.id.btn_back);
		// Unlike a plain photo, a shared one survives back.
		assertTrue(f.exists());
	}

	@Test
	public void shareTargetsCloseAndInstallChecks() {
		photo();
		openPopup();
		// With no package installed, each target shows a toast and starts nothing.
		for (int id : new int[] { R.id.wx_logo, R.id.wx_moments, R.id.weibo_logo }) {
			click(id);
			assertEquals(id == R.id.weibo_logo ? "请先安装新浪微博" : "请先安装微信", ShadowToast.getTextOfLatestToast());
		}
		assertFalse(a.isSharing);
		assertNull(shadowOf(a).getNextStartedActivity());
		// The back key closes the share popup.
		TestSupport.back(a);
		assertFalse(shown(R.id.share_layout));
		openPopup();
		click(R.id.close_sharelayout);
		assertFalse(shown(R.id.share_layout));
		assertTrue(shown(R.id.btn_sharephoto) && shown(R.id.btn_back));
		TestSupport.install("com.tencent.mm");
		TestSupport.install("com.sina.weibo");
		assertEquals(1, share(R.id.wx_moments).getIntExtra("com.tencent.mm.sdk.extra.SCENE", -1));
		// The package is installed but nothing resolves ACTION_SEND for images, so no activity
		// starts and a dialog appears instead.
		assertNull(share(R.id.weibo_logo));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the work posted by the button click run before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Uri.parse("http://m.weibo.cn/download"), shadowOf(a).getNextStartedActivity().getData());
		resolve(new Intent(Intent.ACTION_SEND).setType("image/*"), "com.sina.weibo");
		Intent weibo = share(R.id.weibo_logo);
		assertEquals("com.sina.weibo", weibo.getComponent().getPackageName());
		assertEquals(Uri.fromFile(new File(a.currentPhotoPath)), weibo.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void settingsPageSlidesAndOffersVersionShareAndRate() {
		assertEquals("版本号  1.0.0", ((TextView) a.findViewById(R.id.txt_version)).getText().toString());
		click(R.id.btn_setting);
		// Simple mode opens SettingActivity; otherwise an in-page layout slides in, closed by the
		// back key or its back button, and idle lets the slide-out finish.
		if (simple) {
			assertEquals(SettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		} else {
			assertTrue(shown(R.id.setting_layout));
			TestSupport.back(a);
			idle();
			assertFalse(shown(R.id.setting_layout));
			click(R.id.btn_setting);
			click(R.id.btn_settingback2me);
			idle();
			assertFalse(shown(R.id.setting_layout));
		}
		click(R.id.rateapplayout);
		assertEquals(Uri.parse("market://details?id=" + a.getPackageName()), shadowOf(a).getNextStartedActivity().getData());
		Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain");
		// Only this package resolves, and it is not offered, so a toast appears instead of a
		// chooser.
		resolve(text, "com.android.bluetooth");
		click(R.id.shareapplayout);
		assertEquals("未安装可分享的软件", ShadowToast.getTextOfLatestToast());
		for (String p : new String[] { "com.google.android.gm", "com.tencent.mm", "com.qzone", "com.sina.weibo" })
			resolve(text, p);
		click(R.id.shareapplayout);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		HashSet<String> offered = new HashSet<String>();
		// Collects the chooser's main intent and its initial intents into a set, which ignores
		// order and which package is the main one; the mail package is expected to be filtered
		// out.
		for (Object o : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS))
			offered.add(((Intent) o).getPackage());
		offered.add(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
		assertEquals(new HashSet<String>(Arrays.asList("com.tencent.mm", "com.qzone", "com.sina.weibo")), offered);
	}

	@Test
	public void animationsEndAsSimpleModeSetsByHand() {
		photo();
		idle();
		assertEquals("80088", buttons());
		click(R.id.btn_back);
		idle();
		assertEquals("08800", buttons());
		click(R.id.btn_takephoto);
		idle();
		// While the camera is capturing, share and back are not checked.
		assertTrue(buttons().matches("8..88"));
		// The picture arrives after the click, as the camera would deliver it; back must then
		// restore the preview buttons.
		a.onPictureTaken(jpeg, a.camera);
		click(R.id.btn_back);
		idle();
		assertEquals("08800", buttons());
		photo();
		idle();
		assertEquals("80088", buttons());
	}
}
