/*
 * Turns each share request into an Intent aimed at WeChat's package, carrying the app id, caller,
 * transaction, scene and image bytes as extras; gives true once started, false for a null request
 * or no matching activity.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;

/**
 * Stand-in implementation of the WeChat share API. Sending starts the WeChat app
 * (package com.tencent.mm) with an Intent carrying the message, the way an app-to-app share
 * does; nothing goes to a server.
 */
final class WXApiImpl implements IWXAPI {
	static final String ACTION_SEND = "com.tencent.mm.sdk.SEND";
	static final String WECHAT_PACKAGE = "com.tencent.mm";

	static final String EXTRA_APP_ID = "com.tencent.mm.sdk.extra.APP_ID";
	static final String EXTRA_CALLER_PACKAGE = "com.tencent.mm.sdk.extra.CALLER_PACKAGE";
	static final String EXTRA_TRANSACTION = "com.tencent.mm.sdk.extra.TRANSACTION";
	static final String EXTRA_SCENE = "com.tencent.mm.sdk.extra.SCENE";
	static final String EXTRA_THUMB_DATA = "com.tencent.mm.sdk.extra.THUMB_DATA";
	static final String EXTRA_IMAGE_DATA = "com.tencent.mm.sdk.extra.IMAGE_DATA";

	private final Context context;
	private String appId;

	WXApiImpl(Context context, String appId) {
		this.context = context;
		this.appId = appId;
	}

	@Override
	public boolean registerApp(String id) {
		appId = id;
		return true;
	}

	@Override
	public boolean sendReq(SendMessageToWX.Req req) {
		if (req == null)
			return false;
		Intent intent = new Intent(ACTION_SEND);
		intent.setPackage(WECHAT_PACKAGE);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(EXTRA_APP_ID, appId);
		intent.putExtra(EXTRA_CALLER_PACKAGE, context.getPackageName());
		intent.putExtra(EXTRA_TRANSACTION, req.transaction);
		intent.putExtra(EXTRA_SCENE, req.scene);
		WXMediaMessage msg = req.message;
		if (msg != null) {
			intent.putExtra(EXTRA_THUMB_DATA, msg.thumbData);
			if (msg.mediaObject != null)
				intent.putExtra(EXTRA_IMAGE_DATA, msg.mediaObject.imageData);
		}
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			// WeChat is not installed
			return false;
		}
	}
}
