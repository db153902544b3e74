/*
 * Handles the add-row button on the class-adding screen, checking the last row before another row
 * may be added.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brinotro.xdd.yuan.R;

final class AddClassConfirmClickListener implements View.OnClickListener {
    final AddClassActivity activity;

    AddClassConfirmClickListener(final AddClassActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(final View view) {
        final int rowCount = this.activity.itemContainer.getChildCount();
        // Validation applies only in mode 1 with at least one row; with no rows, or in any other
        // mode, a row is appended unconditionally.
        if(rowCount != 0 && this.activity.mode == 1) {
            View lastRow = this.activity.itemContainer.getChildAt(rowCount - 1);
            EditText nameEdit = (EditText)lastRow.findViewById(R.id.add_class_edit);
            EditText mobileEdit = (EditText)lastRow.findViewById(R.id.add_mobile_edit);
            // An empty name puts a prompt into the field's hint instead of appending, and a bad
            // mobile number shows a long toast; only a row passing both checks lets a new one be
            // added.
            if(nameEdit.getText().toString().length() == 0) {
                nameEdit.setHint(this.activity.getString(R.string.need_name));
            }
            else if(!this.activity.isValidMobile(mobileEdit)) {
                Toast.makeText(this.activity, this.activity.getString(R.string.security_bind_mobile_invalid_number), Toast.LENGTH_LONG).show();
            }
            else {
                AddClassActivity.appendRow(this.activity, view);
            }
        }
        else {
            AddClassActivity.appendRow(this.activity, view);
        }

        // Stored after every click, even when validation refused the new row.
        this.activity.flag = view.getTop();
    }
}
