/*
 * Background work that runs a school list sync request and then a class request for AccountDao's
 * current school id. That id is read only after the sync returns, and an exception from either
 * request propagates out of execute.
 */
package com.brinotro.xdd.yuan.ui.fragment;

import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.api.ClassRequest;
import com.brinotro.xdd.yuan.api.SchoolSyncRequest;
import com.brinotro.xdd.yuan.task.BackgroundTask;

final class TimelineRefreshTask extends BackgroundTask {

    TimelineRefreshTask(TimelineFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void execute() throws Exception {
        SchoolSyncRequest.forSchoolList().execute();
        ClassRequest.forSchool(AccountDao.getCurrentSchoolId()).execute();
    }
    
    private final TimelineFragment fragment;
}
