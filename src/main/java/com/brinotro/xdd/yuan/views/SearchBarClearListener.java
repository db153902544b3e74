/*
 * Empties the search box and keyword, then calls notifySearchCancelled, so both are already empty
 * when it runs.
 */
package com.brinotro.xdd.yuan.views;

import android.view.View;

final class SearchBarClearListener implements View.OnClickListener {
        final SearchBar bar;
        SearchBarClearListener(final SearchBar bar) {
            this.bar = bar;
        }
        @Override
		public final void onClick(final View v) {
            bar.searchBox.setText("");
            bar.keyword = "";
            bar.notifySearchCancelled();
        }
    }
