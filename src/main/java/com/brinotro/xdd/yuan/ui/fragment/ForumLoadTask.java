/*
 * Background task that runs one request for all forums. Any exception the request throws
 * propagates out of execute.
 */
package com.brinotro.xdd.yuan.ui.fragment;

import com.brinotro.xdd.yuan.api.ForumRequest;
import com.brinotro.xdd.yuan.task.BackgroundTask;

final class ForumLoadTask extends BackgroundTask {
    final ForumFragment fragment;

    ForumLoadTask(ForumFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void execute() throws Exception {
        ForumRequest.allForums().execute();
    }
}
