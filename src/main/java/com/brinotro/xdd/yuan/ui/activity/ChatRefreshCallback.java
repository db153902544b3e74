/*
 * Runs when a chat refresh finishes. On the first load it hides the progress dialog and zeroes the
 * unread counters of the chat's extras 1 and 2. On success it appends newer entries, clears the
 * shared loading flag and may scroll to the bottom. Most failures are flagged and reported.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.data.ChatExtraDao;
import com.brinotro.xdd.yuan.entity.ChatEntry;
import com.brinotro.xdd.yuan.entity.ChatExtra;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

import java.util.Calendar;

/**
 * Callback for chat entry refresh operations.
 */
final class ChatRefreshCallback implements TaskRunner.TaskCallback {
    final ChatEntryActivity activity;

    ChatRefreshCallback(ChatEntryActivity activity) {
        this.activity = activity;
    }

    /**
     * Clears unread state, reloads newer entries and scrolls; the refresh flag is cleared and the
     * first load ends on every outcome.
     */
    @Override
    public void onResult(int errId, AppException exception) {
        // The dialog and unread reset happen only while listReady is set. The flag is cleared at
        // the end of this method, so later refreshes skip this block.
        if (activity.listReady) {
            activity.hideProgressDialog();
            if (activity.chatId != null) {
                ChatExtra atEx = ChatExtraDao.getChatExtra(activity.chatId, 1);
                if (atEx != null) {
                    atEx.unread = 0;
                    ChatExtraDao.saveChatExtra(atEx);
                }
                ChatExtra rpEx = ChatExtraDao.getChatExtra(activity.chatId, 2);
                if (rpEx != null) {
                    rpEx.unread = 0;
                    ChatExtraDao.saveChatExtra(rpEx);
                }
            }
        }
        activity.setRefreshFlag(false);

        if (errId == 0) {
            activity.refreshError = false;

            if (activity.chatAdapter != null) {
                Calendar start = null;
                int count = activity.chatAdapter.getCount();
                // The last row's creation time is the start bound, so only newer entries are
                // loaded. An empty adapter passes null and loads without a lower bound.
                if (count > 0) {
                    start = ((ChatEntry) activity.chatAdapter.getItem(count - 1)).createAt;
                }

                activity.chatAdapter.loadEntries(activity.chatId, start, null);
                activity.chatAdapter.notifyDataSetChanged();
            }
            synchronized (activity.lock) {
                activity.isLoading = false;
            }

            // The list jumps to the bottom on the first load, or when the user was already at the
            // second-to-last position. For example, with 20 rows and the last visible row at 18,
            // it selects row 19.
            if (activity.listReady || activity.chatListView.getLastVisiblePosition() == activity.chatListView.getCount() - 2) {
                activity.chatListView.setSelection(activity.chatListView.getCount() - 1);
            }

            activity.stopRefreshing();
        } else if (errId != 403 && errId != 50000) {
            activity.refreshError = true;
            activity.handleError(errId, exception, -1);
        }
        activity.listReady = false;
    }
}
