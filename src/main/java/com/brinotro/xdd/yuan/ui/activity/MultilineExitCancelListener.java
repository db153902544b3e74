/*
 * Dismisses the exit dialog of MultilineEditorActivity and nothing else, so the editor stays open
 * with its text, unlike ExitEditorDialogListener, which finishes it.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

final class MultilineExitCancelListener implements DialogInterface.OnClickListener {
    final MultilineEditorActivity activity;

    MultilineExitCancelListener(MultilineEditorActivity multilineeditoractivity) {
        this.activity = multilineeditoractivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
