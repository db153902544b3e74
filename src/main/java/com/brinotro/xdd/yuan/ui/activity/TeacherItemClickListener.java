/*
 * Row click handler for the teacher list. It flips the row's cb_teacher checkbox and adds or
 * removes the row's tag id in initialTeacherIds to match. It then enables the right button only
 * when the selection differs.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;
import android.widget.CheckBox;

import com.brinotro.xdd.yuan.R;

final class TeacherItemClickListener implements View.OnClickListener {

    final TeacherActivity activity;

    TeacherItemClickListener(TeacherActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View itemView) {
        CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.cb_teacher);
        // Branching on the checkbox state keeps the ids in step with what is shown, so a second
        // tap undoes the first.
        if (checkBox.isChecked()) {
            checkBox.setChecked(false);
            // The cast to String makes remove match by value, so an id is never taken as an index.
            activity.initialTeacherIds.remove((String) itemView.getTag());
        } else {
            checkBox.setChecked(true);
            activity.initialTeacherIds.add((String) itemView.getTag());
        }
        // The right button is enabled only while isSelectionChanged holds.
        if (TeacherActivity.isSelectionChanged(activity)) {
            activity.titleBar.setRightEnabled(true);
        } else {
            activity.titleBar.setRightEnabled(false);
        }
    }
}
