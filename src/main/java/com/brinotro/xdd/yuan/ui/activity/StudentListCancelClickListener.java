/*
 * Dialog button handler that only dismisses the dialog it was clicked in, leaving the student list
 * and its data unchanged.
 */
package com.brinotro.xdd.yuan.ui.activity;

final class StudentListCancelClickListener implements android.content.DialogInterface.OnClickListener {

    private final StudentListActivity activity;

    StudentListCancelClickListener(StudentListActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
