/*
 * Periodic check for AbstractDaemonService: a() names this class, b() supplies a randomised
 * number, and c() decides whether the service continues. c() stops the service unless Wi-Fi is
 * available and the top running task belongs to another package; in that case it starts a
 * ServiceRestarter task instead.
 */
package cn.norvotix.sounddetection;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.kingsoft.kxb.daemonservice.AbstractDaemonService;

import cn.norvotix.sounddetection.image.CommonUtils;
import cn.norvotix.sounddetection.image.ServiceRestarter;

import java.util.List;

public class DaemonService extends AbstractDaemonService {
    @Override
    public final Class a() {
        return DaemonService.class;
    }

    @Override
    public final int b() {
        // If randomInt(200) returns r, the result is (r + 900) * 600; for example, r = 100 gives
        // 1000 * 600 = 600000.
        return (CommonUtils.randomInt(200) - 100 + 1000) * 600;
    }

    @Override
    public final void c() {
        boolean connected = false;
        // A null NetworkInfo leaves connected false, which leads to the stop branch.
        NetworkInfo networkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo != null) {
            connected = networkInfo.isAvailable();
        }

        // Keeps running only while Wi-Fi is available and another app is in the foreground
        boolean appInBackground = false;
        if (connected) {
            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // Only the single top task is fetched, so only the foreground app's package is
            // compared.
            List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
            if (!tasks.isEmpty()) {

                if (!tasks.get(0).topActivity.getPackageName().equals(getPackageName())) {
                    appInBackground = true;
                }
            }
        }

        if (!appInBackground) {
            stopService(new Intent(this, DaemonService.class));
        } else {
            (new ServiceRestarter()).execute();
        }

    }
}
