/*
 * Confirms removal of the name captured at construction: in staff mode it calls deleteStaff,
 * otherwise deleteStudent, and it dismisses the dialog only after that call returns.
 */
package com.brinotro.xdd.yuan.ui.activity;

final class ConfirmRemoveStudentClickListener implements android.content.DialogInterface.OnClickListener {

    private final StudentListActivity activity;
    private final String name;

    ConfirmRemoveStudentClickListener(StudentListActivity a, String n) {
        activity = a;
        name = n;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialog, int which) {
        if (activity.isStaffMode()) {
            activity.deleteStaff(name);
        } else {
            activity.deleteStudent(name);
        }
        dialog.dismiss();
    }

}
