/*
 * Turns a composer menu pick into a publish screen launch. It closes the menu, maps the item id to
 * a publish type, puts that type in the intent's extra and starts the screen with the home
 * activity's pending title or picture.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.ui.composer.OnComposerItemListener;
import com.brinotro.xdd.yuan.ui.composer.TabComposerButton;

final class HomeComposerEntryListener implements OnComposerItemListener {

	final HomeActivity homeActivity;
	final TabComposerButton composerButton;

	HomeComposerEntryListener(HomeActivity homeActivity, TabComposerButton composerButton) {
		this.homeActivity = homeActivity;
		this.composerButton = composerButton;
	}

	@Override
	public void onItemSelected(int itemId) {
		// The menu is toggled before the id is checked, so even an unknown item closes it.
		composerButton.toggleMenu();
		Intent intent = new Intent(homeActivity, PublishActivity.class);
		int publishType;
		// For example, picking the homework entry sends type 7, and the course entry sends type
		// 11.
		switch(itemId){
		case R.id.composer_entry_post:
			publishType = 6;
			break;
		case R.id.composer_entry_child_rearing:
			publishType = 15;
			break;
		case R.id.composer_entry_homework:
			publishType = 7;
			break;
		case R.id.composer_entry_course:
			publishType = 11;
			break;
		case R.id.composer_entry_food:
			publishType = 10;
			break;
		case R.id.composer_entry_post_meeting:
			publishType = 13;
			break;
		case R.id.composer_entry_post_survey:
			publishType = 14;
			break;
		case R.id.composer_entry_trends:
			publishType = 12;
			break;
		default:
			// An unknown id returns here, so no intent is started.
			return;
		}
		intent.putExtra("com.brinotro.xdd.yuan.Type", publishType);
		homeActivity.startWithTitleOrPic(intent, homeActivity.pendingTitle, homeActivity.pendingTitlePicId);
	}

}
