package cn.norvotix.sounddetection;

import com.baidu.location.BDLocation;

public final class BaiduLocationListener implements com.baidu.location.d {
	final LocationApplication application;

	public BaiduLocationListener(LocationApplication locationapplication) {
		application = locationapplication;
	}

	@Override
	public final void a(BDLocation bdlocation) {
		StringBuffer stringbuffer = (new StringBuffer(256)).append(bdlocation.f());
		LocationApplication.address = bdlocation.f();
		TakePhotoActivity.isLoaded = true;
		application.showStatus(stringbuffer.toString());
		LocationApplication.latitude = bdlocation.c();
		LocationApplication.longitude = bdlocation.b();
	}
}
