/*
 * Toggles edit mode, which StudentListActivity keeps in its loading field. The button reads done
 * while editing and edit otherwise, and the adapter's deletable flag takes the same value before
 * the list redraws.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.R;

final class EditModeButtonClickListener implements android.view.View.OnClickListener {

    private final StudentListActivity activity;

    EditModeButtonClickListener(StudentListActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(android.view.View v) {
        activity.loading = !activity.loading;
        if (activity.loading) {
            activity.editButton.setText(R.string.common_done);
        } else {
            activity.editButton.setText(R.string.stu_list_edit);
        }
        activity.adapter.setDeletable(activity.loading);
        activity.adapter.notifyDataSetChanged();
    }

}
