/*
 * Looks up nearby schools in the background from the activity's city code, longitude and latitude.
 * The school names are stored on the activity once the query has run.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.api.SchoolQueryRequest;
import com.brinotro.xdd.yuan.task.BackgroundTask;

final class EditKindergartenLoadTask extends BackgroundTask {
	final EditKindgergartenActivity activity;
	
	EditKindergartenLoadTask(EditKindgergartenActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void execute() throws Exception {
		SchoolQueryRequest req = SchoolQueryRequest.forNearby(activity.cityCode, 
				activity.longitude, activity.latitude);
		req.execute();
		// The names are read only after execute returns, so they belong to this query.
		activity.schools = req.getSchoolNames();
	}
	
}
