/*
 * Finishes saving a crop. A result of 0 returns the output path, while codes 100000 and 40000 show
 * an out-of-memory message and keep the screen open.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class CropImageResultCallback implements TaskRunner.TaskCallback {
	final CropImageActivity activity;

	CropImageResultCallback(CropImageActivity activity) {
		this.activity = activity;			
	}

	@Override
	public final void onResult(int result, AppException exception) {
		activity.hideProgressDialog();
		// Codes not listed here only get the dialog hidden, with no message.
		switch (result) {
			case 0:
				activity.finishWithResult(activity.outputPath);
				break;
			case 100000:
			case 40000:
				activity.toaster.showMessage(activity.getResources().getString(R.string.err_out_of_memory), Toast.LENGTH_LONG);
				break;
		}
	}
}
