/*
 * Closes the voice-record panel without sending anything, by resetting the voice button, hiding
 * the layout and releasing the preview player.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class HideAndResetClickListener implements View.OnClickListener {

    final ChatEntryActivity activity;

    HideAndResetClickListener(ChatEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.resetVoiceButton();
        activity.voiceRecordLayout.setVisibility(View.GONE);
        activity.releasePlayer();
    }

}
