/*
 * Feeds a list view with meeting members grouped into accepted, rejected and unreplied sections.
 * buildItems turns three user lists into one flat row list: each non-empty group gives a header
 * row carrying the group size, followed by that group's non-null members sorted by a pinyin sort
 * key. buildItems returns a new list and leaves the items field alone; the rows shown are whatever
 * list items holds. getView inflates one layout for both row kinds and shows either the user row
 * or the header text by item type. getItem yields a User only for member rows.
 */
package com.brinotro.xdd.yuan.ui.adapter;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.cache.ImageLoader;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.ui.activity.MeetingMemberActivity;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;
import com.brinotro.xdd.yuan.util.PinyinSegmenter;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class MeetingMemberAdapter extends BaseAdapter {

    /**
     * Rows actually rendered; it is public so it can be replaced from outside, and getCount treats
     * null as an empty list.
     */
    public List<ListItem>                  items;
    private MeetingMemberActivity         activity;

    /**
     * Row kinds: 1 is a member row and 2 to 4 are section headers; getView switches on these
     * values, so a new kind also needs a case there.
     */
    final private int                     TYPE_MEMBER   = 1;
    final private int                     TYPE_ACCEPT   = 2;
    final private int                     TYPE_REJECT   = 3;
    final private int                     TYPE_UNREPLY  = 4;

    public MeetingMemberAdapter(MeetingMemberActivity activity) {
        items = new ArrayList<ListItem>();
        this.activity = activity;
    }

    /**
     * Groups are emitted in fixed order accepted, rejected, unreplied, and a null or empty list
     * adds nothing. Example: two accepted users a and b plus one unreplied user c give [ACCEPT(2),
     * a, b, UNREPLY(1), c].
     */
    public List<ListItem> buildItems(List<User> acceptuser,
            List<User> rejectuser, List<User> unreplyuser) {
        List<ListItem> items = new ArrayList<ListItem>();
        if (acceptuser != null && acceptuser.size() > 0) {
            List<ListItem> list = new ArrayList<ListItem>();
            ListItem li = null;
            for (User u : acceptuser) {
                if (u != null) {
                    li = new ListItem();
                    li.type = TYPE_MEMBER;
                    li.user = u;
                    // The sort key is computed once per row here, so the comparator only reads it
                    // during sorting.
                    li.sortKey = PinyinSegmenter.segment(u.getFullName());
                    list.add(li);
                }
            }
            // Only the member rows are sorted, and the header is added to the result before them,
            // so the header always leads its group.
            Collections.sort(list, new NameComparator());
            li = new ListItem();
            li.type = TYPE_ACCEPT;
            // The count is the raw list size, which includes null entries skipped above; [u1,
            // null] shows a count of 2 over one member row.
            li.count = acceptuser.size();
            items.add(li);
            items.addAll(list);

        }
        if (rejectuser != null && rejectuser.size() > 0) {
            List<ListItem> list = new ArrayList<ListItem>();
            ListItem li = null;
            for (User u : rejectuser) {
                if (u != null) {
                    li = new ListItem();
                    li.type = TYPE_MEMBER;
                    li.user = u;
                    li.sortKey = PinyinSegmenter.segment(u.getFullName());
                    list.add(li);
                }
            }
            Collections.sort(list, new NameComparator());
            li = new ListItem();
            li.type = TYPE_REJECT;
            li.count = rejectuser.size();
            items.add(li);
            items.addAll(list);
        }
        if (unreplyuser != null && unreplyuser.size() > 0) {
            List<ListItem> list = new ArrayList<ListItem>();
            ListItem li = null;
            for (User u : unreplyuser) {
                if (u != null) {
                    li = new ListItem();
                    li.type = TYPE_MEMBER;
                    li.user = u;
                    li.sortKey = PinyinSegmenter.segment(u.getFullName());
                    list.add(li);
                }
            }
            Collections.sort(list, new NameComparator());
            li = new ListItem();
            li.type = TYPE_UNREPLY;
            li.count = unreplyuser.size();
            items.add(li);
            items.addAll(list);
        }

        return items;
    }

    /**
     * Row model: type picks the getView branch, count is read only for header rows, and user and
     * sortKey only for member rows.
     */
    public final class ListItem {
        private int                   type;
        private int                   count;
        private PinyinSegmenter.SegmentResult sortKey;
        private User                  user;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (items == null || position < 0) {
            return null;
        }

        ListItem item = items.get(position);
        // Header rows have no backing object, so callers get null for them.
        if (item.type == TYPE_MEMBER) {
            return item.user;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new view gets a ViewHolder stored in its tag, so the findViewById lookups run once per
        // inflated view and recycled views reuse them.
        if (convertView == null) {
            convertView = LayoutInflater.from(XddApp.appContext).inflate(
                    R.layout.meeting_member_item, null);
            holder = new ViewHolder();
            holder.userRow = convertView.findViewById(R.id.rl_user);
            holder.icon = (ImageView) convertView.findViewById(R.id.item_user_icn);
            holder.nameText = (TextView) convertView.findViewById(R.id.item_user_name);
            holder.signText = (TextView) convertView.findViewById(R.id.sigle_text);
            // Set once at inflation because the header text colour is the same for every row.
            holder.signText.setTextColor(XddApp.appContext.getResources()
                    .getColor(R.color.white));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ListItem item = items.get(position);
        if (item != null) {
            Resources resources = XddApp.appContext.getResources();
            // Each branch sets the visibility of both the user row and the header text, because a
            // recycled view may last have shown the other kind.
            switch (item.type) {
                case TYPE_MEMBER:
                    holder.userRow.setVisibility(View.VISIBLE);
                    holder.signText.setVisibility(View.GONE);
                    if (item.user != null) {
                        ImageLoader.displayUserAvatar(holder.icon, activity, item.user);
                        EmotionHelper.setEmoticonText(holder.nameText,
                                item.user.getMemoName());
                    }
                    break;
                case TYPE_ACCEPT:
                    holder.userRow.setVisibility(View.GONE);
                    holder.signText.setVisibility(View.VISIBLE);
                    // The label and count are joined as label(count); a count of 3 renders as the
                    // label followed by (3).
                    holder.signText.setText(String.format("%1$s(%2$d)",
                            resources.getString(R.string.meeting_accept_people), item.count));
                    break;
                case TYPE_REJECT:
                    holder.userRow.setVisibility(View.GONE);
                    holder.signText.setVisibility(View.VISIBLE);
                    holder.signText.setText(String.format("%1$s(%2$d)",
                            resources.getString(R.string.meeting_reject_people), item.count));
                    break;
                case TYPE_UNREPLY:
                    holder.userRow.setVisibility(View.GONE);
                    holder.signText.setVisibility(View.VISIBLE);
                    holder.signText.setText(String.format("%1$s(%2$d)",
                            resources.getString(R.string.meeting_unreply_people), item.count));
                    break;
            }

        }
        return convertView;
    }

    private final class ViewHolder {
        View userRow;
        ImageView icon;
        TextView nameText;
        TextView signText;

    }

    /**
     * Orders member rows by sortKey text with an English collator; a missing key is treated as the
     * text "#" with type 1, so nameless members still compare.
     */
    private final class NameComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            int ret = 0;
            ListItem ui1 = (ListItem) o1;
            ListItem ui2 = (ListItem) o2;
            if (ui1 != null && ui2 != null) {
                PinyinSegmenter.SegmentResult sn1 = ui1.sortKey;
                PinyinSegmenter.SegmentResult sn2 = ui2.sortKey;
                if (sn1 == null) {
                    sn1 = new PinyinSegmenter.SegmentResult();
                    sn1.text = new String("#");
                    sn1.type = 1;
                }
                if (sn2 == null) {
                    sn2 = new PinyinSegmenter.SegmentResult();
                    sn2.text = new String("#");
                    sn2.type = 1;
                }

                Collator collator = Collator.getInstance(Locale.ENGLISH);
                // Tertiary strength lets case and accent differences decide order, and canonical
                // decomposition makes composed and decomposed accented forms compare equal.
                collator.setStrength(Collator.TERTIARY);
                collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
                String s1 = sn1.text;
                String s2 = sn2.text;
                ret = collator.compare(s1, s2);
                //如果首字母相同且类型不同，反转顺序
                if (((sn1.type == 2 && sn2.type == 1 && ret < 0)
                        || (sn1.type == 1 && sn2.type == 2 && ret > 0))
                        && s1.length() > 0 && s2.length() > 0 && s1.charAt(0) == s2.charAt(0)) {
                    // Flipping the sign puts the type 1 key ahead of the type 2 key: with sn1 type
                    // 2, sn2 type 1, a shared first character and ret -1, ret becomes 1 and sn2
                    // sorts first.
                    ret = -ret;
                }
            }
            return ret;
        }
    }

}
