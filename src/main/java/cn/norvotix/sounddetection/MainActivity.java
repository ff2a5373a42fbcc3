/*
 * Launch screen that shows a swipeable intro on first use and otherwise goes straight to startup.
 * Startup appears both in onCreate and in the btn_go click, in the same order: read the app
 * version and device model, pick a device identifier, flag some models, run InitTask, choose an ad
 * path, create the save and thumbnail folders, ensure the shared image list exists, and start a 50
 * ms TickTask timer. The ad path loads a remote ad when there is network and adType is 0 to 2,
 * shows a cached image when offline, or skips straight to the next screen. Every key press is
 * consumed here.
 */
package cn.norvotix.sounddetection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.norvotix.sounddetection.model.AdItem;
import cn.norvotix.sounddetection.image.AppConfig;
import cn.norvotix.sounddetection.image.BitmapUtil;
import cn.norvotix.sounddetection.image.DetectionHelper;
import cn.norvotix.sounddetection.image.FileStorage;
import cn.norvotix.sounddetection.image.ImageLoader;
import cn.norvotix.sounddetection.image.LocationUtils;
import cn.norvotix.sounddetection.image.PrefUtils;
import cn.norvotix.sounddetection.image.SoundProcessor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

@SuppressWarnings({"deprecation", "ConstantConditions"})
public class MainActivity extends BaseActivity implements
        View.OnClickListener, View.OnTouchListener {

    // Ends up as the Wi-Fi MAC, the telephony device id, or "pad: no mac" if that lookup throws.
    public static String macAddress;
    public static boolean isInitDone = false;
    public static boolean isMiOne = false;
    public static int launchCount = 0;
    public static String lowerModel = "";
    // Only values 0 to 2 take the online ad path, and only 1 and 2 make the ad image open a URL.
    public static int adType = 0;
    private ImageView logoImage;
    private RelativeLayout introLayout;
    GestureDetector gestureDetector;
    int counter = 0;
    private Timer refreshTimer = null;
    ImageView introImage;
    ImageView adImage, goButton, pageImage;
    // Reset to 0 each time the intro starts.
    int introIndex;

    String platform = "android";
     SoundProcessor soundProcessor;

    String osVersion;
    String appVersion;
    static String deviceModel;
    int appCode;
    private boolean introShown = false;
    List<AdItem> adList = null;

    DetectionHelper detectionHelper;
    FileStorage fileStorage;
    ImageLoader imageLoader;

    // Cleared when no ad can be shown; clearShowAd lets other classes in the package clear it too.
    boolean showAd = true;
    Handler uiHandler = new CountdownHandler(this);

    static void clearShowAd(MainActivity activity) {
        activity.showAd = false;
    }

    @SuppressLint({"InlinedApi", "NewApi"})
    public void onClick(View v) {
        switch (v.getId()) {
            // Offline with adType 0 gives no toast, and the else branch then does nothing because
            // only types 1 and 2 open a link. With type 1 or 2, the first item of adList must
            // already be loaded.
            case R.id.img_ad:
                if ((!LocationUtils.isNetworkAvailable(this))
                        && (adType != 0)) {
                    ToastHelper.show(this, getString(R.string.no_network));
                } else {
                    if ((adType == 1) || (adType == 2))
                    {
                        String adUrl = adList.get(0).getUrl();
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(adUrl));
                        startActivity(intent);
                    }
                }

                break;
            // Persists the flag first, so the next launch skips the intro and runs startup from
            // onCreate instead.
            case R.id.btn_go:
                introShown = true;
                introLayout.setVisibility(View.GONE);

                PrefUtils.putBoolean(this, "iShowHowto", introShown);
                PackageManager manager = getPackageManager();
                try {
                    PackageInfo info = manager.getPackageInfo(getPackageName(),
                            0);
                    appVersion = info.versionName;
                    deviceModel = Build.MODEL;
                    macAddress = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
                    appCode = AppConfig.appCode;
                    // Falls back to the telephony device id when the Wi-Fi MAC is null, contains
                    // "00:00" or reads "null"; any exception from it leaves "pad: no mac".
                    try {
                        // One combined test here; onCreate splits the same test into two branches
                        // with identical results.
                        if (macAddress == null || macAddress.contains("00:00")
                                || macAddress.equalsIgnoreCase("null"))
                            macAddress = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
                                    .getDeviceId();
                    } catch (Exception e) {
                        macAddress = "pad: no mac";
                    }
                    lowerModel = deviceModel.toLowerCase();
                    // Substring tests on the lowercased model; for example, a model containing "hm
                    // note" sets isLowEnd.
                    if (lowerModel.contains("zte") || lowerModel.contains("hm note")
                            || lowerModel.contains("m355") || lowerModel.contains("2013022"))
                        AppConfig.isLowEnd = true;
                    osVersion = Build.VERSION.RELEASE;
                    if (lowerModel.contains("mi-one")) {
                        isMiOne = true;
                    }
                    InitTask initTask = new InitTask(this);
                    initTask.execute();
                    if (AppConfig.adEnabled) {
                        // Online with adType 3 matches none of the three branches, so the ad is
                        // neither loaded nor skipped here.
                        if ((LocationUtils.isNetworkAvailable(this))
                                && ((adType == 0) || (adType == 1) || (adType == 2))) {
                            Timer adTimer = new Timer();
                            TickTask tickTask = new TickTask(this);
                            // Starts after 1 ms and repeats every 30 ms on its own Timer thread,
                            // separate from refreshTimer.
                            adTimer.scheduleAtFixedRate(
                                    tickTask, 1L, 30L);
                            AdLoadTask adLoadTask = new AdLoadTask(this);
                            adLoadTask.execute();
                        } else if ((!LocationUtils.isNetworkAvailable(this))
                                && (FileStorage.fileExists("/SDfile/sdadfile/adimg.png"))) {
                            new Timer().scheduleAtFixedRate(new TickTask(this), 1L,
                                    30L);
                            adImage.setImageBitmap(BitmapUtil.readBitmap("/SDfile/sdadfile/adimg.png"));
                        } else if ((!LocationUtils.isNetworkAvailable(this))
                                && (!FileStorage.fileExists("/SDfile/sdadfile/adimg.png"))) {
                            // With nothing to show, the ad flag is cleared and the next screen
                            // opens at once.
                            showAd = false;
                            ActivityLauncher.launchNext(this);
                        }

                    } else {
                        adImage.setVisibility(View.GONE);
                    }

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                 // mkdirs returns false without error when a folder already exists, so repeated
                 // launches are harmless.
                 new File(AppConfig.saveDir).mkdirs();
                 new File(AppConfig.thumbDir).mkdirs();
                if (AppConfig.imageList == null)
                    AppConfig.imageList = new ArrayList<>();
                // Only this 50 ms timer is kept in a field; the 30 ms ad timers are not.
                refreshTimer = new Timer();
                refreshTimer.scheduleAtFixedRate(new TickTask(this), 1L, 50L);
                break;

            default:
                break;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.introShown = PrefUtils.getBoolean(this, "iShowHowto");
        gestureDetector = new GestureDetector(this, new SwipeGestureListener(
                this));
        setContentView(R.layout.logo);
        logoImage = (ImageView) findViewById(R.id.img_logo);
        adImage = (ImageView) findViewById(R.id.img_ad);
        adImage.setOnClickListener(this);
        introLayout = (RelativeLayout) findViewById(R.id.introduce_layout);
        fileStorage = new FileStorage();
        imageLoader = new ImageLoader();
        // Unless "issave" is set, the picture left at the stored "picpath" is deleted at startup.
        if (!PrefUtils.getBoolean(MainActivity.this, "issave")) {
            File file = new File(getSharedPreferences("KSKIT", MODE_PRIVATE).getString("picpath", ""));
            if (file.exists())
                file.delete();
        }
        if (!introShown) {
            introIndex = 0;
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.in_from_right);
            // Touches on the intro layout go to gestureDetector, which drives the intro pages.
            introLayout.setOnTouchListener(this);
            introImage = (ImageView) findViewById(R.id.img_intro);
            pageImage = (ImageView) findViewById(R.id.img_page);
            goButton = (ImageView) findViewById(R.id.btn_go);
            // Hidden at the start of the intro; nothing in this class shows it again.
            goButton.setVisibility(View.GONE);
            goButton.setOnClickListener(this);
            introImage.startAnimation(animation);

        } else {
            // Intro already seen: the same startup that btn_go runs happens here directly.
            introLayout.setVisibility(View.GONE);
            PackageManager manager = getPackageManager();
            try {
                PackageInfo info = manager.
                        getPackageInfo(getPackageName(), 0);
                appVersion = info.versionName;
                deviceModel = Build.MODEL;
                macAddress = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
                appCode = AppConfig.appCode;
                try {
                    if (macAddress == null) {
                        macAddress = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
                                .getDeviceId();
                    } else if (macAddress.contains("00:00") || macAddress.equalsIgnoreCase("null")) {
                        macAddress = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
                                .getDeviceId();
                    }
                } catch (Exception e) {
                    macAddress = "pad: no mac";
                }
                lowerModel = deviceModel.toLowerCase();
                if (lowerModel.contains("zte") || lowerModel.contains("hm note")
                        || lowerModel.contains("m355") || lowerModel.contains("2013022"))
                    AppConfig.isLowEnd = true;
                osVersion = Build.VERSION.RELEASE;
                if (lowerModel.contains("mi-one")) {
                    isMiOne = true;
                }
                InitTask initTask = new InitTask(this);
                initTask.execute();
                if (AppConfig.adEnabled) {
                    if ((LocationUtils.isNetworkAvailable(this))
                            && ((adType == 0) || (adType == 1) || (adType == 2))) {
                        new Timer().scheduleAtFixedRate(
                                new TickTask(this), 1L, 30L);
                        AdLoadTask adLoadTask = new AdLoadTask(this);
                        adLoadTask.execute();
                    } else if ((!LocationUtils.isNetworkAvailable(this))
                            && (FileStorage.fileExists("/SDfile/sdadfile/adimg.png"))) {
                        new Timer().scheduleAtFixedRate(
                                new TickTask(this), 1L, 30L);
                        adImage.setImageBitmap(BitmapUtil.readBitmap("/SDfile/sdadfile/adimg.png"));
                    } else if ((!LocationUtils.isNetworkAvailable(this))
                            && (!FileStorage.fileExists("/SDfile/sdadfile/adimg.png"))) {
                        showAd = false;
                        ActivityLauncher.launchNext(this);
                    }
                } else {
                    adImage.setVisibility(View.GONE);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            new File(AppConfig.saveDir).mkdirs();
            new File(AppConfig.thumbDir).mkdirs();
            if (AppConfig.imageList == null)
                AppConfig.imageList = new ArrayList<>();
            refreshTimer = new Timer();
            refreshTimer.scheduleAtFixedRate(new TickTask(this), 1L, 50L);
        }
    }

    // All keys, including back, are consumed on this screen
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent event) {
        // Returning true claims the touch stream, so the detector also receives the rest of each
        // swipe.
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
