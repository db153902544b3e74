/*
 * Opens the activity's context menu for a long-pressed chat row. The row position is mapped to the
 * adapter item in the same one-off way as taps.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import com.brinotro.xdd.yuan.entity.ChatEntry;

/**
 * Long click listener for context menu.
 */
final class ChatEntryLongClickListener implements AdapterView.OnItemLongClickListener {
    final ChatEntryActivity activity;

    ChatEntryLongClickListener(ChatEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                         long id) {
        // Position 1 maps to item 0. Out-of-range positions still return true, which consumes the
        // long press, while a null item returns false and leaves the press unhandled.
        if (position > 0 && position <= activity.chatAdapter.getCount()) {
            ChatEntry entry = (ChatEntry) activity.chatAdapter.getItem(position - 1);
            if (entry == null) {
                return false;
            }
            activity.showEntryMenu(entry);
            return true;
        }
        return true;
    }
}
