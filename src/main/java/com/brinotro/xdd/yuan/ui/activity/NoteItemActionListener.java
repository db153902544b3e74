package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.entity.Note;
import com.brinotro.xdd.yuan.ui.widget.NoteItemView;

final class NoteItemActionListener implements NoteItemView.OnNoteChangedListener {
    final NoteDetailsActivity activity;

    NoteItemActionListener(NoteDetailsActivity noteDetailsActivity) {
        this.activity = noteDetailsActivity;
    }

    @Override
    public final void onNoteChanged(Note note, boolean z) {
        // Only a removed favourite (flag false) is remembered; adding one is not.
        if (!z) {
            this.activity.unfavorited = true;
        }
    }
}
