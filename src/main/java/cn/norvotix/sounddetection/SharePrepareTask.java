/*
 * Builds and sends a WeChat image share on a background thread, then ends the activity's sharing
 * state on the UI thread. The image is the preview bitmap while the share page is open, otherwise
 * the photo decoded from currentPhotoPath.
 */
package cn.norvotix.sounddetection;

import android.graphics.Bitmap;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;

import cn.norvotix.sounddetection.image.BaseTask;
import cn.norvotix.sounddetection.image.BitmapUtil;
import cn.norvotix.sounddetection.image.CommonUtils;

// sends the detail's picture, or else the share image, to WeChat: shareTarget 0 to the moments, 1 to a friend
final class SharePrepareTask extends BaseTask {
	final TakePhotoActivity activity;

	SharePrepareTask(TakePhotoActivity takephotoactivity) {
		activity = takephotoactivity;
	}

	@Override
	protected final Object doInBackground(Object params[]) {
		Bitmap bitmap = activity.isSharePageOpen ? activity.previewBitmap
				: BitmapUtil.loadBitmap(activity.currentPhotoPath);
		// With no decodable image nothing is sent, but onPostExecute still ends sharing.
		if (bitmap == null)
			return null;
		WXMediaMessage wxmediamessage = new WXMediaMessage();
		wxmediamessage.mediaObject = new WXImageObject(bitmap);
		// The thumbnail is a fixed 90 by 150 rescale, stretched whatever the source's aspect
		// ratio.
		wxmediamessage.thumbData = CommonUtils.bitmapToBytes(Bitmap.createScaledBitmap(bitmap, 90, 150, true));
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = TakePhotoActivity.appendTimestamp("img");
		req.message = wxmediamessage;
		// shareTarget 0 gives scene 1, and every other value gives scene 0.
		req.scene = activity.shareTarget == 0 ? 1 : 0;
		activity.wxApi.sendReq(req);
		return null;
	}

	@Override
	protected final void onPostExecute(Object obj) {
		TakePhotoActivity.endSharing(activity);
	}
}
