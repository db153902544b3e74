/*
 * Background work for the credit ranking screen: only when the screen's flag is 4 does it send the
 * ranking request for the class entity's user and the selected index, then read the stored ranking
 * into the screen's credits list; otherwise credits is left as it was.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.api.CreditsRankingRequest;
import com.brinotro.xdd.yuan.data.CreditsDao;
import com.brinotro.xdd.yuan.task.BackgroundTask;

final class ParentsCreditsLoadTask extends BackgroundTask {
    final ParentsCreditsActivity activity;

    ParentsCreditsLoadTask(final ParentsCreditsActivity activity) {
        super();
        this.activity = activity;
    }

    public final void execute() throws Exception {
        if(this.activity.flag == 4) {
            CreditsRankingRequest.forKid(this.activity.calssEntity.userId, this.activity.selectedIndex).execute();
            this.activity.credits = CreditsDao.getCreditRanking();
        }
    }
}
