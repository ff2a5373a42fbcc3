package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's listener, told of each location found.
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
