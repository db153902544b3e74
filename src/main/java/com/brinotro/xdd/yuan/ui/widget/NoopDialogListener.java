/*
 * Dialog button listener that keeps a reference to a NoteItemView but does nothing when any button
 * is clicked.
 */
package com.brinotro.xdd.yuan.ui.widget;

import android.content.DialogInterface;

final class NoopDialogListener
        implements android.content.DialogInterface.OnClickListener
{

    final NoteItemView itemView;

    NoopDialogListener(NoteItemView noteitemview)
    {
        itemView = noteitemview;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i)
    {
    }
}
