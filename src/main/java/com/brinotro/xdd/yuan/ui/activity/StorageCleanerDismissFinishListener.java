/*
 * Finishes StorageCleanerDialogActivity whenever the dialog it is attached to is dismissed, so
 * closing that dialog also closes the screen.
 */
package com.brinotro.xdd.yuan.ui.activity;

final class StorageCleanerDismissFinishListener implements android.content.DialogInterface.OnDismissListener {

    private final StorageCleanerDialogActivity activity;

    StorageCleanerDismissFinishListener(StorageCleanerDialogActivity a) {
        activity = a;
    }

    @Override
    public final void onDismiss(android.content.DialogInterface dialog) {
        activity.finish();
    }

}
