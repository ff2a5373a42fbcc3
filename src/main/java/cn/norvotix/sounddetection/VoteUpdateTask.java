/*
 * On a background thread, posts every entry of AppConfig.clickCounts as a UTF-8 form field named
 * click plus its index; the reply is ignored, and the counters are not reset here.
 */
package cn.norvotix.sounddetection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import cn.norvotix.sounddetection.image.AppConfig;
import cn.norvotix.sounddetection.image.BaseTask;

// sends the button click counts to the app's server before the app quits
final class VoteUpdateTask extends BaseTask {
	final TakePhotoActivity activity;

	VoteUpdateTask(TakePhotoActivity takephotoactivity) {
		activity = takephotoactivity;
	}

	@Override
	protected final Object doInBackground(Object params[]) {
		List<NameValuePair> counts = new ArrayList<NameValuePair>();
		// With the default array of nine counters, the fields run from click0 to click8, so click8
		// carries the Weibo count.
		for (int i = 0; i < AppConfig.clickCounts.length; i++)
			counts.add(new BasicNameValuePair("click" + i, String.valueOf(AppConfig.clickCounts[i])));
		HttpPost post = new HttpPost(AppConfig.serverUrl("http://203.0.113.23/mobile/web/report.php?ac=clicks"));
		try {
			// An unsupported encoding is an IOException, so the single catch covers both building
			// the form and sending it; each failure is only logged.
			post.setEntity(new UrlEncodedFormEntity(counts, "UTF-8"));
			EntityUtils.consume(new DefaultHttpClient().execute(post).getEntity());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
