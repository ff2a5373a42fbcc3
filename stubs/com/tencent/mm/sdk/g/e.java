package com.tencent.mm.sdk.g;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Stand-in for the WeChat share SDK's factory (short name). Creates the same API object as
 * WXAPIFactory.
 */
public final class e {
	private e() {
	}

	public static IWXAPI a(Context context, String appId) {
		return WXAPIFactory.createWXAPI(context, appId);
	}
}
