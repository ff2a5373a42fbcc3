package com.baidu.location;

import android.content.Context;

/**
 * Stand-in for the Baidu location SDK's client under its short name; the same as LocationClient.
 */
public class m extends LocationClient {
	public m(Context context) {
		super(context);
	}
}
