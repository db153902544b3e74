/*
 * Runnable that hides the health check activity's toast letter view by setting it to GONE, which
 * frees its layout space.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class HealthCheckHideLoadingRunnable implements Runnable {

	final HealthCheckActivity activity;

	HealthCheckHideLoadingRunnable(HealthCheckActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.toastLetterView.setVisibility(View.GONE);
	}

}
