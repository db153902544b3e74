/*
 * Click handler bound to one user id that either opens UserProfileActivity for another user or
 * hands the id to the subclass through onUserSelected. The choice depends on the current profile
 * from ProfileStore and, outside chat, on the user's type from UserDao; the fromChat path also
 * opens ChatEntryActivity for the default account object id.
 */
package com.brinotro.xdd.yuan.views;

import android.content.Intent;
import android.view.View;

import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.activity.ChatEntryActivity;
import com.brinotro.xdd.yuan.ui.activity.UserProfileActivity;

public abstract class UserTargetClickListener implements View.OnClickListener {

	private String userId;
	private boolean fromChat = false;
	private BaseActivity activity;

	public UserTargetClickListener(BaseActivity activity, String userId) {
		this.activity = activity;
		this.userId = userId;
	}

	@Override
	public void onClick(View v) {
		Profile profile = ProfileStore.getCurrentProfile();
		if (fromChat) {
			// The default account id opens a single-user chat in talk mode rather than a profile.
			if (userId != null && userId.length() > 0 && userId.equals(AccountDao.defaultObjectId)) {
				Intent intent = new Intent(activity, ChatEntryActivity.class);
				intent.putExtra("com.brinotro.xdd.chat_entry_activity.single_flag", true);
				intent.putExtra("com.brinotro.xdd.chat_entry_activity.del_flag", false);
				intent.putExtra("com.brinotro.xdd.chat_entry_activity.talk_flag", true);
				intent.putExtra("com.brinotro.xdd.chat_entry_activity.single_user_id", userId);
				activity.startWithTitleOrPic(intent, activity.pendingTitle, activity.pendingTitlePicId);
				return;
			}
			if (profile == null) {
				return;
			}
			if (!userId.equals(profile.id)) {//他人
				openUserProfile(userId);
				return;
			}
		} else {
			if (userId == null || userId.length() <= 0) {
				return;
			}

			// Type 1 users other than the current one, or any type 1 user when no profile is
			// loaded, open the profile screen; the current user, type 2, other types and ids
			// UserDao does not find all end in onUserSelected.
			User user = UserDao.getUser(userId);
			if (user != null && user.type == 1) {
				if (profile == null || !userId.equals(profile.id)) {//他人
					openUserProfile(userId);
					return;
				}
				//自己
				onUserSelected(userId);
				return;
			}
			if (user != null && user.type == 2) {
				onUserSelected(userId);
				return;
			}
		}
		onUserSelected(userId);
	}

	/**
	 * Starts the profile screen through the activity's startWithTitleOrPic with its pending title
	 * and picture id.
	 */
	private void openUserProfile(String userId) {
		Intent intent = new Intent(activity, UserProfileActivity.class);
		intent.putExtra("com.brinotro.xdd.yuan.String", userId);
		activity.startWithTitleOrPic(intent, activity.pendingTitle, activity.pendingTitlePicId);
	}

	public abstract void onUserSelected(String userId);
}
