package com.brinotro.xdd.yuan.ui.widget;

import android.view.View;

/**
 * Routes a tap to NoteItemView.openMeetingMembers for the view that owns the panel.
 */
final class NoteItemSecondActionListener implements View.OnClickListener {
    final NoteItemView.EventPanel eventPanel;
    
    NoteItemSecondActionListener(NoteItemView.EventPanel eventpanel) {
        this.eventPanel = eventpanel;
    }
    
    /**
     * The clicked view is ignored. The target is always the panel's noteItemView.
     */
    public final void onClick(View v) {
        this.eventPanel.noteItemView.openMeetingMembers();
    }
}
