/*
 * After a successful switch, starts HomeActivity with FLAG_ACTIVITY_CLEAR_TOP, so activities above
 * an existing home instance are closed; any other code goes to the switch screen's handleError.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

/**
 * 发出网络请求后，有结果时进行的事件
 */
final class SchoolSwitchResultCallback implements TaskRunner.TaskCallback {

    final SchoolSwitchItemClickListener itemClickListener;

    SchoolSwitchResultCallback(SchoolSwitchItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public final void onResult(int err, AppException error) {
        if (err == 0) {
            // The activity is reached through the listener that started the request.
            Intent intent = new Intent(itemClickListener.activity, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            itemClickListener.activity.startActivity(intent);
        } else {
            itemClickListener.activity.handleError(err, error, -1);
        }
    }
}
