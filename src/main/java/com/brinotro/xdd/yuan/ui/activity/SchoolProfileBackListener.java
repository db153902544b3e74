/*
 * Click handler that opens the description editor of the school profile edit screen through
 * openDescEditor.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class SchoolProfileBackListener implements View.OnClickListener {

    final SchoolProfileEditActivity activity;

    SchoolProfileBackListener(SchoolProfileEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.openDescEditor();
    }
}
