/*
 * Fetches a credit ranking in the background for CreditsActivity. The flag picks a teacher ranking
 * (1) or a class ranking (2).
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.api.CreditsRankingRequest;
import com.brinotro.xdd.yuan.data.CreditsDao;
import com.brinotro.xdd.yuan.task.BackgroundTask;

final class CreditsLoadTask extends BackgroundTask {
	final CreditsActivity activity;

	CreditsLoadTask(CreditsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void execute() throws Exception {
		if (activity.flag == 1) {
			CreditsRankingRequest.forTeacher(activity.creditType).execute();
			// The ranking is read from CreditsDao only after the request has run.
			activity.creditsList = CreditsDao.getCreditRanking();
		} else if (activity.flag == 2) {
			CreditsRankingRequest.forClass(activity.creditType).execute();
			activity.creditsList = CreditsDao.getCreditRanking();
		}
	}
}
