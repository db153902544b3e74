/*
 * Hides the search layout on any focus change of the attached view, since hasFocus is not checked:
 * gaining focus hides it too.
 */
package com.brinotro.xdd.yuan.views;

import android.view.View;

final class SearchBarFocusListener implements View.OnFocusChangeListener {
        final SearchBar bar;
        SearchBarFocusListener(final SearchBar bar) {
            this.bar = bar;
        }
        @Override
		public final void onFocusChange(final View v, final boolean hasFocus) {
            
                bar.searchLayout.setVisibility(View.GONE);
        }
    }
