/*
 * Runs when a history load finishes. On success it reloads adapter entries, using the first row's
 * creation time as the end bound, and then refreshes the list. It also clears the loading flag
 * shared under the activity's lock. On failure it passes the error to the activity.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.entity.ChatEntry;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

import java.util.Calendar;

/**
 * Callback for chat history loading operations.
 */
final class ChatHistoryLoadCallback implements TaskRunner.TaskCallback {
    final ChatEntryActivity activity;

    ChatHistoryLoadCallback(ChatEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int errId, AppException exception) {
        activity.hideProgressDialog();
        if (errId == 0) {
            if (activity.chatAdapter != null) {
                Calendar end = null;
                // Item 0's createAt becomes the end bound. If the adapter has no first item, both
                // bounds are null.
                ChatEntry item = (ChatEntry) activity.chatAdapter.getItem(0);
                if (item != null) {
                    end = item.createAt;
                }
                int addCount = 0;
                if (end != null) {
                    addCount = activity.chatAdapter.loadEntries(activity.chatId, null, end);
                } else {
                    addCount = activity.chatAdapter.loadEntries(activity.chatId, null, null);
                }
                activity.chatAdapter.notifyDataSetChanged();
                // The selection moves to the last of the added rows. For example, if 10 rows are
                // added, row 9 is selected; if none are added, the selection stays put.
                if (addCount > 0) {
                    activity.chatListView.setSelection(addCount - 1);
                }
            }
            activity.stopRefreshing();
            // isLoading is guarded by activity.lock, so it is cleared under the same monitor that
            // other code uses to check it.
            synchronized (activity.lock) {
                activity.isLoading = false;
            }
        } else {
            activity.handleError(errId, exception, -1);
        }
        // Refreshing stops on every outcome. On success this is the second call, after the one
        // above.
        activity.stopRefreshing();
    }
}
