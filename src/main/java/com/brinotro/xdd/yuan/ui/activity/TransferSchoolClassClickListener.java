/*
 * Opens ClassAssignActivity in mode 2 with request code 0x3e, sending the new school id if it is
 * non-empty and otherwise the current school id.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.view.View;

final class TransferSchoolClassClickListener implements View.OnClickListener {

    final TransferSchoolActivity activity;

    TransferSchoolClassClickListener(TransferSchoolActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent input = new Intent(activity, ClassAssignActivity.class);
        input.putExtra("com.brinotro.xdd.yuan.Type", 2);
        // Null and empty both count as missing. For example, newSchoolId "" with schoolId "s1"
        // sends "s1".
        if ((activity.newSchoolId != null) && (activity.newSchoolId.length() > 0)) {
            input.putExtra("com.brinotro.xdd.school_id", activity.newSchoolId);
        } else if ((activity.schoolId != null) && (activity.schoolId.length() > 0)) {
            input.putExtra("com.brinotro.xdd.school_id", activity.schoolId);
        } else {
            // With neither id present, the picker is not opened at all.
            return;
        }
        activity.startActivityForResult(input, 0x3e);
    }
}
