/*
 * Cancels cropping when its button is tapped. It returns RESULT_CANCELED and hands back the image
 * source so the caller can tell which source was abandoned.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class CropImageCancelClickListener implements android.view.View.OnClickListener {
	final CropImageActivity activity;

	CropImageCancelClickListener(CropImageActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		Intent intent=new Intent();
		intent.putExtra("image_source", activity.imageSource);
		activity.setResult(Activity.RESULT_CANCELED, intent);
		activity.finish();
	}
}
