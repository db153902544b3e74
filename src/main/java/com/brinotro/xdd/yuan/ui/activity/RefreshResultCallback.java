/*
 * Applies a keyword-suggestion refresh to SearchActivity, hiding the progress first when the task
 * asks for it.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class RefreshResultCallback implements TaskRunner.TaskCallback
{
    final SearchActivity.RefreshTask task;

    RefreshResultCallback(SearchActivity.RefreshTask task)
    {
        this.task = task;
    }

    @Override
    public final void onResult(int errCode, AppException e)
    {
        if (this.task.hideProgress)
        {
            this.task.activity.hideProgress();
        }
        if (errCode == 0)
        {
            boolean active = false;
            // The token is read under tokenLock. A task whose token no longer equals currentToken
            // is stale, and its result is dropped.
            synchronized (this.task.activity.tokenLock)
            {
                active = this.task.token == this.task.activity.currentToken;
            }
            // The keyword must also still equal currentKeyword, so a response for "ca" that
            // arrives after the user typed "cat" is ignored.
            if (this.task.request != null && active && this.task.keyword != null
                    && this.task.keyword.length() > 0
                    && this.task.keyword.equals(this.task.activity.currentKeyword))
            {
                this.task.activity.keywordResults = this.task.request
                        .getKeywords();
                this.task.activity
                        .setState(SearchActivity.STATE_KEYWORD_RESULTS);
            }
        }
        else if (errCode != 50000)
        {
            // Code 50000 skips this call; every other error code reaches handleError.
            this.task.activity.handleError(errCode, e, -1);
        }
    }
}
