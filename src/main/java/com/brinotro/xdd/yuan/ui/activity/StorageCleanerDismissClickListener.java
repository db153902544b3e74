/*
 * Dialog button handler that only dismisses the dialog it was clicked in, after which any dismiss
 * listener on that dialog runs.
 */
package com.brinotro.xdd.yuan.ui.activity;

final class StorageCleanerDismissClickListener implements android.content.DialogInterface.OnClickListener {

    private final StorageCleanerDialogActivity activity;

    StorageCleanerDismissClickListener(StorageCleanerDialogActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
