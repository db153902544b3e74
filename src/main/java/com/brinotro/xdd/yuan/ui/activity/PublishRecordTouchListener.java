/*
 * Drives press-to-record voice input: pressing down starts recording and refreshes the submit
 * button, and lifting the finger finishes recording.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.MotionEvent;
import android.view.View;

final class PublishRecordTouchListener implements android.view.View.OnTouchListener {
    final PublishActivity activity;

    PublishRecordTouchListener(PublishActivity context) {
        activity = context;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionevent) {
        boolean flag = false;
        // Touches are consumed only in input states 1 and 2; otherwise false lets the view handle
        // them.
        if (activity.inputState == 1 || activity.inputState == 2) {
            flag = true;
            // Action 0 is ACTION_DOWN and 1 is ACTION_UP. Any other action is consumed in states 1
            // and 2 but neither starts nor stops recording.
            if (motionevent.getAction() == 0) {
                activity.startRecording();
                activity.updateSubmitButton();
            } else if (motionevent.getAction() == 1) {
                activity.finishRecording();
            }
        }
        return flag;
    }
}
