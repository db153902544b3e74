/*
 * Handles the title bar buttons of MultilineEditorActivity.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.inputmethod.InputMethodManager;

import com.brinotro.xdd.yuan.views.TitleActionBar;

final class MultilineTitleBarListener implements TitleActionBar.ButtonClickListener {
    final MultilineEditorActivity activity;

    MultilineTitleBarListener(MultilineEditorActivity multilineeditoractivity) {
        this.activity = multilineeditoractivity;
    }

    @Override
    public final void onButtonClicked(int i) {
        ((InputMethodManager) this.activity.getSystemService("input_method")).hideSoftInputFromWindow(this.activity.editor.getWindowToken(), 0);
        // Ids are 1-based: 1 runs onBackPressed, 3 runs saveAndFinish, and 2 or any other id is
        // ignored.
        switch (i - 1) {
            case 0:
                this.activity.onBackPressed();
                return;
            case 1:
            default:
                return;
            case 2:
                this.activity.saveAndFinish();
                return;
        }
    }
}
