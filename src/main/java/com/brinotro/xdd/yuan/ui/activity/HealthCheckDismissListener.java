/*
 * Dialog button handler that dismisses the dialog and does nothing else, behaving the same as the
 * health check cancel handler.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

final class HealthCheckDismissListener implements DialogInterface.OnClickListener {

	final HealthCheckActivity activity;

	HealthCheckDismissListener(HealthCheckActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
