/*
 * Copies each Baidu location fix into LocationApplication's address, latitude and longitude, marks
 * TakePhotoActivity.isLoaded, and shows the address.
 */
package cn.norvotix.sounddetection;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

public final class BaiduLocationListener implements BDLocationListener {
	final LocationApplication application;

	public BaiduLocationListener(LocationApplication locationapplication) {
		application = locationapplication;
	}

	@Override
	public final void onReceiveLocation(BDLocation bdlocation) {
		LocationApplication.address = bdlocation.getAddrStr();
		TakePhotoActivity.isLoaded = true;
		// String.valueOf turns a null address into the text "null".
		application.showStatus(String.valueOf(bdlocation.getAddrStr()));
		LocationApplication.latitude = bdlocation.getLatitude();
		LocationApplication.longitude = bdlocation.getLongitude();
	}
}
