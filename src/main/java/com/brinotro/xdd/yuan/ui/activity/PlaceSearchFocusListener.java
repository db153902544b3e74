/*
 * Hides the given layout on every focus change of the watched view, whether focus is gained or
 * lost.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;
import android.widget.RelativeLayout;

final class PlaceSearchFocusListener implements View.OnFocusChangeListener {
    final PublishPlaceActivity activity;
    final RelativeLayout layout;

    PlaceSearchFocusListener(PublishPlaceActivity owner, RelativeLayout layout) {
        this.activity = owner;
        this.layout = layout;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        this.layout.setVisibility(8);
    }
}
