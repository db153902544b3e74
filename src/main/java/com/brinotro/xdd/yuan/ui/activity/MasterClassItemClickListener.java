/*
 * Handles a tap on a row of the class management list. The row's tag is the item string, and the
 * activity's usage code decides what happens. Usages 3 and 5 toggle the item in selectedItems and
 * mirror the change on the row's checkbox; usage 5 then updates the right title button and usage 3
 * notifies the activity. Usages 0, 1, 2, 7, 8, 9, 10 and 11 each pass the item to their own
 * handler. Any other usage does nothing.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;
import android.widget.CheckBox;

import com.brinotro.xdd.yuan.R;

final class MasterClassItemClickListener implements View.OnClickListener {
    final MasterClassManageActivity.ClassListAdapter adapter;

    MasterClassItemClickListener(MasterClassManageActivity.ClassListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        
        // The checkbox is looked up on every click, but it is only changed in usages 3 and 5.
        CheckBox checkBox = (CheckBox) v
                .findViewById(R.id.class_manage_select_item_check_button);
        String item = (String) v.getTag();
        if (adapter.activity.usage == 3
                || adapter.activity.usage == 5) {
            // Checking contains before adding means this listener never adds the same item twice.
            if (adapter.activity.selectedItems.contains(item)) {
                adapter.activity.selectedItems.remove(item);
                checkBox.setChecked(false);
            }
            else {
                adapter.activity.selectedItems.add(item);
                checkBox.setChecked(true);
            }
        }

        if (adapter.activity.usage == 5) {
            // In usage 5 the right button stays enabled while initialItems or selectedItems holds
            // anything. It is disabled only when both are empty, for example with no initial items
            // after the last selection is untoggled.
            if (adapter.activity.initialItems.size() <= 0 && adapter.activity.selectedItems.size() <= 0) {
                adapter.activity.actionBar.setRightEnabled(false);
            }
            else {
                adapter.activity.actionBar.setRightEnabled(true);
            }
        }
        else if (adapter.activity.usage == 3) {
            adapter.activity.onSelectionChanged();
        }
        else if (adapter.activity.usage == 0) {
            adapter.activity.handleClassCreate(item);
        }
        else if (adapter.activity.usage == 1) {
            adapter.activity.handleClassModify(item);
        }
        else if (adapter.activity.usage == 2) {
            adapter.activity.handleStudentCreate(item);
        }
        else if (adapter.activity.usage == 7) {
            adapter.activity.handleStudentModify(item);
        }
        else if (adapter.activity.usage == 8) {
            adapter.activity.handleSchoolManagerUpdate(item);
        }
        else if (adapter.activity.usage == 10) {
            adapter.activity.handleClassManagerUpdate(item);
        }
        else if (adapter.activity.usage == 9) {
            adapter.activity.handleStudentParentUpdate(item);
        }
        else if (adapter.activity.usage == 11) {
            adapter.activity.handleClassOwnerTransfer(item);
        }
        
    }
    
}
