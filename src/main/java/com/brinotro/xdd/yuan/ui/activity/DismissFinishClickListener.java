/*
 * Dismisses the dialog and then finishes SingleEditorActivity, so any button given this handler
 * closes the whole screen.
 */
package com.brinotro.xdd.yuan.ui.activity;

final class DismissFinishClickListener implements android.content.DialogInterface.OnClickListener {

    private final SingleEditorActivity activity;

    DismissFinishClickListener(SingleEditorActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }

}
