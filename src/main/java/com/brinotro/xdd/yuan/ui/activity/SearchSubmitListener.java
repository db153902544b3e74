/*
 * Click handler that passes each click to the search screen's submit method and keeps no state of
 * its own.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class SearchSubmitListener implements View.OnClickListener {

    final SearchActivity activity;

    SearchSubmitListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.submit();
    }
}
