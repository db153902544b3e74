/*
 * Backs an organisation member list sorted by pinyin, showing each member's avatar and name. In
 * member mode it adds SMS and call buttons that open a dialog for picking a parent. setUsers fills
 * it from User objects without these controls, while setMembers fills it from prepared MemberInfo
 * objects with them and also builds pinyinIndexMap for jumping to a letter. Each row is a map
 * holding the MemberInfo under "user" and the pinyin segmentation under "pinyin"; items holds the
 * sorted rows, and visibleItems is what getCount, getMember and getView read. The click listeners
 * store only a row position and resolve the member again through getMember when tapped.
 */
package com.brinotro.xdd.yuan.ui.adapter;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.cache.ImageLoader;
import com.brinotro.xdd.yuan.data.StudentDao;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.Student;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.ui.activity.OrgMemberActivity;
import com.brinotro.xdd.yuan.ui.activity.UserTimelineActivity;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;
import com.brinotro.xdd.yuan.util.PinyinSegmenter;
import com.brinotro.xdd.yuan.util.PinyinSorter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class OrgMemberAdapter extends BaseAdapter {

    /**
     * Package-visible so the dialog listeners can reach dialNumber and sendSms through the
     * adapter.
     */
    OrgMemberActivity activity;
    /**
     * Each tap on a contact button replaces the stored dialog with a newly built one.
     */
    private AlertDialog smsDialog;
    private AlertDialog callDialog;
    /**存放所有成员信息*/
    List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();;
    /**存放所有显示成员信息*/
    private List<Map<String, Object>> visibleItems;
    /** key是拼音首字母，value是该字母在列表中的位置 */
    public HashMap<Object, Integer> pinyinIndexMap = new HashMap<Object, Integer>();
    /**箭头是否显示*/
    private boolean showArrows;

    public OrgMemberAdapter(OrgMemberActivity activity) {
        this.activity = activity;
        visibleItems = new ArrayList<Map<String, Object>>();
    }

    private final class ViewHolder {
        ImageView icon;
        TextView name;
        ImageView message;
        ImageView phone;
        ImageView arrow;
    }

    /**
     * Resolves a member's display name and parents' contact details once, at construction. With a
     * null user every field stays null, and a null name falls back to user.name. Parents come from
     * the Student record found for the user, and a parent's mobile is kept only when it is
     * non-empty. So hasText on dadMobile or momMobile tells whether that parent can be contacted.
     */
    public static final class MemberInfo {
        public User user;
        public String name;
        public String dadName;
        public String dadMobile;
        public String momName;
        public String momMobile;
        public String dadId;
        public String momId;

        public MemberInfo(User user, String name) {
            if (user != null) {
                this.user = user;
                if (name == null) {
                    this.name = user.name;
                }
                else {
                    this.name = name;
                }
                Student student = StudentDao.findByUser(user.id);
                if (student != null && student.dadUserId != null) {
                    dadId = student.dadUserId;
                    User dad = UserDao.getUser(dadId);
                    if (dad != null) {
                        dadName = dad.name;
                        if (hasText(dad.mobile)) {
                            dadMobile = dad.mobile;
                        }
                    }
                }
                if (student != null && student.momUserId != null) {
                    momId = student.momUserId;
                    User mom = UserDao.getUser(momId);
                    if (mom != null) {
                        momName = mom.name;
                        if (hasText(mom.mobile)) {
                            momMobile = mom.mobile;
                        }
                    }
                }
            }
        }
    }

    /**
     * True only for a non-null string with at least one character; a string of spaces counts as
     * text.
     */
    static boolean hasText(final String text) {
        return text != null && text.length() > 0;
    }

    /**
     * Opens the SMS parent picker for this row. Labels list dad before mom and end with cancel,
     * and SmsDialogListener decodes the tapped index in that same order, so the two must change
     * together. A member with no usable mobile gets no dialog.
     */
    final class SmsClickListener implements View.OnClickListener {
        int position;
        /**
         * Exposed so SmsDialogListener can reach getMember and the activity.
         */
        OrgMemberAdapter adapter = OrgMemberAdapter.this;

        public SmsClickListener(int position) {
            this.position = position;
        }

        public final void onClick(final View v) {
            final MemberInfo member = getMember(position);
            String[] labels;
            if (hasText(member.dadMobile) && hasText(member.momMobile)) {
                labels = new String[] {
                    member.dadName,
                    member.momName,
                    activity.getResources().getString(R.string.common_cancel)
                };
            } else if (hasText(member.dadMobile)) {
                labels = new String[] {
                    member.dadName,
                    activity.getResources().getString(R.string.common_cancel)
                };
            } else if (hasText(member.momMobile)) {
                labels = new String[] {
                    member.momName,
                    activity.getResources().getString(R.string.common_cancel)
                };
            } else {
                return;
            }
            smsDialog = null;
            ArrayDialogAdapter ada = new ArrayDialogAdapter(labels);
            smsDialog = new AlertDialog.Builder(activity).setTitle(R.string.send_sms_title)
                .setAdapter(ada, new SmsDialogListener(this)).create();
            smsDialog.show();
        }
    }

    /**
     * Call counterpart of SmsClickListener, with the same label order; CallDialogListener decodes
     * the tapped index.
     */
    final class CallClickListener implements View.OnClickListener {
        int position;
        OrgMemberAdapter adapter = OrgMemberAdapter.this;

        public CallClickListener(int position) {
            this.position = position;
        }

        public final void onClick(final View v) {
            final MemberInfo member = getMember(position);
            String[] labels;
            if (hasText(member.dadMobile) && hasText(member.momMobile)) {
                labels = new String[] {
                    member.dadName,
                    member.momName,
                    activity.getResources().getString(R.string.common_cancel)
                };
            } else if (hasText(member.dadMobile)) {
                labels = new String[] {
                    member.dadName,
                    activity.getResources().getString(R.string.common_cancel)
                };
            } else if (hasText(member.momMobile)) {
                labels = new String[] {
                    member.momName,
                    activity.getResources().getString(R.string.common_cancel)
                };
            } else {
                return;
            }
            callDialog = null;
            ArrayDialogAdapter ada = new ArrayDialogAdapter(labels);
            callDialog = new AlertDialog.Builder(activity).setTitle(R.string.call_title)
                .setAdapter(ada, new CallDialogListener(this))
                .create();
            callDialog.show();
        }
    }

    /**
     * Shows the label strings as single-text rows in the picker dialog; a position outside the
     * array yields null text.
     */
    private final class ArrayDialogAdapter extends BaseAdapter {
        private String[] items;

        public ArrayDialogAdapter(String[] items) {
            this.items = items;
        }

        public final int getCount() {
            return items.length;
        }

        private String getItemText(final int position) {
            if (position >= 0 && position < getCount()) {
                return items[position];
            }
            return null;
        }

        public final Object getItem(final int position) {
            return getItemText(position);
        }

        public final long getItemId(final int position) {
            return position;
        }

        public final View getView(final int position, final View convertView, final ViewGroup parent) {
            View v;
            if (convertView == null) {
                v = LayoutInflater.from(activity).inflate(R.layout.simple_text_dialog_item, null);
            } else {
                v = convertView;
            }

            // set text
            TextView tv = ((TextView) v.findViewById(R.id.text));
            String text = getItemText(position);
            tv.setText(text);

            return v;
        }
    }

    private final class TimelineClickListener implements View.OnClickListener {
        private String userId;

        public TimelineClickListener(String userId) {
            this.userId = userId;
        }

        /**
         * Starts the user timeline screen, passing the user id as a string extra.
         */
        public final void onClick(final View v) {
            Intent it = new Intent(activity, UserTimelineActivity.class);
            it.putExtra("com.brinotro.xdd.yuan.String", userId);
            activity.startActivity(it);
        }
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        View v;
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent; the arrow's visibility is set from showArrows only when
            // the view is first created.
            v = LayoutInflater.from(XddApp.appContext).inflate(R.layout.org_member_list_item, null);

            holder = new ViewHolder();
            holder.icon = (ImageView) v.findViewById(R.id.item_user_icn);
            holder.name = (TextView) v.findViewById(R.id.item_user_name);
            holder.message = (ImageView) v.findViewById(R.id.message_btn);
            holder.phone = (ImageView) v.findViewById(R.id.phone_btn);
            holder.arrow = (ImageView) v.findViewById(R.id.item_arrow);
            holder.arrow.setVisibility(showArrows ? View.VISIBLE : View.GONE);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }

        MemberInfo member = getMember(position);
        if (member != null) {
            // set icon
            ImageLoader.displayUserAvatar(holder.icon, activity, member.user);

            // set name
            EmotionHelper.setEmoticonText(holder.name, member.name);
            // A member without a user account is drawn in the inactive colour.
            holder.name.setTextColor(activity.getResources().getColor(
                        member.user == null ? R.color.common_not_active_member_tv_color
                        : R.color.class_name_color));

            // The contact buttons and the row click that opens the timeline are wired only in
            // member mode; in user mode the buttons are hidden just below.
            if (showArrows) {
                String dm = member.dadMobile;
                String mm = member.momMobile;
                // Either parent having a mobile enables both buttons; the dialog then offers only
                // the parents that have one.
                boolean hasMobile = hasText(dm) || hasText(mm);

                // message buttons
                if (hasMobile) {
                    holder.message.setBackgroundResource(R.drawable.common_message_button);
                    holder.phone.setBackgroundResource(R.drawable.common_phone_button);
                    holder.message.setOnClickListener(new SmsClickListener(position));
                    holder.phone.setOnClickListener(new CallClickListener(position));
                } else {
                    holder.message.setBackgroundResource(R.drawable.common_message_button_gray);
                    holder.phone.setBackgroundResource(R.drawable.common_phone_button_gray);
                    holder.message.setOnClickListener(null);
                    holder.phone.setOnClickListener(null);
                }

                // user timeline
                v.setOnClickListener(member.user == null ? null
                        : new TimelineClickListener(member.user.id));
            }

            holder.message.setVisibility(showArrows ? View.VISIBLE : View.GONE);
            holder.phone.setVisibility(showArrows ? View.VISIBLE : View.GONE);
        }

        return v;
    }

    public final Object getItem(final int position) {
        return getMember(position);
    }

    public final long getItemId(final int position) {
        return position;
    }

    /**
     * Returns the MemberInfo stored under "user" in the visible row, or null for a position
     * outside 0 to getCount() minus 1.
     */
    public final MemberInfo getMember(final int position) {
        if (visibleItems != null && position >= 0 && position < getCount()) {
            return (MemberInfo) this.visibleItems.get(position).get("user");
        }
        return null;
    }

    /**
     * Rebuilds both lists from raw users for a plain list without contact buttons. Null users are
     * skipped, and each MemberInfo is named by getFullName. With two or more entries, rows are
     * sorted by pinyin and non-letter keys are moved to the end. pinyinIndexMap is neither cleared
     * nor filled here.
     */
    public final void setUsers(final List<User> users) {
        showArrows = false;
        visibleItems.clear();
        items.clear();
        Map<String, Object> map = null;
        User user = null;

        MemberInfo info;
        for (Iterator<User> it = users.iterator(); it.hasNext();) {
            user = it.next();
            if (user != null) {
                info = new MemberInfo(user, user.getFullName());
                map = new HashMap<String, Object>();
                map.put("user", info);
                map.put("pinyin", PinyinSegmenter.segment(user
                            .getFullName()));
                items.add(map);
            }
        }

        // 排序(实现了中英混合的各种排序方法)
        {
            if (items.size() > 1) {
                Collections.sort(items, new PinyinSorter.PinyinComparator());
                //将首字符为非字母，非汉字的选项移到list的末尾；
                PinyinSorter.moveNonLetterKeysToEnd(items);
            }
        }

        visibleItems.addAll(items);
    }

    /**
     * Rebuilds the lists from prepared members with contact buttons shown. Null members are
     * skipped, and rows are keyed by the pinyin of member.name. With two or more rows they are
     * sorted, and buildLetterIndex moves non-letter rows behind a '#' header and fills
     * pinyinIndexMap. A single member therefore leaves the index empty.
     */
    public final void setMembers(final List<MemberInfo> members) {

        showArrows = true;
        items.clear();
        Map<String, Object> map = null;

        for (MemberInfo member : members) {
            if (member != null) {
                map = new HashMap<String, Object>();
                map.put("user", member);
                map.put("pinyin", PinyinSegmenter.segment(member.name));
                items.add(map);
            }

        }
        // Cleared before sorting, so a list of zero or one member leaves no old letters behind.
        pinyinIndexMap.clear();
        // 排序(实现了中英混合的各种排序方法)
        {
            if (items.size() > 1) {
                Collections.sort(items, new PinyinSorter.PinyinComparator());
                buildLetterIndex(items);
            }
        }

        visibleItems.clear();

        // Collects rows that have no member and a nonzero "Letter", which matches only the '#'
        // header that buildLetterIndex inserts. Once it is removed, the '#' index points at the
        // first non-letter member, which moves into its place. Rows that hold a member fail the
        // first test, so they never reach the Letter cast.
        List<Map<String, Object>> delete = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).get("user") == null
                    && (char) ((Integer) items.get(i).get("Letter")).intValue() != 0) {
                delete.add(items.get(i));
            }
        }

        items.removeAll(delete);

        visibleItems.addAll(items);
    }

    /**
     * 将其他的选项索引信息放于list最后
     * 
     * @param items
     */
    private void buildLetterIndex(List<Map<String, Object>> items) {
        // Rows whose pinyin text starts outside 'a' to 'z' are collected here, removed, and later
        // appended after a '#' header in their sorted order. An empty or null text counts as '#'.
        List<Integer> otherLetterIndex = new ArrayList<Integer>();
        List<Map<String, Object>> otherLetter = new ArrayList<Map<String,Object>>();

        for (int i = 0; i < items.size(); i++) {
            String firstChar = ((PinyinSegmenter.SegmentResult) items.get(i).get("pinyin")).text;
            if (firstChar == null || firstChar.length() == 0) {
                firstChar = "#";
            } else {
                firstChar = firstChar.substring(0, 1);
            }
            char c = firstChar.charAt(0);
            if (c < 'a' || c > 'z') {
                otherLetterIndex.add(i);
            }
        }

        for (Iterator i = otherLetterIndex.iterator(); i.hasNext();) {
            otherLetter.add(items.get((Integer) i.next()));
        }

        for (Iterator i = otherLetter.iterator(); i.hasNext();) {
            items.remove((Map) i.next());
        }

        // 只记录不小于下一个期望字母的首字母
        char nextLetter = 'a';
        // A letter is indexed at its first row only if it differs from the last indexed letter and
        // is not below nextLetter, which rises by one for each indexed letter. For first letters
        // a, a, b, d, d, e the map gets a→0, b→2, d→3 and e→5.
        char lastLetter = 0;
        for (int i = 0; i < items.size(); i++) {
            String firstChar = ((PinyinSegmenter.SegmentResult) items.get(i).get("pinyin")).text;
            if (firstChar == null || firstChar.length() == 0) {
                firstChar = "#";
            } else {
                firstChar = firstChar.substring(0, 1);
            }
            char c = firstChar.charAt(0);
            if (c == lastLetter || c < nextLetter || c > 'z') continue;
            pinyinIndexMap.put(lastLetter = c, i);
            nextLetter++;
        }

        // The header map has no "user" entry and is placed right after the last letter row, with
        // its index stored under '#'. For example, 10 letter rows and 3 others give '#'→10, with
        // the others at 11 to 13.
        if (otherLetter.size() > 0) {
            HashMap<String, Object> term = new HashMap<String, Object>();
            term.put("Letter", 35);
            int position = items.size();
            items.add(position, term);
            pinyinIndexMap.put('#', position++);
            items.addAll(position, otherLetter);
        }
    }

    /**
     * Counts only visible rows, which getView and getMember index into.
     */
    public final int getCount() {

        return visibleItems.size();
    }
}
