/*
 * Gallery screen with three layers: the image grid, a detail view and a share panel, tracked by
 * isDetailShown and isShareShown. Each resume makes sure AppConfig.imageList exists, starts an
 * ImageScanTask, and binds a fresh ImageGridAdapter and ItemClickListener on that shared list. The
 * back button and back key close the share panel first, then the detail view, and only then clear
 * the shared list and finish. Each share button records a target in shareTarget and runs a
 * WxShareImageTask. The static helpers let other classes in the package change this activity's
 * fields.
 */
package cn.norvotix.sounddetection;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import cn.norvotix.sounddetection.image.AppConfig;
import cn.norvotix.sounddetection.image.CommonUtils;

import java.io.File;
import java.util.ArrayList;

public class IActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created and registered in onCreate before the layout is set.
     */
    IWXAPI wxApi;
    GridView imageGrid;

    RelativeLayout showDetailLayout;
    ImageView sharePageImage;
    private RelativeLayout settingButton;
    Bitmap shareBitmap = null;
    /**
     * shareToWeibo builds a File from this path, so it must be set before a Weibo share runs.
     */
    String imagePath;

    private RelativeLayout backButton;
     /**
      * True while the detail layout covers the grid; markDetailShown sets it and the back paths
      * clear it.
      */
     boolean isDetailShown = false;
    private boolean isShareShown = false;
    private RelativeLayout shareLayout;
    private TextView closeShareButton;
    private TextView wxLogoButton;
    private TextView wxMomentsButton;
    /**
     * Set before each WxShareImageTask run: 1 for wx_logo, 0 for wx_moments, 2 for weibo_logo.
     */
    int shareTarget = 0;
    boolean sharePending = false;
    private ImageGridAdapter imageAdapter;
    private RelativeLayout shareBackButton;
    private RelativeLayout shareButton;

    /**
     * Returns only the current milliseconds for a null prefix; otherwise returns the prefix with
     * the milliseconds appended directly, with no separator.
     */
    static String appendTimestamp(String s) {
        return s == null ? String.valueOf(System.currentTimeMillis())
                : s + System.currentTimeMillis();
    }

    static void hideIntro(BaseActivity activity) {
        activity.introVisible = false;
    }

    // Shares the current image through the Weibo client
    static void shareToWeibo(IActivity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, "分享照片");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(activity.imagePath)));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Targets the Weibo edit activity explicitly. A missing package is only logged, while
            // a missing activity shows a toast.
            intent.setClassName(activity.createPackageContext("com.sina.weibo", Context.CONTEXT_IGNORE_SECURITY),
                    "com.sina.weibo.EditActivity");
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastHelper.show(activity, "您的手机没有安装新浪微博客户端");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    static void markDetailShown(IActivity activity) {
        activity.isDetailShown = true;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Clears and nulls the shared list before finishing, so the next screen that needs it
            // has to build a new one.
            case R.id.btn_meback2main:

                if (AppConfig.imageList != null) {
                    AppConfig.imageList.clear();
                    AppConfig.imageList = null;
                    System.gc();
                }
                finish();
                break;


            // Ignored while the share panel is open; otherwise it returns from the detail view to
            // the grid.
            case R.id.btn_sharepage_back:
                if (!isShareShown) {
                    isDetailShown = false;
                    imageGrid.setVisibility(View.VISIBLE);
                    showDetailLayout.setVisibility(View.GONE);

                }
                break;

            case R.id.btn_sharepage_share:

                if (!isShareShown) {
                    isShareShown = true;
                    shareLayout.setVisibility(View.VISIBLE);
                }

                break;

            case R.id.close_sharelayout:
                if (isShareShown) {
                    isShareShown = false;
                    shareLayout.setVisibility(View.GONE);
                }
                break;

            case R.id.wx_logo:
                // Each share button counts its clicks in its own clickCounts slot (4, 5 and 8).
                AppConfig.clickCounts[4]++;
                // This break leaves the whole switch, so no target is set and no task runs when
                // the app is missing.
                if (!CommonUtils.isAppInstalled(IActivity.this, "com.tencent.mm")) {
                    ToastHelper.show(IActivity.this, "请先安装微信");
                    break;
                }
                shareTarget = 1;
                shareLayout.setVisibility(View.GONE);
                isShareShown = false;
                (new WxShareImageTask(this)).execute();
                break;

            case R.id.wx_moments:
                AppConfig.clickCounts[5]++;
                if (!CommonUtils.isAppInstalled(IActivity.this, "com.tencent.mm")) {
                    ToastHelper.show(IActivity.this, "请先安装微信");
                    break;
                }
                shareTarget = 0;
                shareLayout.setVisibility(View.GONE);
                isShareShown = false;
                (new WxShareImageTask(this)).execute();
                break;

            case R.id.weibo_logo:
                AppConfig.clickCounts[8]++;
                if (!CommonUtils.isAppInstalled(IActivity.this, "com.sina.weibo")) {
                    ToastHelper.show(IActivity.this, "请先安装新浪微博");
                    break;
                }
                shareTarget = 2;
                shareLayout.setVisibility(View.GONE);
                isShareShown = false;
                (new WxShareImageTask(this)).execute();
                break;

            // Settings opens only from the plain grid, with neither the share panel nor the detail
            // view showing.
            case R.id.btn_setting:

                if (!isShareShown) {
                    if (!isDetailShown) {
                        if (AppConfig.imageList != null) {
                            AppConfig.imageList.clear();
                            AppConfig.imageList = null;
                            System.gc();
                        }
                        ActivityLauncher.openSettings(IActivity.this);

                    }
                }
                break;

            default:
                break;
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        setContentView(R.layout.ilayout);
        showDetailLayout = (RelativeLayout) findViewById(R.id.layout_showdetail);
        sharePageImage = (ImageView) findViewById(R.id.sharepage_imgview);
        imageGrid = (GridView) findViewById(R.id.imgsview);
        backButton = (RelativeLayout) findViewById(R.id.btn_meback2main);
        backButton.setOnClickListener(this);

        settingButton = (RelativeLayout) findViewById(R.id.btn_setting);
        settingButton.setOnClickListener(this);

        shareLayout = (RelativeLayout) findViewById(R.id.share_layout);

        closeShareButton = (TextView) findViewById(R.id.close_sharelayout);
        closeShareButton.setOnClickListener(this);
        wxLogoButton = (TextView) findViewById(R.id.wx_logo);
        wxLogoButton.setOnClickListener(this);
        wxMomentsButton = (TextView) findViewById(R.id.wx_moments);
        wxMomentsButton.setOnClickListener(this);
        findViewById(R.id.weibo_logo).setOnClickListener(this);
        shareBackButton = (RelativeLayout) findViewById(R.id.btn_sharepage_back);
        shareBackButton.setOnClickListener(this);
        shareButton = (RelativeLayout) findViewById(R.id.btn_sharepage_share);
        shareButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Back unwinds the layers in order (share panel, then detail, then leave) and is always
     * reported as handled; other keys go to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        switch (keyCode) {
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
            case KeyEvent.KEYCODE_BACK:
                if (isShareShown) {
                    isShareShown = false;
                    shareLayout.setVisibility(View.GONE);

                } else {
                    if (isDetailShown) {
                        isDetailShown = false;
                        imageGrid.setVisibility(View.VISIBLE);
                        showDetailLayout.setVisibility(View.GONE);
                    } else {
                        if (AppConfig.imageList != null) {
                            AppConfig.imageList.clear();
                            AppConfig.imageList = null;
                            System.gc();
                        }
                        finish();
                    }


                }
                handled = true;

        }
        return handled;
    }


    protected void onResume() {
        super.onResume();

        // The list is created here if a previous exit nulled it, so the scan task and the adapter
        // always share one non-null list.
        if (AppConfig.imageList == null)
            AppConfig.imageList = new ArrayList<>();
        (new ImageScanTask(this)).execute();
        // A new adapter is bound on every resume, and the grid's click listener is replaced along
        // with it.
        imageAdapter = new ImageGridAdapter(this, this, AppConfig.imageList, imageGrid);
        imageGrid.setAdapter(imageAdapter);
        imageGrid.setOnItemClickListener(new ItemClickListener(this));
    }

}
