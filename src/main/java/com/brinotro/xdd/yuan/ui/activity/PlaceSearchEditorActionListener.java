/*
 * Runs a place search when the keyboard's search action fires on the search field.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class PlaceSearchEditorActionListener implements TextView.OnEditorActionListener {
    final PublishPlaceActivity activity;
    final RelativeLayout layout;

    PlaceSearchEditorActionListener(PublishPlaceActivity owner, RelativeLayout layout) {
        this.activity = owner;
        this.layout = layout;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The layout is hidden for every editor action, including the ones that return false and
        // leave handling to the default.
        this.layout.setVisibility(8);
        // 3 is the IME search action
        if (actionId != 3) {
            return false;
        }
        String searchText = "";
        if (v.getText() != null) {
            searchText = v.getText().toString().trim();
        }
        // placeName is set before searching because PublishCheckCallback drops replies whose name
        // differs from it; null text searches for an empty string.
        this.activity.placeName = searchText;
        this.activity.searchPlaces(searchText);
        return true;
    }
}
