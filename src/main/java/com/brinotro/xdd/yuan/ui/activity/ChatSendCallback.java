/*
 * Runs when a send finishes. On success it appends entries newer than the last row, clears the
 * input box and scrolls to the bottom. A 403 shows a "forbidden" toast, and any other error shows
 * a general failure toast.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.entity.ChatEntry;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

import java.util.Calendar;

/**
 * Callback for message send operations.
 */
final class ChatSendCallback implements TaskRunner.TaskCallback {
    final ChatEntryActivity activity;

    ChatSendCallback(ChatEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int errId, AppException exception) {
        activity.hideProgressDialog();
        if (errId == 0) {
            int count = activity.chatAdapter.getCount();
            Calendar start = null;
            // The last row's createAt is the lower bound for the reload. With an empty adapter it
            // is null.
            if (count > 0) {
                start = ((ChatEntry) activity.chatAdapter.getItem(count - 1)).createAt;
            }

            activity.chatAdapter.loadEntries(activity.chatId, start, null);
            activity.chatAdapter.notifyDataSetChanged();
            // The reply text is cleared only on success, so the typed message stays in the box
            // after a failed send.
            activity.messageReplyText.setText("");
            activity.chatListView.setSelection(activity.chatListView.getCount() - 1);
        } else if (errId == 403) {
            activity.toaster.showResMessage(R.string.chat_entry_send_forbidden, Toast.LENGTH_LONG);
        } else {
            activity.toaster.showResMessage(R.string.chat_entry_send_fail, Toast.LENGTH_LONG);
        }
    }
}
