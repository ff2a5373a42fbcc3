package com.tencent.mm.sdk.g;

import com.tencent.mm.sdk.modelmsg.h;

/**
 * Stand-in for the WeChat share SDK's API interface (short name). It registers the app id and
 * sends a share request to the WeChat app.
 */
public interface a {
	/** Registers the app id; returns true. */
	boolean a(String appId);

	/** Hands the request to the WeChat app; false when WeChat cannot take it. */
	boolean a(h req);
}
