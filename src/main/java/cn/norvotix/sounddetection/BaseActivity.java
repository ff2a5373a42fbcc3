/*
 * Base activity that measures the display when each screen is created and writes the width, height
 * and horizontal dpi into the static AppConfig fields. It sizes thumbnails, text and margins from
 * the width, and keeps a shared status bar height that is recomputed on create and again on every
 * resume. It also holds the version, update and gallery state fields that subclasses and the
 * package's tasks read and write.
 */
package cn.norvotix.sounddetection;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;

import cn.norvotix.sounddetection.image.AppConfig;

public class BaseActivity extends Activity {


    /**
     * Reads the framework's internal status bar dimension id by reflection, then resolves it to
     * pixels; any failure is logged and gives 0.
     */
    private int getStatusBarHeight() {

        int statusHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            java.lang.reflect.Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusHeight = getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;

    }

    /**
     * Static, so the value from whichever activity was created or resumed last is the one everyone
     * reads.
     */
    public static int statusBarHeight = 0;

    /**
     * From a new gallery adapter until its first thumbnails load; ImageGridAdapter serves the
     * galleries of both IActivity and TakePhotoActivity.
     */
    boolean introVisible = true;

    /**
     * The installed version and what VersionCheckTask reads from the update API, for the
     * settings of both SettingActivity and TakePhotoActivity.
     */
    int versionCode;
    int latestVersionCode;
    String versionName;
    String versionMsg;
    String updateUrl;
    int replace;
    String adId;
    int channelId;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        AppConfig.screenWidth = metrics.widthPixels;
        AppConfig.screenHeight = metrics.heightPixels;
        AppConfig.screenDensity = metrics.xdpi;
        statusBarHeight = getStatusBarHeight();
        // Width tiers: up to 540 gives margin 40, up to 960 gives margin 50, wider gives thumb 25,
        // text 13, margin 60; a 720-pixel-wide screen falls in the middle tier (20, 11, 50).
        if (AppConfig.screenWidth <= 540) {
            AppConfig.thumbSize = 20;
            AppConfig.textSize = 11;
            AppConfig.margin = 40;
        } else if (AppConfig.screenWidth <= 960) {
            AppConfig.thumbSize = 20;
            AppConfig.textSize = 11;
            AppConfig.margin = 50;
        } else {
            AppConfig.thumbSize = 25;
            AppConfig.textSize = 13;
            AppConfig.margin = 60;
        }
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {

        super.onResume();
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // Replaces the reflected value from onCreate with the top of the visible display frame.
        statusBarHeight = frame.top;
    }

    protected void onStop() {
        super.onStop();
    }
}
