/*
 * Opens a user's timeline when a row in the classification list is tapped. It also records that
 * user's name as the pending title.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.brinotro.xdd.yuan.entity.ClassEntity;

final class ClassificationItemClickListener implements AdapterView.OnItemClickListener {
	final ClassificationActivity activity;

	ClassificationItemClickListener(ClassificationActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list position counts header views, so the header count is subtracted to get the
		// index into classes. For example, with one header a tap at position 3 reads
		// classes.get(2).
		ClassEntity selected = activity.classes.get(position - activity.classesListView.getHeaderViewsCount());
		// pendingTitle is kept on the activity, so the share button later reuses the name chosen
		// here.
		activity.pendingTitle = selected.getUserName();
		Intent intent = new Intent(activity, UserTimelineActivity.class);
		intent.putExtra("com.brinotro.xdd.yuan.String", selected.userId);
		// The timeline is started with the chosen name and the activity's current
		// pendingTitlePicId.
		activity.startWithTitleOrPic(intent, activity.pendingTitle, activity.pendingTitlePicId);
	}
}
