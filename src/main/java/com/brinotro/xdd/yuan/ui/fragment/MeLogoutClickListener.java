package com.brinotro.xdd.yuan.ui.fragment;

import android.content.Intent;
import android.view.View;

import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.DictionaryDao;
import com.brinotro.xdd.yuan.ui.activity.UserTimelineActivity;

final class MeLogoutClickListener implements View.OnClickListener {

    MeLogoutClickListener(MeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Zeroes the unread note count, then opens the timeline for AccountDao.defaultObjectId without the
        // Int extra MeUserTimelineClickListener adds.
        DictionaryDao.setNoteUnreadCount(0);
        Intent intent = new Intent(fragment.getActivity(), UserTimelineActivity.class);
        intent.putExtra("com.brinotro.xdd.yuan.String", AccountDao.defaultObjectId);
        fragment.startWithTitle(intent);
    }
    
    private final MeFragment fragment;
}
