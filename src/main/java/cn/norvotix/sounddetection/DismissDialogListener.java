/*
 * A dialog click listener that dismisses the dialog for whichever button is pressed.
 */
package cn.norvotix.sounddetection;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
	final TakePhotoActivity activity;

	DismissDialogListener(TakePhotoActivity takephotoactivity) {
		activity = takephotoactivity;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		dialoginterface.dismiss();
	}
}
