/*
 * Dialog button handler that has the cover and icon activity apply its current photo, and only
 * then dismisses the dialog.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

final class GalleryCoverIconConfirmListener implements DialogInterface.OnClickListener {

	final GalleryCoverIconActivity activity;

	GalleryCoverIconConfirmListener(GalleryCoverIconActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.setCurrentPhoto();
		dialog.dismiss();
	}

}
