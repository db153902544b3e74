/*
 * Completes the picker after a submit task. On status 0, a type 2 chat returns savedResult to the
 * caller, as RESULT_OK when it is non-null and as RESULT_CANCELED otherwise, while other types
 * open the chat named by savedResult. The screen then finishes. A failure shows a message and
 * leaves the screen open.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class ChatWithSubmitCallback implements TaskRunner.TaskCallback {
    final ChatWithActivity activity;

    ChatWithSubmitCallback(ChatWithActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int taskStatus, AppException exception) {
        this.activity.hideProgressDialog();
        if (taskStatus == 0) {
            Intent intent;
            if (this.activity.chatType == 2) {
                intent = new Intent();
                intent.putExtra("com.brinotro.xdd.yuan.String", this.activity.savedResult);
                if (this.activity.savedResult != null) {
                    this.activity.setResult(-1, intent);
                } else {
                    this.activity.setResult(0, intent);
                }
            } else {
                this.activity.openChatEntry(this.activity.savedResult, false);
            }
            this.activity.finish();
            return;
        }
        this.activity.toaster.showResMessage(R.string.chat_with_create_failed, 1);
    }
}
