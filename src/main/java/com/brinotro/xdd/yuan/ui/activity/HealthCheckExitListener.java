/*
 * Dialog button handler that finishes the health check activity and then dismisses the dialog it
 * was clicked in.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

final class HealthCheckExitListener implements DialogInterface.OnClickListener {

	final HealthCheckActivity activity;

	HealthCheckExitListener(HealthCheckActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
		dialog.dismiss();
	}

}
