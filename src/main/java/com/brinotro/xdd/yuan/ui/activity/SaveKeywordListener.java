/*
 * Saves the current keyword as a search bookmark. It appends currentKeyword to searchHistory,
 * writes the whole list through DictionaryDao, and hides the save control.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

import com.brinotro.xdd.yuan.data.DictionaryDao;

final class SaveKeywordListener implements View.OnClickListener
{
    final SearchActivity activity;

    SaveKeywordListener(SearchActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View paramView)
    {
        this.activity.searchHistory.add(this.activity.currentKeyword);
        DictionaryDao.setSearchBookmarks(this.activity.searchHistory);
        this.activity.saveKeywordView.setVisibility(View.GONE);
    }
}
