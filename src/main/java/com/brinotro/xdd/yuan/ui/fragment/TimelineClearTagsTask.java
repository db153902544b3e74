package com.brinotro.xdd.yuan.ui.fragment;

import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.api.UserListRequest;
import com.brinotro.xdd.yuan.task.BackgroundTask;

import java.util.HashSet;
import java.util.Set;

final class TimelineClearTagsTask extends BackgroundTask {

    TimelineClearTagsTask(TimelineFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void execute() throws Exception {
        // The set holds a single id, AccountDao.defaultObjectId; false is passed as the second preloadUsers
        // argument.
        Set<String> clear = new HashSet<String>();
        clear.add(AccountDao.defaultObjectId);
        UserListRequest.preloadUsers(clear, false);
    }
    
    private final TimelineFragment fragment;
}
