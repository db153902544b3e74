/*
 * Holds the avatars of chosen users for a list view, and after the first setUsers or addUser call
 * the last element is a placeholder add-button entry. addUser and setUsers build SelectedUser
 * entries from ChatWithAdapter rows or User objects. The remove methods and getUsers skip that
 * last slot, and getView draws a fixed drawable for it and a loaded avatar for the others. None of
 * the mutators calls notifyDataSetChanged, so the view changes only when the caller notifies it.
 */
package com.brinotro.xdd.yuan.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.cache.ImageLoader;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public final class SelectedUsersAdapter extends BaseAdapter {

    /**
     * isAddButton marks the trailing placeholder, which has no id, icon or gender.
     */
    public static final class SelectedUser {
        public String icon;

        public String id;

        public boolean isAddButton;

        private int gender;
    }

    private final class SelectedViewHolder {
        private ImageView avatarView;
    }

    private BaseActivity activity;

    private List<SelectedUser> selectedUsers = new ArrayList<SelectedUser>();

    /**
     * Appends the row's user just before the placeholder unless an entry with the same id is
     * already present. On an empty list the placeholder is created first, so the new entry lands
     * at index 0 and the placeholder at index 1. A null item is ignored.
     */
    public void addUser(ChatWithAdapter.ContactItem item) {
        if (item == null) {
            return;
        }
        if (this.selectedUsers.size() == 0) {
            SelectedUser user = new SelectedUser();
            user.isAddButton = true;
            this.selectedUsers.add(user);
        }
        boolean successFlag = true;
        // Only real entries are compared, because the placeholder has no id.
        for (int i = 0; i < this.selectedUsers.size(); i++) {
            SelectedUser user = (SelectedUser) this.selectedUsers.get(i);
            if (!user.isAddButton) {
                if (user.id.equals(item.id)) {
                    successFlag = false;
                    break;
                }
            }
        }
        if (successFlag) {
            SelectedUser user = new SelectedUser();
            user.isAddButton = false;
            user.icon = item.icon;
            user.id = item.id;
            user.gender = item.gender;
            this.selectedUsers.add(this.selectedUsers.size() - 1, user);
        }
    }

    public void removeUserById(String userId) {
        if (userId == null) {
            return;
        }
        // Stops before the last index so the placeholder is never removed; only the first match is
        // removed.
        for (int i = 0; i < this.selectedUsers.size() - 1; i++) {
            SelectedUser user = (SelectedUser) this.selectedUsers.get(i);
            if (userId.equals(user.id)) {
                this.selectedUsers.remove(i);
                break;
            }
        }
    }

    /**
     * Rejects the last index as well as out-of-range ones, so the placeholder stays; for example,
     * with 3 entries only 0 and 1 can be removed.
     */
    public void removeUserAt(int pos) {
        if ((pos < 0) || (pos >= this.selectedUsers.size() - 1)) {
            return;
        }
        this.selectedUsers.remove(pos);
    }

    /**
     * Returns a copy with the last element dropped, on the rule that it is the placeholder; an
     * empty list gives an empty result.
     */
    public List<SelectedUser> getUsers() {
        List<SelectedUser> users = new ArrayList<SelectedUser>(this.selectedUsers);
        if (users.size() > 0)
            users.remove(users.size() - 1);
        return users;
    }

    public int getCount() {
        return this.selectedUsers.size();
    }

    public Object getItem(int position) {
        return position >= 0 && position < selectedUsers.size() ? selectedUsers
                .get(position) : null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Reuses a recycled view through its cached holder and always resets the image, so a recycled
     * view never keeps an old avatar.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        SelectedViewHolder holder;
        if (convertView == null) {
            holder = new SelectedViewHolder();
            view = LayoutInflater.from(activity).inflate(
                    R.layout.chat_with_item_selected, null);

            holder.avatarView = ((ImageView) view.findViewById(R.id.iv_selected_user));
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (SelectedViewHolder) view.getTag();
        }
        SelectedUser user = (SelectedUser) this.selectedUsers.get(position);
        if (!user.isAddButton) {
            ImageLoader.displayAvatar(holder.avatarView, activity,
                    user.icon, user.gender);
        } else {
            holder.avatarView.setImageResource(R.drawable.chat_with_none_avatar);
        }
        return view;
    }

    /**
     * Replaces every entry with the given users, in their order, and always appends a new
     * placeholder, so even a null or empty list leaves exactly one entry.
     */
    public void setUsers(List<User> users) {
        this.selectedUsers.clear();
        if ((users != null) && (users.size() > 0)) {
            for (int i = 0; i < users.size(); i++) {
                User u = (User) users.get(i);
                SelectedUser user = new SelectedUser();
                user.isAddButton = false;
                user.icon = u.icon;
                user.id = u.id;
                user.gender = u.gender;
                this.selectedUsers.add(user);
            }
        }
        SelectedUser user = new SelectedUser();
        user.isAddButton = true;
        this.selectedUsers.add(user);
    }

    public SelectedUsersAdapter(BaseActivity activity) {
        this.activity = activity;
    }
}
