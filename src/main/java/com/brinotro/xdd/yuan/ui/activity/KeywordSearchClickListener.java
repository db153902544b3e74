/*
 * Calls searchKeyword on click with the keyword fixed at construction, so each view needs its own
 * listener instance.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class KeywordSearchClickListener implements View.OnClickListener
{
    final SearchActivity activity;
    final String keyword;

    KeywordSearchClickListener(SearchActivity activity, String keyword)
    {
        this.activity = activity;
        this.keyword = keyword;
    }

    @Override
    public final void onClick(View paramView)
    {
        this.activity.searchKeyword(this.keyword);
    }
}
