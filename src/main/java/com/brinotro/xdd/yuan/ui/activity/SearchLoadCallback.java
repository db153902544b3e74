/*
 * Handles one page of a NoteSearchRequest for SearchActivity. Page 0 sets the total and queues a
 * page-scroll task, while later pages call onPageLoaded.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.api.NoteSearchRequest;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class SearchLoadCallback implements TaskRunner.TaskCallback
{
    final SearchActivity activity;
    final int page;
    final NoteSearchRequest loader;

    SearchLoadCallback(SearchActivity activity, int page, NoteSearchRequest loader)
    {
        this.activity = activity;
        this.page = page;
        this.loader = loader;
    }

    @Override
    public final void onResult(int errCode, AppException e)
    {
        // Results are applied only while the screen is searching or showing results. If the state
        // has moved on, for example after clearing, the response is ignored.
        if (this.activity.state == SearchActivity.STATE_SEARCHING
                || this.activity.state == SearchActivity.STATE_RESULTS)
        {
            if (errCode == 0)
            {
                if (this.page == 0)
                {
                    this.activity.total = this.loader.getTotal();
                    this.activity.addPageScrollTask();
                }
                else
                {
                    this.activity.onPageLoaded();
                }
            }
            else
            {
                this.activity.handleError(errCode, e, -1);
                // Only a failed first page resets total to 0 and shows the empty state. A failed
                // later page leaves the loaded results in place.
                if (this.page == 0)
                {
                    this.activity.total = 0;
                    this.activity.setState(SearchActivity.STATE_EMPTY);
                }
            }
        }
    }
}
