/*
 * A click on the attached view opens the search input through SearchBar.showSearchInput, the same
 * call the button and submit listeners make.
 */
package com.brinotro.xdd.yuan.views;

import android.view.View;

final class SearchBarIconListener implements View.OnClickListener {
        final SearchBar bar;
        SearchBarIconListener(final SearchBar bar) {
            this.bar = bar;
        }
        @Override
		public final void onClick(final View v) {
            SearchBar.showSearchInput(bar);
        }
    }
