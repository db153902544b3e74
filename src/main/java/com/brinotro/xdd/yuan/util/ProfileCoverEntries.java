/*
 * Fills in the buttons beside a profile's large cover image and decides what tapping them does.
 * setupProfileEntries picks icons and click actions from user.type and, for organisations, from
 * user.orgType, inside the cover1_entrys container. showProfileEntry sets up only the right button
 * inside cover2_entrys. Every click goes through EntryClickListener, whose action code selects the
 * screen to open. Both methods call setEntryVisibility last, after the buttons are configured.
 */
package com.brinotro.xdd.yuan.util;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.ui.activity.ChatEntryActivity;
import com.brinotro.xdd.yuan.ui.activity.TeacherActivity;
import com.brinotro.xdd.yuan.ui.activity.UserTimelineActivity;

public final class ProfileCoverEntries {
    /**
     * Captures the context, user id, title and picture id at setup time and turns them into an
     * activity launch when the button is tapped.
     */
    private static final class EntryClickListener implements View.OnClickListener {

        Context context;

        int actionType;

        String userId;

        int picId;

        String title;

        public EntryClickListener(Context c, String id, int t, String title, int p) {
            this.context = c;
            this.userId = id;
            this.actionType = t;
            this.picId = p;
            this.title = title;
        }

        @Override
        public final void onClick(View v) {
            Intent intent;
            // 1: 私聊入口, 3: 老师页面, 4: 更换封面; 其他值点击无动作
            switch (this.actionType) {
            // Actions 1 and 3 send the same three extras and differ only in the activity they
            // open.
            case 1:
                intent = new Intent(context, ChatEntryActivity.class);
                intent.putExtra("com.brinotro.xdd.yuan.String", this.userId);
                intent.putExtra("com.brinotro.xdd.yuan.title", this.title);
                intent.putExtra("com.brinotro.xdd.yuan.title.picid", this.picId);
                context.startActivity(intent);
                break;
            case 3:
                intent = new Intent(context, TeacherActivity.class);
                intent.putExtra("com.brinotro.xdd.yuan.String", this.userId);
                intent.putExtra("com.brinotro.xdd.yuan.title", this.title);
                intent.putExtra("com.brinotro.xdd.yuan.title.picid", this.picId);
                context.startActivity(intent);
                break;
            // Action 4 requires the context to be a UserTimelineActivity; otherwise the cast
            // throws ClassCastException.
            case 4:
                ((UserTimelineActivity) context).openPhotoGrid(1);
            }
        }
    }

    /**
     * Entries 1 to 4 are always made INVISIBLE, which keeps their layout space; only entry 5 takes
     * the given value, so GONE collapses it.
     */
    private static void setEntryVisibility(View viewGroup, int entry5) {
        viewGroup.findViewById(R.id.cover_entry1).setVisibility(View.INVISIBLE);
        viewGroup.findViewById(R.id.cover_entry2).setVisibility(View.INVISIBLE);
        viewGroup.findViewById(R.id.cover_entry3).setVisibility(View.INVISIBLE);
        viewGroup.findViewById(R.id.cover_entry4).setVisibility(View.INVISIBLE);
        viewGroup.findViewById(R.id.cover_entry5).setVisibility(entry5);
    }

    /**
     * 设置大头像右侧的按钮.
     */
    public static void setupProfileEntries(Context context, User user, View rootView, String title, int picId) {
        if (user == null) {
            return;
        }
        final View viewGroup = rootView.findViewById(R.id.cover1_entrys);

        final ImageView leftButton = (ImageView) viewGroup.findViewById(R.id.cover_entry4);
        final ImageView rightButton = (ImageView) viewGroup.findViewById(R.id.cover_entry5);
        final int aviPic = R.drawable.profile_peo_entry;
        Profile myUser = ProfileStore.getCurrentProfile();
        // User types other than 1 and 2, and organisation types outside 1 to 3, change neither
        // icons, listeners nor visibility.
        switch (user.type) {
        case 1:
            // The current profile must not be null here, since its id is read for every type-1
            // user. On the user's own profile the right button gets action 4, which opens the
            // photo grid to change the cover.
            if (user.id.equals(myUser.id)) {
                leftButton.setImageResource(aviPic);
                // Action 0 matches no case in onClick, so this button shows an icon but does
                // nothing when tapped.
                leftButton.setOnClickListener(new EntryClickListener(context, user.id, 0, title, picId));
                rightButton.setImageResource(R.drawable.note_cover_change);
                rightButton.setOnClickListener(new EntryClickListener(context, user.id, 4, title, picId));
                setEntryVisibility(viewGroup, View.INVISIBLE);
            } else if (user.id.equals(AccountDao.defaultObjectId)) {
                // 应用自身的账号：不设置按钮
                setEntryVisibility(viewGroup, View.INVISIBLE);
            } else {
                // Other people's profiles get only the right button, again with action 0.
                rightButton.setImageResource(aviPic);
                rightButton.setOnClickListener(new EntryClickListener(context, user.id, 0, title, picId));
                setEntryVisibility(viewGroup, View.INVISIBLE);
            }
            break;
        case 2:
            switch (user.orgType) {
            case 1:
            case 2:
                leftButton.setImageResource(R.drawable.profile_org_entry);
                leftButton.setOnClickListener(new EntryClickListener(context, user.id, 0, title, picId));
                setEntryVisibility(viewGroup, View.GONE);
                break;
            case 3:
                leftButton.setImageResource(R.drawable.profile_org_entry);
                leftButton.setOnClickListener(new EntryClickListener(context, user.id, 0, title, picId));
                setEntryVisibility(viewGroup, View.GONE);
                break;
            }
            break;
        }
    }

    /**
     * 个人Profile的右侧按钮设置
     */
    public static void showProfileEntry(Context context, User user, View rootView, String title, int picId) {
        if (user == null) {
            return;
        }
        // Uses the second cover layout's container; the entry ids inside it are the same as in
        // setupProfileEntries.
        final View viewGroup = rootView.findViewById(R.id.cover2_entrys);

        final ImageView rightButton = (ImageView) viewGroup.findViewById(R.id.cover_entry5);
        rightButton.setImageResource(R.drawable.profile_peo_entry);
        rightButton.setOnClickListener(new EntryClickListener(context, user.id, 0, title, picId));
        setEntryVisibility(viewGroup, View.INVISIBLE);
    }
}
