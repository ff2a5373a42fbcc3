package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's location result: address, latitude and longitude.
 */
public final class BDLocation {
	private final String address;
	private final double latitude;
	private final double longitude;

	public BDLocation(String address, double latitude, double longitude) {
		this.address = address;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/** Longitude. */
	public double getLongitude() {
		return longitude;
	}

	/** Latitude. */
	public double getLatitude() {
		return latitude;
	}

	/** Address text, null when unknown. */
	public String getAddrStr() {
		return address;
	}
}
