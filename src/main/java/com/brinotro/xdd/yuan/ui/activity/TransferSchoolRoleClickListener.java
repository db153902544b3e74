/*
 * Once isSchoolChanged reports a change, opens ClassAssignActivity in mode 4 with request code
 * 0x3f, passing the current newRoleType under the role_type extra.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.view.View;

final class TransferSchoolRoleClickListener implements View.OnClickListener {

    final TransferSchoolActivity activity;

    TransferSchoolRoleClickListener(TransferSchoolActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Without a school change, the tap does nothing.
        if (activity.isSchoolChanged()) {
            Intent input = new Intent(activity, ClassAssignActivity.class);
            input.putExtra("com.brinotro.xdd.yuan.Type", 4);
            input.putExtra("com.brinotro.xdd.role_type", activity.newRoleType);
            activity.startActivityForResult(input, 0x3f);
        }
    }
}
