package cn.norvotix.sounddetection.image;

import android.os.Environment;

import java.util.ArrayList;

/**
 * Settings and state shared by the screens: screen metrics, text sizes, storage folders, the
 * image list and the click counters.
 */
public final class AppConfig {
    public static int screenWidth;
    public static int screenHeight;
    public static float screenDensity;
    public static int thumbSize;
    public static int textSize;
    public static int margin;

    public static float soundDbTextSize = 60f;
    public static float dbTextSize = 20f;
    public static float smallTextSize = 12f;

    public static boolean adEnabled = true;
    public static boolean isLowEnd = false;
    /**
     * Sent with the launch report as the app code.
     */
    public static int appCode = 1;

    public static final String saveDir = Environment.getExternalStorageDirectory() + "/SoundDetection";
    public static final String thumbDir = saveDir + "/thumb";
    public static final String photoDirPath = saveDir + "/photo";
    /**
     * Ends with a separator, since file names are appended to it directly.
     */
    public static final String savePath = saveDir + "/cache/";
    /**
     * In saveDir, which MainActivity creates at launch, so the recorder can prepare on a first run.
     */
    public static final String audioFilePath = saveDir + "/sound.amr";

    /**
     * Paths of the saved photos shown by the galleries, newest first.
     */
    public static ArrayList imageList;

    /**
     * Counters indexed by button: take photo, share photo, me view, album, WeChat friend,
     * moments, and Weibo at 8.
     */
    public static int[] clickCounts = new int[9];

    /**
     * The app's servers. The "sounddetection.server" system property (e.g.
     * "http://127.0.0.1:8080") replaces the scheme and host of a default url.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("sounddetection.server");
        if (server == null || server.length() == 0)
            return url;
        int pathStart = url.indexOf('/', url.indexOf("//") + 2);
        return server + url.substring(pathStart);
    }
}
