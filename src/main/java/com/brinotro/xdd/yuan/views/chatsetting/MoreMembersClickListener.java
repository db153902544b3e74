/*
 * Each click reveals up to four more hidden rows and rebuilds the grid; for example, scrollRow 6
 * becomes 2 and then 0.
 */
package com.brinotro.xdd.yuan.views.chatsetting;

import android.view.View;

/**
 * <p>显示更多成员按钮的点击事件。</p>
 */
final class MoreMembersClickListener implements
		View.OnClickListener {
	@Override
	public void onClick(View v) {
		if (owner.scrollRow > 0) {
			if (owner.scrollRow < 4) {
				owner.scrollRow = 0;
			} else {
				owner.scrollRow -= 4;
			}
			owner.refresh();
		}
	}

    final ChatSettingMembersView owner;

    MoreMembersClickListener(ChatSettingMembersView view) {
		owner = view;
	}
}
