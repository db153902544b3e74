/*
 * Click handler that calls openPhotoGrid with type 1; the tab-zero listener passes 0 to the same
 * method.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class SchoolProfileTabOneListener implements View.OnClickListener {

    final SchoolProfileEditActivity activity;

    SchoolProfileTabOneListener(SchoolProfileEditActivity activity) {
        this.activity = activity;
    }

    /**
     * Opens the cover photo grid (type 1).
     */
    @Override
    public final void onClick(View v) {
        activity.openPhotoGrid(1);
    }
}
