/*
 * Whenever the attached dialog is dismissed, by any path, asks StudentListActivity to clear its
 * delete dialog.
 */
package com.brinotro.xdd.yuan.ui.activity;

final class StudentListDismissRefreshListener implements android.content.DialogInterface.OnDismissListener {

    private final StudentListActivity activity;

    StudentListDismissRefreshListener(StudentListActivity a) {
        activity = a;
    }

    @Override
    public final void onDismiss(android.content.DialogInterface dialog) {
        activity.clearDeleteDialog();
    }

}
