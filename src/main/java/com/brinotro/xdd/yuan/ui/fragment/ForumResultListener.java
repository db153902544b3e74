/*
 * Task callback that ends a forum fetch. On success the fragment shows the forums; otherwise the
 * error is reported. In both cases the spinner is hidden, pull refresh is stopped and loading is
 * cleared.
 */
package com.brinotro.xdd.yuan.ui.fragment;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class ForumResultListener implements TaskRunner.TaskCallback {
    final ForumFragment fragment;

    ForumResultListener(ForumFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResult(int result, AppException exception) {
        if (result == 0) {
            ForumFragment.showForumsFinished(this.fragment);
        } else {
            this.fragment.handleError(result, exception, -1);
        }
        this.fragment.progressBar.setVisibility(8);
        this.fragment.forumList.stopRefresh();
        // Clearing the flag under the static lock is what lets ForumRefreshListener start another
        // fetch.
        synchronized (ForumFragment.lock) {
            ForumFragment.clearLoading(this.fragment);
        }
    }
}
