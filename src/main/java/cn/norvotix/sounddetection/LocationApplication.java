/*
 * Application object that sets up shared services at process start: a Baidu LocationClient with
 * its listener registered, a location service object, the vibrator, and a start request for
 * DaemonService. Its public fields and static coordinates are shared with the rest of the app.
 */
package cn.norvotix.sounddetection;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.TextView;

import com.baidu.location.LocationClient;

public class LocationApplication extends Application {

    public LocationClient locationClient;
    public BaiduLocationListener locationListener;
    public com.baidu.location.g locationService;

    public Vibrator vibrator;
    public TextView statusView;
    public static String address;

    public static double latitude;
    public static double longitude;

    /**
     * Writes to statusView only when it has been set. Any exception from the view is logged and
     * swallowed.
     */
    public final void showStatus(String status) {
        try {

            if (statusView != null)
                statusView.setText(status);
            return;
        } catch (Exception e) {
            {
                e.printStackTrace();
            }
        }

    }

    public void onCreate() {

        super.onCreate();

        locationClient = new LocationClient(getApplicationContext());
        locationListener = new BaiduLocationListener(this);
        // The listener is registered right after the client is built, before anything can start a
        // location request through this object.
        locationClient.registerLocationListener(this.locationListener);
        locationService = new com.baidu.location.g(getApplicationContext());
        // Requested on every process start; the service's own check then decides whether it keeps
        // running.
        startService(new Intent(this, DaemonService.class));
        vibrator = ((Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE));


    }

}
