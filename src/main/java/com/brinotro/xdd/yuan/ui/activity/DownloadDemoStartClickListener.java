/*
 * Starts the demo download when Start is tapped, through the activity's static startDownload.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class DownloadDemoStartClickListener implements View.OnClickListener {
	final DownloadDemoActivity activity;

	DownloadDemoStartClickListener(DownloadDemoActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		DownloadDemoActivity.startDownload(activity);
	}

}
