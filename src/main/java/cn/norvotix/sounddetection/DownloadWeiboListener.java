package cn.norvotix.sounddetection;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

// the dialog's OK when Weibo is missing: opens the browser on Weibo's download page
final class DownloadWeiboListener implements DialogInterface.OnClickListener {
	final TakePhotoActivity activity;

	DownloadWeiboListener(TakePhotoActivity takephotoactivity) {
		activity = takephotoactivity;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		dialoginterface.dismiss();
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.weibo.cn/download")));
	}
}
