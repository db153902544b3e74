/*
 * Closes the voice-record panel by releasing the preview player, resetting the voice button and
 * hiding the layout. If at least one second was counted, it then sends the recording as entry type
 * 2.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class ChatEntryHideClickListener implements View.OnClickListener {

    final ChatEntryActivity activity;

    ChatEntryHideClickListener(ChatEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.releasePlayer();
        activity.resetVoiceButton();
        activity.voiceRecordLayout.setVisibility(View.GONE);
        if (activity.voiceRecordSeconds > 0) {
            activity.sendEntry(2);
        }
    }

}
