/*
 * Switches the input area of NoteDetailsActivity on click.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class InputToggleClickListener implements View.OnClickListener {
    final NoteDetailsActivity activity;

    InputToggleClickListener(NoteDetailsActivity noteDetailsActivity) {
        this.activity = noteDetailsActivity;
    }

    @Override
    public final void onClick(View view) {
        // When the emotion panel's isVisible() returns 8, the keyboard and emotion panel are
        // hidden; any other value calls getDialogContext instead.
        if (this.activity.emotionPanel.isVisible() == 8) {
            this.activity.hideKeyboardAndEmotion();
        } else {
            this.activity.getDialogContext();
        }
    }
}
