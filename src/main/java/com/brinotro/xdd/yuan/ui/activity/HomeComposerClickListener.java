/*
 * Composer tab button handler. When publishing is disabled it shows a not-assigned tip instead of
 * opening the menu. Otherwise it toggles the composer menu.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.ui.composer.TabComposerButton;

final class HomeComposerClickListener implements View.OnClickListener {

	final HomeActivity homeActivity;
	final TabComposerButton composerButton;

	HomeComposerClickListener(HomeActivity homeActivity, TabComposerButton composerButton) {
		this.homeActivity = homeActivity;
		this.composerButton = composerButton;
	}

	@Override
	public void onClick(View arg0) {
		if (homeActivity.publishDisabled) {
			homeActivity.toaster.showResMessage(R.string.publish_tips_not_assigned, 1);
		}else{
			composerButton.toggleMenu();
		}
	}

}
