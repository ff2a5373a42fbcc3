/*
 * onCreate installs the settings layout, routes both clickable views to the single onClick, and
 * shows the installed version name read from the package manager. In onClick, the update row
 * starts a VersionCheckTask and the back button only finishes the activity.
 */
package cn.norvotix.sounddetection;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Settings screen: the version, the update check and back.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        findViewById(R.id.checkupdatelayout).setOnClickListener(this);
        findViewById(R.id.btn_settingback2me).setOnClickListener(this);
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The inherited versionCode field is set here, before any click can start an update
            // check.
            versionCode = info.versionCode;
            ((TextView) findViewById(R.id.txt_version)).setText(getString(R.string.version_name) + "  "
                    + info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkupdatelayout:
                new VersionCheckTask(this).execute();
                break;
            case R.id.btn_settingback2me:
                finish();
                break;
            default:
                break;
        }
    }
}
