/*
 * Background work that sends the activity's master, teacher and class values through saveSetting,
 * then runs an empty profile request. An exception from the first call ends execute before the
 * second call runs.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.api.ApiRequests;
import com.brinotro.xdd.yuan.api.ProfileRequest;
import com.brinotro.xdd.yuan.task.BackgroundTask;

final class SettingChatSaveTask extends BackgroundTask {
    final SettingChatActivity activity;

    SettingChatSaveTask(SettingChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void execute() throws Exception {
        ApiRequests.saveSetting(activity.masterValue, activity.teacherValue, activity.classValue).execute();
        ProfileRequest.createEmpty().execute();
    }
}
