/*
 * Holds the launch report as form fields built once in the constructor, then posts them
 * URL-encoded as UTF-8 to the launch endpoint when start is called. The constructor is
 * package-private, so outside this package instances come from SoundProcessor.create.
 */
package cn.norvotix.sounddetection.image;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * The launch report: the device details, sent once to the app's server.
 */
public final class DetectionHelper {
    /**
     * The order in which fields are added is the order of the form body.
     */
    private final List<NameValuePair> details = new ArrayList<NameValuePair>();

    DetectionHelper(String mac, String model, String platform, String osVersion, String appVersion,
                    int appCode) {
        details.add(new BasicNameValuePair("mac", mac));
        details.add(new BasicNameValuePair("model", model));
        details.add(new BasicNameValuePair("platform", platform));
        details.add(new BasicNameValuePair("os", osVersion));
        details.add(new BasicNameValuePair("version", appVersion));
        // appCode is the only number, sent as its decimal string, so 1 becomes "1".
        details.add(new BasicNameValuePair("code", String.valueOf(appCode)));
    }

    /**
     * Posts the details on the calling thread; a failure is only logged.
     */
    public void start() {
        HttpPost post = new HttpPost(AppConfig.serverUrl("http://203.0.113.23/mobile/web/report.php?ac=launch"));
        try {
            post.setEntity(new UrlEncodedFormEntity(details, "UTF-8"));
            // Consuming the entity reads and releases the response body; its content is not
            // checked.
            EntityUtils.consume(new DefaultHttpClient().execute(post).getEntity());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
