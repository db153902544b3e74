package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.task.BackgroundTask;

final class PublishCancelTask extends BackgroundTask {
    final PublishActivity activity;

    PublishCancelTask(PublishActivity context) {
        activity = context;
    }

    @Override
    public final void execute() throws Exception {
        // The timer is cancelled before the recorder stops; both precede releaseRecorder.
        activity.recordTimer.cancel();
        try {
            activity.mediaRecorder.stop();
        } finally {
            activity.releaseRecorder();
        }
    }
}
