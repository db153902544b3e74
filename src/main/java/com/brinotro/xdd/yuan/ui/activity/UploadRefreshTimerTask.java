/*
 * Timer task that finishes the gallery activity with its result by calling finishWithSetResult on
 * the timer's thread.
 */
package com.brinotro.xdd.yuan.ui.activity;

import java.util.TimerTask;

final class UploadRefreshTimerTask extends TimerTask {
    final GalleryUploadCallback callback;

    UploadRefreshTimerTask(final GalleryUploadCallback aCallback) {
            callback = aCallback;
    }

    @Override
    public void run() {
        callback.activity.finishWithSetResult();
    }

};
