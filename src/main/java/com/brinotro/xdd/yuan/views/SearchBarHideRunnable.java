/*
 * Returns the bar to idle: cancels via its listener, which must be non-null, hides progress and
 * clear buttons, then finishes the search.
 */
package com.brinotro.xdd.yuan.views;

import android.view.View;

final class SearchBarHideRunnable implements Runnable {
        final SearchBar bar;
        SearchBarHideRunnable(final SearchBar bar) {
            this.bar = bar;
        }
        @Override
		public final void run() {
            bar.listener.onSearchCancelled();
            bar.progressBar.setVisibility(View.GONE);
            bar.clearButton.setVisibility(View.GONE);
            SearchBar.finishSearch(bar);
        }
    }
