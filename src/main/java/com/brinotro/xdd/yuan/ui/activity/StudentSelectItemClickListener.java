/*
 * Row tap handler for StudentSelectActivity: for a row whose std item has a non-null user, it
 * opens MedalGridActivity with type 2, that student's id and the activity user's id as the class
 * user id, using the pending title.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;

import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.ui.adapter.StudentSelectAdapter;

final class StudentSelectItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    private final StudentSelectActivity activity;

    StudentSelectItemClickListener(StudentSelectActivity acty) {
        activity = acty;
    }

    @Override
    public final void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
        // items.get(position) must return a map here, since calling get on null would throw; a
        // missing std key only leads to no action.
        StudentSelectAdapter.StudentSelectItem one = (StudentSelectAdapter.StudentSelectItem) activity.adapter.items.get(position).get("std");
        User student;
        if (one != null) {
            student = one.user;
        } else {
            student = null;
        }
        if (student != null) {
            Intent intent = new Intent(activity, MedalGridActivity.class);
            intent.putExtra("com.brinotro.xdd.yuan.Type", 2);
            intent.putExtra("com.brinotro.xdd.medal_grid.student_id", student.id);
            intent.putExtra("com.brinotro.xdd.medal_grid.class_user_id", activity.user.id);
            activity.startWithTitle(intent, activity.pendingTitle);
        }
    }

}
