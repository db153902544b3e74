/*
 * Flips the loading field as an edit-mode switch, like the plain edit button, but also hides the
 * footer view while editing and shows it again when editing ends.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.R;

final class EditModeToggleClickListener implements android.view.View.OnClickListener {

    private final StudentListActivity activity;

    EditModeToggleClickListener(StudentListActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(android.view.View v) {
        activity.loading = !activity.loading;
        if (activity.loading) {
            activity.footerView.setVisibility(android.view.View.GONE);
            activity.editButton.setText(R.string.common_done);
        } else {
            activity.footerView.setVisibility(android.view.View.VISIBLE);
            activity.editButton.setText(R.string.stu_list_edit);
        }
        activity.adapter.setDeletable(activity.loading);
        // The redraw is needed so that visible rows pick up the new deletable flag.
        activity.adapter.notifyDataSetChanged();
    }

}
