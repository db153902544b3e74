/*
 * Dialog button handler whose click does nothing; the NoteItemView it stores is never read in this
 * class.
 */
package com.brinotro.xdd.yuan.ui.widget;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {
    final NoteItemView view;

    DialogCancelListener(NoteItemView noteItemView) {
        this.view = noteItemView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
