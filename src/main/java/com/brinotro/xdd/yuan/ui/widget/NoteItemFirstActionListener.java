package com.brinotro.xdd.yuan.ui.widget;

import android.view.View;

/**
 * Routes a tap to NoteItemView.openSurveyResult for the view that owns the panel.
 */
final class NoteItemFirstActionListener implements View.OnClickListener {
    final NoteItemView.EventPanel eventPanel;
    
    NoteItemFirstActionListener(NoteItemView.EventPanel eventpanel) {
        this.eventPanel = eventpanel;
    }
    
    /**
     * The clicked view is ignored. The target is always the panel's noteItemView.
     */
    public final void onClick(View v) {
        this.eventPanel.noteItemView.openSurveyResult();
    }
}
