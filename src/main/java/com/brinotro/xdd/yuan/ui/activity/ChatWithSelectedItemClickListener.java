/*
 * Removes a tapped user from the strip of selected users in the chat member picker and clears that
 * user's check mark in the contact list, so the strip, selectedIds and the contact list stay in
 * step.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import com.brinotro.xdd.yuan.ui.adapter.SelectedUsersAdapter;

final class ChatWithSelectedItemClickListener implements AdapterView.OnItemClickListener {
    final ChatWithActivity activity;

    ChatWithSelectedItemClickListener(ChatWithActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Nothing happens unless the strip holds more than one entry.
        if (this.activity.accountAdapter != null && this.activity.accountAdapter.getCount() > 1) {
            SelectedUsersAdapter.SelectedUser selectedUser = (SelectedUsersAdapter.SelectedUser) this.activity.accountAdapter.getItem(position);
            // Add-button entries and entries without an id cannot be removed, but updateSureButton
            // still runs for them.
            if (!(selectedUser == null || selectedUser.isAddButton || selectedUser.id == null)) {
                this.activity.accountAdapter.removeUserAt(position);
                if (this.activity.selectedIds != null) {
                    this.activity.selectedIds.remove(selectedUser.id);
                }
                this.activity.updateAccountBar(false);
                this.activity.contactAdapter.checkedIds.remove(selectedUser.id);
                this.activity.contactAdapter.notifyDataSetChanged();
            }
            this.activity.updateSureButton();
        }
    }
}
