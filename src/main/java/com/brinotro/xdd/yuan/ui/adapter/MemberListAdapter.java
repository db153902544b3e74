/*
 * Adapter that shows users as rows with an avatar and a name. addMembers appends users, optionally
 * clearing first, and drops any user whose id was already added. getView binds each row through a
 * view holder stored in the row's tag. removeMember removes a row by position and redraws.
 */
package com.brinotro.xdd.yuan.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.cache.ImageLoader;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class MemberListAdapter extends BaseAdapter {
    
    public final class MemberEntry {
        public User user;
    }
    
    private List<MemberEntry> members = new ArrayList<MemberEntry>();
    /**
     * Ids added since the last clear, used to drop duplicate users.
     */
    private Set<String> userIds = new HashSet<String>();
    
    private BaseActivity activity;
    
    public MemberListAdapter(final BaseActivity activity) {
        this.activity = activity;
    }
    
    public final void addMembers(final List<User> externalMembers,
            final boolean self) {
        // With self true the list is replaced: both the entries and the seen ids are cleared
        // before adding.
        if (self) {
            members.clear();
            userIds.clear();
        }
        // Null or empty input adds nothing, although a clear requested above has already happened.
        // This method never redraws, so callers refresh the list themselves.
        if (externalMembers != null && externalMembers.size() > 0) {
            // New entries are collected separately and then appended in one step, keeping the
            // input order.
            List<MemberEntry> list = new ArrayList<MemberEntry>();
            for (final User user : externalMembers) {
                // skip users that are already listed
                if (userIds.add(user.id)) {
                    final MemberEntry entry = new MemberEntry();
                    entry.user = user;
                    list.add(entry);
                }
            }
            members.addAll(list);
        }
    }

    public final int getCount() {
        return members.size();
    }

    public final Object getItem(final int position) {
        return getMember(position);
    }

    public final MemberEntry getMember(final int position) {
        return members.get(position);
    }

    public final long getItemId(final int position) {
        return position;
    }
    
    public final View getView(final int position, final View convertView,
            final ViewGroup parent) {
        MemberViewHolder holder;
        View view = convertView;
        // A new row is inflated only when there is none to recycle, and a recycled row carries its
        // holder in its tag.
        if (convertView == null) {
            view = LayoutInflater.from(activity)
                    .inflate(R.layout.forum_members_list_item, null);
            holder = new MemberViewHolder();
            holder.avatarView = (ImageView) view
                    .findViewById(R.id.member_item_icon);
            holder.nameView = (TextView) view
                    .findViewById(R.id.member_item_name);
            view.setTag(holder);
        }
        else {
            holder = (MemberViewHolder) view.getTag();
        }
        final MemberEntry entry = getMember(position);
        
        // Avatar and name are set on every bind because a recycled row still shows its previous
        // user.
        ImageLoader.displayUserAvatar(holder.avatarView, activity, entry.user);
        
        EmotionHelper.setEmoticonText(holder.nameView, entry.user.getFullName());
        
        return view;
    }
    
    private final class MemberViewHolder {
        ImageView avatarView;
        TextView nameView;
    }
    
    public final void removeMember(final int position) {
        // Positions outside the list are ignored instead of throwing.
        if (position >= 0 && position < getCount()) {
            members.remove(position);
            notifyDataSetChanged();
        }

    }
}
