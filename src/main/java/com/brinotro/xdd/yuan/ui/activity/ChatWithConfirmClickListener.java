package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;

import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.ChatDao;
import com.brinotro.xdd.yuan.entity.Chat;
import com.brinotro.xdd.yuan.ui.adapter.SelectedUsersAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class ChatWithConfirmClickListener implements View.OnClickListener {
    final ChatWithActivity activity;

    ChatWithConfirmClickListener(ChatWithActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Nothing happens unless the bar holds more than one entry. The set drops duplicate ids.
        if (this.activity.accountAdapter.getCount() > 1) {
            Set<String> filteredIds = new HashSet();
            for (SelectedUsersAdapter.SelectedUser selectedUser : this.activity.accountAdapter.getUsers()) {
                filteredIds.add(selectedUser.id);
            }
            // For type 1 or the single-user flow, one distinct id leads to a one-to-one chat and
            // more ids lead to a group chat. Other chat types go straight to saveChatMembers.
            if (this.activity.chatType == 1 || this.activity.singleFlag) {
                if (this.activity.singleFlag) {
                    // Because a set is used, picking singleUser again still counts it only once.
                    filteredIds.add(this.activity.singleUser.id);
                }
                if (filteredIds.size() == 1) {
                    Chat chat = null;
                    List<String> chatIds = new ArrayList(filteredIds);
                    String userId = chatIds.get(0);
                    // newest one-to-one chat of this account whose members include the user
                    List<Chat> chats = ChatDao.queryListDetailed(Chat.class, false,
                            "account_id=? and type=? and members_string Like ?",
                            new String[]{String.valueOf(AccountDao.getCurrentUserId()), "0", "%" + userId + "%"}, null, null,
                            "create_at desc", "1");
                    if (chats != null && chats.size() > 0) {
                        chat = (Chat) chats.get(0);
                    }
                    // An existing chat is reopened; otherwise openChatEntry gets the user id with the
                    // flag set to true.
                    if (chat != null) {
                        this.activity.openChatEntry(chat.id, false);
                    } else {
                        this.activity.openChatEntry(chatIds.get(0), true);
                    }
                    // Only the one-to-one path finishes here. The group and saveChatMembers paths leave
                    // the screen open.
                    this.activity.finish();
                } else {
                    this.activity.createChat(filteredIds);
                }
            } else {
                this.activity.saveChatMembers(new ArrayList(filteredIds));
            }
        }
    }
}
