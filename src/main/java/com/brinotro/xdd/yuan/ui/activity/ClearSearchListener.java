/*
 * Resets the search screen. It empties the input, cancels outstanding requests so late responses
 * cannot refill the list, clears and redraws the adapter, and returns to STATE_NOTES.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class ClearSearchListener implements View.OnClickListener
{
    final SearchActivity activity;

    ClearSearchListener(SearchActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View paramView)
    {
        this.activity.searchInput.setText("");
        this.activity.searchInput.setSelection(0);
        this.activity.requestQueue.cancelAll();
        this.activity.adapter.items.clear();
        this.activity.adapter.notifyDataSetChanged();
        this.activity.setState(SearchActivity.STATE_NOTES);
    }
}
