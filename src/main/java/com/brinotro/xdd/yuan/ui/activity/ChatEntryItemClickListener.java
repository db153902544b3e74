/*
 * Opens the media behind a tapped chat row. Video entries (type 4) are played, photo entries (type
 * 3) are shown, and a few known types do nothing. Any other type starts an update check.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import com.brinotro.xdd.yuan.entity.ChatEntry;
import com.brinotro.xdd.yuan.util.UpdateChecker;

/**
 * Item click listener for chat entry list.
 */
final class ChatEntryItemClickListener implements AdapterView.OnItemClickListener {
    final ChatEntryActivity activity;

    ChatEntryItemClickListener(ChatEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position is one ahead of the adapter index and position 0 is skipped. For
        // example, with 5 items, positions 1 to 5 map to items 0 to 4, and position 0 or 6 is
        // ignored.
        if (position > 0 && position <= activity.chatAdapter.getCount()) {
            ChatEntry entry = (ChatEntry) activity.chatAdapter.getItem(position - 1);
            if (entry == null) {
                return;
            }

            // Types 1, 2 and 100 to 103 fall through every branch and do nothing. Any other value
            // leads to the update check.
            if (entry.type == 4) {
                activity.playVideo(entry);
            } else if (entry.type == 3) {
                activity.viewPhoto(entry);
            } else if (entry.type != 1
                    && entry.type != 2
                    && entry.type != 4
                    && entry.type != 3
                    && entry.type != 100
                    && entry.type != 101
                    && entry.type != 103
                    && entry.type != 102) {
                // Unknown entry type
                UpdateChecker.checkUpdate(activity, false);
            }
        }
    }
}
