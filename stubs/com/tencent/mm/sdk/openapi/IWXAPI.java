package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat share SDK's API interface (long name). The same API as
 * com.tencent.mm.sdk.g.a, with registerApp as a named alias of a(String).
 */
public interface IWXAPI extends com.tencent.mm.sdk.g.a {
	/** Registers the app id; returns true. */
	boolean registerApp(String appId);
}
