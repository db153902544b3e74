/*
 * Popup option that sets schoolType to 4, then calls openAddClass and dismisses addPopup;
 * schoolType is assigned before openAddClass runs.
 */
package com.brinotro.xdd.yuan.ui.activity;

final class SetModeFourClickListener implements android.view.View.OnClickListener {

    private final StudentListActivity activity;

    SetModeFourClickListener(StudentListActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(android.view.View view) {
        activity.schoolType = 4;
        activity.openAddClass();
        activity.addPopup.dismiss();
    }

}
