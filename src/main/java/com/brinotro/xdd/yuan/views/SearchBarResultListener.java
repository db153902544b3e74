/*
 * Receives the search task's result, passes the key and any AppException to the bar's listener if
 * one is set, then hides the progress bar and shows the clear button.
 */
package com.brinotro.xdd.yuan.views;

import android.view.View;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class SearchBarResultListener implements TaskRunner.TaskCallback {
        final SearchBar bar;
        SearchBarResultListener(final SearchBar bar) {
            this.bar = bar;
        }
        @Override
		public final void onResult(final int key, final AppException e) {
            // A missing listener skips only the callback.
            if (bar.listener != null) {
                bar.listener.onSearchResult(key, e);
            }
            bar.progressBar.setVisibility(View.GONE);
            bar.clearButton.setVisibility(View.VISIBLE);
            // Runs after both visibility changes so searching clears last.
            SearchBar.finishSearch(bar);
        }
    }
