/*
 * Dialog button handler that closes the dialog, then finishes the TeacherActivity reached through
 * the holder callback's activity field.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

final class TeacherExitDialogListener implements DialogInterface.OnClickListener {

    final TeacherActivity.TeacherRequestCallback holder;

    TeacherExitDialogListener(TeacherActivity.TeacherRequestCallback holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        holder.activity.finish();
    }
}
