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
		StringBuffer stringbuffer = (new StringBuffer(256)).append(bdlocation.getAddrStr());
		LocationApplication.address = bdlocation.getAddrStr();
		TakePhotoActivity.isLoaded = true;
		application.showStatus(stringbuffer.toString());
		LocationApplication.latitude = bdlocation.getLatitude();
		LocationApplication.longitude = bdlocation.getLongitude();
	}
}
