/*
 * Once isSchoolChanged reports a change, opens ClassAssignActivity in mode 3 for a result, passing
 * the new school and class ids when they are set.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.view.View;

final class TransferSchoolClassAssignClickListener implements View.OnClickListener {

    final TransferSchoolActivity activity;

    TransferSchoolClassAssignClickListener(TransferSchoolActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.isSchoolChanged()) {
            Intent input = new Intent(activity, ClassAssignActivity.class);
            input.putExtra("com.brinotro.xdd.yuan.Type", 3);
            // A null id is left out of the intent rather than sent.
            if (activity.newSchoolId != null) {
                input.putExtra("com.brinotro.xdd.school_id", activity.newSchoolId);
            }
            if (activity.newClassId != null) {
                input.putExtra("com.brinotro.xdd.class_id", activity.newClassId);
            }
            // 0x3d is 61, distinct from the 0x3e and 0x3f codes used by the class and role
            // pickers.
            activity.startActivityForResult(input, 0x3d);
        }
    }
}
