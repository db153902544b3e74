/*
 * Handles the edit toggle: it hides the keyboard, then flips edit mode with an EditToggleRunnable
 * posted 50 ms later on the activity's handler.
 */
package com.brinotro.xdd.yuan.views.chatsetting;

import android.view.View;

import com.brinotro.xdd.yuan.ui.activity.ChatSettingActivity;

final class EditToggleListener implements View.OnClickListener {
    final ChatSettingMembersView owner;

    EditToggleListener(ChatSettingMembersView view)
    {
        owner = view;
    }


    @Override
	public void onClick(View view) {
		((ChatSettingActivity)owner.activity).hideKeyboard();
		((ChatSettingActivity)owner.activity).handler.postDelayed(new EditToggleRunnable(this), 50);
	}
}
