/*
 * Sends the reply box text as a type 1 entry when it has at least one non-whitespace character.
 * Empty or whitespace-only input does nothing.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class SendClickListener implements View.OnClickListener {

    final ChatEntryActivity activity;

    SendClickListener(ChatEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        String content = activity.messageReplyText.getText().toString();
        if (content != null && content.length() > 0 && content.trim().length() > 0){
            activity.sendEntry(1);
        }
    }

}
