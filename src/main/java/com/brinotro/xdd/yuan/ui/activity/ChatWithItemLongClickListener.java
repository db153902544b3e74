/*
 * Opens UserProfileActivity for a contact that is long-pressed in the picker, passing the contact
 * id and the activity's pendingTitle.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.ui.adapter.ChatWithAdapter;

final class ChatWithItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final ChatWithActivity activity;

    ChatWithItemLongClickListener(ChatWithActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        ChatWithAdapter.ContactItem contact = (ChatWithAdapter.ContactItem) this.activity.contactAdapter.getItem(position);
        // The contact is looked up in UserDao. For an unknown user or a user of type 2 it returns
        // false, so the long press is not consumed and no profile opens.
        User user = UserDao.getUser(contact.id);
        if (user == null || user.type == 2) {
            return false;
        }
        Intent intent = new Intent(this.activity, UserProfileActivity.class);
        intent.putExtra("com.brinotro.xdd.yuan.String", contact.id);
        this.activity.startWithTitleOrPic(intent, this.activity.pendingTitle, 0);
        // Returning true marks the long press as consumed.
        return true;
    }
}
