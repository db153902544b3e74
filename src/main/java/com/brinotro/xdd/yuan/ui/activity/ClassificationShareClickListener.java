/*
 * Opens ClassViewShareActivity when the share button is tapped. The title passed on is whatever
 * pendingTitle holds at that moment, which the item click listener sets.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.view.View;

final class ClassificationShareClickListener implements View.OnClickListener {
	final ClassificationActivity activity;

	ClassificationShareClickListener(ClassificationActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		Intent intent = new Intent(activity, ClassViewShareActivity.class);
		activity.startWithTitle(intent, activity.pendingTitle);
	}
}
