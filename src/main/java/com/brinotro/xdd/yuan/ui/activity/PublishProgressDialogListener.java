/*
 * Item handler for a publish-progress dialog: choosing item 0 cancels publishing of the entry at
 * the stored position, and every choice then dismisses the dialog.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

final class PublishProgressDialogListener implements DialogInterface.OnClickListener {
    final PublishProgressActivity activity;
    final int position;

    PublishProgressDialogListener(PublishProgressActivity owner, int position) {
        this.activity = owner;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                this.activity.cancelPublish(this.position);
                break;
        }
        dialog.dismiss();
    }
}
