/*
 * Popup option that sets schoolType to 2, then calls openAddClass and dismisses addPopup;
 * schoolType is assigned before openAddClass runs.
 */
package com.brinotro.xdd.yuan.ui.activity;

final class SetModeTwoClickListener implements android.view.View.OnClickListener {

    private final StudentListActivity activity;

    SetModeTwoClickListener(StudentListActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(android.view.View view) {
        activity.schoolType = 2;
        activity.openAddClass();
        activity.addPopup.dismiss();
    }

}
