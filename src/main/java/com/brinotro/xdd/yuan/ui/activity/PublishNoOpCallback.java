/*
 * Task callback that ignores every result, for PublishActivity tasks whose outcome needs no change
 * on screen.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

final class PublishNoOpCallback implements TaskRunner.TaskCallback {
    final PublishActivity activity;

    PublishNoOpCallback(PublishActivity context) {
        activity = context;
    }

    @Override
    public final void onResult(int i, AppException appexception) {
    }
}
