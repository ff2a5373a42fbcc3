/*
 * Measures ambient sound through the microphone while a camera preview runs, and lets the user
 * take or pick a photo and hand it to sharing targets. Static fields hold the detection state
 * (current dB, noise history, start time and paused time), so it outlives one instance of the
 * activity, and a 500 ms timer task runs beside a MediaRecorder that is started in onCreate and
 * onResume and stopped in onPause and onDestroy. onClick and onKeyDown move between the main,
 * share, me and setting pages by resetting the page flags through setPageState and switching view
 * visibility. A simple mode replaces the animations with direct visibility changes and opens
 * settings and the gallery as separate activities. A photo gets a timestamped file in photoDir,
 * and that file is deleted on back or in onDestroy unless choosing a share target has marked it
 * saved.
 */
package cn.norvotix.sounddetection;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norvotix.sounddetection.image.AppConfig;
import cn.norvotix.sounddetection.image.BitmapUtil;
import cn.norvotix.sounddetection.image.CommonUtils;
import cn.norvotix.sounddetection.image.LocationUtils;
import cn.norvotix.sounddetection.image.PrefUtils;
import cn.norvotix.sounddetection.view.SoundDetectionView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

/**
 * Camera Activity
 */
public class TakePhotoActivity extends BaseActivity implements
		Camera.PictureCallback, View.OnClickListener {

	/**
	 * Shared noise history. onCreate fills it only when it is still null, with 217 entries of -10,
	 * so a rebuilt activity keeps the earlier samples.
	 */
	public static long[] noiseHistory;

	/**
	 * Wall-clock millis of the first recording start in this process. It is set only while
	 * isFirstStart is still true.
	 */
	public static long startTime;// 开始时间

	public static long pauseStartTime; // pause的开始时间

	/**
	 * Each time a pause ends (togglePause, onResume, or a cancelled album pick), the time since
	 * pauseStartTime is added here. For example, a pause stamped at 10000 ms and ended at 13500 ms
	 * adds 3500.
	 */
	public static long pausedDuration;// 进入pause状态的总时间

	public static long elapsedTime;

	public static boolean stateFlag = false;

	/**
	 * Reset to false in onCreate just before the location client is configured.
	 */
	public static boolean isLoaded = false;

	/**
	 * True while the rating prompt is on screen; both vote buttons clear it.
	 */
	public static boolean isVoting = false;

	public static boolean isFirstStart = true;

	/**
	 * Static, so a recreated activity skips the start in onCreate while this is still true.
	 * stopRecording clears it. startRecording never sets it; only onCreate does.
	 */
	public static boolean isAudioRecording = false;

	/**
	 * Read by updateSoundLevel to pick the spoken-level label.
	 */
	public static long currentDb = 0L;

	public static long maxDb = 0L;

	public static int sampleCount = 0;

	public static boolean isPhotoMode = false;

	/**
	 * Set when the me page starts sliding away. The me-back button and the back key ignore the me
	 * page while it is true. Simple mode clears it at once.
	 */
	public static boolean isTransitioning = false;

	/**
	 * When true at onCreate, the activity opens straight on the me-page gallery and then clears
	 * the flag.
	 */
	public static boolean restoreGallery = false;

	public static boolean isPaused = false;

	/**
	 * While true, onClick accepts only the close button and the three share-target buttons.
	 */
	public static boolean isShareOpen = false;

	private static final String photoDir = AppConfig.photoDirPath;

	/**
	 * The image that the share-photo click loads into sharedPhotoView right after the detection
	 * view saves its screenshot.
	 */
	private static final String surfacePath = AppConfig.savePath + "surface.png";

	/**
	 * Built as yyyyMMddHHmmss plus ".jpg", so its resolution is one second.
	 */
	public static String photoFileName = "";

	/**
	 * Camera count from the most recent openCamera call.
	 */
	private static int cameraCount = 0;

	/**
	 * The application's shared location client, configured and started in onCreate.
	 */
	private LocationClient locationClient;

	private RelativeLayout voteLayout;

	private TextView voteOkButton;

	private TextView voteCancelButton;

	private ImageView pityImage;

	private AnimationDrawable pityAnimation;

	private Animation fadeOutAnim;

	Animation fadeInAnim;

	private Animation scaleOutAnim;

	Animation scaleInAnim;

	private Animation outToRightAnim;

	private RelativeLayout backToMainButton;

	private RelativeLayout settingButton;

	private RelativeLayout sharePageBackButton;

	private RelativeLayout sharePageShareButton;

	// 分享此应用
	private RelativeLayout shareAppLayout;

	private RelativeLayout rateAppLayout;

	// setting 回到me
	private RelativeLayout settingBackToMeLayout;

	TextView locationText;

	TextView noLocationText;

	SoundDetectionView soundDetectionView;

	RelativeLayout meLayout;

	GridView imagesGrid;

	private RelativeLayout showHowLayout;

	RelativeLayout buttonsLayout;

	RelativeLayout shareDetailLayout;

	RelativeLayout shareLayout;

	RelativeLayout settingLayout;

	// panel
	LinearLayout panelLayout;

	private LinearLayout panelShotLayout;

	ImageView sharedPhotoView;

	TextView soundDescText; // 分贝描述

	TextView soundDbText; // db

	private TextView dbText;

	private TextView noiseText;

	private TextView closeShareText;

	private TextView weiboLogo;

	private TextView wxLogo;

	private TextView wxMomentsText;

	private TextView versionText; // 版本号文本

	ImageView takePhotoButton;

	private ImageView takenPhotoView;

	ImageView sharePhotoButton;

	ImageView meViewButton;

	ImageView backButton;

	ImageView sharePageImage;

	ImageView albumButton;

	private ImageView locationImage;

	private RelativeLayout checkUpdateLayout;

	/**
	 * Two-slot array, zeroed in onCreate.
	 */
	private long[] sampleTimes;

	String tempDirPath;

	String cacheDirPath;

	String imageFileName;

	String statusText;

	/**
	 * Time of the back press that armed the double-back exit.
	 */
	private long firstBackTime;

	private long secondBackTime;

	// 微信API
	IWXAPI wxApi;

	SurfaceView previewView;

	SurfaceHolder previewHolder;

	Camera camera;

	Camera.Parameters cameraParams;

	boolean isPreviewing = false;

	private boolean hasSeenTutorial = false;

	private LocationClientOption.LocationMode locationMode = LocationClientOption.LocationMode.Hight_Accuracy;

	private String coordType = "gcj02"; // gcj02,bd09ll,或bd09

	/**
	 * The versionCode for which the rating prompt was last shown, persisted under "voteVersion".
	 */
	private int voteVersion = 0;

	/**
	 * Persisted under "hasShowVote". Together with voteVersion it decides whether the next exit
	 * shows the prompt.
	 */
	private boolean hasShowVote = false;

	private final String imageMimeType = "image/*";

	private final ImageView.ScaleType cropScaleType = ImageView.ScaleType.CENTER_CROP;

	/**
	 * When true, onClick drops every click. Simple-mode backToMain clears it.
	 */
	boolean isBusy = false;

	MediaRecorder recorder = null;

	private Timer sampleTimer = null;

	int shareTarget = 0;

	private Bitmap photoBitmap = null;

	Bitmap previewBitmap = null;

	/**
	 * False after a new photo or album pick. Choosing a share target sets it and persists it under
	 * "issave". While it is false, back and onDestroy delete the file at currentPhotoPath.
	 */
	private boolean isSaved = false;

	private boolean isMainPage = true;

	/**
	 * setPageState keeps at most one of isMainPage, isSharePage, isMePage and isSettingPage true.
	 * isSharePageOpen and isShareLayerOpen are separate overlay flags that setPageState does not
	 * touch.
	 */
	boolean isSharePage = false;

	private boolean isSettingPage = false;

	private boolean isMePage = false;

	boolean isSharePageOpen = false;

	boolean isSharing = false;

	boolean isShareBusy = false;

	private boolean isShareLayerOpen = false;

	int shareWaitCount = 0;

	int shareBusyCount = 0;

	ImageGridAdapter galleryAdapter = null;

	/**
	 * Copied from MainActivity.isMiOne in onCreate. It selects the non-animated branches in
	 * onClick, backToMain, onPictureTaken and onKeyDown.
	 */
	boolean isSimpleMode = false;

	int dbCeiling = 100;

	float amplitudeScale = 1.0f;

	double dbThreshold = 100.0;

	boolean isRegistered = false;

	Handler uiHandler = new AmplitudeHandler(this);

	/**
	 * Set by showSharedPhoto and onPictureTaken. Read by shareToWeibo and by the
	 * delete-unless-saved checks.
	 */
	String currentPhotoPath = "";

	boolean isFirstPreview = true;

	private Camera.ShutterCallback shutterCallback = new ShutterListener(this);// 快门

	private Camera.PictureCallback jpegCallback = new PictureListener(this);// 相片

	/**
	 * True between the first back press and either a second press or the interval running out.
	 */
	private boolean isExitPending = false;

	/**
	 * Maximum gap, in ms, between the two back presses that exit.
	 */
	private final int exitIntervalMs = 2000;

	static void clearFirstPreview(TakePhotoActivity activity) {
		activity.isFirstPreview = false;
	}

	/**
	 * 设置相机参数并开始预览
	 */
	static void startCameraPreview(TakePhotoActivity activity) {
		// Needs activity.camera to be open and non-null. It requests JPEG output,
		// continuous-picture focus and a 90-degree JPEG rotation, then picks sizes in two passes
		// before starting the preview.
		activity.cameraParams = activity.camera.getParameters();
		activity.cameraParams.setPictureFormat(ImageFormat.JPEG);
		activity.cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		activity.cameraParams.set("rotation", 90);
		int previewWidth = AppConfig.screenWidth;
		int previewHeight = AppConfig.screenHeight;
		int pictureWidth = AppConfig.screenWidth;
		int pictureHeight = AppConfig.screenHeight;
		List<Camera.Size> previewSizes = activity.cameraParams.getSupportedPreviewSizes();
		List<Camera.Size> pictureSizes = activity.cameraParams.getSupportedPictureSizes();
		System.out.println("sizes :" + previewSizes.size() + "/" + pictureSizes.size());
		// 选取边长不超过480、预览和拍照都支持的尺寸
		if (previewSizes.get(0).width > previewSizes.get(previewSizes.size() - 1).width) {
			// First pass: the walk goes from the wider end of the list toward the narrower end.
			// Any preview size with a side of at most 480 that is also a supported picture size
			// becomes both the preview and the picture size. Only the inner loop breaks, so the
			// outer loop keeps overwriting and the last match reached wins. With no match, the
			// screen size is kept.
			for (int i = 0; i < previewSizes.size(); i++) {
				Camera.Size previewSize = previewSizes.get(i);
				if (previewSize.width <= 480 || previewSize.height <= 480) {
					for (int j = 0; j < pictureSizes.size(); j++) {
						Camera.Size pictureSize = pictureSizes.get(j);
						if (previewSize.width == pictureSize.width && previewSize.height == pictureSize.height) {
							previewWidth = previewSize.width;
							previewHeight = previewSize.height;
							pictureWidth = pictureSize.width;
							pictureHeight = pictureSize.height;
							break;
						}
					}
				}
			}
		} else {
			// The same search when the last entry is at least as wide as the first, so this walk
			// starts from the end. Again the last match reached wins.
			for (int i = previewSizes.size() - 1; i >= 0; i--) {
				Camera.Size previewSize = previewSizes.get(i);
				if (previewSize.width <= 480 || previewSize.height <= 480) {
					for (int j = pictureSizes.size() - 1; j >= 0; j--) {
						Camera.Size pictureSize = pictureSizes.get(j);
						if (previewSize.width == pictureSize.width && previewSize.height == pictureSize.height) {
							previewWidth = previewSize.width;
							previewHeight = previewSize.height;
							pictureWidth = pictureSize.width;
							pictureHeight = pictureSize.height;
							break;
						}
					}
				}
			}
		}
		// 选取宽高比最接近屏幕的预览尺寸
		float screenRatio = AppConfig.screenHeight * 100 / AppConfig.screenWidth;
		// Second pass, for the preview only. It compares the screen's height*100/width with each
		// size's width*100/height, using integer division. Example: a 1080x1920 screen gives 177
		// and a 640x480 size gives 133, a difference of 44. Sizes more than 200 away are never
		// taken. The picture size keeps its first-pass value, so the preview and picture sizes can
		// differ.
		float minDiff = 200.0F;
		// Both branches walk from the narrower end to the wider end. Because the test is <=, a
		// later size with an equal difference replaces an earlier one, so the wider of two tied
		// sizes wins.
		if (previewSizes.get(0).width < previewSizes.get(previewSizes.size() - 1).width) {
			for (int i = 0; i < previewSizes.size(); i++) {
				Camera.Size size = previewSizes.get(i);
				if (Math.abs(size.width * 100 / size.height - screenRatio) <= minDiff) {
					minDiff = Math.abs(size.width * 100 / size.height - screenRatio);
					previewWidth = size.width;
					previewHeight = size.height;
				}
			}
		} else {
			for (int i = previewSizes.size() - 1; i >= 0; i--) {
				Camera.Size size = previewSizes.get(i);
				if (Math.abs(size.width * 100 / size.height - screenRatio) <= minDiff) {
					minDiff = Math.abs(size.width * 100 / size.height - screenRatio);
					previewWidth = size.width;
					previewHeight = size.height;
				}
			}
		}
		// On models whose lowered name contains "mi-one", neither the preview size nor the
		// parameters object is applied, so the choices above stay only in cameraParams.
		if (!MainActivity.lowerModel.contains("mi-one")) {
			activity.cameraParams.setPreviewSize(previewWidth, previewHeight);
		}
		activity.cameraParams.setPictureSize(pictureWidth, pictureHeight);
		Camera.Parameters params = activity.cameraParams;
		Camera camera = activity.camera;
		// On API level 8 and above, setDisplayOrientation(90) is called by reflection, and a
		// failure is only logged. Below that, rotation 90 goes on params, which is the same object
		// as cameraParams and so reaches the camera through setParameters.
		if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
			try {
				Method method = camera.getClass().getMethod("setDisplayOrientation", int.class);
				if (method != null) {
					method.invoke(camera, 90);
				}
			} catch (Exception e) {
				Log.e("Came_e", "图像出错");
			}
		} else {
			params.setRotation(90);
		}
		if (!MainActivity.lowerModel.contains("mi-one")) {
			activity.camera.setParameters(activity.cameraParams);
		}
		// The preview starts only after the parameters have been applied, and any pending
		// autofocus is cancelled right after.
		activity.camera.startPreview();
		activity.camera.cancelAutoFocus();
	}

	static void markSharePageOpen(TakePhotoActivity activity) {
		activity.isSharePageOpen = true;
	}

	/**
	 * Decodes in two passes. The first reads bounds only. If the decoder reported a size, a second
	 * pass decodes at inSampleSize 2, halving each side; for example 4000x3000 becomes 2000x1500
	 * at a quarter of the memory. The stream is reopened because the first pass consumed it.
	 * Returns null when width or height comes back -1. openInputStream failures propagate.
	 */
	private Bitmap initFilterBitmap(Uri uri) throws IOException {
		Bitmap bitmap = null;
		InputStream input = getContentResolver().openInputStream(uri);
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		opt.inDither = true;
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		BitmapFactory.decodeStream(input, null, opt);
		input.close();
		int width = opt.outWidth;
		int height = opt.outHeight;

		if (width != -1 && height != -1) {
			opt = new BitmapFactory.Options();
			opt.inSampleSize = 2;
			opt.inDither = true;
			opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
			input = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(input, null, opt);
			input.close();
		}

		return bitmap;
	}

	/**
	 * Keeps the last back-facing index in enumeration order, since the loop does not stop at the
	 * first one. Falls back to index 0 when no camera faces back. With no cameras at all, camId is
	 * still -1 when open is called. Any exception is swallowed and null is returned, so callers
	 * must check for null.
	 */
	public static Camera openCamera() {
		Camera camera = null;
		try {
			cameraCount = Camera.getNumberOfCameras();
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			int camId = -1;
			for (int i = 0; i < cameraCount; i++) {
				Camera.getCameraInfo(i, cameraInfo);
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					camId = i;
				}
			}

			// 没有后置镜头
			if (-1 == camId && cameraCount > 0) {
				// 第一个镜头
				camId = 0;
			}

			camera = Camera.open(camId);
		} catch (Exception e) {
		}

		return camera;

	}

	/**
	 * Example: prefix "img" gives "img" followed by the current millis; a null prefix gives the
	 * millis alone.
	 */
	static String appendTimestamp(String prefix) {
		return prefix == null ? String.valueOf(System.currentTimeMillis())
				: prefix + System.currentTimeMillis();
	}

	/**
	 * PNG is lossless, so the quality value 100 is ignored. Failures are only printed, and a
	 * partly written file may remain; the file is closed either way.
	 */
	static void saveBitmap(Bitmap bitmap, String path) {
		try {
			FileOutputStream fos = new FileOutputStream(path);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示相册选取的照片
	 */
	private void showSharedPhoto(String uri,Bitmap bmp) {
		// Only a non-empty path switches to the share page. isSaved is cleared, the live preview
		// is hidden, and the picked bitmap is shown cropped, with the take, album and me buttons
		// replaced by share and back (faded in unless in simple mode).
		if (uri != null && !uri.equals("")) {
			isSaved = false;
			setPageState("share");
			previewView.setVisibility(View.GONE);
			takenPhotoView.setScaleType(cropScaleType);
			takenPhotoView.setImageBitmap(bmp);
			takenPhotoView.setVisibility(View.VISIBLE);
			takePhotoButton.setVisibility(View.GONE);
			albumButton.setVisibility(View.GONE);
			meViewButton.setVisibility(View.GONE);
			sharePhotoButton.setVisibility(View.VISIBLE);
			if (!isSimpleMode) {
				sharePhotoButton.startAnimation(fadeInAnim);
			}
			backButton.setVisibility(View.VISIBLE);
			if (!isSimpleMode) {
				backButton.startAnimation(fadeInAnim);
			}
		}

		// Runs even when the path is empty. It reserves a fresh timestamped name in photoDir and
		// points currentPhotoPath at it, though nothing here writes that file.
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String timeString = sdf.format(date);
		photoFileName = timeString + ".jpg";

		File file = new File(photoDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		currentPhotoPath = photoDir + "/" + photoFileName;
	}

	static void clearGalleryAdapter(TakePhotoActivity activity) {
		activity.galleryAdapter = null;
	}

	/**
	 * Flips the pause. Entering it stamps pauseStartTime; leaving it adds the elapsed time to
	 * pausedDuration. Example: a pause at 5000 ms ended at 8000 ms adds 3000.
	 */
	public static void togglePause() {
		isPaused = !isPaused;
		if(isPaused){
			pauseStartTime = System.currentTimeMillis();
		}else{
			pausedDuration += System.currentTimeMillis() - pauseStartTime;
		}
	}

	/**
	 * Clears all four page flags, then sets the one whose name ends the argument, testing main,
	 * share, me and setting in that order. An unmatched name leaves every page flag false.
	 */
	final void setPageState(String page) {
		isMainPage = false;
		isMePage = false;
		isSettingPage = false;
		isSharePage = false;
		if (page.endsWith("main")) {
			isMainPage = true;
		} else if (page.endsWith("share")) {
			isSharePage = true;
		} else if (page.endsWith("me")) {
			isMePage = true;
		} else if (page.endsWith("setting")) {
			isSettingPage = true;
		}
	}

	/**
	 * 开始录制
	 */
	final void startRecording() {
		// The recorder is built once (mic source, raw AMR narrowband, written to
		// AppConfig.audioFilePath) and then reused. After stopRecording releases and nulls it, the
		// next call builds a new one. prepare and start run on every call, and any failure is only
		// printed, leaving the recorder in whatever state it reached.
		if (recorder == null) {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(AppConfig.audioFilePath);
		}
		try {
			recorder.prepare();
			recorder.start();

		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopRecording() {
		// The flag is cleared first, even when there is no recorder, so a later onCreate starts
		// recording again.
		isAudioRecording = false;
		if (recorder != null) {
			try {
				recorder.setOnErrorListener(null);
				recorder.setOnInfoListener(null);
				// stop can throw, for example right after start. The exception is swallowed with a
				// 100 ms pause, release still runs, and the field is nulled so the next start
				// builds a fresh recorder.
				recorder.stop();
			} catch (Exception e) {
				try {
					Thread.sleep(100L);
				} catch (Exception e2) {
				}
			}
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * Leaves the me page for the camera page. With animations, isTransitioning is set, the
	 * slide-down starts and PhotoAnimationListener is attached to it. In simple mode the views
	 * switch at once, isTransitioning and isBusy are cleared, and the gallery state is dropped:
	 * the adapter is removed, and AppConfig.imageList is emptied and then nulled. The me-view
	 * click creates a new list when it is null.
	 */
	private void backToMain() {
		isMePage = false;
		isTransitioning = true;
		previewView.setVisibility(View.VISIBLE);
		if (!isSimpleMode) {
			Animation outMe = AnimationUtils.loadAnimation(
					TakePhotoActivity.this, R.anim.translate_down_bottom);
			outMe.setAnimationListener(new PhotoAnimationListener(this));
			meLayout.startAnimation(outMe);
		} else {
			meLayout.setVisibility(View.GONE);
			panelLayout.setVisibility(View.VISIBLE);
			buttonsLayout.setVisibility(View.VISIBLE);
			takePhotoButton.setVisibility(View.VISIBLE);
			sharePhotoButton.setVisibility(View.GONE);
			backButton.setVisibility(View.GONE);
			meViewButton.setVisibility(View.VISIBLE);
			soundDetectionView.setVisibility(View.VISIBLE);
			sharedPhotoView.setVisibility(View.GONE);
			isTransitioning = false;
			galleryAdapter = null;
			AppConfig.imageList.clear();
			AppConfig.imageList = null;
			System.gc();
			isBusy = false;
		}
	}

	/**
	 * 去应用市场评价
	 */
	private void rateApp() {
		// Opens the store listing for this app's own package through a market: URI, in a new task.
		Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// No app handles market: URIs.
			ToastHelper.show(this, "未安装应用市场");
		}
	}

	/**
	 * 分享app
	 */
	private void shareApp() {
		// On models whose name contains "hm note", every plain-text ACTION_SEND handler is offered
		// in an ordinary chooser. On other models only handlers from the three social packages are
		// offered, each as its own targeted intent carrying the share text.
		if (MainActivity.lowerModel.contains("hm note")) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
			intent.putExtra(Intent.EXTRA_TEXT, "嗨，我发现一个不错的应用，你也来试试！ " + "http://www.soundapp.example");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(intent, "分享"));
		} else {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			// 一个对象的列表
			PackageManager packageManager = getPackageManager();
			// If no activity handles plain-text ACTION_SEND, the method does nothing.
			List<ResolveInfo> matches = packageManager.queryIntentActivities(
					intent, 0);
			if (!matches.isEmpty()) {
				List<Intent> targets = new ArrayList<Intent>();
				for (ResolveInfo match : matches) {
					Intent target = new Intent(Intent.ACTION_SEND);
					target.setType("text/plain");
					ActivityInfo info = match.activityInfo;
					// Skips handlers by substring: a package or activity name containing
					// "bluetooth", a package containing "gm" anywhere, or an activity name
					// containing "mail".
					if (info.packageName.contains("bluetooth")
							|| info.name.contains("bluetooth")) {
						continue;
					}
					if (info.packageName.contains("gm")
							|| info.name.contains("mail")) {
						continue;
					}
					if (info.packageName.contains("com.tencent.mm")
							|| info.packageName.contains("com.qzone")
							|| info.packageName.contains("com.sina.weibo")) {
						target.putExtra(Intent.EXTRA_TEXT, "嗨，我发现一个不错的应用，你也来试试！ " + "http://www.soundapp.example");
						target.setPackage(info.packageName);
						targets.add(target);
					}
				}
				// 一个给用户选择的列表
				if (targets.size() == 0) {
					ToastHelper.show(this, "未安装可分享的软件");
					return;
				}
				// The first kept target becomes the chooser's base intent and is removed from the
				// list, so the rest go into EXTRA_INITIAL_INTENTS without repeating it. For
				// example, three targets give one base intent and two extra entries.
				Intent chooser = Intent.createChooser(targets.remove(0), "分享");
				if (chooser == null) {
					return;
				}
				// 在 Intent上添加这个列表
				chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
						targets.toArray(new Parcelable[]{}));
				intent.addFlags(0);
				startActivity(chooser);
			}
		}
	}

	/**
	 * Returns this package's versionCode, or 1 if the package manager cannot find the package, the
	 * same lookup as getVersionCode.
	 */
	private int readVersionCode() {
		int versionCode = 1;
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versionCode = info.versionCode;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 分享照片到新浪微博
	 */
	static void shareToWeibo(TakePhotoActivity activity) {
		// Looks among default-category image ACTION_SEND handlers for one in the com.sina.weibo
		// package and takes the first found.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		ResolveInfo weiboInfo = null;
		for (ResolveInfo info : activity.getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY)) {
			if ("com.sina.weibo".equals(info.activityInfo.applicationInfo.packageName)) {
				weiboInfo = info;
				break;
			}
		}
		// Without Weibo, a dialog offers a browser download. DownloadWeiboListener and
		// DismissDialogListener handle its two buttons.
		if (weiboInfo == null) {
			new AlertDialog.Builder(activity).setTitle("提示")
					.setMessage("您还没有安装新浪微博，是否前往浏览器下载？")
					.setPositiveButton("确定", new DownloadWeiboListener(activity))
					.setNegativeButton("取消", new DismissDialogListener(activity)).show();
		} else {
			intent.setClassName("com.sina.weibo", weiboInfo.activityInfo.name);
			intent.putExtra(Intent.EXTRA_TEXT, "分享照片");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(activity.currentPhotoPath)));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		}
	}

	/**
	 * Returns the version_name label, two spaces and the package's versionName. Any failure gives
	 * "1.0.0" without the label.
	 */
	private String getVersionName() {
		String versionName = "1.0.0";
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versionName = getString(R.string.version_name) + "  " + info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;

	}

	/**
	 * Called from onCreate to set versionCode, which onKeyDown compares with the stored
	 * voteVersion.
	 */
	private int getVersionCode() {
		int versionCode = 1;
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;

	}

	static void clearSharing(TakePhotoActivity activity) {
		activity.isSharing = false;
	}

	/**
	 * After a share has been handed on: the share and back buttons come back and input is taken
	 * again.
	 */
	static void endSharing(TakePhotoActivity activity) {
		activity.buttonsLayout.setVisibility(View.VISIBLE);
		activity.sharePhotoButton.setVisibility(View.VISIBLE);
		activity.sharePhotoButton.startAnimation(activity.scaleInAnim);
		activity.backButton.setVisibility(View.VISIBLE);
		activity.backButton.startAnimation(activity.fadeInAnim);
		// shareWaitCount restarts at zero for the next share. clearSharing runs last, so clicks
		// and keys stay blocked until the buttons are back.
		activity.shareWaitCount = 0;
		TakePhotoActivity.clearSharing(activity);
	}

	/**
	 * 显示当前分贝值和描述
	 */
	static void updateSoundLevel(TakePhotoActivity activity) {
		// Maps currentDb to one of seven labels by the upper bounds 20, 40, 60, 80, 100 and 110,
		// each inclusive. Example: 85 fails the 80 test and gets the label of the 100 band; 111 or
		// more gets the last label.
		activity.soundDbText.setText(String.valueOf(currentDb));
		if (currentDb <= 20L) {
			activity.soundDescText.setText("您在月球吗");
		} else if (currentDb <= 40L) {
			activity.soundDescText.setText("非常安静");
		} else if (currentDb <= 60L) {
			activity.soundDescText.setText("环境不错");
		} else if (currentDb <= 80L) {
			activity.soundDescText.setText("有点吵哟");
		} else if (currentDb <= 100L) {
			activity.soundDescText.setText("吵死了");
		} else if (currentDb <= 110L) {
			activity.soundDescText.setText("耳朵要坏了");
		} else {
			activity.soundDescText.setText("我聋了");
		}
		// Also re-registers locationText as the application's statusView. The no-location text
		// shows when location services are off or the location text still reads the literal
		// "null"; otherwise the location text shows.
		LocationApplication application = (LocationApplication) activity.getApplication();
		application.statusView = activity.locationText;
		if (!LocationUtils.isLocationEnabled(activity)) {
			activity.locationText.setVisibility(View.GONE);
			activity.noLocationText.setVisibility(View.VISIBLE);
		} else if (!activity.locationText.getText().toString().equals("null")) {
			activity.noLocationText.setVisibility(View.GONE);
			activity.locationText.setVisibility(View.VISIBLE);
		} else {
			activity.noLocationText.setVisibility(View.VISIBLE);
			activity.locationText.setVisibility(View.GONE);
		}
	}

	/**
	 * 截取当前窗口
	 */
	static Bitmap captureScreen(TakePhotoActivity activity) {
		// Enables and builds the decor view's drawing cache and returns that cache bitmap; the
		// cache stays enabled afterward. The visible display frame is computed only for the log
		// line.
		View decorView = activity.getWindow().getDecorView();
		decorView.setDrawingCacheEnabled(true);
		decorView.buildDrawingCache();
		Bitmap screenshot = decorView.getDrawingCache();
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		Log.i("TAG", "" + frame.top);
		return screenshot;
	}

	static void clearShareBusy(TakePhotoActivity activity) {
		activity.isShareBusy = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Request code 0 is the album pick started from onClick. Any failure inside, such as a
		// null data intent or an image that will not decode, is only logged and the screen stays
		// as it was. On success, the pause and recording are left to onResume.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 0 :
					Bitmap bitmap = null;
					ContentResolver resolver = getContentResolver();
					try {
						// content: URIs take the file path from the _data column. The existing
						// comment below covers the cases where nothing is shown.
						Uri originalUri = data.getData();
						// For content: URIs the bitmap is decoded from the stream and the file
						// path is read from the "_data" column. A null cursor, or a provider
						// without that column, leaves the decoded bitmap unused and nothing is shown.
						if (originalUri.toString().contains("content:")) {
							bitmap = initFilterBitmap(originalUri);
							String[] proj = new String[]{"_data"};
							Cursor cursor = resolver.query(originalUri, proj, null,
									null, null);
							if(cursor !=null){
								try {
									int columnIndex = cursor
											.getColumnIndexOrThrow("_data");
									cursor.moveToFirst();
									String path = cursor.getString(columnIndex);
									showSharedPhoto(path, bitmap);
								} finally {
									cursor.close();
								}
							}

						} else if (originalUri.toString().contains("file:")) {
							bitmap = initFilterBitmap(originalUri);
							String mPath = originalUri.toString();
							showSharedPhoto(mPath, bitmap);
						}

					} catch (Exception e) {
						Log.e("TAG-->Error", e.toString());
					}
					break;
				default :
					break;
			}
		} else {
			// A cancelled or failed result, for any request, shows the preview again, ends an open
			// pause by adding its length to pausedDuration, and restarts recording. The platform
			// delivers this before onResume, which then finds isPaused already false.
			previewView.setVisibility(View.VISIBLE);
			if(isPaused){
				isPaused = false;
				pausedDuration += System.currentTimeMillis() - pauseStartTime;
			}
			startRecording();
		}

	}

	/**
	 * 点击
	 */
	@Override
	public void onClick(View view) {

		// Every click is dropped while a share is being handed on or isBusy is set.
		if (isSharing || isBusy) {
			return;
		}

		// With the share dialog open, only its close button and the three target buttons get
		// through.
		if (isShareOpen && view.getId() != R.id.close_sharelayout
				&& view.getId() != R.id.wx_logo && view.getId() != R.id.weibo_logo&&view.getId() != R.id.wx_moments) {
			return;
		}

		// Full mode animates the transitions. Simple mode switches visibility directly, calls
		// ActivityLauncher.openSettings for settings, and starts IActivity for the gallery.
		if (!isSimpleMode) {
			switch (view.getId()) {
				case R.id.btn_takephoto :
					AppConfig.clickCounts[0]++;
					// The page switches to share before the picture arrives. The 500 ms sleep
					// blocks the UI thread. takePicture passes only the JPEG callback, which is
					// onPictureTaken. A failure is swallowed, and the buttons animate out anyway.
					isSaved = false;
					setPageState("share");
					try {
						Thread.sleep(500L);//延时
						camera.takePicture(null, null, null, this);//拍照
					} catch (Exception e) {
					}
					meViewButton.startAnimation(fadeOutAnim);
					albumButton.startAnimation(fadeOutAnim);// 相册
					takePhotoButton.startAnimation(scaleOutAnim);// 拍照
					break;

				case R.id.btn_sharephoto://分享照片
					// Starts a pause with a fresh pauseStartTime, has the detection view save its
					// screenshot, and shows the surfacePath image stretched over the panel. It
					// then hides the buttons and runs SharePhotoTask.
					AppConfig.clickCounts[1]++;
					isPaused = true;
					pauseStartTime = System.currentTimeMillis();
					soundDetectionView.saveScreenshot();
					sharedPhotoView.setImageBitmap(BitmapUtil.loadBitmap(surfacePath));
					sharedPhotoView.setVisibility(View.VISIBLE);
					sharedPhotoView.setScaleType(ImageView.ScaleType.FIT_XY);
					panelShotLayout.setVisibility(View.VISIBLE);
					buttonsLayout.setVisibility(View.GONE);
					sharePhotoButton.setVisibility(View.GONE);
					backButton.setVisibility(View.GONE);
					new SharePhotoTask(this).execute();
					break;

				// 显示设置
				case R.id.btn_setting :
					// Ignored when settings are already showing, so the slide-in does not restart.
					if (!isSettingPage) {
						setPageState("setting");
						settingLayout.setVisibility(View.VISIBLE);
						Animation inSetting = AnimationUtils.loadAnimation(
								this, R.anim.in_from_right);
						settingLayout.startAnimation(inSetting);
					}

					break;
				case R.id.btn_sharepage_back :
					// Both share-page buttons are ignored while the share layer is open.
					if (!isShareLayerOpen) {
						isSharePageOpen = false;
						imagesGrid.setVisibility(View.VISIBLE);
						shareDetailLayout.setVisibility(View.GONE);
					}

					break;
				case R.id.btn_sharepage_share :
					if (!isShareLayerOpen) {
						isShareLayerOpen = true;
						shareLayout.setVisibility(View.VISIBLE);
						Animation scalein = AnimationUtils.loadAnimation(this,
								R.anim.scale_in);
						shareLayout.startAnimation(scalein);
					}

					break;

				// 取消分享图层
				case R.id.close_sharelayout :
					// The share and back buttons come back only when the share dialog was open;
					// otherwise only the share layer is hidden. sharedPhotoView is hidden in both
					// cases.
					if (isShareOpen) {
						isShareOpen = false;
						shareLayout.setVisibility(View.GONE);
						buttonsLayout.setVisibility(View.VISIBLE);
						sharePhotoButton.setVisibility(View.VISIBLE);
						sharePhotoButton.startAnimation(scaleInAnim);
						backButton.setVisibility(View.VISIBLE);
						backButton.startAnimation(fadeInAnim);
					} else if (isShareLayerOpen) {
						isShareLayerOpen = false;
						shareLayout.setVisibility(View.GONE);
					}
					sharedPhotoView.setVisibility(View.GONE);
					break;

				// 微信朋友圈
				case R.id.wx_moments :
					AppConfig.clickCounts[5]++;
					if (!CommonUtils.isAppInstalled(this, "com.tencent.mm")) {
						ToastHelper.show(this, "请先安装微信");
						return;
					}
					// shareTarget is 0 for 微信朋友圈, 1 for 微信好友 and 2 for 微博. Setting
					// isSharing blocks all input until clearSharing runs. isSaved is persisted, so
					// the photo file is not deleted on back or in onDestroy.
					shareTarget = 0;
					shareLayout.setVisibility(View.GONE);
					buttonsLayout.setVisibility(View.GONE);
					isShareOpen = false;
					isShareLayerOpen = false;
					isSharing = true;
					isSaved = true;
					PrefUtils.putBoolean(this, "issave", isSaved);
					break;
				// 微信好友
				case R.id.wx_logo :
					AppConfig.clickCounts[4]++;

					if (!CommonUtils.isAppInstalled(this, "com.tencent.mm")) {
						ToastHelper.show(this, "请先安装微信");
						return;
					}
					shareTarget = 1;
					shareLayout.setVisibility(View.GONE);
					buttonsLayout.setVisibility(View.GONE);
					isShareOpen = false;
					isShareLayerOpen = false;
					isSharing = true;
					isSaved = true;
					PrefUtils.putBoolean(this, "issave", isSaved);
					break;

				// 微博分享
				case R.id.weibo_logo :
					AppConfig.clickCounts[8]++;

					if (!CommonUtils.isAppInstalled(this, "com.sina.weibo")) {
						ToastHelper.show(this, "请先安装新浪微博");
						return;
					}
					shareTarget = 2;
					shareLayout.setVisibility(View.GONE);
					buttonsLayout.setVisibility(View.GONE);
					isShareOpen = false;
					isShareLayerOpen = false;
					isSharing = true;
					isSaved = true;
					PrefUtils.putBoolean(this, "issave", isSaved);
					break;
				case R.id.btn_back :
					// The camera preview and the take, album and me buttons return only from the
					// share page. In every case the panel screenshot is hidden and an unsaved
					// photo file is deleted.
					if (isSharePage) {
						isSharePage = false;
						takenPhotoView.setVisibility(View.GONE);
						previewView.setVisibility(View.VISIBLE);
						meViewButton.setVisibility(View.VISIBLE);
						albumButton.setVisibility(View.VISIBLE);
						buttonsLayout.setVisibility(View.VISIBLE);
						backButton.startAnimation(fadeOutAnim);
						sharePhotoButton.startAnimation(fadeOutAnim);
						takePhotoButton.startAnimation(scaleInAnim);
					}
					panelShotLayout.setVisibility(View.GONE);
					panelLayout.setVisibility(View.VISIBLE);
					if (!isSaved) {
						File file = new File(currentPhotoPath);
						if (file.exists()) {
							file.delete();
						}
					}
					break;
				case R.id.btn_album :
					// The pause starts before the picker opens. onActivityResult or onResume ends
					// it.
					isPaused = true;
					pauseStartTime = System.currentTimeMillis();
					AppConfig.clickCounts[3]++;
					Intent in = new Intent(
							"android.intent.action.PICK",
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					in.setType(imageMimeType);
					startActivityForResult(in, 0);
					break;

				case R.id.btn_settingback2me:
					setPageState("me");
					// The page state changes at once, while the slide-out animation runs with its
					// listener.
					settingLayout.startAnimation(outToRightAnim);
					break;

				case R.id.btn_meback2main :
					// Ignored while a previous back-to-main animation is still marked as running.
					if (isMePage && !isTransitioning) {
						backToMain();
					}
					break;
				// checkupdate
				case R.id.checkupdatelayout :
					// versionCode is refreshed just before VersionCheckTask runs.
					versionCode = readVersionCode();
					VersionCheckTask update = new VersionCheckTask(this);
					update.execute();
					break;


				case R.id.shareapplayout :
					shareApp();
					break;

				case R.id.rateapplayout :
					rateApp();
					break;

				case R.id.meview :

					// Opening the me page recycles the last photo bitmap and makes sure
					// AppConfig.imageList exists. It loads the gallery into that list, then binds
					// a new ImageGridAdapter over the same list object, with
					// GalleryItemClickListener. The preview, panel and detection view are hidden
					// behind the slide-down.
					isPreviewing = false;
					isFirstPreview = true;
					if (photoBitmap != null) {
						photoBitmap.recycle();
						System.gc();
					}
					AppConfig.clickCounts[2]++;
					if (AppConfig.imageList == null) {
						AppConfig.imageList = new ArrayList<>();
					}
					new LoadGalleryTask(this).load();
					setPageState("me");
					buttonsLayout.setVisibility(View.GONE);
					panelLayout.setVisibility(View.GONE);
					soundDetectionView.setVisibility(View.GONE);
					previewView.setVisibility(View.GONE);
					meLayout.setVisibility(View.VISIBLE);
					Animation inMe = AnimationUtils.loadAnimation(this,
							R.anim.translate_down);
					meLayout.startAnimation(inMe);
					galleryAdapter = new ImageGridAdapter(this, this,
							AppConfig.imageList, imagesGrid);
					imagesGrid.setAdapter(galleryAdapter);
					imagesGrid.setOnItemClickListener(new GalleryItemClickListener(this));
					break;
				case R.id.txt_location :
				case R.id.img_location :
				case R.id.txt_nolocation :
					// Uses the same location visibility rule as updateSoundLevel.
					LocationApplication application = (LocationApplication) this
							.getApplication();
					application.statusView = locationText;
					if (!LocationUtils.isLocationEnabled(this)) {
						locationText.setVisibility(View.GONE);
						noLocationText.setVisibility(View.VISIBLE);
					} else {
						if (!locationText.getText().toString().equals("null")) {
							noLocationText.setVisibility(View.GONE);
							locationText.setVisibility(View.VISIBLE);
						} else {
							locationText.setVisibility(View.GONE);
							noLocationText.setVisibility(View.VISIBLE);
						}
					}

					break;
				// 暂停或继续检测
				case R.id.txt_sounddb :
					if (!isShareOpen) {
						togglePause();
					}
					break;
				case R.id.layout_showhow :
					// Dismissing the tutorial overlay persists hasShowHow, so onCreate hides the
					// overlay from then on.
					showHowLayout.setVisibility(View.GONE);
					hasSeenTutorial = true;
					PrefUtils.putBoolean(this, "hasShowHow", hasSeenTutorial);
					break;

				case R.id.btn_vote_ok:
					// Accepting the rating prompt opens the store page and closes the prompt
					// without exiting.
					rateApp();
					isExitPending = false;
					isVoting = false;
					voteLayout.setVisibility(View.GONE);
					break;
				case R.id.btn_vote_cancel:
					// Declining the rating prompt ends the process at once.
					isExitPending = false;
					// 重置
					isVoting = false;
					voteLayout.setVisibility(View.GONE);
					System.exit(0);// 退出虚拟机
					android.os.Process
							.killProcess(android.os.Process.myPid());
					break;
				default :
					break;
			}// switch

		} else {
			// 简单模式
			switch (view.getId()) {
				case R.id.btn_takephoto :
					// Unlike full mode, there is no 500 ms wait. The three-argument takePicture
					// still makes this activity the JPEG callback.
					AppConfig.clickCounts[0]++;
					isSaved = false;
					setPageState("share");
					camera.takePicture(null, null, this);
					if (isSharePage) {
						meViewButton.setVisibility(View.GONE);
						albumButton.setVisibility(View.GONE);
						takePhotoButton.setVisibility(View.GONE);
					} else {
						backButton.setVisibility(View.GONE);
					}
					break;
				case R.id.btn_sharephoto :
					// isShareBusy stops repeat taps from taking another screenshot until
					// clearShareBusy runs. No SharePhotoTask is started in this mode.
					if (!isShareBusy) {
						AppConfig.clickCounts[1]++;
						isPaused = true;
						isShareBusy = true;
						pauseStartTime = System.currentTimeMillis();
						soundDetectionView.saveScreenshot();
						sharedPhotoView
								.setImageBitmap(BitmapUtil.loadBitmap(surfacePath));
						sharedPhotoView.setVisibility(View.VISIBLE);
						sharedPhotoView.setScaleType(ImageView.ScaleType.FIT_XY);
						panelShotLayout.setVisibility(View.VISIBLE);
						buttonsLayout.setVisibility(View.GONE);
						sharePhotoButton.setVisibility(View.GONE);
						backButton.setVisibility(View.GONE);
					}
					break;

				case R.id.btn_sharepage_back :
					if (!isShareLayerOpen) {
						isSharePageOpen = false;
						imagesGrid.setVisibility(View.VISIBLE);
						shareDetailLayout.setVisibility(View.GONE);
					}
					break;

				case R.id.btn_sharepage_share :
					if (!isShareLayerOpen) {
						isShareLayerOpen = true;
						shareLayout.setVisibility(View.VISIBLE);
					}
					break;

				// 取消分享图层
				case R.id.close_sharelayout :
					// As in full mode, but the restored button depends on the page: the share
					// button on the share page, otherwise the take-photo button. Back shows in
					// both cases.
					if (isShareOpen) {
						isShareOpen = false;
						shareLayout.setVisibility(View.GONE);
						buttonsLayout.setVisibility(View.VISIBLE);
						backButton.setVisibility(View.VISIBLE);
						if (isSharePage) {
							sharePhotoButton.setVisibility(View.VISIBLE);
							backButton.setVisibility(View.VISIBLE);
						} else {
							takePhotoButton.setVisibility(View.VISIBLE);
							backButton.setVisibility(View.VISIBLE);
						}
					} else if (isShareLayerOpen) {
						isShareLayerOpen = false;
						shareLayout.setVisibility(View.GONE);
					}
					sharedPhotoView.setVisibility(View.GONE);

					break;

				// Same file deletion rule as in full mode, using plain visibility changes.
				case R.id.btn_back :
					if (isSharePage) {
						isSharePage = false;
						takenPhotoView.setVisibility(View.GONE);
						previewView.setVisibility(View.VISIBLE);
						meViewButton.setVisibility(View.VISIBLE);
						albumButton.setVisibility(View.VISIBLE);
						buttonsLayout.setVisibility(View.VISIBLE);
						backButton.setVisibility(View.GONE);
						sharePhotoButton.setVisibility(View.GONE);
						takePhotoButton.setVisibility(View.VISIBLE);
					}
					panelShotLayout.setVisibility(View.GONE);
					panelLayout.setVisibility(View.VISIBLE);
					if (!isSaved) {
						File file = new File(currentPhotoPath);
						if (file.exists()) {
							file.delete();
						}
					}

					break;

				case R.id.btn_album :
					// Unlike full mode, no pause is stamped here. Only onPause starts one when the
					// picker covers the activity.
					AppConfig.clickCounts[3]++;
					Intent intent = new Intent(
							"android.intent.action.PICK",
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setType(imageMimeType);
					startActivityForResult(intent, 0);
					break;

				case R.id.btn_setting :
					ActivityLauncher.openSettings(this);
					break;


				case R.id.meview :
					// Opens the gallery in IActivity instead of the in-place me layout, and leaves
					// isPreviewing unchanged.
					isFirstPreview = true;
					if (photoBitmap != null) {
						photoBitmap.recycle();
						System.gc();
					}
					AppConfig.clickCounts[2]++;
					if (AppConfig.imageList == null) {
						AppConfig.imageList = new ArrayList<>();
					}
					startActivity(new Intent(TakePhotoActivity.this,IActivity.class));
					break;
				case R.id.txt_location :
				case R.id.img_location :
				case R.id.txt_nolocation :
					LocationApplication application = (LocationApplication) this
							.getApplication();
					application.statusView = locationText;
					if (!LocationUtils.isLocationEnabled(this)) {
						locationText.setVisibility(View.GONE);
						noLocationText.setVisibility(View.VISIBLE);
					} else {
						if (!locationText.getText().toString().equals("null")) {
							noLocationText.setVisibility(View.GONE);
							locationText.setVisibility(View.VISIBLE);
						} else {
							noLocationText.setVisibility(View.VISIBLE);
							locationText.setVisibility(View.GONE);
						}
					}
					break;

				// 暂停或继续检测
				case R.id.txt_sounddb :
					if (!isShareOpen) {
						togglePause();
					}
					break;

				// 新浪微博
				case R.id.weibo_logo :
					AppConfig.clickCounts[8]++;
					if (!CommonUtils.isAppInstalled(this, "com.sina.weibo")) {
						ToastHelper.show(this, "请先安装新浪微博");
						return;
					}
					// Same steps as the full-mode Weibo, WeChat friend and Moments handlers.
					shareTarget = 2;
					shareLayout.setVisibility(View.GONE);
					buttonsLayout.setVisibility(View.GONE);
					isShareOpen = false;
					isShareLayerOpen = false;
					isSharing = true;
					isSaved = true;
					PrefUtils.putBoolean(this, "issave", isSaved);
					break;
				// 微信好友
				case R.id.wx_logo :
					AppConfig.clickCounts[4]++;

					if (!CommonUtils.isAppInstalled(this, "com.tencent.mm")) {
						ToastHelper.show(this, "请先安装微信");
						return;
					}
					shareTarget = 1;
					shareLayout.setVisibility(View.GONE);
					buttonsLayout.setVisibility(View.GONE);
					isShareOpen = false;
					isShareLayerOpen = false;
					isSharing = true;
					isSaved = true;
					PrefUtils.putBoolean(this, "issave", isSaved);
					break;
				// 微信朋友圈
				case R.id.wx_moments :
					AppConfig.clickCounts[5]++;
					if (!CommonUtils.isAppInstalled(this, "com.tencent.mm")) {
						ToastHelper.show(this, "请先安装微信");
						return;
					}
					shareTarget = 0;
					shareLayout.setVisibility(View.GONE);
					buttonsLayout.setVisibility(View.GONE);
					isShareOpen = false;
					isShareLayerOpen = false;
					isSharing = true;
					isSaved = true;
					PrefUtils.putBoolean(this, "issave", isSaved);
					break;

				case R.id.btn_settingback2me :
					// Settings close without animation, and only the settings flag is cleared.
					isSettingPage = false;
					settingLayout.setVisibility(View.GONE);
					break;

				// checkupdate
				case R.id.checkupdatelayout :
					versionCode = readVersionCode();
					VersionCheckTask update = new VersionCheckTask(this);
					update.execute();
					break;


				case R.id.shareapplayout :
					shareApp();
					break;

				case R.id.rateapplayout :
					rateApp();
					break;
				case R.id.btn_vote_ok:
					rateApp();
					isExitPending = false;
					isVoting = false;
					voteLayout.setVisibility(View.GONE);
					break;
				case R.id.btn_vote_cancel:
					isExitPending = false;
					isVoting = false;
					voteLayout.setVisibility(View.GONE);
					System.exit(0);// 退出虚拟机
					android.os.Process.killProcess(android.os.Process.myPid());
					break;
				case R.id.btn_meback2main :
					if (isMePage && !isTransitioning) {
						backToMain();
					}
					break;
				default :
					break;
			}
		}

	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {

		try {
			// Another 500 ms sleep runs in the callback before the JPEG bytes are written to a new
			// timestamped file in photoDir, which becomes currentPhotoPath.
			Thread.sleep(500L);
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			String timeString = sdf.format(date);
			photoFileName = timeString + ".jpg";

			File file = new File(photoDir);
			if (!file.exists()) {
				file.mkdirs();
			}
			currentPhotoPath = photoDir + "/" + photoFileName;
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(currentPhotoPath);
				fos.write(data);
				fos.close();
			} catch (Exception e) {
				// On a write failure the stream is closed and the exception is rethrown to the
				// outer catch. That catch drops it silently, so the share-page UI below is never
				// shown.
				if (fos != null) {
					fos.close();
				}
				throw e;
			}

			// The path is stored in the KSKIT preferences under picpath. isSaved, which a fresh
			// shot leaves false, is persisted under issave.
			SharedPreferences sp = getSharedPreferences("KSKIT",
					MODE_PRIVATE);
			final SharedPreferences.Editor editor = sp.edit();
			editor.putString("picpath", currentPhotoPath);
			editor.commit();

			PrefUtils.putBoolean(this, "issave", isSaved);
			previewView.setVisibility(View.GONE);

			// The saved file is read back to build the displayed bitmap. On models named m355 or
			// containing mi-one it is rotated 90 degrees, which swaps its sides; for example
			// 640x480 becomes 480x640.
			photoBitmap = BitmapUtil.loadBitmap(currentPhotoPath);
			if ((MainActivity.lowerModel.equalsIgnoreCase("m355") || MainActivity.lowerModel
					.contains("mi-one"))) {
				Matrix matrix = new Matrix();
				matrix.setRotate(90);
				photoBitmap = Bitmap.createBitmap(photoBitmap, 0, 0,
						photoBitmap.getWidth(), photoBitmap.getHeight(),
						matrix, true);
			}

			// Both branches show the photo cropped and swap the take, album and me buttons for
			// share and back. Only full mode animates them.
			if (!isSimpleMode) {
				takenPhotoView.setScaleType(cropScaleType);
				takenPhotoView.setImageBitmap(photoBitmap);
				takenPhotoView.setVisibility(View.VISIBLE);
				meViewButton.setVisibility(View.GONE);
				albumButton.setVisibility(View.GONE);
				takePhotoButton.setVisibility(View.GONE);
				sharePhotoButton.setVisibility(View.VISIBLE);
				sharePhotoButton.startAnimation(scaleInAnim);
				backButton.setVisibility(View.VISIBLE);
				backButton.startAnimation(fadeInAnim);
				panelLayout.setVisibility(View.VISIBLE);
			} else {
				takenPhotoView.setScaleType(cropScaleType);
				takenPhotoView.setImageBitmap(photoBitmap);
				takenPhotoView.setVisibility(View.VISIBLE);
				meViewButton.setVisibility(View.GONE);
				albumButton.setVisibility(View.GONE);
				takePhotoButton.setVisibility(View.GONE);
				sharePhotoButton.setVisibility(View.VISIBLE);
				backButton.setVisibility(View.VISIBLE);
				panelLayout.setVisibility(View.VISIBLE);
			}

			// UploadPhotoTask starts only after the share-page UI is in place.
			UploadPhotoTask task = new UploadPhotoTask(this);
			task.execute();

		} catch (Exception e) {
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.takephoto);

		previewView = (SurfaceView) findViewById(R.id.preview_view);
		// The surface keeps the screen on, and PreviewSurfaceCallback receives its lifecycle
		// events. This method does not open the camera itself.
		previewHolder = previewView.getHolder();
		previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		previewHolder.setKeepScreenOn(true);
		previewView.setFocusable(true);// 聚焦
		previewView.setOnClickListener(this);
		previewView.setBackgroundColor(40);
		previewHolder.addCallback(new PreviewSurfaceCallback(this));

		// The WeChat API object is created and registered with the same app id.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");

		// versionCode and the two persisted flags are read before the views that depend on them
		// are set up.
		versionCode = this.getVersionCode();
		hasShowVote = PrefUtils.getBoolean(this, "hasShowVote"); // 避免再次提示
		hasSeenTutorial = PrefUtils.getBoolean(this, "hasShowHow"); // 避免再次提示

		// 设置
		settingLayout = (RelativeLayout) findViewById(R.id.setting_layout);
		// checkUpdateLayout
		checkUpdateLayout = (RelativeLayout) findViewById(R.id.checkupdatelayout);
		checkUpdateLayout.setOnClickListener(this);
		// 分享此应用
		shareAppLayout = (RelativeLayout) findViewById(R.id.shareapplayout);
		shareAppLayout.setOnClickListener(this);
		// 评价应用
		rateAppLayout = (RelativeLayout) findViewById(R.id.rateapplayout);
		rateAppLayout.setOnClickListener(this);
		// setting back to me
		settingBackToMeLayout = (RelativeLayout) findViewById(R.id.btn_settingback2me);
		settingBackToMeLayout.setOnClickListener(this);

		buttonsLayout = (RelativeLayout) findViewById(R.id.btnslayout);
		panelLayout = (LinearLayout) findViewById(R.id.panellayout);
		panelShotLayout = (LinearLayout) findViewById(R.id.panelshotlayout);
		sharedPhotoView = (ImageView) findViewById(R.id.imgsdvshot);

		shareDetailLayout = (RelativeLayout) findViewById(R.id.layout_showdetail);
		shareLayout = (RelativeLayout) findViewById(R.id.share_layout);// 图层分享
		soundDescText = (TextView) findViewById(R.id.sounddec); // dB的描述
		soundDbText = (TextView) findViewById(R.id.txt_sounddb); // dB displayed
		soundDbText.setTextSize(AppConfig.soundDbTextSize);
		soundDbText.setOnClickListener(this);
		closeShareText = (TextView) findViewById(R.id.close_sharelayout);
		closeShareText.setOnClickListener(this);
		dbText = (TextView) findViewById(R.id.txt_db);
		dbText.setTextSize(AppConfig.dbTextSize);
		noiseText = (TextView) findViewById(R.id.txt_noise);
		noiseText.setTextSize(AppConfig.smallTextSize);

		takePhotoButton = (ImageView) findViewById(R.id.btn_takephoto);
		takePhotoButton.setOnClickListener(this);
		albumButton = (ImageView) findViewById(R.id.btn_album);
		albumButton.setOnClickListener(this);
		takenPhotoView = (ImageView) findViewById(R.id.imgtakenphoto);
		sharePageImage = (ImageView) findViewById(R.id.sharepage_imgview);

		sharePhotoButton = (ImageView) findViewById(R.id.btn_sharephoto);
		sharePhotoButton.setOnClickListener(this);
		settingButton = (RelativeLayout) findViewById(R.id.btn_setting);
		settingButton.setOnClickListener(this);
		backToMainButton = (RelativeLayout) findViewById(R.id.btn_meback2main);
		backToMainButton.setOnClickListener(this);
		sharePageBackButton = (RelativeLayout) findViewById(R.id.btn_sharepage_back);
		sharePageBackButton.setOnClickListener(this);
		sharePageShareButton = (RelativeLayout) findViewById(R.id.btn_sharepage_share);
		sharePageShareButton.setOnClickListener(this);

		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		// 新浪微博
		weiboLogo = (TextView) findViewById(R.id.weibo_logo);
		weiboLogo.setOnClickListener(this);
		// 微信好友
		wxLogo = (TextView) findViewById(R.id.wx_logo);
		wxLogo.setOnClickListener(this);
		// 微信朋友圈
		wxMomentsText = (TextView) findViewById(R.id.wx_moments);
		wxMomentsText.setOnClickListener(this);

		soundDetectionView = (SoundDetectionView) findViewById(R.id.sdview);

		pityImage = (ImageView) findViewById(R.id.imgpity);
		// The cast requires the pity image's background to be an AnimationDrawable. The animation
		// is started in onWindowFocusChanged.
		pityAnimation = (AnimationDrawable) pityImage.getBackground();
		showHowLayout = (RelativeLayout) findViewById(R.id.layout_showhow);// 显示方式

		showHowLayout.setOnClickListener(this);
		if (hasSeenTutorial) {
			showHowLayout.setVisibility(View.GONE);
		} else {
			showHowLayout.setVisibility(View.VISIBLE);
		}

		meViewButton = (ImageView) findViewById(R.id.meview);
		meViewButton.setOnClickListener(this);
		meLayout = (RelativeLayout) findViewById(R.id.melayout);
		imagesGrid = (GridView) findViewById(R.id.imgsview);
		locationImage = (ImageView) findViewById(R.id.img_location);
		locationImage.setOnClickListener(this);
		locationText = (TextView) findViewById(R.id.txt_location);
		locationText.setOnClickListener(this);
		locationText.setTextSize(AppConfig.smallTextSize);

		noLocationText = (TextView) findViewById(R.id.txt_nolocation);
		noLocationText.setOnClickListener(this);
		noLocationText.setTextSize(AppConfig.smallTextSize);

		// 显示版本号
		versionText = (TextView) findViewById(R.id.txt_version);
		versionText.setText(getVersionName());
		//判断地理位置
		LocationApplication application = (LocationApplication) this.getApplication();
		// Uses the same location visibility rule as updateSoundLevel.
		application.statusView = locationText;
		if (!LocationUtils.isLocationEnabled(this)) {
			locationText.setVisibility(View.GONE);
			noLocationText.setVisibility(View.VISIBLE);
		} else {
			if (!locationText.getText().toString().equals("null")) {
				noLocationText.setVisibility(View.GONE);
				locationText.setVisibility(View.VISIBLE);
			} else {
				noLocationText.setVisibility(View.VISIBLE);
				locationText.setVisibility(View.GONE);
			}
		}

		sampleTimes = new long[2];
		sampleTimes[0] = 0l;
		sampleTimes[1] = 0l;

		// Per-model tuning matches substrings of MainActivity.lowerModel, and the first match
		// wins. Unlisted models keep amplitudeScale 1.0 and dbCeiling 100.
		if (MainActivity.lowerModel.contains("mi 4")) {
			amplitudeScale = 0.5f;
			dbCeiling = 95;
		} else if (MainActivity.lowerModel.contains("hm note")) {
			amplitudeScale = 0.5f;
			dbCeiling = 95;
		} else if (MainActivity.lowerModel.contains("huawei")) {
			amplitudeScale = 0.333f;
			dbCeiling = 91;
		} else if (MainActivity.lowerModel.contains("2013022")) {
			amplitudeScale = 0.2f;
			dbCeiling = 86;
		} else if (MainActivity.lowerModel.contains("mi 2")) {
			amplitudeScale = 0.833f;
			dbCeiling = 100;
		} else if (MainActivity.lowerModel.contains("mi 3")) {
			amplitudeScale = 0.666f;
			dbCeiling = 94;
		} else if (MainActivity.lowerModel.contains("m355")) {
			amplitudeScale = 0.25f;
			dbCeiling = 88;
		} else if (MainActivity.lowerModel.contains("htc")) {
			amplitudeScale = 1.2f;
			dbCeiling = 100;
		}
		// Filled only when still null, so its 217 slots survive across activity instances in the
		// same process. Every slot starts at -10.
		if (noiseHistory == null) {
			noiseHistory = new long[217];
			for (int i = 0; i < 217; i++) {
				noiseHistory[i] = -10L;
			}
		}

		isSimpleMode = MainActivity.isMiOne;
		voteLayout = (RelativeLayout) findViewById(R.id.votelayout);
		voteOkButton = (TextView) findViewById(R.id.btn_vote_ok);
		voteCancelButton = (TextView) findViewById(R.id.btn_vote_cancel);
		voteOkButton.setOnClickListener(this);
		voteCancelButton.setOnClickListener(this);

		// 百度定位
		isLoaded = false;
		// The application's shared location client is set to high-accuracy mode, gcj02
		// coordinates, GPS and address lookup, then started.
		locationClient = ((LocationApplication) this.getApplication()).locationClient;
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(locationMode);
		option.setCoorType(coordType);
		option.setOpenGps(true);
		option.setIsNeedAddress(true);
		locationClient.setLocOption(option);
		locationClient.start();

		File file = new File(photoDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		// A normal start shows the main page. A restoreGallery start skips this and opens the me
		// page further down.
		if (!restoreGallery) {
			panelLayout.setVisibility(View.VISIBLE);
			soundDetectionView.setVisibility(View.VISIBLE);
			sharedPhotoView.setVisibility(View.GONE);
			buttonsLayout.setVisibility(View.VISIBLE);
			isMainPage = true;
		}

		// 初始化动画器
		fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.fadein);
		// Each animation gets its own listener here. The same fadeInAnim and scaleInAnim objects
		// are reused by many buttons.
		fadeInAnim.setAnimationListener(new FadeInAnimationListener(this));

		fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.fadeout);
		fadeOutAnim.setAnimationListener(new FadeOutAnimationListener(this));

		scaleOutAnim = AnimationUtils.loadAnimation(TakePhotoActivity.this,
				R.anim.scale_out);
		scaleOutAnim.setAnimationListener(new ScaleOutAnimationListener(this));

		scaleInAnim = AnimationUtils.loadAnimation(TakePhotoActivity.this,
				R.anim.scale_in);
		scaleInAnim.setAnimationListener(new ScaleInAnimationListener(this));

		outToRightAnim = AnimationUtils.loadAnimation(TakePhotoActivity.this,R.anim.out_to_right);
		outToRightAnim.setAnimationListener(new OutToRightAnimationListener(this));

		// Recording starts only if no earlier instance left isAudioRecording set. startTime is
		// taken just once per process, on the first start.
		if (!isAudioRecording) {
			startRecording();
			isAudioRecording = true;
			if (isFirstStart) {
				isFirstStart = false;
				startTime = System.currentTimeMillis();
			}
		}

		// This path needs AppConfig.imageList to be non-null, because the list is cleared before
		// the gallery reloads. It binds ImageItemClickListener rather than
		// GalleryItemClickListener.
		if (restoreGallery) {
			previewView.setVisibility(View.GONE);
			AppConfig.imageList.clear();
			new LoadGalleryTask(this).load();
			setPageState("me");
			buttonsLayout.setVisibility(View.GONE);
			panelLayout.setVisibility(View.GONE);
			soundDetectionView.setVisibility(View.GONE);
			meLayout.setVisibility(View.VISIBLE);
			galleryAdapter = new ImageGridAdapter(this, this, AppConfig.imageList,
					imagesGrid);
			imagesGrid.setAdapter(galleryAdapter);
			imagesGrid.setOnItemClickListener(new ImageItemClickListener(this));
			restoreGallery = false;
		}
		// 每500毫秒采样一次
		sampleTimer = new Timer();
		// SoundSampleTask runs at a fixed 500 ms rate after a 1 ms delay, on the Timer's own
		// thread rather than the UI thread. onDestroy cancels it.
		sampleTimer.scheduleAtFixedRate(new SoundSampleTask(this), 1L, 500L);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Teardown order: recording first, then the unsaved photo file, the sampling timer, and
		// finally the camera, whose preview callback is cleared before release.
		stopRecording();

		if (!isSaved) {
			File file = new File(currentPhotoPath);
			if (file.exists()) {
				file.delete();
			}
		}
		if (sampleTimer != null) {
			sampleTimer.cancel();
			sampleTimer = null;
		}

		if (camera != null) {
			camera.stopPreview();
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
			isPreviewing = false;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// During an active share every key, back included, is consumed without any action.
		if (isSharing) {
			return true;
		}

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK :
				// 分享框
				if (isShareOpen) {
					// Back closes the innermost open item first, in this order: share dialog,
					// settings page, share layer, share page, opened share detail, me page. Only
					// on the main page does it arm the exit.
					isShareOpen = false;
					shareLayout.setVisibility(View.GONE);
					buttonsLayout.setVisibility(View.VISIBLE);
					sharePhotoButton.setVisibility(View.VISIBLE);
					sharePhotoButton.startAnimation(scaleInAnim);
					backButton.setVisibility(View.VISIBLE);
					sharePhotoButton.setVisibility(View.VISIBLE);
					backButton.setVisibility(View.VISIBLE);
					sharedPhotoView.setVisibility(View.GONE);
				} else if (isSettingPage) {// 设置页面
					setPageState("me");
					if (!isSimpleMode) {
						settingLayout.startAnimation(outToRightAnim);
					} else {
						settingLayout.setVisibility(View.GONE);
					}

				} else if (isShareLayerOpen) {// 分享
					isShareLayerOpen = false;
					shareLayout.setVisibility(View.GONE);
				} else if (isSharePage && !isSharePageOpen) {// 分享页面
					// If the share buttons were hidden, as after a screenshot share, the first
					// back press only brings them back.
					if (sharePhotoButton.getVisibility() == View.GONE) {
						sharePhotoButton.setVisibility(View.VISIBLE);
						backButton.setVisibility(View.VISIBLE);
						break;
					}
					// Leaving the share page restores the camera preview and buttons, deletes the
					// photo file unless it is saved, and recycles photoBitmap.
					if (!isSimpleMode) {
						isSharePage = false;
						takenPhotoView.setVisibility(View.GONE);
						previewView.setVisibility(View.VISIBLE);
						meViewButton.setVisibility(View.VISIBLE);
						albumButton.setVisibility(View.VISIBLE);
						buttonsLayout.setVisibility(View.VISIBLE);
						if (!isSimpleMode) {
							backButton.startAnimation(fadeOutAnim);
							sharePhotoButton.startAnimation(fadeOutAnim);
							takePhotoButton.startAnimation(scaleInAnim);
						} else {
							if (isSharePage) {
								meViewButton.setVisibility(View.GONE);
								albumButton.setVisibility(View.GONE);
								takePhotoButton.setVisibility(View.GONE);
								sharePhotoButton.setVisibility(View.GONE);
							} else {
								backButton.setVisibility(View.GONE);
								sharePhotoButton.setVisibility(View.GONE);
							}
						}

						if (!isSaved) {
							File file = new File(currentPhotoPath);
							if (file.exists()) {
								file.delete();
							}
						}
						if (photoBitmap != null) {
							photoBitmap.recycle();
						}
					} else {
						isSharePage = false;
						takenPhotoView.setVisibility(View.GONE);
						previewView.setVisibility(View.VISIBLE);
						meViewButton.setVisibility(View.VISIBLE);
						albumButton.setVisibility(View.VISIBLE);
						buttonsLayout.setVisibility(View.VISIBLE);
						backButton.setVisibility(View.GONE);
						sharePhotoButton.setVisibility(View.GONE);
						takePhotoButton.setVisibility(View.VISIBLE);
						backButton.setVisibility(View.GONE);

						if (!isSaved) {
							File file = new File(currentPhotoPath);
							if (file.exists()) {
								file.delete();
							}
						}
						if (photoBitmap != null) {
							photoBitmap.recycle();
						}
					}

				} else if (isSharePageOpen) {
					isSharePageOpen = false;
					imagesGrid.setVisibility(View.VISIBLE);
					shareDetailLayout.setVisibility(View.GONE);
				} else if (isMePage && !isTransitioning) {
					backToMain();
				} else {
					// Double-back exit: a first press arms isExitPending and shows a toast, and a
					// second press within exitIntervalMs exits. Example: presses at 0 and 1500 ms
					// exit. A second press at 2500 ms finds the arm expired, is reset here, and
					// counts as a new first press.
					if (isExitPending
							&& System.currentTimeMillis() - firstBackTime > exitIntervalMs) {
						isExitPending = false;
					}

					if (!isExitPending) {
						isExitPending = true;
						firstBackTime = System.currentTimeMillis();
						Toast.makeText(this, getString(R.string.click_exit),
								Toast.LENGTH_LONG).show();
					} else {
						secondBackTime = System.currentTimeMillis();
						if (secondBackTime - firstBackTime <= exitIntervalMs) {
							// 判断版本号
							voteVersion = PrefUtils.getInt(this, "voteVersion");
							if (!hasShowVote || voteVersion < versionCode) {
								voteVersion = versionCode;
								PrefUtils.putInt(this, "voteVersion", voteVersion);
								hasShowVote = true;
								PrefUtils.putBoolean(this, "hasShowVote", hasShowVote);
								isVoting = true;
								voteLayout.setVisibility(View.VISIBLE);
							} else {
								VoteUpdateTask voteUpdate = new VoteUpdateTask(this);
								voteUpdate.execute();
								try {
									Thread.sleep(500L);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								System.exit(0);
								android.os.Process.killProcess(android.os.Process.myPid());
							}
						}
						// The arm is dropped after any second press, whether or not it was in
						// time.
						isExitPending = false;
					}
				}

				break;
			default :
				// Other keys get the default handling. Back is always reported as consumed.
				return super.onKeyDown(keyCode, keyEvent);
		}
		return true;

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Recording is stopped and released, and a pause starts so that time away from the screen
		// does not count. onResume undoes both.
		stopRecording();
		previewView.setVisibility(View.INVISIBLE);
		isPaused = true;
		pauseStartTime = System.currentTimeMillis();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Any pause that is still open, whether from onPause, the album or a dB tap, ends here and
		// its length is added to pausedDuration. Recording restarts, with a newly built recorder
		// when stopRecording released the old one.
		previewView.setVisibility(View.VISIBLE);
		if(isPaused){
			isPaused = false;
			pausedDuration += System.currentTimeMillis() - pauseStartTime;
		}
		startRecording();

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Starts the frame animation on every focus change, whether focus was gained or lost.
		pityAnimation.start();
	}

}
