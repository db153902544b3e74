/*
 * Dismisses the dialog passed to the click, whichever button index arrives, without touching any
 * state of the activity.
 */
package com.brinotro.xdd.yuan.ui.activity;

final class StudentListDismissClickListener implements android.content.DialogInterface.OnClickListener {

    private final StudentListActivity activity;

    StudentListDismissClickListener(StudentListActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
