/*
 * Click handler that dismisses the stored popup window; the NoteItemView it also receives is not
 * read in this class.
 */
package com.brinotro.xdd.yuan.ui.widget;

import android.view.View;
import android.widget.PopupWindow;

final class PopupDismissListener implements View.OnClickListener {
    final NoteItemView view;
    final PopupWindow window;

    PopupDismissListener(NoteItemView noteItemView, PopupWindow popupWindow) {
        this.view = noteItemView;
        this.window = popupWindow;
    }

    @Override
    public final void onClick(View v) {
        this.window.dismiss();
    }
}
