/*
 * Dialog click handler that looks up the ChoiceItem at the tapped position and passes it to the
 * ChoiceDialog's listener when one is set; the listener's boolean result is ignored.
 */
package com.brinotro.xdd.yuan.ui.widget;

import android.content.DialogInterface;

final class ChoiceDialogClickListener implements DialogInterface.OnClickListener {
    final ChoiceDialog choiceDialog;

    ChoiceDialogClickListener(ChoiceDialog dialog) {
        this.choiceDialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int item) {
        if (this.choiceDialog.listener != null) {
            this.choiceDialog.listener.onSelected(this.choiceDialog.choices.get(item));
        }
    }
}
