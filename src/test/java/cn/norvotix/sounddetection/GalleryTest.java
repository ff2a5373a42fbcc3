package cn.norvotix.sounddetection;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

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
import org.robolectric.shadows.ShadowToast;

import cn.norvotix.sounddetection.image.AppConfig;
import server.AppServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.Microphone.class)
public class GalleryTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final File dir = new File(AppConfig.photoDirPath);
	private AppServer server;

	@After
	public void tearDown() {
		TestSupport.stopServer(server);
	}

	@Before
	public void setUp() {
		TestSupport.resetApp();
		File[] old = dir.listFiles();
		for (int i = 0; old != null && i < old.length; i++)
			old[i].delete();
		dir.delete();
	}

	private String photo(String name, long time) throws Exception {
		dir.mkdirs();
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		f.setLastModified(time);
		return f.getPath();
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static void tap(GridView grid, int position) {
		TestSupport.await(() -> grid.getChildCount() > position);
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	private static void back(Activity a) {
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	// the simple-mode gallery with its scan done
	private ActivityController<IActivity> gallery() {
		ActivityController<IActivity> c = Robolectric.buildActivity(IActivity.class).setup();
		TestSupport.await(() -> c.get().imageGrid.getAdapter().getCount() > 0);
		return c;
	}

	@Test
	public void mePageListsPhotosAndSlidesBack() throws Exception {
		String old = photo("a.jpg", 1000000L), young = photo("b.jpg", 2000000L);
		ActivityController<TakePhotoActivity> c = Robolectric.buildActivity(TakePhotoActivity.class).setup();
		TakePhotoActivity a = c.get();
		a.findViewById(R.id.meview).performClick();
		assertEquals(Arrays.asList(young, old), AppConfig.imageList);
		assertTrue(shown(a, R.id.melayout));
		TestSupport.await(() -> {
			ImageView v = a.imagesGrid.findViewWithTag(young);
			return v != null && v.getDrawable() != null;
		});
		tap(a.imagesGrid, 1);
		assertTrue(shown(a, R.id.layout_showdetail));
		assertNotNull(((ImageView) a.findViewById(R.id.sharepage_imgview)).getDrawable());
		a.findViewById(R.id.btn_sharepage_share).performClick();
		assertTrue(shown(a, R.id.share_layout));
		back(a);
		assertFalse(shown(a, R.id.share_layout));
		a.findViewById(R.id.btn_sharepage_back).performClick();
		assertTrue(shown(a, R.id.imgsview));
		a.findViewById(R.id.btn_meback2main).performClick();
		TestSupport.await(() -> !shown(a, R.id.melayout));
		assertTrue(shown(a, R.id.meview));
		assertNull(AppConfig.imageList);
		c.pause().stop().destroy();
	}

	@Test
	public void simpleGallerySharesToWeChatFriend() throws Exception {
		photo("a.jpg", 1000000L);
		String young = photo("b.jpg", 2000000L);
		install("com.tencent.mm");
		MainActivity.isMiOne = true;
		ActivityController<TakePhotoActivity> main = Robolectric.buildActivity(TakePhotoActivity.class).setup();
		main.get().findViewById(R.id.meview).performClick();
		Intent open = started();
		assertEquals(IActivity.class.getName(), open.getComponent().getClassName());
		ActivityController<IActivity> c = Robolectric.buildActivity(IActivity.class, open).setup();
		IActivity a = c.get();
		TestSupport.await(() -> a.imageGrid.getAdapter().getCount() == 2);
		tap(a.imageGrid, 0);
		assertEquals(young, a.imagePath);
		assertNotNull(a.shareBitmap);
		assertTrue(shown(a, R.id.layout_showdetail));
		a.findViewById(R.id.btn_sharepage_share).performClick();
		assertTrue(shown(a, R.id.share_layout));
		a.findViewById(R.id.wx_logo).performClick();
		assertFalse(shown(a, R.id.share_layout));
		Intent[] sent = new Intent[1];
		TestSupport.await(() -> (sent[0] = started()) != null);
		assertEquals("com.tencent.mm.sdk.SEND", sent[0].getAction());
		assertEquals("com.tencent.mm", sent[0].getPackage());
		assertEquals(0, sent[0].getIntExtra("com.tencent.mm.sdk.extra.SCENE", -1));
		assertTrue(sent[0].getStringExtra("com.tencent.mm.sdk.extra.TRANSACTION").startsWith("img"));
		assertNotNull(sent[0].getByteArrayExtra("com.tencent.mm.sdk.extra.THUMB_DATA"));
		assertNotNull(sent[0].getByteArrayExtra("com.tencent.mm.sdk.extra.IMAGE_DATA"));
		c.pause().stop().destroy();
		main.pause().stop().destroy();
	}

	@Test
	public void settingsOpenFromGalleriesAndCheckVersion() throws Exception {
		ActivityController<IActivity> gallery = Robolectric.buildActivity(IActivity.class).setup();
		gallery.get().findViewById(R.id.btn_setting).performClick();
		assertEquals(SettingActivity.class.getName(), started().getComponent().getClassName());
		gallery.pause().stop().destroy();
		MainActivity.isMiOne = true;
		ActivityController<TakePhotoActivity> main = Robolectric.buildActivity(TakePhotoActivity.class).setup();
		main.get().findViewById(R.id.btn_setting).performClick();
		Intent open = started();
		assertEquals(SettingActivity.class.getName(), open.getComponent().getClassName());
		main.pause().stop().destroy();

		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class, open).setup();
		SettingActivity s = c.get();
		assertEquals("版本号  1.0.0", ((TextView) s.findViewById(R.id.txt_version)).getText().toString());
		server = TestSupport.startServer(tmp.getRoot(), 1);
		s.findViewById(R.id.checkupdatelayout).performClick();
		TestSupport.await(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		TestSupport.stopServer(server);
		server = TestSupport.startServer(tmp.getRoot(), 2);
		VersionCheckTask newer = new VersionCheckTask(s, (byte) 0);
		newer.execute();
		TestSupport.await(() -> newer.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals(2, s.latestVersionCode);
		assertEquals(1, ShadowToast.shownToastCount());
		s.findViewById(R.id.btn_settingback2me).performClick();
		assertTrue(s.isFinishing());
		c.pause().stop().destroy();
	}

	@Test
	public void scanKeepsPicturesNewestFirst() throws Exception {
		assertTrue(LoadGalleryTask.scan().isEmpty());
		String a = photo("a.jpg", 1000000L), b = photo("b.PNG", 3000000L), e = photo("e.png", 2000000L);
		photo("c.txt", 4000000L);
		File sub = new File(dir, "d.jpg");
		sub.mkdir();
		sub.setLastModified(5000000L);
		assertEquals(Arrays.asList(b, e, a), LoadGalleryTask.scan());
	}

	@Test
	public void galleryBackClosesPanelThenDetailThenScreen() throws Exception {
		photo("a.jpg", 1000000L);
		ActivityController<IActivity> c = gallery();
		IActivity a = c.get();
		tap(a.imageGrid, 0);
		a.findViewById(R.id.btn_sharepage_share).performClick();
		a.findViewById(R.id.btn_sharepage_back).performClick();
		assertTrue(shown(a, R.id.layout_showdetail));
		back(a);
		assertFalse(shown(a, R.id.share_layout));
		assertTrue(shown(a, R.id.layout_showdetail));
		a.findViewById(R.id.btn_setting).performClick();
		assertNull(started());
		back(a);
		assertFalse(shown(a, R.id.layout_showdetail));
		assertTrue(shown(a, R.id.imgsview));
		assertFalse(a.isFinishing());
		back(a);
		assertTrue(a.isFinishing());
		assertNull(AppConfig.imageList);
		c.pause().stop().destroy();
	}

	@Test
	public void shareTargetsFollowTheButton() throws Exception {
		String path = photo("a.jpg", 1000000L);
		ActivityController<IActivity> c = gallery();
		IActivity a = c.get();
		tap(a.imageGrid, 0);
		a.findViewById(R.id.btn_sharepage_share).performClick();
		a.findViewById(R.id.wx_moments).performClick();
		assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.weibo_logo).performClick();
		assertEquals("请先安装新浪微博", ShadowToast.getTextOfLatestToast());
		assertTrue(shown(a, R.id.share_layout));

		install("com.tencent.mm");
		install("com.sina.weibo");
		a.findViewById(R.id.wx_moments).performClick();
		Intent[] sent = new Intent[1];
		TestSupport.await(() -> (sent[0] = started()) != null);
		assertEquals(1, sent[0].getIntExtra("com.tencent.mm.sdk.extra.SCENE", -1));
		a.findViewById(R.id.btn_sharepage_share).performClick();
		a.findViewById(R.id.weibo_logo).performClick();
		TestSupport.await(() -> (sent[0] = started()) != null);
		assertEquals("com.sina.weibo.EditActivity", sent[0].getComponent().getClassName());
		assertEquals("com.sina.weibo", sent[0].getComponent().getPackageName());
		assertEquals(Uri.fromFile(new File(path)), sent[0].getParcelableExtra(Intent.EXTRA_STREAM));
		c.pause().stop().destroy();
	}
}
