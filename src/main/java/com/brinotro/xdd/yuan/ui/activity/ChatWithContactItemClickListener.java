/*
 * Handles taps in the contact list of the chat member picker. An item of type 2 is toggled in or
 * out of the selection, which lives in three places kept in step: the account adapter's user
 * strip, selectedIds, and the contact adapter's checkedIds. An item of type 1 opens a school or a
 * class and reloads the list for it. Null items and other types are ignored.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import com.brinotro.xdd.yuan.data.ClassDao;
import com.brinotro.xdd.yuan.entity.ClassEntity;
import com.brinotro.xdd.yuan.ui.adapter.ChatWithAdapter;

final class ChatWithContactItemClickListener implements AdapterView.OnItemClickListener {
    final ChatWithActivity activity;

    ChatWithContactItemClickListener(ChatWithActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ChatWithAdapter.ContactItem item = (ChatWithAdapter.ContactItem) this.activity.contactAdapter.getItem(position);
        if (item != null) {
            if (item.itemType == 2) {
                ChatWithAdapter adapter = this.activity.contactAdapter;
                String itemId = item.id;
                // An item counts as checked when checkedIds holds its id. A null id always counts
                // as unchecked.
                boolean checked = itemId != null && adapter.checkedIds.contains(itemId);
                // total is the existing chat's member count plus the adapter count minus one. For
                // example, 10 members and an adapter count of 4 give 13, and a new user is added
                // only while total is below 100.
                int total = (this.activity.chat != null ? this.activity.chat.getMembers().size() : 0) + this.activity.accountAdapter.getCount() - 1;
                if (checked) {
                    this.activity.accountAdapter.removeUserById(item.id);
                    if (this.activity.selectedIds != null) {
                        this.activity.selectedIds.remove(item.id);
                    }
                } else if (total < 100) {
                    // a chat holds at most 100 members
                    this.activity.accountAdapter.addUser(item);
                    // An id already in selectedIds is not added a second time.
                    if (!this.activity.selectedIds.contains(item.id)) {
                        this.activity.selectedIds.add(item.id);
                    }
                }
                this.activity.updateAccountBar(true);
                // Runs whether or not the add went through, and total is passed on together with
                // the position.
                this.activity.contactAdapter.toggleSelection(position, total);
                this.activity.updateSureButton();
            } else if (item.itemType == 1) {
                if (item.isGroupHeader) {
                    // currentSchoolId or classId records what was opened, so the members of
                    // that school or class are loaded.
                    this.activity.schoolMode = true;
                    if (item.itemType != 4) {
                        this.activity.currentSchoolId = item.id;
                    }
                    this.activity.titleBar.setTitleText(item.name);
                } else {
                    this.activity.schoolMode = false;
                    // A non-header item is looked up as a class by its id. If no class is found,
                    // the tap stops here with schoolMode already cleared and the list unchanged.
                    ClassEntity entity = ClassDao.getClassByUserId(item.id);
                    if (entity == null) {
                        return;
                    }
                    this.activity.classId = entity.id;
                    this.activity.titleBar.setTitleText(entity.name);
                }
                // uiState must become SELECTING before loadMemberList, because
                // ChatWithRefreshCallback fills the list only in that state.
                this.activity.collectSelected();
                this.activity.setLetterBarVisible(false);
                this.activity.uiState = ChatWithActivity.UiState.SELECTING;
                this.activity.loadMemberList();
            }
        }
    }
}
