/*
 * Dialog button handler for the health check screen that only dismisses the dialog and leaves the
 * activity and its data as they are.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

final class HealthCheckCancelListener implements DialogInterface.OnClickListener {

	final HealthCheckActivity activity;

	HealthCheckCancelListener(HealthCheckActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
