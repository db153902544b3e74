/*
 * Feeds a list view of contacts for choosing chat partners, using four row kinds: group rows,
 * member rows with avatar and checkbox, letter headers and section captions. buildContactItems and
 * buildChatWithItems turn users, or schools and classes, into ContactItem rows and reset
 * checkedIds, but they only return the rows. setItems or setItemsWithIndex must then copy those
 * rows into items and refresh the list. setItemsWithIndex also inserts a letter header before each
 * initial-letter run and records header positions in positionIndex. getView ticks member rows
 * found in checkedIds, and toggleSelection changes that set for a tapped row.
 */
package com.brinotro.xdd.yuan.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.cache.ImageLoader;
import com.brinotro.xdd.yuan.entity.School;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.activity.ChatWithActivity;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;
import com.brinotro.xdd.yuan.util.PinyinSegmenter;
import com.brinotro.xdd.yuan.util.PinyinSorter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ChatWithAdapter extends BaseAdapter {

    /**
     * Row kinds are numbered 1 to 4 so that getItemViewType can subtract one and land in the 0..3
     * range Android expects below getViewTypeCount.
     */
    private static final class ContactItemType {
        private static final int TYPE_GROUP = 1;
        private static final int TYPE_MEMBER = 2;
        private static final int TYPE_LETTER = 3;
        private static final int TYPE_COMMON = 4;

        private final static int[] TYPES = { TYPE_GROUP, TYPE_MEMBER, TYPE_LETTER, TYPE_COMMON };

        /**
         * Returns a copy, so callers cannot change the shared TYPES array; its length of 4 is the
         * adapter's view type count.
         */
        public static int[] values() {
            return TYPES.clone();
        }

        private ContactItemType() {
        }
    }

    /**
     * One list row; the fields that are filled depend on itemType. Member rows carry icon, gender
     * and pinyin; group and caption rows carry id and name; letter headers carry only name and
     * have a null id.
     */
    public static final class ContactItem {
        public String id;

        public String icon;

        public String name;

        /**
         * Set true for the staff caption and school rows and false for class rows; getView never
         * reads it.
         */
        public boolean isGroupHeader;

        /**
         * Filled by buildContactItems; setItemsWithIndex reads its text and type for every row it
         * gets, so rows passed there need it set.
         */
        public PinyinSegmenter.SegmentResult pinyin;

        public int gender;

        public int itemType;
    }

    /**
     * Cached as the row view's tag; checkBox and avatarView are only filled for member rows, so
     * other row kinds leave them null.
     */
    private final class ContactViewHolder {
        private ImageView avatarView;

        private TextView nameView;

        private CheckBox checkBox;
    }

    private BaseActivity activity;

    /**
     * Ids of ticked members: both build methods replace its contents, getView reads it and
     * toggleSelection adds or removes ids.
     */
    public HashSet<String> checkedIds = new HashSet<String>();

    /**
     * Maps a Character key ('a'..'z' or '#') to the row of that letter's header in items; only
     * setItemsWithIndex writes it.
     */
    public HashMap<Object, Integer> positionIndex = new HashMap<Object, Integer>();

    /**
     * Rows shown by the adapter; the setters clear and refill this same list instead of replacing
     * the reference.
     */
    public List<ContactItem> items = new ArrayList<ContactItem>();

    /**
     * Resets the selection to userIds, makes a TYPE_MEMBER row for every user except the signed-in
     * account, sorts the rows and returns them without touching items.
     */
    public List<ContactItem> buildContactItems(List<User> users, List<String> userIds) {
        List userList = new ArrayList();
        // Cleared first so that ids from an earlier build do not stay checked.
        checkedIds.clear();
        if ((userIds != null) && (userIds.size() > 0))
            this.checkedIds.addAll(userIds);
        if (users.size() > 0)
            for (User u : users) {
                if (!u.isAccountSelf()) {
                    ContactItem item = new ContactItem();
                    item.id = u.id;
                    item.name = u.getFullName();
                    item.gender = u.gender;
                    item.icon = u.icon;
                    item.itemType = ContactItemType.TYPE_MEMBER;
                    item.pinyin = PinyinSegmenter.segment(item.name);

                    // Each row is wrapped in a map under "data" and "pinyin" because the sort runs
                    // over these maps, not over ContactItem.
                    Map dataMap = new HashMap();
                    dataMap.put("data", item);
                    dataMap.put("pinyin", item.pinyin);
                    userList.add(dataMap);
                }
            }
        if (userList.size() > 0) {
            Collections.sort(userList, new PinyinSorter.PinyinComparator());
        }
        // Unwraps the sorted maps back into rows, keeping the sorted order.
        List contactList = new ArrayList();
        for (Iterator it = userList.iterator(); it.hasNext();) {
            Map m = (Map) it.next();
            contactList.add(m.get("data"));
        }

        return contactList;
    }

    /**
     * Builds a colleagues section (a TYPE_COMMON caption with id "staff", then one TYPE_GROUP row
     * per school) and a classes section (a caption with id "class", then one TYPE_GROUP row per
     * class user). A section is skipped when its list is null or empty. The selection is reset to
     * userIds as in buildContactItems.
     */
    public List<ContactItem> buildChatWithItems(List<School> schools, List<User> teacherClasses,
            List<String> userIds) {
        checkedIds.clear();
        if ((userIds != null) && (userIds.size() > 0)) {
            checkedIds.addAll(userIds);
        }
        List<ContactItem> contacts = new ArrayList<ContactItem>();
        if ((schools != null) && (schools.size() > 0)) {
            ContactItem item1 = new ContactItem();
            item1.isGroupHeader = true;
            item1.id = "staff";
            item1.name = activity
                    .getResources().getString(R.string.chat_with_colleague);
            item1.itemType = ContactItemType.TYPE_COMMON;
            contacts.add(item1);

            for (School s : schools) {
                ContactItem item2 = new ContactItem();
                item2.isGroupHeader = true;
                item2.id = s.id;
                item2.name = s.name;
                item2.itemType = ContactItemType.TYPE_GROUP;
                contacts.add(item2);
            }
        }
        if ((teacherClasses != null) && (teacherClasses.size() > 0)) {
            ContactItem item1 = new ContactItem();
            item1.isGroupHeader = false;
            item1.id = "class";
            item1.name = activity.getResources().getString(R.string.chat_with_class);
            item1.itemType = ContactItemType.TYPE_COMMON;
            contacts.add(item1);
            for (User u : teacherClasses) {
                ContactItem item2 = new ContactItem();
                item2.isGroupHeader = false;
                item2.id = u.id;
                item2.name = u.getFullName();
                item2.itemType = ContactItemType.TYPE_GROUP;
                contacts.add(item2);
            }
        }

        return contacts;
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Returns null for an out-of-range position instead of throwing.
     */
    public Object getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /**
     * Every row reports id 0, so rows can only be told apart by position.
     */
    public long getItemId(int position) {
        return 0;
    }

    public int getViewTypeCount() {
        return ContactItemType.values().length;
    }

    /**
     * Maps itemType 1..4 to view type 0..3; for example, TYPE_MEMBER (2) gives 1. A null item or
     * an unknown type falls back to 0.
     */
    public int getItemViewType(int position) {
        int type = 0;
        if (items != null) {
            ContactItem item = (ContactItem) items.get(position);
            if (item != null)
                switch (item.itemType) {
                case ContactItemType.TYPE_GROUP:
                    type = ContactItemType.TYPE_GROUP - 1;
                    break;
                case ContactItemType.TYPE_MEMBER:
                    type = ContactItemType.TYPE_MEMBER - 1;
                    break;
                case ContactItemType.TYPE_LETTER:
                    type = ContactItemType.TYPE_LETTER - 1;
                    break;
                case ContactItemType.TYPE_COMMON:
                    type = ContactItemType.TYPE_COMMON - 1;
                }
        }
        return type;
    }

    /**
     * Inflates the layout for the row's kind only when no recycled view is given. Reusing
     * convertView with its cached holder works because getItemViewType keeps each kind apart, so a
     * recycled view always has the fields this row needs.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ContactViewHolder holder;
        ContactItem item = items.get(position);
        int type = item.itemType;
        if (convertView == null) {
            holder = new ContactViewHolder();
            switch (type) {
            case ContactItemType.TYPE_GROUP:
                view = LayoutInflater.from(activity).inflate(R.layout.chat_with_item_group, null);

                holder.nameView = ((TextView) view.findViewById(R.id.tv_user_name));
                holder.nameView.setTextColor(activity.getResources()
                        .getColor(R.color.gray));
                break;

            // Letter headers and any unknown kind use the plain text layout on a light gray
            // background, the same styling as TYPE_COMMON captions.
            case ContactItemType.TYPE_LETTER:
            default:
                view = LayoutInflater.from(activity).inflate(R.layout.common_text_item,
                        null);
                view.setBackgroundColor(activity.getResources().getColor(
                        R.color.light_gray));
                holder.nameView = ((TextView) view.findViewById(R.id.tv_common));
                holder.nameView.setTextColor(activity.getResources().getColor(
                        R.color.black));
                break;
            case ContactItemType.TYPE_COMMON:
                view = LayoutInflater.from(activity).inflate(R.layout.common_text_item,
                        null);
                view.setBackgroundColor(activity.getResources().getColor(
                        R.color.light_gray));
                holder.nameView = ((TextView) view.findViewById(R.id.tv_common));
                holder.nameView.setTextColor(activity.getResources().getColor(
                        R.color.black));
                break;
            case ContactItemType.TYPE_MEMBER:
                view = LayoutInflater.from(activity).inflate(
                        R.layout.chat_with_item_member, null);
                holder.checkBox = ((CheckBox) view.findViewById(R.id.cb_selected));
                holder.avatarView = ((ImageView) view.findViewById(R.id.iv_user));
                holder.nameView = ((TextView) view.findViewById(R.id.tv_user_name));
                holder.nameView.setTextColor(activity.getResources()
                        .getColor(R.color.gray));
                break;
            }
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ContactViewHolder) view.getTag();
        }
        // Binding runs on every call, new or recycled, so values left on a reused view are
        // overwritten; group names are set as plain text, while other rows go through
        // EmotionHelper.
        if (item != null)
            if (item.itemType == ContactItemType.TYPE_GROUP) {
                holder.nameView.setText(item.name);
            } else if (item.itemType == ContactItemType.TYPE_MEMBER) {
                // The checkbox is set in both directions because a recycled member view may still
                // show the previous row's tick.
                if (this.checkedIds.contains(item.id))
                    holder.checkBox.setChecked(true);
                else {
                    holder.checkBox.setChecked(false);
                }
                ImageLoader.displayAvatar(holder.avatarView, this.activity,
                        item.icon, item.gender);

                EmotionHelper.setEmoticonText(holder.nameView, item.name);
            } else if (item.itemType == ContactItemType.TYPE_LETTER) {
                EmotionHelper.setEmoticonText(holder.nameView, item.name);
            } else if (item.itemType == ContactItemType.TYPE_COMMON) {
                EmotionHelper.setEmoticonText(holder.nameView, item.name);
            }
        return view;
    }

    /**
     * Replaces the rows without adding letter headers and refreshes the list.
     */
    public void setItems(List<ContactItem> items) {
        this.items.clear();
        if (items.size() > 0)
            this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Rebuilds items into letter sections: a header row precedes the first row of each initial
     * letter a..z, and rows whose pinyin does not start with a lowercase letter (or whose segment
     * type is 3) go to a trailing '#' section. The list passed in is changed in place. On an empty
     * list, positionIndex keeps its old entries.
     */
    public void setItemsWithIndex(List<ContactItem> items) {
        this.items.clear();
        if (items.size() > 0) {
            positionIndex.clear();

            List<Integer> hiddenIndexes = new ArrayList<Integer>();
            List<ContactItem> hiddenItems = new ArrayList<ContactItem>();

            for (int i = 0; i < items.size(); i++) {
                ContactItem et = (ContactItem) items.get(i);

                // An empty or null pinyin text counts as "#", which then falls into the hidden
                // group.
                String header = et.pinyin.text;
                if ((header == null) || (header.length() == 0)) {
                    header = "#";
                }

                char c = header.charAt(0);
                if ((c < 'a') || (c > 'z')
                        || (et.pinyin.type == 3)) {
                    hiddenIndexes.add(Integer.valueOf(i));
                }

            }

            // Hidden rows are first collected by index and only then removed, so the collected
            // indexes still point to the right rows; removal goes by object identity because
            // ContactItem does not override equals.
            for (Iterator it = hiddenIndexes.iterator(); it.hasNext();) {
                int i = ((Integer) it.next()).intValue();
                hiddenItems.add(items.get(i));
            }

            for (Iterator it = hiddenItems.iterator(); it.hasNext();) {
                ContactItem et = (ContactItem) it.next();
                items.remove(et);
            }

            // This step expects the rows to be in pinyin order; it records the first row of each
            // new letter, and alphaIndex rises by one per recorded letter. Example: for initials
            // a, c, c, d it records a→0, c→1 and d→3; the second c is skipped because it equals
            // lastC.
            char lastC = '\0';
            int alphaIndex = 97;

            for (int i = 0; i < items.size(); i++) {
                ContactItem et = (ContactItem) items.get(i);

                String header = et.pinyin.text;
                if ((header == null) || (header.length() == 0)) {
                    header = "#";
                }
                char c = header.charAt(0);
                if ((c != lastC) && (c >= alphaIndex) && (c <= 'z')) {
                    positionIndex.put(Character.valueOf(c), Integer.valueOf(i));

                    alphaIndex++;
                    lastC = c;
                }
            }

            // Inserts the headers in letter order, and indexInc shifts each position by the number
            // of headers already inserted above it. Example: with a→0 and c→1, 'a' goes in at 0
            // and 'c' at 2, and positionIndex is updated to those final rows.
            int indexInc = 0;
            for (char alpha = 'a'; alpha <= 'z'; alpha = (char) (alpha + '\001')) {
                Integer position = (Integer) positionIndex.get(Character
                        .valueOf(alpha));
                if (position != null) {
                    ContactItem indexItem = new ContactItem();
                    indexItem.itemType = ContactItemType.TYPE_LETTER;
                    indexItem.id = null;
                    indexItem.name = Character.toString(alpha);

                    items.add(position.intValue() + indexInc, indexItem);
                    positionIndex.put(Character.valueOf(alpha), Integer
                            .valueOf(position.intValue() + indexInc));
                    indexInc++;
                }
            }

            // If any rows were hidden, a '#' header is appended after all lettered rows, then the
            // hidden rows follow it, and '#' maps to that header's row.
            int startPos = items.size();
            if (hiddenItems.size() > 0) {
                ContactItem indexItem = new ContactItem();
                indexItem.itemType = ContactItemType.TYPE_LETTER;
                indexItem.id = null;
                indexItem.name = Character.toString('#');

                items.add(startPos, indexItem);
                positionIndex.put(Character.valueOf('#'), Integer.valueOf(startPos));

                startPos++;

                items.addAll(startPos, hiddenItems);
            }

            // The rebuilt list is copied into the adapter's own items, which were cleared at the
            // start.
            this.items.addAll(items);
        }

        notifyDataSetChanged();
    }

    /**
     * Flips the tick for the row at pos; positions outside items are ignored. A new tick is
     * refused with a short toast when memberCount is 100 or more, so 99 still allows one more,
     * while unticking works at any count. The list refreshes in every case that passes the bounds
     * check.
     */
    public void toggleSelection(int pos, int memberCount) {
        if ((pos < 0) || (pos >= this.items.size())) {
            return;
        }
        ContactItem item = (ContactItem) this.items.get(pos);

        if (this.checkedIds.contains(item.id)) {
            this.checkedIds.remove(item.id);
        } else if (memberCount >= 100) {
            Toast.makeText(activity, activity.getString(R.string.chat_with_more_members_tip),
                    Toast.LENGTH_SHORT).show();
        } else {
            this.checkedIds.add(item.id);
        }

        notifyDataSetChanged();
    }

    /**
     * The activity supplies the layout inflater, resources, colors and the toast context.
     */
    public ChatWithAdapter(ChatWithActivity activity) {
        this.activity = activity;
    }
}
