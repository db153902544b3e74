package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.api.CreditsRankingRequest;
import com.brinotro.xdd.yuan.data.CreditsDao;
import com.brinotro.xdd.yuan.task.BackgroundTask;

final class ParentsCreditsLoadTask extends BackgroundTask {
    final /* synthetic */ ParentsCreditsActivity this$0;

    ParentsCreditsLoadTask(final ParentsCreditsActivity arg1) {
        super();
        this.this$0 = arg1;
    }

    /**
     * Fetches only in mode 4. In any other mode, credits keeps its previous value. The ranking is
     * read only after the request has executed.
     */
    public final void execute() throws Exception {
        if(this.this$0.flag == 4) {
            CreditsRankingRequest.forKid(this.this$0.calssEntity.userId, this.this$0.selectedIndex).execute();
            this.this$0.credits = CreditsDao.getCreditRanking();
        }
    }
}
