/*
 * Shows a long toast with the note-not-exist string, using the fragment's activity as its context.
 */
package com.brinotro.xdd.yuan.ui.fragment;

import android.widget.Toast;

import com.brinotro.xdd.yuan.R;

final class MeNoteNotExistRunnable implements Runnable {

    MeNoteNotExistRunnable(MeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Toast.makeText(fragment.getActivity(),
                R.string.note_detail_note_not_exist,
                Toast.LENGTH_LONG).show();
    }
    
    private final MeFragment fragment;
}
