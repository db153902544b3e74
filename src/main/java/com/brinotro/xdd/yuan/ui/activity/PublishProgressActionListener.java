/*
 * Handles the item chosen in the draft action dialog.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.DialogInterface;

final class PublishProgressActionListener implements DialogInterface.OnClickListener {
    final PublishProgressItemClickListener owner;
    final int position;

    PublishProgressActionListener(PublishProgressItemClickListener owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            // Item 0 deletes the draft at position; any other item only closes the dialog.
            case 0:
                PublishProgressActivity.deleteDraft(this.owner.activity, this.position);
                break;
        }
        dialog.dismiss();
        // draftLoaded is cleared after every choice so PublishProgressItemClickListener can open
        // another dialog.
        this.owner.activity.draftLoaded = false;
    }
}
