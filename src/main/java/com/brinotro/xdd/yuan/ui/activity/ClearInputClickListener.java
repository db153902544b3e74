/*
 * Clears the editor's nameInput field on click by setting its text to an empty string.
 */
package com.brinotro.xdd.yuan.ui.activity;

final class ClearInputClickListener implements android.view.View.OnClickListener {

    private final SingleEditorActivity activity;

    ClearInputClickListener(SingleEditorActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(android.view.View v) {
        activity.nameInput.setText("");
    }

}
