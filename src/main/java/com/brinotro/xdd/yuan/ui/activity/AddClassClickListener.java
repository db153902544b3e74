/*
 * Opens AddClassActivity for a result with request code 1 and the pending title, passing the
 * integer 1 and the list screen's current classId as extras.
 */
package com.brinotro.xdd.yuan.ui.activity;

final class AddClassClickListener implements android.view.View.OnClickListener {

    private final StudentListActivity activity;

    AddClassClickListener(StudentListActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(android.view.View v) {
        android.content.Intent intent = new android.content.Intent(activity, AddClassActivity.class);
        intent.putExtra("com.brinotro.xdd.yuan.Int", 1);
        intent.putExtra("com.brinotro.xdd.yuan.String", activity.classId);
        activity.startForResultWithTitle(intent, 1, activity.pendingTitle);
    }

}
