/*
 * Opens the search input when the attached button is clicked, delegating all work to
 * SearchBar.showSearchInput.
 */
package com.brinotro.xdd.yuan.views;

import android.view.View;

final class SearchBarButtonListener implements View.OnClickListener {
        final SearchBar bar;
        SearchBarButtonListener(final SearchBar bar) {
            this.bar = bar;
        }
        @Override
		public final void onClick(final View v) {
            SearchBar.showSearchInput(bar);
        }
    }
