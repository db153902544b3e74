/*
 * Opens a single-user chat with the profile's user through ChatEntryActivity, using the same flags
 * as the timeline's secretary chat. It does nothing until activity.user is loaded.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.view.View;

final class UserProfileChatClickListener implements View.OnClickListener {
    final UserProfileActivity activity;

    UserProfileChatClickListener(UserProfileActivity act) {
        activity = act;
    }

    @Override
    public final void onClick(View v) {
        if (activity.user == null) {
            return;
        }
        // The chat target is the loaded user's id, and the pending title and picture id are passed
        // on through startWithTitleOrPic.
        Intent intent = new Intent(activity, ChatEntryActivity.class);
        intent.putExtra("com.brinotro.xdd.chat_entry_activity.single_flag", true);
        intent.putExtra("com.brinotro.xdd.chat_entry_activity.del_flag", false);
        intent.putExtra("com.brinotro.xdd.chat_entry_activity.talk_flag", true);
        String fragmentId = activity.user.id;
        intent.putExtra("com.brinotro.xdd.chat_entry_activity.single_user_id", fragmentId);
        activity.startWithTitleOrPic(intent, activity.pendingTitle, activity.pendingTitlePicId);
    }
}
