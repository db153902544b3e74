/*
 * Click handler that calls openPhotoGrid with type 0; the tab-one listener passes 1 to the same
 * method.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class SchoolProfileTabZeroListener implements View.OnClickListener {

    final SchoolProfileEditActivity activity;

    SchoolProfileTabZeroListener(SchoolProfileEditActivity activity) {
        this.activity = activity;
    }

    /**
     * Opens the icon photo grid (type 0).
     */
    @Override
    public final void onClick(View v) {
        activity.openPhotoGrid(0);
    }
}
