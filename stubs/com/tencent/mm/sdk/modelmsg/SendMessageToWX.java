package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat share SDK's send-message request.
 */
public final class SendMessageToWX {
	private SendMessageToWX() {
	}

	public static final class Req {
		/** Transaction id. */
		public String transaction;
		/** The message to share. */
		public WXMediaMessage message;
		/** Scene: 0 = chat with a friend, 1 = moments (timeline). */
		public int scene;
	}
}
