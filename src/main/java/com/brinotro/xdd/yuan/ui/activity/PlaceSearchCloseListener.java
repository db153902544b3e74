/*
 * Close button for the search panel: hides the given layout with GONE (8) and returns focus to the
 * search input.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;
import android.widget.RelativeLayout;

final class PlaceSearchCloseListener implements View.OnClickListener {
    final PublishPlaceActivity activity;
    final RelativeLayout layout;

    PlaceSearchCloseListener(PublishPlaceActivity owner, RelativeLayout layout) {
        this.activity = owner;
        this.layout = layout;
    }

    @Override
    public final void onClick(View v) {
        this.layout.setVisibility(8);
        this.activity.searchInput.requestFocus();
    }
}
