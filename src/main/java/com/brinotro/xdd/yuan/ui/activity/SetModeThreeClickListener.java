/*
 * Popup option that sets schoolType to 3, then calls openAddClass and dismisses addPopup;
 * schoolType is assigned before openAddClass runs.
 */
package com.brinotro.xdd.yuan.ui.activity;

final class SetModeThreeClickListener implements android.view.View.OnClickListener {

    private final StudentListActivity activity;

    SetModeThreeClickListener(StudentListActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(android.view.View view) {
        activity.schoolType = 3;
        activity.openAddClass();
        activity.addPopup.dismiss();
    }

}
