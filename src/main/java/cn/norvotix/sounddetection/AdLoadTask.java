/*
 * Fetches an ad list from a server on a background thread, rebuilds the activity's adList from the
 * JSON "list" array, and caches the first ad's image as /SDfile/sdadfile/adimg.png with that ad's
 * fix value saved under "Adfix". onPostExecute then shows the first ad in activity.adImage, either
 * from the network or from the cached file. A non-200 status calls ActivityLauncher.launch, and
 * I/O or JSON errors call MainActivity.clearShowAd before launching.
 */
package cn.norvotix.sounddetection;

import android.graphics.Bitmap;
import android.view.View;

import cn.norvotix.sounddetection.model.AdItem;
import cn.norvotix.sounddetection.image.AppConfig;
import cn.norvotix.sounddetection.image.BaseTask;
import cn.norvotix.sounddetection.image.BitmapUtil;
import cn.norvotix.sounddetection.image.FileStorage;
import cn.norvotix.sounddetection.image.LocationUtils;
import cn.norvotix.sounddetection.image.PrefUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AdLoadTask extends BaseTask {
	final MainActivity activity;

	AdLoadTask(MainActivity mainactivity) {
		activity = mainactivity;
	}

	// private method loadAds() return null
	private Void loadAds() {
		activity.fileStorage.createDirectory("/SDfile/sdadfile");
		String adApiUrl = AppConfig.serverUrl("http://203.0.113.23/mobile/web/adapi.php?ac=ad-noice");
		// With no network, or a URL without "http", nothing is fetched and adList keeps its
		// previous value.
		if (LocationUtils.isNetworkAvailable(activity) && adApiUrl.contains("http")) {
			HttpClient httpclient = new DefaultHttpClient();
			try {
				HttpGet httpRequest = new HttpGet(adApiUrl);
				HttpResponse response = httpclient.execute(httpRequest);

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// get entity from response
					String entity = EntityUtils.toString(response.getEntity());
					// set list array
					JSONArray jsArray = new JSONObject(entity).getJSONArray("list");
					// The list is replaced on each 200 response. A missing key or a wrong type
					// throws JSONException partway through, leaving the ads parsed so far in
					// adList.
					activity.adList = new ArrayList<>();
					for (int i = 0; i < jsArray.length(); i++) {
						// create new ad object
						AdItem adObj = new AdItem();
						JSONObject jsObj = jsArray.getJSONObject(i);
						adObj.setAdUrl(jsObj.getString("adurl"));
						adObj.setAdImage(jsObj.getString("adimage"));
						adObj.setMessage(jsObj.getString("admsg"));
						adObj.setAdArea(jsObj.getInt("adarea"));
						adObj.setFix(jsObj.getInt("fix"));
						activity.adList.add(adObj);
					}
					System.out.println("devtest arrayleng: " + jsArray.length());
					// download the first ad image unless the cached one is current
					if (!activity.adList.isEmpty() && (!FileStorage.fileExists("/SDfile/sdadfile/adimg.png") ||
							PrefUtils.getInt(activity, "Adfix") != activity.adList.get(0)
									.getFix())) {
						// Only the first ad's image is cached. It is downloaded when the file is
						// missing or its stored fix differs, e.g. Adfix 3 against a first fix of
						// 4.
						Bitmap bitmapDownload = BitmapUtil.downloadBitmap(activity.adList.get(0)
								.getAdImage());
						// a failed download keeps the cached image and its fix
						if (bitmapDownload != null) {
							activity.fileStorage.saveBitmap(bitmapDownload, "/SDfile/sdadfile", "adimg.png");
							PrefUtils.putInt(activity, "Adfix", activity.adList.get(0).getFix());
						}
					}
				} else {
					// A non-200 status skips clearShowAd and leaves adList as it was.
					ActivityLauncher.launch(activity);
				}
			} catch (IOException e) {
				MainActivity.clearShowAd(activity);
				ActivityLauncher.launch(activity);
				e.printStackTrace();
			} catch (JSONException e) {
				MainActivity.clearShowAd(activity);
				ActivityLauncher.launch(activity);
				e.printStackTrace();
			} finally {
				// Runs on every path, including after a caught exception.
				httpclient.getConnectionManager().shutdown();
			}
		}
		return null;
	}

	// override doInBackground method from BaseTask
	@Override
	protected final Object doInBackground(Object params[]) {
		return loadAds();
	}

	// override onPostExecute method from its parent (BaseTask)
	@Override
	protected final void onPostExecute(Object obj) {
		try {
			// This repeats the background test after the save, so a successful download makes it
			// false and the cached file is read. Only a failed download, with a missing file or an
			// old fix, sends the URL to imageLoader.
			if (activity.adList.size() > 0 && (!FileStorage.fileExists("/SDfile/sdadfile/adimg.png") ||
					PrefUtils.getInt(activity, "Adfix") != activity.adList.get(0).getFix())) {
				activity.imageLoader.displayImage(activity.adList.get(0).getAdImage(), activity.adImage);
			} else {
				activity.adImage.setImageBitmap(BitmapUtil.readBitmap("/SDfile/sdadfile/adimg.png"));
			}
			// Skipped when either branch throws, leaving the ad hidden.
			activity.adImage.setVisibility(View.VISIBLE);
		} catch (Exception exception) {
			MainActivity.clearShowAd(activity);
			ActivityLauncher.launch(activity);
			exception.printStackTrace();
		}
	}
}
