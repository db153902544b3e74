/*
 * Reloads a single user in the background by wrapping its id in a one-element set and passing it
 * to UserListRequest.preloadUsers with the flag true.
 */
package com.brinotro.xdd.yuan.entity;

import com.brinotro.xdd.yuan.api.UserListRequest;
import com.brinotro.xdd.yuan.task.BackgroundTask;

import java.util.HashSet;
import java.util.Set;

final class UserRefreshTask extends BackgroundTask {

    final String userId;

    UserRefreshTask(String userId) {
        this.userId = userId;
    }

    @Override
    public final void execute() throws Exception {
        Set<String> ids = new HashSet<String>();
        ids.add(userId);
        UserListRequest.preloadUsers(ids, true);
    }

}
