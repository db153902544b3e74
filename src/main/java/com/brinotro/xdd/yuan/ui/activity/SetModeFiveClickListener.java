/*
 * Popup option that sets schoolType to 5, then calls openAddClass and dismisses addPopup;
 * schoolType is assigned before openAddClass runs.
 */
package com.brinotro.xdd.yuan.ui.activity;

final class SetModeFiveClickListener implements android.view.View.OnClickListener {

    private final StudentListActivity activity;

    SetModeFiveClickListener(StudentListActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(android.view.View view) {
        activity.schoolType = 5;
        activity.openAddClass();
        activity.addPopup.dismiss();
    }

}
