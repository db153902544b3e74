/*
 * Binds a list of credit rankings to rows showing rank, score, user name and avatar. setCredits
 * replaces the adapter's own copy of the list, and getView reads it by position. Each user is
 * looked up through UserDao when the row is bound, so the name and avatar come from the stored
 * user. Whether the trailing arrow shows is fixed per adapter at construction.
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
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.Credits;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.ui.activity.CreditsActivity;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;

import java.util.ArrayList;
import java.util.List;

public final class CategoryCreditsAdapter
extends BaseAdapter {

    private CreditsActivity activity;
    private LayoutInflater inflater;
    private List<Credits> credits = new ArrayList<Credits>();
    /**
     * Applied only when a row is first inflated; since it never changes after construction,
     * recycled rows already carry the right arrow visibility.
     */
    private boolean showArrow = false;

    public CategoryCreditsAdapter(CreditsActivity activity, Boolean showArrow) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.showArrow = showArrow;
    }
    
    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list do not
     * show; the argument must be non-null, and the list view refreshes only after the caller
     * notifies a data change.
     */
    public final void setCredits(List<Credits> credits) {
        this.credits.clear();
        if (credits.size() > 0) {
            this.credits.addAll(credits);
        }
    }
    
    @Override
    public final int getCount() {
        return credits.size();
    }

    @Override
    public final Object getItem(int position) {
        return credits.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        CreditsViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new CreditsViewHolder();
            convertView = inflater.inflate(R.layout.credits_list_item, null, false);
            viewHolder.rank = (TextView) convertView.findViewById(R.id.credits_tv_rank);
            viewHolder.userIcon = (ImageView) convertView.findViewById(R.id.credits_iv_user_icon);
            viewHolder.userName = (TextView) convertView.findViewById(R.id.credits_tv_user_name);
            viewHolder.score = (TextView) convertView.findViewById(R.id.credits_tv_score);
            viewHolder.arrow = (ImageView) convertView.findViewById(R.id.credits_iv_arrow);
            if (showArrow) {
                viewHolder.arrow.setVisibility(View.VISIBLE);
            } else {
                viewHolder.arrow.setVisibility(View.GONE);
            }
            // The holder is stored in the tag so a recycled row skips the findViewById lookups in
            // the else branch.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CreditsViewHolder) convertView.getTag();
        }
        Credits credits = this.credits.get(position);
        // A null entry returns the row with whatever it was bound to before.
        if (credits == null) {
            return convertView;
        }
        // Concatenating with an empty string hands setText a String, so the text overload is used.
        viewHolder.rank.setText("" + credits.rank);
        viewHolder.score.setText("" + credits.score);
        User user = UserDao.getUser(credits.userId);
        // For an unknown user, the name is cleared and the default avatar shown.
        if (user != null) {
            EmotionHelper.setEmoticonText(viewHolder.userName, user.getFullName());
            ImageLoader.displayUserAvatar(viewHolder.userIcon, activity, user);
        } else {
            viewHolder.userName.setText("");
            ImageLoader.displayUserAvatar(viewHolder.userIcon, activity, null);
        }
        return convertView;
    }
    
    private final static class CreditsViewHolder {
    	private TextView rank;
    	private ImageView userIcon;
    	private TextView userName;
    	private TextView score;
    	private ImageView arrow; 
    }

}
