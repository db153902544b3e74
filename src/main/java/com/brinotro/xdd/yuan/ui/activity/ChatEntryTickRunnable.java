package com.brinotro.xdd.yuan.ui.activity;

final class ChatEntryTickRunnable implements Runnable {

    final ChatEntryActivity activity;

    ChatEntryTickRunnable(ChatEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Counts recording seconds while the recorder is active and reschedules itself
        if (activity.mediaRecorder != null) {
            activity.voiceRecordSeconds++;
            activity.updateRecordTime();
            // Ticking stops once mediaRecorder is null. The next tick is the activity's
            // recordTimerRunnable, one second later.
            activity.handler.postDelayed(activity.recordTimerRunnable, 1000);
        }
    }

}
