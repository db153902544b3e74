/*
 * Clicking the attached view opens the search input via SearchBar.showSearchInput; it does not
 * submit the keyword itself.
 */
package com.brinotro.xdd.yuan.views;

import android.view.View;

final class SearchBarSubmitListener implements View.OnClickListener {
        final SearchBar bar;
        SearchBarSubmitListener(final SearchBar bar) {
            this.bar = bar;
        }
        @Override
		public final void onClick(final View v) {
            SearchBar.showSearchInput(bar);
        }
    }
