package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * Stand-in for the WeChat share SDK's API interface. It registers the app id and sends a share
 * request to the WeChat app.
 */
public interface IWXAPI {
	/** Registers the app id; returns true. */
	boolean registerApp(String appId);

	/** Hands the request to the WeChat app; false when WeChat cannot take it. */
	boolean sendReq(SendMessageToWX.Req req);
}
