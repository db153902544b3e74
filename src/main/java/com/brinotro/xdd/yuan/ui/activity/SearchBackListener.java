/*
 * Click handler that passes a click on its view to the search screen's back-key handling.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class SearchBackListener implements View.OnClickListener {

    final SearchActivity activity;

    SearchBackListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.onBackPressed();
    }
}
