/*
 * Shares activity.shareBitmap from a background thread. Targets 0 and 1 build a WeChat image
 * message with a scaled thumbnail and send it, with scene 1 for target 0 and scene 0 for target 1.
 * Any other target goes to shareToWeibo. onPostExecute does nothing.
 */
package cn.norvotix.sounddetection;

import android.graphics.Bitmap;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;

import cn.norvotix.sounddetection.image.BaseTask;
import cn.norvotix.sounddetection.image.CommonUtils;

final class WxShareImageTask extends BaseTask {
	final IActivity activity;

	WxShareImageTask(IActivity activity1) {
		activity = activity1;
	}

	// override doInBackground method from its parent (BaseTask)
	@Override
	protected final Object doInBackground(Object params[]) {
		if (activity.shareTarget == 0 || activity.shareTarget == 1) {
			WXImageObject wximageobject = new WXImageObject(activity.shareBitmap);
			WXMediaMessage wxmediamessage = new WXMediaMessage();
			wxmediamessage.mediaObject = wximageobject;
			// Flips on each WeChat share. When it becomes true the thumbnail is 90×150, otherwise
			// 90×151.
			activity.sharePending = !activity.sharePending;
			// create new thumbnail
			Bitmap bitmap = activity.shareBitmap;
			int height;
			if (activity.sharePending)
				height = 0;
			else
				height = 1;
			// The thumbnail is scaled with filtering and converted to bytes for thumbData.
			wxmediamessage.thumbData = CommonUtils.bitmapToBytes(Bitmap.createScaledBitmap(bitmap, 90,
					height + 150, true));
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// appendTimestamp("img") builds the transaction id for this request.
			req.transaction = IActivity.appendTimestamp("img");
			req.message = wxmediamessage;// set media message object
			if (activity.shareTarget == 0) {
				req.scene = 1;
			} else if (activity.shareTarget == 1) {
				req.scene = 0;
			}
			activity.wxApi.sendReq(req);
		} else {
			IActivity.shareToWeibo(activity);
		}
		return null;
	}

	// override onPostExecute method from its parent (BaseTask)
	@Override
	protected final void onPostExecute(Object obj) {
	}
}
