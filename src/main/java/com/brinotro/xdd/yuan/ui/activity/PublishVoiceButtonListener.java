/*
 * Switches PublishActivity between input state 0 (text) and state 1 (voice) through
 * switchInputState, passing false as the second argument each time.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class PublishVoiceButtonListener implements android.view.View.OnClickListener {
    final PublishActivity activity;

    PublishVoiceButtonListener(PublishActivity context) {
        activity = context;
    }

    @Override
    public final void onClick(View view) {
        // Switches between input states 0 and 1; clicks while recording (2) are ignored.
        if (activity.inputState == 0) {
            activity.switchInputState(1, false);
        } else if (activity.inputState == 1) {
            activity.switchInputState(0, false);
        }
    }
}
