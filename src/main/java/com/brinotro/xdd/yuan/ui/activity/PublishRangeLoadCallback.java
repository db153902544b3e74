/*
 * Updates PublishRangeActivity after the student load task ends, showing the class's students or
 * an empty message.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.data.StudentDao;
import com.brinotro.xdd.yuan.entity.Student;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.adapter.BaseRangeAdapter;

import java.util.List;

final class PublishRangeLoadCallback implements TaskRunner.TaskCallback {
    final PublishRangeActivity activity;

    PublishRangeLoadCallback(PublishRangeActivity owner) {
        this.activity = owner;
    }

    @Override
    public final void onResult(int resultCode, AppException e) {
        this.activity.hideProgressDialog();
        if (resultCode == 0) {
            // On success the students for classId are read from StudentDao.
            List<Student> students = StudentDao.findByClass(this.activity.classId);
            // With none, the list is hidden, the title bar's right button disabled and the empty
            // text shown; the adapter keeps whatever items it had.
            if (students.size() == 0) {
                this.activity.rangeList.setVisibility(8);
                this.activity.titleBar.setRightEnabled(false);
                this.activity.emptyText.setVisibility(0);
            } else {
                this.activity.rangeList.setVisibility(0);
                this.activity.titleBar.setRightEnabled(true);
                this.activity.emptyText.setVisibility(8);
                this.activity.rangeAdapter.setItems(BaseRangeAdapter.buildStudentItems(this.activity, students));
            }
        } else {
            // On failure the views are left unchanged.
            this.activity.handleError(resultCode, e, -1);
        }
        // The adapter is notified for every result code, failure included.
        this.activity.rangeAdapter.notifyDataSetChanged();
    }
}
