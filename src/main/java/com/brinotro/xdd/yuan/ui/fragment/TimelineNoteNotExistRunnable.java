/*
 * Shows a long toast with the note-not-exist string, using the fragment's activity as the toast
 * context.
 */
package com.brinotro.xdd.yuan.ui.fragment;

import android.widget.Toast;

import com.brinotro.xdd.yuan.R;

final class TimelineNoteNotExistRunnable implements Runnable {

    TimelineNoteNotExistRunnable(TimelineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Toast.makeText(fragment.getActivity(),
                R.string.note_detail_note_not_exist,
                Toast.LENGTH_LONG).show();
    }
    
    private final TimelineFragment fragment;
}
