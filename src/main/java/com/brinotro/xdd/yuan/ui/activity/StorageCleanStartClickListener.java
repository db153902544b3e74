package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.R;

final class StorageCleanStartClickListener implements android.content.DialogInterface.OnClickListener {

    final StorageCleanerDialogActivity activity;

    StorageCleanStartClickListener(StorageCleanerDialogActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialog, int which) {
        // The progress dialog appears only when cleanCache returns a task handle; a null handle
        // shows nothing.
        com.brinotro.xdd.yuan.task.async.TaskRunner.TaskHandle taskHandle = com.brinotro.xdd.yuan.util.CacheCleaner.cleanCache(0, new StorageCleanTaskCallback(this, dialog));
        if (taskHandle != null) {
            // The confirm dialog closes itself after this click; the screen stays until the
            // cleaning ends, when StorageCleanTaskCallback finishes it.
            ((android.app.Dialog) dialog).setOnDismissListener(null);
            activity.showTaskDialog(R.string.storage_cleaning_processing, taskHandle, true);
        }
    }

}
