package com.brinotro.xdd.yuan.api;

/**
 * Posts a progress index to the host's listener, but only while that listener reports active.
 */
final class ProgressNotifier implements Runnable {
    final ProgressHost host;
    final int index;

    ProgressNotifier(ProgressHost host, int index) {
        this.host = host;
        this.index = index;
    }

    @Override
    public final void run() {
        if (host.listener != null && host.listener.isActive()) {
            host.listener.onProgress(index);
        }
    }

}
