package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's client options.
 */
public final class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}

	LocationMode mode = LocationMode.Hight_Accuracy;
	String coordType = "gcj02";
	boolean openGps;
	boolean needAddress = true;

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}

	/** Sets the coordinate type (e.g. "gcj02"); kept only, positions are not converted. */
	public void setCoorType(String coordType) {
		this.coordType = coordType;
	}

	/** Whether to open the GPS; kept only, the GPS provider is always asked first. */
	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** Whether to look up the address of the position (default true). */
	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}
}
