/*
 * Handles the add-member button: it clears edit mode and then either shows a member-limit tip when
 * the list holds 100 entries or calls getDialogContext on ChatSettingActivity.
 */
package com.brinotro.xdd.yuan.views.chatsetting;

import android.view.View;
import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.ui.activity.ChatSettingActivity;

final class AddMemberListener implements View.OnClickListener {
    final ChatSettingMembersView owner;

    AddMemberListener(ChatSettingMembersView view)
    {
        owner = view;
    }


    @Override
	public void onClick(View v) {
		owner.editMode = false;
		if (owner.members.size() == 100) {
			Toast.makeText(owner.activity,
					owner.activity.getString(R.string.chat_with_more_members_tip),
					Toast.LENGTH_LONG).show();
		} else {
			((ChatSettingActivity)owner.activity).getDialogContext();
		}
	}
}
