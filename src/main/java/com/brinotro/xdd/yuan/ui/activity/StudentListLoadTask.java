/*
 * Background step that empties the activity's dataList and then replaces the field with the list
 * the adapter loads for the current classId.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.task.BackgroundTask;

final class StudentListLoadTask extends BackgroundTask {

    final StudentListActivity activity;

    StudentListLoadTask(StudentListActivity a) {
        super();
        activity = a;
    }

    @Override
    public final void execute() throws java.lang.Exception {
        activity.dataList.clear();
        activity.dataList = activity.adapter.loadStudents(activity.classId);
    }

}
