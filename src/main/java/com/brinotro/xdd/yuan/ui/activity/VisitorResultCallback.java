/*
 * Applies a visitor load result: success refreshes the adapter, 404 deletes the note and closes
 * the screen, and other failures may fall back to IDs stored on the note. Every path then clears
 * the loading flag under VisitorActivity.LOCK and hides the progress dialog.
 */
package com.brinotro.xdd.yuan.ui.activity;

import java.util.ArrayList;
import java.util.List;

import com.brinotro.xdd.yuan.api.NoteVisitRequest.VisitEntry;
import com.brinotro.xdd.yuan.data.NoteStore;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner.TaskCallback;

final class VisitorResultCallback implements TaskCallback {
	
	private final VisitorActivity activity;
	
	VisitorResultCallback(VisitorActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onResult(int result, AppException exception) {
		if (result == 0) {
			activity.listView.setLoadMoreEnabled(activity.hasAdapter);
			// The adapter receives a copy of visitors, so later appends by VisitorLoadTask leave
			// its list unchanged until the next success.
			activity.adapter.setVisitors(new ArrayList<VisitEntry>(activity.visitors));
			activity.adapter.notifyDataSetChanged();
			activity.listView.stopLoadMore();
		} else if (result == 404) {
			NoteStore.deleteById(activity.userId);
			activity.finish();
		} else if (result != 50000 && activity.adapter.getCount() <= 0) {
			List<VisitEntry> visitEntryList = new ArrayList<VisitEntry>();
			if(activity.type == 2) {
				// 转型成visitEntry
				for(String uid : activity.note.likedUsers) {
					VisitEntry v = new VisitEntry(uid, 4);
					visitEntryList.add(v);
				}
			} else if (activity.type == 1) {
				for(String uid : activity.note.visits) {
					VisitEntry v = new VisitEntry(uid, -1);
					visitEntryList.add(v);
				}
			}
			activity.adapter.setVisitors(visitEntryList);
			activity.adapter.notifyDataSetChanged();
			activity.listView.stopLoadMore();
		} else {
			activity.listView.stopLoadMore();
		}
		synchronized (VisitorActivity.LOCK) {
			activity.loading = false;
		}
		activity.hideProgressDialog();
	}
}
