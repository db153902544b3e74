/*
 * Dialog button handler that only dismisses the clicked dialog and leaves the cover and icon
 * activity's state unchanged.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

final class GalleryCoverIconCancelListener implements DialogInterface.OnClickListener {

	final GalleryCoverIconActivity activity;

	GalleryCoverIconCancelListener(GalleryCoverIconActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
