/*
 * Tests of the two photo galleries and of SettingActivity. The galleries are the me page inside
 * TakePhotoActivity and IActivity, which opens from the me button when MainActivity.isMiOne is
 * set. setUp removes the photo directory, and photo() writes JPEGs whose height and modification
 * time both come from one number. The tests follow which files are listed and in what order, how
 * the detail view and share panel open and close under buttons and back presses, and what each
 * share target is sent. They also check the toast shown when a target package is not installed.
 */
package cn.norvotix.sounddetection;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cn.norvotix.sounddetection.image.AppConfig;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.Microphone.class)
public class GalleryTest {
	/**
	 * This is the folder both galleries list photos from.
	 */
	private final File dir = new File(AppConfig.photoDirPath);

	@Before
	public void setUp() {
		TestSupport.resetApp();
		// Each entry is deleted, then the folder itself, so every test starts with no photo
		// folder. Entries go one level deep, which is enough for the empty d.jpg directory one
		// test makes.
		File[] old = dir.listFiles();
		for (int i = 0; old != null && i < old.length; i++)
			old[i].delete();
		dir.delete();
	}

	// a JPEG whose height, time / 100000, tells it apart
	private String photo(String name, long time) throws Exception {
		dir.mkdirs();
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// For example, a time of 1000000 gives a height of 10 and 2000000 gives 20. A shared
			// image's height therefore names its source file.
			Bitmap.createBitmap(40, (int) (time / 100000L), Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The later time belongs to the photo the tests expect first in the list.
		f.setLastModified(time);
		return f.getPath();
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static void tap(GridView grid, int position) {
		// performItemClick needs the laid-out child view, so this waits until the grid has one at
		// that position.
		TestSupport.await(() -> grid.getChildCount() > position);
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	private static Intent started() {
		// Each call pops one queued start and returns null when none is left, so a second call
		// never sees the same intent.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	// the simple-mode gallery with its scan done
	private ActivityController<IActivity> gallery() {
		ActivityController<IActivity> c = Robolectric.buildActivity(IActivity.class).setup();
		TestSupport.await(() -> c.get().imageGrid.getAdapter().getCount() > 0);
		return c;
	}

	// waits for a photo's thumbnail to be drawn in the grid, with no drag
	private static void awaitThumbnail(GridView grid, String path) {
		TestSupport.await(() -> {
			// Thumbnails are found by a tag equal to the photo's path.
			ImageView v = grid.findViewWithTag(path);
			return v != null && v.getDrawable() != null;
		});
	}

	// opens the me page and waits for the newest photo's thumbnail
	private static void openMePage(TakePhotoActivity a, String young) {
		a.findViewById(R.id.meview).performClick();
		assertTrue(shown(a, R.id.melayout));
		awaitThumbnail(a.imagesGrid, young);
	}

	@Test
	public void mePageListsPhotosAndSlidesBack() throws Exception {
		// Only a.jpg and b.PNG may be listed. An upper-case extension still counts, while c.txt
		// and the d.jpg directory do not, which gives the count of 2 below.
		String old = photo("a.jpg", 1000000L), young = photo("b.PNG", 2000000L);
		photo("c.txt", 3000000L);
		new File(dir, "d.jpg").mkdir();
		// Installing this package lets a share go ahead instead of only showing a toast.
		TestSupport.install("com.tencent.mm");
		ActivityController<TakePhotoActivity> c = Robolectric.buildActivity(TakePhotoActivity.class).setup();
		TakePhotoActivity a = c.get();
		openMePage(a, young);
		assertEquals(2, a.imagesGrid.getCount());
		assertEquals(Arrays.asList(young, old), Arrays.asList(a.imagesGrid.getItemAtPosition(0), a.imagesGrid.getItemAtPosition(1)));
		// Position 1 is the older a.jpg, which is why the shared image further down is 10 pixels
		// high.
		tap(a.imagesGrid, 1);
		assertTrue(shown(a, R.id.layout_showdetail));
		assertNotNull(((ImageView) a.findViewById(R.id.sharepage_imgview)).getDrawable());
		a.findViewById(R.id.btn_sharepage_share).performClick();
		assertTrue(shown(a, R.id.share_layout));
		// Back closes only the share panel and leaves the detail view up.
		TestSupport.back(a);
		assertFalse(shown(a, R.id.share_layout));
		a.findViewById(R.id.btn_sharepage_share).performClick();
		a.findViewById(R.id.wx_logo).performClick();
		// The one-element array lets the lambda store the intent it pops, since each started()
		// call consumes one.
		Intent[] sent = new Intent[1];
		TestSupport.await(() -> (sent[0] = started()) != null);
		byte[] image = sent[0].getByteArrayExtra("com.tencent.mm.sdk.extra.IMAGE_DATA");
		assertEquals(10, BitmapFactory.decodeByteArray(image, 0, image.length).getHeight());
		// A friend share sends scene 0, while the moments button sends 1.
		assertEquals(0, sent[0].getIntExtra("com.tencent.mm.sdk.extra.SCENE", -1));
		// The test waits for the share to finish before leaving the detail view.
		TestSupport.await(() -> !a.isSharing);
		a.findViewById(R.id.btn_sharepage_back).performClick();
		assertTrue(shown(a, R.id.imgsview));
		a.findViewById(R.id.btn_meback2main).performClick();
		TestSupport.await(() -> !shown(a, R.id.melayout));
		assertTrue(shown(a, R.id.meview));
		// Leaving the me page clears the shared image list, and reopening it must scan and draw
		// the thumbnails again.
		assertNull(AppConfig.imageList);
		openMePage(a, young);
		c.pause().stop().destroy();
	}

	@Test
	public void simpleGallerySharesToWeChatFriend() throws Exception {
		photo("a.jpg", 1000000L);
		String young = photo("b.jpg", 2000000L);
		TestSupport.install("com.tencent.mm");
		// With this flag set, the me button starts IActivity instead of showing the me page.
		MainActivity.isMiOne = true;
		ActivityController<TakePhotoActivity> main = Robolectric.buildActivity(TakePhotoActivity.class).setup();
		main.get().findViewById(R.id.meview).performClick();
		Intent open = started();
		assertEquals(IActivity.class.getName(), open.getComponent().getClassName());
		ActivityController<IActivity> c = Robolectric.buildActivity(IActivity.class, open).setup();
		IActivity a = c.get();
		TestSupport.await(() -> a.imageGrid.getAdapter().getCount() == 2);
		// Position 0 is the newest photo, b.jpg.
		tap(a.imageGrid, 0);
		assertEquals(young, a.imagePath);
		assertNotNull(a.shareBitmap);
		assertTrue(shown(a, R.id.layout_showdetail));
		a.findViewById(R.id.btn_sharepage_share).performClick();
		assertTrue(shown(a, R.id.share_layout));
		a.findViewById(R.id.wx_logo).performClick();
		// Choosing a target hides the share panel at once.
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
	public void settingsOpenFromGalleriesShowVersionAndClose() throws Exception {
		String path = photo("a.jpg", 1000000L);
		ActivityController<IActivity> gallery = gallery();
		awaitThumbnail(gallery.get().imageGrid, path);
		gallery.get().findViewById(R.id.btn_setting).performClick();
		assertEquals(SettingActivity.class.getName(), started().getComponent().getClassName());
		// Coming back from settings must draw the thumbnails again.
		gallery.pause().stop().restart().resume();
		awaitThumbnail(gallery.get().imageGrid, path);
		gallery.pause().stop().destroy();
		MainActivity.isMiOne = true;
		ActivityController<TakePhotoActivity> main = Robolectric.buildActivity(TakePhotoActivity.class).setup();
		main.get().findViewById(R.id.btn_setting).performClick();
		Intent open = started();
		assertEquals(SettingActivity.class.getName(), open.getComponent().getClassName());
		main.pause().stop().destroy();

		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class, open).setup();
		SettingActivity s = c.get();
		// The version text matches the version 1.0.0 sent in the launch report.
		assertEquals("版本号  1.0.0", ((TextView) s.findViewById(R.id.txt_version)).getText().toString());
		s.findViewById(R.id.btn_settingback2me).performClick();
		assertTrue(s.isFinishing());
		c.pause().stop().destroy();
	}

	@Test
	public void galleryBackClosesPanelThenDetailThenScreen() throws Exception {
		photo("a.jpg", 1000000L);
		ActivityController<IActivity> c = gallery();
		IActivity a = c.get();
		tap(a.imageGrid, 0);
		a.findViewById(R.id.btn_sharepage_share).performClick();
		// With the share panel open, this button leaves the detail view showing.
		a.findViewById(R.id.btn_sharepage_back).performClick();
		assertTrue(shown(a, R.id.layout_showdetail));
		TestSupport.back(a);
		assertFalse(shown(a, R.id.share_layout));
		assertTrue(shown(a, R.id.layout_showdetail));
		a.findViewById(R.id.btn_setting).performClick();
		// The settings button does nothing while the detail view is up.
		assertNull(started());
		// Back closes the detail view first, then a further back finishes the screen and clears
		// the image list.
		TestSupport.back(a);
		assertFalse(shown(a, R.id.layout_showdetail));
		assertTrue(shown(a, R.id.imgsview));
		assertFalse(a.isFinishing());
		TestSupport.back(a);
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
		// Without the packages installed, each target only toasts and the panel stays open.
		assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.weibo_logo).performClick();
		assertEquals("请先安装新浪微博", ShadowToast.getTextOfLatestToast());
		assertTrue(shown(a, R.id.share_layout));

		TestSupport.install("com.tencent.mm");
		TestSupport.install("com.sina.weibo");
		a.findViewById(R.id.wx_moments).performClick();
		Intent[] sent = new Intent[1];
		TestSupport.await(() -> (sent[0] = started()) != null);
		assertEquals(1, sent[0].getIntExtra("com.tencent.mm.sdk.extra.SCENE", -1));
		// A share closes the panel, so it has to be opened again before the next target.
		a.findViewById(R.id.btn_sharepage_share).performClick();
		a.findViewById(R.id.weibo_logo).performClick();
		TestSupport.await(() -> (sent[0] = started()) != null);
		assertEquals("com.sina.weibo.EditActivity", sent[0].getComponent().getClassName());
		assertEquals("com.sina.weibo", sent[0].getComponent().getPackageName());
		// This target gets a file Uri of the original photo rather than image bytes.
		assertEquals(Uri.fromFile(new File(path)), sent[0].getParcelableExtra(Intent.EXTRA_STREAM));
		c.pause().stop().destroy();
	}
}
