package com.baidu.location;

import android.content.Context;

/**
 * Stand-in for the Baidu location SDK's location service object (short name). The app only
 * constructs it; it holds its own client on the given context.
 */
public final class g {
	final LocationClient client;

	public g(Context context) {
		client = new LocationClient(context);
	}
}
