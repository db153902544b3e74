/*
 * Takes the keyword list from a NoteSearchRequest, sorts it in natural order and shows it. The
 * constructor sets keyword to null, so results from this callback replace notes and switch to
 * STATE_NOTES.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.api.NoteSearchRequest;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

import java.util.Collections;

final class SearchSortCallback implements TaskRunner.TaskCallback
{
    final SearchActivity activity;
    final String keyword;
    final NoteSearchRequest loader;

    SearchSortCallback(SearchActivity activity, NoteSearchRequest loader)
    {
        this.activity = activity;
        this.keyword = null;
        this.loader = loader;
    }

    @Override
    public final void onResult(int errCode, AppException e)
    {
        if (errCode == 0)
        {
            if (this.keyword == null)
            {
                this.activity.notes = this.loader.getKeywords();
                // Sorting is skipped when getKeywords returns null, but the state is still set.
                if (this.activity.notes != null)
                {
                    // Collections.sort needs the elements to be mutually Comparable and the list
                    // to be modifiable.
                    Collections.sort(this.activity.notes);
                }
                this.activity.setState(SearchActivity.STATE_NOTES);
            }
            else
            {
                this.activity.keywordResults = this.loader.getKeywords();
                if (this.activity.keywordResults != null)
                {
                    Collections.sort(this.activity.keywordResults);
                }
                this.activity.setState(SearchActivity.STATE_KEYWORD_RESULTS);
            }
        }
        else
        {
            // Failures leave notes and keywordResults unchanged.
            this.activity.handleError(errCode, e, -1);
        }
    }
}
