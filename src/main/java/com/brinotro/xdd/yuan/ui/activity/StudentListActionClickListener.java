package com.brinotro.xdd.yuan.ui.activity;

final class StudentListActionClickListener implements android.view.View.OnClickListener {

    private final StudentListActivity activity;

    StudentListActionClickListener(StudentListActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(android.view.View v) {
        // Delegates to the activity's static handleActionClick with the captured activity.
        com.brinotro.xdd.yuan.ui.activity.StudentListActivity.handleActionClick(activity);
    }

}
