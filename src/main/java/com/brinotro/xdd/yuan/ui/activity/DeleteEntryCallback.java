package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.db.TableMapper;
import com.brinotro.xdd.yuan.entity.ChatEntry;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

/**
 * Applies the result of deleting a chat entry to local storage and the list.
 */
final class DeleteEntryCallback implements TaskRunner.TaskCallback {

    final ChatEntryActivity activity;
    final ChatEntry entry;

    DeleteEntryCallback(ChatEntryActivity activity, ChatEntry entry) {
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public final void onResult(int statusCode, AppException tie) {
        activity.hideProgressDialog();
        // A 404 means the entry is already gone on the server, so it is removed locally too
        if (statusCode == 0 || statusCode == 404) {
            String id = entry.id;
            // The row is removed from storage first, so the entry is gone locally even when it is
            // not in the list.
            XddApp.database.execSQL("delete from " + TableMapper.getTableName(ChatEntry.class) + " where id=?", new String[] { String.valueOf(id) });

            int position = activity.chatAdapter.onUserSelected(entry.id);
            // The index is checked against the list size, so an entry that is not shown is only
            // deleted from storage. Voice entries (type 2) also set play status 3 before
            // removal.
            if (position >= 0 && position < activity.chatAdapter.entries.size()) {
                if (entry.type == 2) {
                    activity.chatAdapter.setPlayStatus(3);
                }
                activity.chatAdapter.entries.remove(position);
                activity.chatAdapter.notifyDataSetChanged();
            }
        } else {

            // On failure the entry is kept. The adapter state is refreshed and the error is
            // handled.
            activity.notifyAdapterState();
            activity.handleError(statusCode, tie, -1);
        }
    }

}
