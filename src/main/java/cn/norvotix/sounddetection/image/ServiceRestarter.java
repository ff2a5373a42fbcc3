/*
 * Each step stops at the first failure: a non-200 status, an empty list, a failed download, or a
 * JSON or IO error leaves the cached image as it was. The client is shut down in every case, and
 * the task returns null.
 */
package cn.norvotix.sounddetection.image;

import android.graphics.Bitmap;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DaemonService's background work: reads the ad list from the ad API and replaces the cached
 * launch ad with the first ad's image, so the next launch shows it even offline.
 */
public final class ServiceRestarter extends BaseTask {

    @Override
    protected Object doInBackground(Object[] params) {
        HttpClient client = new DefaultHttpClient();
        try {
            HttpResponse response = client.execute(
                    new HttpGet(AppConfig.serverUrl("http://203.0.113.23/mobile/web/adapi.php?ac=ad-noice")));
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
                return null;
            // The body must be an object with a "list" array; a missing key or malformed text
            // throws JSONException, which is caught below.
            JSONArray list = new JSONObject(EntityUtils.toString(response.getEntity())).getJSONArray("list");
            if (list.length() == 0)
                return null;
            // The download uses its own client on this same background thread; a null bitmap skips
            // the save.
            Bitmap bitmap = BitmapUtil.downloadBitmap(list.getJSONObject(0).getString("adimage"));
            if (bitmap != null) {
                // The folder is created before saving, so the file can be written on a first run.
                new FileStorage().createDirectory("/SDfile/sdadfile");
                FileStorage.saveBitmap(bitmap, "/SDfile/sdadfile", "adimg.png");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
        return null;
    }
}
