/*
 * Feeds a credits ranking list in which each row shows the rank and score from a Credits entry.
 * Each row also shows the name and avatar of the user found by that entry's user id. The whole
 * list is replaced through setCredits, and rows reuse inflated views through a holder kept in the
 * view tag.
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
import com.brinotro.xdd.yuan.ui.activity.ParentsCreditsActivity;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;

import java.util.ArrayList;
import java.util.List;

public final class CreditsAdapter extends BaseAdapter {

    /**
     * The adapter's own list, refilled by setCredits with the entries of the caller's list; the
     * caller's list object itself is not kept.
     */
    private List<Credits> credits = new ArrayList<Credits>();

    private LayoutInflater inflater;
    private ParentsCreditsActivity activity;

    public CreditsAdapter(ParentsCreditsActivity activity) {
        super();
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * Replaces all rows with the entries of cls, which must not be null; an empty list leaves the
     * adapter empty. It does not call notifyDataSetChanged, so the caller must do that for the
     * list to redraw.
     */
    public void setCredits(List<Credits> cls) {
        credits.clear();;
        if (cls.size() > 0) {
            credits.addAll(cls);
        }
    }

    public int getCount() {
        return credits.size();
    }

    public Object getItem(int position) {
        return credits.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    // 通过ViewHolder的封装，减少了findViewById的次数，有利于列表的性能提升
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent; the arrow is made visible once here, and recycled rows
            // keep that setting.
            convertView = inflater.inflate(R.layout.credits_list_item, null,
                    false);

            holder.rank = (TextView) convertView
                    .findViewById(R.id.credits_tv_rank);
            holder.icon = (ImageView) convertView
                    .findViewById(R.id.credits_iv_user_icon);
            holder.name = (TextView) convertView
                    .findViewById(R.id.credits_tv_user_name);
            holder.score = (TextView) convertView
                    .findViewById(R.id.credits_tv_score);
            holder.arrow = (ImageView) convertView
                    .findViewById(R.id.credits_iv_arrow);

            holder.arrow.setVisibility(View.VISIBLE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Credits credit = credits.get(position);

        // For a null entry nothing is bound, and the row shows whatever the reused view last held.
        if (credit != null) {
            // Appending an empty string turns rank and score into their string form for setText.
            holder.rank.setText(credit.rank + "");
            holder.score.setText(credit.score + "");

            User u = UserDao.getUser(credit.userId);
            // Name and avatar come from UserDao; an unknown user gets an empty name and the
            // default avatar.
            if (u != null) {
                EmotionHelper.setEmoticonText(holder.name, u.getFullName());
                ImageLoader.displayUserAvatar(holder.icon, activity, u);
            } else {
                holder.name.setText("");
                ImageLoader.displayUserAvatar(holder.icon, activity, null);
            }
        }

        return convertView;
    }

    private static final class ViewHolder {
        private TextView rank, name, score;

        private ImageView icon, arrow;
    }
}
