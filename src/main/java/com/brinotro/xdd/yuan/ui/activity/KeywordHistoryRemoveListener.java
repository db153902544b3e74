/*
 * Removes one saved keyword from the search history. It keeps the on-screen rows, the in-memory
 * list and the stored bookmarks in step, then sets which history views are visible from the number
 * of entries left.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.data.DictionaryDao;

final class KeywordHistoryRemoveListener implements View.OnClickListener
{
    final SearchActivity activity;
    final String keyword;

    KeywordHistoryRemoveListener(SearchActivity activity, String keyword)
    {
        this.activity = activity;
        this.keyword = keyword;
    }

    @Override
    public final void onClick(View paramView)
    {
        // indexOf finds the first match, and the same index removes the container child. This
        // relies on historyContainer's children being in searchHistory order.
        int index = this.activity.searchHistory.indexOf(this.keyword);
        if (index >= 0)
        {
            this.activity.historyContainer.removeViewAt(index);
            this.activity.searchHistory.remove(index);
            DictionaryDao.setSearchBookmarks(this.activity.searchHistory);
        }

        int count = this.activity.searchHistory.size();
        if (count == 0)
        {
            this.activity.historyLayout.setVisibility(View.GONE);
        }
        else
        {
            this.activity.historyLayout.setVisibility(View.VISIBLE);
            // At three or more entries the toggle is shown with a count label. Below three the
            // list is forced open and the toggle hidden, so two entries stay expanded.
            if (count >= 3)
            {
                this.activity.historyToggle.setVisibility(View.VISIBLE);
                this.activity.historyCountView.setText(String.format(
                        this.activity.getResources().getString(R.string.keyword_search_history_count),
                        Integer.valueOf(count)));
            }
            else
            {
                this.activity.historyContainer.setVisibility(View.VISIBLE);
                this.activity.historyToggle.setVisibility(View.GONE);
            }
        }
    }
}
