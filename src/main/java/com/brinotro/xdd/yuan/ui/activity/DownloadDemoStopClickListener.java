/*
 * Stops the demo download when Stop is tapped, through the activity's static stopDownload.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class DownloadDemoStopClickListener implements View.OnClickListener {
	final DownloadDemoActivity activity;

	DownloadDemoStopClickListener(DownloadDemoActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		DownloadDemoActivity.stopDownload(activity);
	}

}
