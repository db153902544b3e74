/*
 * Row tap handler for the student list: it reads the adapter entry at the tapped position as a
 * map, takes its user value as a StudentListItem, and opens EditStudentProfileActivity with that
 * user's id.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;

import com.brinotro.xdd.yuan.ui.adapter.StudentListAdapter;

import java.util.Map;

final class StudentProfileItemClickListener implements android.widget.AdapterView.OnItemClickListener {

    final StudentListActivity activity;

    StudentProfileItemClickListener(StudentListActivity a) {
        activity = a;
    }

    @Override
    public final void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
        // A null entry or a missing user value leaves student null, so the tap does nothing; a
        // user value of any other type throws ClassCastException at the cast.
        Map listEntry = (Map) activity.adapter.getItem(position);
        StudentListAdapter.StudentListItem student;
        if (listEntry != null) {
            student = (StudentListAdapter.StudentListItem) listEntry.get("user");
        } else {
            student = null;
        }
        // Opens only for users known to UserDao; the class id is passed only when isClassMode
        // is true. The result returns under request 60.
        if (student != null && com.brinotro.xdd.yuan.data.UserDao.getUser(student.userId) != null) {
            Intent intent = new Intent(activity, EditStudentProfileActivity.class);
            intent.putExtra("com.brinotro.xdd.medal_grid.student_id", student.userId);
            if (activity.isClassMode()) {
                intent.putExtra("com.brinotro.xdd.class_id", activity.classId);
            }
            activity.startActivityForResult(intent, 60);
        }
    }
}
