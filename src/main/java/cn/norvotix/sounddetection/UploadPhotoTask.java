/*
 * On a background thread, reads the path stored under "picpath" in the "KSKIT" preferences and
 * posts that file's bytes as image/jpeg, with its file name as a query parameter.
 */
package cn.norvotix.sounddetection;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import cn.norvotix.sounddetection.image.AppConfig;
import cn.norvotix.sounddetection.image.BaseTask;

// uploads the photo saved under "picpath" to the app's server
final class UploadPhotoTask extends BaseTask {
	final TakePhotoActivity activity;

	UploadPhotoTask(TakePhotoActivity takephotoactivity) {
		activity = takephotoactivity;
	}

	@Override
	protected final Object doInBackground(Object params[]) {
		File photo = new File(activity.getSharedPreferences("KSKIT", Context.MODE_PRIVATE)
				.getString("picpath", ""));
		// A missing key gives an empty path, which is not a file, so nothing is posted; a deleted
		// photo is skipped the same way.
		if (!photo.isFile())
			return null;
		HttpPost post = new HttpPost(AppConfig.serverUrl("http://203.0.113.23/mobile/web/upload.php?name="
				+ photo.getName()));
		post.setEntity(new FileEntity(photo, "image/jpeg"));
		try {
			// Consuming the entity releases the connection; a network failure is only logged, and
			// the task always returns null.
			EntityUtils.consume(new DefaultHttpClient().execute(post).getEntity());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
