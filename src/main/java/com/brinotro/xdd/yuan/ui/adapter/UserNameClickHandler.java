/*
 * Opens the user timeline screen for a selected user id, passed as an intent extra, and starts it
 * through the owning adapter's activity with that activity's pending title.
 */
package com.brinotro.xdd.yuan.ui.adapter;

import android.content.Intent;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.activity.UserTimelineActivity;
import com.brinotro.xdd.yuan.views.UserTargetClickListener;

final class UserNameClickHandler extends UserTargetClickListener {

	final ActivityAdapter owner;

	UserNameClickHandler(ActivityAdapter owner, BaseActivity activity, String userId) {
		super(activity, userId);
		this.owner = owner;
	}

	@Override
	public final void onUserSelected(String userId) {
		Intent next = new Intent(XddApp.appContext, UserTimelineActivity.class);
		next.putExtra("com.brinotro.xdd.yuan.String", userId);
		owner.activity.startWithTitle(next, owner.activity.pendingTitle);
	}
}
