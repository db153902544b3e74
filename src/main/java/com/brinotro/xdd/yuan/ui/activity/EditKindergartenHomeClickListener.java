/*
 * Leaves the guide on the kindergarten edit screen for HomeActivity. It marks the launch as a
 * first sign-in and then closes the guide popup.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.view.View;

final class EditKindergartenHomeClickListener implements View.OnClickListener {
	final EditKindgergartenActivity activity;

	EditKindergartenHomeClickListener(EditKindgergartenActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		Intent i = new Intent(activity, HomeActivity.class);
		i.putExtra("com.brinotro.xdd.yuan.first.signin", true);
		activity.startActivity(i);
		activity.guidePopup.dismissPopup();
	}
}
