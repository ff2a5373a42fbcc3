package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat share SDK's media message: the shared image and its thumbnail.
 */
public final class WXMediaMessage {
	public WXImageObject mediaObject;
	/** Thumbnail image bytes. */
	public byte[] thumbData;
}
