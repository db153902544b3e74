/*
 * Expands or collapses the search history list on click and swaps the toggle icon to match the new
 * state.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

import com.brinotro.xdd.yuan.R;

final class HistoryToggleListener implements View.OnClickListener
{
    final SearchActivity activity;

    HistoryToggleListener(SearchActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View paramView)
    {
        // Only GONE counts as collapsed. VISIBLE and INVISIBLE both fall to the else branch and
        // collapse to GONE.
        if (this.activity.historyContainer.getVisibility() == View.GONE)
        {
            this.activity.historyContainer.setVisibility(View.VISIBLE);
            this.activity.historyToggleIcon
                    .setImageResource(R.drawable.search_bookmark_collapse);
        }
        else
        {
            this.activity.historyContainer.setVisibility(View.GONE);
            this.activity.historyToggleIcon
                    .setImageResource(R.drawable.search_bookmark_expand);
        }
    }
}
