/*
 * Popup option that sets schoolType to 6, then calls openAddClass and dismisses addPopup;
 * schoolType is assigned before openAddClass runs.
 */
package com.brinotro.xdd.yuan.ui.activity;

final class SetModeSixClickListener implements android.view.View.OnClickListener {

    private final StudentListActivity activity;

    SetModeSixClickListener(StudentListActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(android.view.View view) {
        activity.schoolType = 6;
        activity.openAddClass();
        activity.addPopup.dismiss();
    }

}
