package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat share SDK's send-message request (short name).
 */
public final class h {
	/** Transaction id. */
	public String a_3;
	/** The message to share. */
	public WXMediaMessage c;
	/** Scene: 0 = chat with a friend, 1 = moments (timeline). */
	public int d;
}
