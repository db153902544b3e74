/*
 * Routes title bar taps on the timeline. Left acts as back, middle scrolls the list back to its
 * top, and right opens either a chat or openOrgMembers. Right is ignored when isRestrictedTimeline
 * returns true.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.view.View;

import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.DictionaryDao;
import com.brinotro.xdd.yuan.util.DisplayUtil;
import com.brinotro.xdd.yuan.views.TitleActionBar;

final class TimelineTitleBarListener implements TitleActionBar.ButtonClickListener {
    final UserTimelineActivity activity;

    TimelineTitleBarListener(UserTimelineActivity act) {
        activity = act;
    }

    @Override
    public final void onButtonClicked(int id) {
        switch (id) {
            case TitleActionBar.ClickTarget.TARGET_LEFT:
                activity.onBackPressed();
                break;
            case TitleActionBar.ClickTarget.TARGET_MIDDLE:
                // Middle does nothing while the list is not visible.
                if (activity.listView.getVisibility() != View.VISIBLE)
                    break;
                // Uses the same 120dp offset as the first load; at density 3 that is 360 px. It is
                // set as a negative top so the header sits above the view, then onScroll is
                // replayed from position 0 with the list's current child and item counts.
                int headerHeight = DisplayUtil.dpToPx(activity, 120.0F);
                activity.listView.setSelectionFromTop(0, -headerHeight);
                activity.scrollListener.setHeaderOffset(headerHeight);
                activity.scrollListener.onScroll(activity.listView, 0, activity.listView.getChildCount(), activity.listView
                        .getCount());
                break;
            case TitleActionBar.ClickTarget.TARGET_RIGHT:
                if (!activity.isRestrictedTimeline()) {
                    if (activity.isSecretary) {
                        // For a secretary timeline, the stored unread chat count for the current
                        // account is set to "0" and the unread badge hidden. It then opens a
                        // single-user chat with the viewed user's id, passing the pending title or
                        // picture.
                        DictionaryDao.setDictionaryValue("com.brinotro.dictionary.unread.service.chat.count", AccountDao.getCurrentUserId(), "0");
                        activity.unreadView.setVisibility(View.GONE);
                        Intent intent = new Intent(activity, ChatEntryActivity.class);
                        intent.putExtra("com.brinotro.xdd.chat_entry_activity.single_flag", true);
                        intent.putExtra("com.brinotro.xdd.chat_entry_activity.del_flag", false);
                        intent.putExtra("com.brinotro.xdd.chat_entry_activity.talk_flag", true);
                        String fragmentId = activity.userId;
                        intent.putExtra("com.brinotro.xdd.chat_entry_activity.single_user_id", fragmentId);
                        activity.startWithTitleOrPic(intent, activity.pendingTitle, activity.pendingTitlePicId);
                    } else {
                        activity.openOrgMembers();
                    }
                }
                break;
            default:
                break;
        }
    }
}
