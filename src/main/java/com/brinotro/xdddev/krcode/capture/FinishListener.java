package com.brinotro.xdddev.krcode.capture;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Closes the scanning activity: from a dialog's button or its cancel, or run by the inactivity
 * timer.
 */
public final class FinishListener implements DialogInterface.OnClickListener,
        DialogInterface.OnCancelListener, Runnable {

    private final Activity activityToFinish;

    public FinishListener(Activity activityToFinish) {
        this.activityToFinish = activityToFinish;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        run();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        run();
    }

    @Override
    public void run() {
        activityToFinish.finish();
    }
}
