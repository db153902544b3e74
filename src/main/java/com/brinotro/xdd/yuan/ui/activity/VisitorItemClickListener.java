/*
 * Opens the profile of the tapped visitor, or calls getDialogContext when the tap falls past the
 * adapter's rows.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.brinotro.xdd.yuan.api.NoteVisitRequest.VisitEntry;

final class VisitorItemClickListener implements AdapterView.OnItemClickListener {
	
	private final VisitorActivity activity;
	
	VisitorItemClickListener(VisitorActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Header rows are subtracted first: with one header, list position 3 maps to adapter row
		// 2.
		position -= activity.listView.getHeaderViewsCount();
		if (position >= activity.adapter.getCount()) {
			activity.getDialogContext();
			return;
		}
		VisitEntry entry = activity.adapter.getVisitor(position);

		Intent intent = new Intent(activity, UserProfileActivity.class);
		// A null entry still starts UserProfileActivity, just without the user ID extra.
		if (entry != null) {
			intent.putExtra("com.brinotro.xdd.yuan.String", entry.userId);
		}
		activity.startWithTitleOrPic(intent, activity.pendingTitle, activity.pendingTitlePicId);
	}
}
