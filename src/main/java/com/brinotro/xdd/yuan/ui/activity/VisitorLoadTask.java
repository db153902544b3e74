/*
 * Fetches one page of visits (type 1) or emotions (type 2) for activity.userId and appends it to
 * activity.visitors; any other type fetches nothing.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.api.NoteVisitRequest;
import com.brinotro.xdd.yuan.task.BackgroundTask;

final class VisitorLoadTask extends BackgroundTask {
	
	private final VisitorActivity activity;
	
	VisitorLoadTask(VisitorActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void execute() throws Exception {
		NoteVisitRequest req = null;
		if (activity.type == 1) {
			// The page number is the current count divided by 100, so 250 loaded entries request
			// page 2.
			req = NoteVisitRequest.ofVisits(activity.userId, activity.visitors.size() / 100);
		} else if (activity.type == 2){
			req = NoteVisitRequest.ofEmotions(activity.userId, activity.visitors.size() / 100);
		} else {
			return;
		}
		req.execute();
		// Fewer than 100 entries means page 0, so the old list is cleared before the fresh page is
		// added.
		if(activity.visitors.size() / 100 == 0) {
			activity.visitors.clear();
		}
		activity.visitors.addAll(req.getEntries());
		activity.hasAdapter = req.hasMore();
	}
}
