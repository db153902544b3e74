/*
 * Item click handler for a share popup: it builds a ShareHelper from the note view's activity and
 * note, passes the clicked position to share, then dismisses the popup window.
 */
package com.brinotro.xdd.yuan.ui.widget;

import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

final class NoteItemMenuClickListener implements AdapterView.OnItemClickListener {
    final NoteItemView view;
    final PopupWindow window;

    NoteItemMenuClickListener(NoteItemView noteItemView, PopupWindow popupWindow) {
        this.view = noteItemView;
        this.window = popupWindow;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        new ShareHelper(this.view.activity, this.view.note).share(position);
        this.window.dismiss();
    }
}
