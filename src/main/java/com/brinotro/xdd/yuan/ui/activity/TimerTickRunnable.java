/*
 * One recording timer tick: adds one to recordTime and refreshes the duration label.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.util.StringUtils;

final class TimerTickRunnable implements Runnable {
    final PublishActivity.RecordTimer owner;

    TimerTickRunnable(PublishActivity.RecordTimer owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.activity.recordTime++;
        // stop once the recording length limit is reached
        if (this.owner.activity.recordTime >= 122) {
            this.owner.activity.finishRecording();
        }
        // The label is updated even on the tick that finishes, so going from 121 to 122 shows 122.
        this.owner.activity.voiceTime.setText(StringUtils.formatDuration(this.owner.activity.recordTime));
    }
}
