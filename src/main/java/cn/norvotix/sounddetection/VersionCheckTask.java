package cn.norvotix.sounddetection;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import cn.norvotix.sounddetection.image.AppConfig;
import cn.norvotix.sounddetection.image.BaseTask;
import cn.norvotix.sounddetection.image.LocationUtils;
import cn.norvotix.sounddetection.image.SoundProcessor;

final class VersionCheckTask extends BaseTask {
	final BaseActivity activity;

	VersionCheckTask(BaseActivity baseactivity) {
		activity = baseactivity;
	}

	// the method to check version and return null at last
	private Void checkVersion() {
		// generate a signature
		String message = SoundProcessor.md5("YOUR_SIGN_SALT") + "YOUR_SIGN_SALT";
		String signature = "md5=" + SoundProcessor.md5(message);
		// append signature to the url of version info
		String url = AppConfig.serverUrl("https://api.update.example/noice/get-version?") + signature;
		// stays 0 unless this check reads the latest version
		activity.latestVersionCode = 0;
		if (LocationUtils.isNetworkAvailable(activity)) {
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpGet httpRequest = new HttpGet(url);
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				// get HTTP status code and judge HTTP OK ?
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// get JSON entity from response and parse to object
					String entity = EntityUtils.toString(httpResponse.getEntity());
					JSONObject jsObj = new JSONObject(entity);
					jsObj = jsObj.getJSONObject("android");
					// get some properties from the object (JSON entity)
					activity.latestVersionCode = jsObj.getInt("version_code");
					activity.versionName = jsObj.getString("version_name");
					activity.versionMsg = jsObj.getString("version_msg");
					activity.updateUrl = jsObj.getString("url");
					activity.replace = jsObj.getInt("replace");
					activity.adId = jsObj.getString("ad_id");
					activity.channelId = jsObj.getInt("channel_id");
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return null;
	}

	// override doInBackground method from its parent (BaseTask)
	@Override
	protected final Object doInBackground(Object params[]) {
		return checkVersion();
	}

	@Override
	protected final void onPostExecute(Object obj) {
		if (activity.latestVersionCode > 0 && activity.versionCode >= activity.latestVersionCode) {
			// already up to date
			ToastHelper.show(activity, "\u5DF2\u662F\u6700\u65B0\u7248\u672C");
		}
	}
}
