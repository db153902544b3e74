/*
 * Reacts to edits in the search field after each change is applied, using only afterTextChanged.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher
{
    final SearchActivity activity;

    SearchTextWatcher(SearchActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable editable)
    {
        String keyword = "";
        if (editable != null)
        {
            keyword = editable.toString().trim();
        }

        if (keyword.length() > 0)
        {
            // A change that trims to the current keyword, such as adding a trailing space to
            // "cat", starts no new search.
            if (!keyword.equals(this.activity.currentKeyword))
            {
                this.activity.currentKeyword = keyword;
                this.activity.searchNetwork(keyword);
                // keywordResults is nulled so the keyword state does not show the previous
                // keyword's list until RefreshResultCallback sets a new one.
                this.activity.keywordResults = null;
                this.activity.setState(SearchActivity.STATE_KEYWORD_RESULTS);
            }
        }
        else
        {
            // Empty or whitespace-only input clears results, returns to the notes state and resets
            // currentKeyword.
            this.activity.clearResults();
            this.activity.setState(SearchActivity.STATE_NOTES);
            this.activity.currentKeyword = "";
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence paramCharSequence,
            int paramInt1, int paramInt2, int paramInt3)
    {
    }

    @Override
    public final void onTextChanged(CharSequence paramCharSequence,
            int paramInt1, int paramInt2, int paramInt3)
    {
    }
}
