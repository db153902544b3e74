/*
 * Flips the input mode of NoteDetailsActivity: the emotion button goes from GONE to VISIBLE or
 * back, textInputMode is inverted, and updateInputMode is called.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

final class ToolbarToggleClickListener implements View.OnClickListener {
    final NoteDetailsActivity activity;

    ToolbarToggleClickListener(NoteDetailsActivity noteDetailsActivity) {
        this.activity = noteDetailsActivity;
    }

    @Override
    public final void onClick(View view) {
        boolean z = false;
        if (this.activity.emotionButton.getVisibility() == 8) {
            this.activity.emotionButton.setVisibility(0);
        } else {
            this.activity.emotionButton.setVisibility(8);
        }
        NoteDetailsActivity noteDetailsActivity = this.activity;
        // The flag is inverted before updateInputMode runs, so that call sees the new value.
        if (!this.activity.textInputMode) {
            z = true;
        }
        noteDetailsActivity.textInputMode = z;
        this.activity.updateInputMode();
    }
}
