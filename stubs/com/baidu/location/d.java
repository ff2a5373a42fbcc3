package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's listener (short name), told of each location found.
 */
public interface d {
	void a(BDLocation location);
}
