/*
 * Holds the StudentListActivity it was built with and forwards every click to that activity,
 * whichever view is passed in.
 */
package com.brinotro.xdd.yuan.ui.activity;

final class StudentListActionClickListener implements android.view.View.OnClickListener {

    private final StudentListActivity activity;

    StudentListActionClickListener(StudentListActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(android.view.View v) {
        // Opens the send-email dialog of the captured activity.
        activity.showSendEmailDialog();
    }

}
