package com.brinotro.xdd.yuan.ui.activity;

final class StorageCleanTaskCallback implements com.brinotro.xdd.yuan.util.CacheCleaner.CleanListener {

    final StorageCleanStartClickListener parent;
    private final android.content.DialogInterface dialog;

    StorageCleanTaskCallback(StorageCleanStartClickListener a, android.content.DialogInterface d) {
        parent = a;
        dialog = d;
    }

    /**
     * Hides progress first, then dismisses the confirm dialog captured from the click and closes
     * the screen.
     */
    @Override
    public final void onCleanFinished() {
        parent.activity.hideProgressDialog();
        dialog.dismiss();
        parent.activity.finish();
    }

}
