/*
 * Runs when a background load returns. It hides the progress dialog and, only while the picker is
 * in the SELECTING state, fills the contact adapter from a copy of selectedItems. The task status
 * is not checked.
 */
package com.brinotro.xdd.yuan.ui.activity;

import java.util.ArrayList;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class ChatWithRefreshCallback implements TaskRunner.TaskCallback {
    final ChatWithActivity activity;

    ChatWithRefreshCallback(ChatWithActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int taskStatus, AppException exception) {
        this.activity.hideProgressDialog();
        if (this.activity.uiState == ChatWithActivity.UiState.SELECTING) {
            this.activity.contactAdapter.setItemsWithIndex(new ArrayList(this.activity.selectedItems));
            // An empty list shows emptyView (0 is VISIBLE), and a non-empty list hides it (8 is
            // GONE).
            if (this.activity.contactAdapter.getCount() == 0) {
                this.activity.emptyView.setVisibility(0);
            } else {
                this.activity.emptyView.setVisibility(8);
            }
        }
    }
}
