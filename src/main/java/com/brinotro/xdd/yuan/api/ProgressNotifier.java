package com.brinotro.xdd.yuan.api;

/**
 * Posts a progress index to the host's activity, but only while that activity is resumed.
 */
final class ProgressNotifier implements Runnable {
    final ImageRequest.ImageProgressListener host;
    final int index;

    ProgressNotifier(ImageRequest.ImageProgressListener host, int index) {
        this.host = host;
        this.index = index;
    }

    @Override
    public final void run() {
        if (host.activity != null && host.activity.isActivityResumed()) {
            host.activity.updateProgress(index);
        }
    }

}
