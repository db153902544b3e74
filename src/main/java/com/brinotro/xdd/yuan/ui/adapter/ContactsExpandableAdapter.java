/*
 * Feeds an expandable contacts list: groups become header rows, and each group's contacts become
 * child rows with avatar, name and, for group type 2, message and call buttons. setGroups must run
 * before setChildren, since it registers each group key and seeds the group with a list holding
 * one shared placeholder contact, which setChildren restores whenever it gets an empty list.
 * getChildView draws the placeholder as a progress bar or an empty notice according to
 * ContactsFragment.loading. The buttons open a choice dialog answered by SmsChoiceListener or
 * CallChoiceListener, which re-read the contact through getChildAt before calling the activity.
 */
package com.brinotro.xdd.yuan.ui.adapter;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.api.ImageRequest;
import com.brinotro.xdd.yuan.cache.ImageFileCache;
import com.brinotro.xdd.yuan.cache.ImageLoader;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.fragment.ContactsFragment;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 通讯录数据适配器
 * 
 */
public class ContactsExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * One contact row. A null userId marks it as the placeholder row; the four-argument
     * constructor leaves phoneNumber null, so such items show gray, inactive buttons in type 2
     * groups.
     */
    public static final class ContactItem {
        public String userId;

        public String remark;

        public CharSequence displayName;

        public String avatarUrl;

        public String phoneNumber;

        public final boolean isPlaceholder() {
            return userId == null;
        }

        public ContactItem(String userId, String remark, CharSequence displayName, String avatarUrl,
                String phoneNumber) {
            this.userId = userId;
            this.remark = remark;
            this.displayName = displayName;
            this.avatarUrl = avatarUrl;
            this.phoneNumber = phoneNumber;
        }

        public ContactItem(String userId, String remark, CharSequence displayName, String avatarUrl) {
            this.userId = userId;
            this.remark = remark;
            this.displayName = displayName;
            this.avatarUrl = avatarUrl;
        }

        public ContactItem() {
        }
    }

    /**
     * A header row whose key decides expandability: keys with the classify_group_id_ prefix give a
     * plain label with no children.
     */
    public static final class ContactGroup {
        /**
         * 群组组id
         */
        public String groupKey;

        /**
         * 群组组标题
         */
        public CharSequence title;

        /**
         * Type 2 is the only value getChildView treats specially, showing message and call buttons
         * on its children.
         */
        public int groupType = 0;

        public final boolean isExpandable() {
            // Example: new ContactGroup("A") gets key classify_group_id_A and is not expandable,
            // while a key without that prefix passed to the three-argument constructor is;
            // groupKey must be non-null here.
            return !groupKey.startsWith("classify_group_id_");
        }

        public ContactGroup(String groupKey, CharSequence title, int groupType) {
            this.groupKey = groupKey;
            this.title = title;
            this.groupType = groupType;
        }

        /**
         * Builds a label-only group; groupType keeps its default of 0.
         */
        public ContactGroup(CharSequence title) {
            this.groupKey = "classify_group_id_" + title;
            this.title = title;
        }
    }

    // 显示的“占位”项
    private static final List<ContactItem> placeholderList = new ArrayList<ContactItem>();

    /**
     * A single instance shared by every group's list; only its null userId is checked, never its
     * identity.
     */
    private static final ContactItem placeholderContact = new ContactsExpandableAdapter.ContactItem(null,
            null, null, null);

    static {
        placeholderList.add(placeholderContact);
    }

    /**
     * Package-visible so the dialog listeners can reach dialNumber and sendSms.
     */
    BaseActivity activity;

    private LayoutInflater inflater;

    /**
     * Order in this list is the display order, and the group positions passed by the list view
     * index it.
     */
    private List<ContactGroup> groups = new ArrayList<ContactGroup>();

    /**
     * Each group key maps to its own mutable child list, which setChildren edits in place.
     */
    private HashMap<String, List<ContactItem>> childrenByGroupKey = new HashMap<String, List<ContactItem>>();

    public ContactsExpandableAdapter(BaseActivity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * 设置群组列表
     */
    public final void setGroups(List<ContactGroup> groups) {
        // Clearing both collections first drops groups from an earlier call along with their
        // children.
        this.groups.clear();
        childrenByGroupKey.clear();
        for (ContactGroup group : groups) {
            this.groups.add(group);
            // A new ArrayList per group, so editing one group's children never touches the static
            // placeholder list or another group.
            childrenByGroupKey.put(group.groupKey, new ArrayList<ContactItem>(placeholderList));
        }
    }

    /**
     * 设置某个群组下的子列表
     */
    public final void setChildren(String groupKey, List<ContactItem> children) {
        // Unknown keys are rejected, so setGroups has to register the key first.
        if (!childrenByGroupKey.containsKey(groupKey)) {
            throw new IllegalArgumentException("Please add a group with the id " + groupKey + " first!");
        }
        List<ContactItem> childList = childrenByGroupKey.get(groupKey);
        assert childList != null;
        // The caller's items are copied into the existing list, so later changes to the caller's
        // list are not seen.
        childList.clear();
        childList.addAll(children);
        // An empty result puts the placeholder back, so the group keeps one row that shows loading
        // or empty text.
        if (childList.size() == 0) {
            childList.addAll(new ArrayList<ContactItem>(placeholderList));
        }
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    /**
     * Counts the placeholder as a row so the list view can show its progress or empty state;
     * non-expandable groups report 0.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        ContactGroup group = getGroupAt(groupPosition);
        if (group == null || !group.isExpandable()) {
            return 0;
        }

        List<ContactItem> children = childrenByGroupKey.get(group.groupKey);
        return children == null ? 0 : children.size();
    }

    /**
     * Same as getChildrenCount, but a lone placeholder counts as 0, for callers that need the real
     * number of contacts.
     */
    public final int getChildCountForDisplay(int groupPosition) {
        ContactGroup group = getGroupAt(groupPosition);
        if (group == null || !group.isExpandable()) {
            return 0;
        }

        List<ContactItem> children = childrenByGroupKey.get(group.groupKey);
        int count = children == null ? 0 : children.size();

        // 如果只有一项且是“占位”项，则不显示
        if (count == 1 && children.get(0).isPlaceholder()) {
            count = 0;
        }
        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupAt(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildAt(groupPosition, childPosition);
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the group list, as List.get does.
     */
    public final ContactGroup getGroupAt(int groupPosition) {
        return groups.get(groupPosition);
    }

    /**
     * Returns null for non-expandable groups; child positions must lie within the group's list.
     */
    public final ContactItem getChildAt(int groupPosition, int childPosition) {
        ContactGroup group = getGroupAt(groupPosition);
        if (group == null || !group.isExpandable()) {
            return null;
        }

        List<ContactItem> children = childrenByGroupKey.get(group.groupKey);
        return children == null ? null : children.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Example: group 2, child 5 gives id 205.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 100 * groupPosition + childPosition;
    }

    /**
     * Ids are positional, so they change whenever groups or children move.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Used here and by the dialog listeners to test phone numbers; null and zero-length strings
     * both count as empty.
     */
    static boolean isNonEmpty(String str) {
        return str != null && str.length() > 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;
        ContactGroupViewHolder holder = null;
        // A recycled view is reused only if its tag is a group holder; otherwise a fresh header is
        // inflated.
        if (view != null) {
            Object viewHolder = view.getTag();
            if (viewHolder instanceof ContactGroupViewHolder) {
                holder = (ContactGroupViewHolder) viewHolder;
            } else {
                view = null;
            }
        }

        if (view == null) {
            view = inflater.inflate(R.layout.contacts_header_item, parent, false);
            holder = new ContactGroupViewHolder();
            holder.unexpandableLabel = (TextView) view.findViewById(R.id.contact_header_unexpandable_label);
            holder.expandableContainer = (ViewGroup) view.findViewById(R.id.contact_header_expandable);
            holder.expandableLabel = (TextView) view.findViewById(R.id.contact_header_expandable_label);
            holder.expandableIndicator = (ImageView) view.findViewById(R.id.contact_header_expandable_indicator);
            holder.topDivider = (View) view.findViewById(R.id.contact_header_divider_top);
            holder.bottomDivider = (View) view.findViewById(R.id.contact_header_divider_bottom);

            view.setTag(holder);
        }

        ContactsExpandableAdapter.ContactGroup group = getGroupAt(groupPosition);
        if (group.isExpandable()) {
            // 只有当群组可展开时才显示黑色分割线
            boolean showTopDivider = false;
            // The top divider shows only between two expandable groups, so the first group, and
            // any group after a label-only one, has none.
            if (groupPosition > 0) {
                ContactGroup upperGroup = getGroupAt(groupPosition - 1);
                showTopDivider = upperGroup != null && upperGroup.isExpandable();
            }
            holder.topDivider.setVisibility(showTopDivider ? View.VISIBLE : View.GONE);
            // The bottom divider appears only while the group is open.
            holder.bottomDivider.setVisibility(isExpanded ? View.VISIBLE : View.GONE);

            holder.unexpandableLabel.setVisibility(View.GONE);
            holder.expandableContainer.setVisibility(View.VISIBLE);
            EmotionHelper.setEmoticonText(holder.expandableLabel, group.title);
            // Reset to the plain arrow first, since a recycled header may still hold a rotated
            // bitmap from an expanded group.
            holder.expandableIndicator.setImageResource(R.drawable.common_arrow_light);
            if (isExpanded) {
                // When the group is expanded, a copy of the arrow bitmap rotated 90 degrees is
                // built on each bind.
                Bitmap originalBmp = ((BitmapDrawable) (activity.getResources()
                        .getDrawable(R.drawable.common_arrow_light))).getBitmap();
                Matrix matrix = new Matrix();
                matrix.postRotate((float) 90);
                Bitmap rotatedBmp = Bitmap.createBitmap(originalBmp, 0, 0, originalBmp.getWidth(),
                        originalBmp.getHeight(), matrix, true);
                holder.expandableIndicator.setImageBitmap(rotatedBmp);
            }
        } else {
            // Label-only groups hide both dividers and the expandable container and show the title
            // as plain text.
            holder.topDivider.setVisibility(View.GONE);
            holder.bottomDivider.setVisibility(View.GONE);

            holder.unexpandableLabel.setVisibility(View.VISIBLE);
            holder.expandableContainer.setVisibility(View.GONE);
            holder.unexpandableLabel.setText(group.title);
        }

        return view;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        View view = convertView;
        ContactItemViewHolder holder = null;
        // As in getGroupView, a convertView with another holder type is discarded and inflated
        // afresh.
        if (view != null) {
            Object viewHolder = view.getTag();
            if (viewHolder instanceof ContactItemViewHolder) {
                holder = (ContactItemViewHolder) viewHolder;
            } else {
                view = null;
                holder = null;
            }
        }

        if (view == null) {
            view = inflater.inflate(R.layout.contacts_item, parent, false);
            holder = new ContactItemViewHolder();
            holder.container = (ViewGroup) view.findViewById(R.id.contact_item_container);
            holder.nameLabel = (TextView) view.findViewById(R.id.contact_item_name);
            holder.icon = (ImageView) view.findViewById(R.id.contact_item_icon);
            holder.progressBar = view.findViewById(R.id.contact_item_progressbar);
            holder.emptyText = view.findViewById(R.id.contact_item_empty_text);
            holder.bottomDivider = view.findViewById(R.id.contact_divider_bottom);

            holder.messageButton = (ImageView) view.findViewById(R.id.message_btn);
            holder.phoneButton = (ImageView) view.findViewById(R.id.phone_btn);

            view.setTag(holder);
        }

        // 最后一项的子项不显示下方黑线
        final ContactItem child = getChildAt(groupPosition, childPosition);
        final ContactGroup group = getGroupAt(groupPosition);

        holder.bottomDivider.setVisibility(isLastChild ? View.GONE : View.VISIBLE);

        // Placeholder rows hide the contact container and show a spinner while the static
        // ContactsFragment.loading flag is set; otherwise they show the empty notice.
        if (child.isPlaceholder()) {
            if (ContactsFragment.loading) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.emptyText.setVisibility(View.GONE);
            } else {
                holder.progressBar.setVisibility(View.GONE);
                holder.emptyText.setVisibility(View.VISIBLE);
            }
            holder.container.setVisibility(View.GONE);
        } else {
            holder.progressBar.setVisibility(View.GONE);
            holder.emptyText.setVisibility(View.GONE);

            // Buttons exist only for type 2 groups; other types hide them.
            if (group.groupType == 2) {
                holder.messageButton.setVisibility(View.VISIBLE);
                holder.phoneButton.setVisibility(View.VISIBLE);
                // With a number, the buttons turn blue and get fresh listeners carrying this row's
                // positions. Without one, they turn gray and their listeners are cleared, so a
                // recycled row cannot act on the contact it showed before.
                if (isNonEmpty(child.phoneNumber)) {
                    holder.messageButton.setBackgroundResource(R.drawable.common_message_button_blue);
                    holder.phoneButton.setBackgroundResource(R.drawable.common_phone_button_blue);
                    holder.messageButton.setOnClickListener(new SmsClickListener(groupPosition, childPosition));
                    holder.phoneButton.setOnClickListener(new CallClickListener(groupPosition, childPosition));
                } else {
                    holder.messageButton.setBackgroundResource(R.drawable.common_message_button_gray);
                    holder.phoneButton.setBackgroundResource(R.drawable.common_phone_button_gray);
                    holder.messageButton.setOnClickListener(null);
                    holder.phoneButton.setOnClickListener(null);
                }
            } else {
                holder.messageButton.setVisibility(View.GONE);
                holder.phoneButton.setVisibility(View.GONE);
            }

            // The container is shown again here because a recycled row may have been a
            // placeholder.
            holder.container.setVisibility(View.VISIBLE);

            // The avatar is requested as a thumbnail through the file cache, with the default user
            // icon passed as the placeholder.
            ImageLoader.displayWithPlaceholder(ImageFileCache.getInstance(), child.avatarUrl,
                    ImageRequest.ImageSize.THUMBNAIL, holder.icon, activity, R.drawable.user_icon_default);
            EmotionHelper.setEmoticonText(holder.nameLabel, child.displayName);
        }

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Positions are stored instead of the contact, so the contact is read at click time from
     * whatever the adapter holds then.
     */
    final class SmsClickListener implements View.OnClickListener {
        // 供对话框回调访问外部适配器
        final ContactsExpandableAdapter adapter = ContactsExpandableAdapter.this;

        /**
         * Group and child positions as bound in getChildView; they can point to a different
         * contact if the data changes before the click.
         */
        int groupPosition;

        int childPosition;

        public SmsClickListener(int groupPosition, int childPosition) {
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }

        @Override
        public final void onClick(View v) {
            ContactItem child = getChildAt(groupPosition, childPosition);
            // Opens a two-row dialog, the contact's display name and then cancel;
            // SmsChoiceListener acts only on the first row. displayName must be non-null here.
            if (isNonEmpty(child.phoneNumber)) {
                String[] items = new String[] { child.displayName.toString(),
                        activity.getResources().getString(R.string.common_cancel) };
                ChoiceDialogAdapter dialogAdapter = new ChoiceDialogAdapter(items);

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                dialogBuilder.setTitle(R.string.send_sms_title);
                dialogBuilder.setAdapter(dialogAdapter, new SmsChoiceListener(this));
                AlertDialog dialog = dialogBuilder.create();
                dialog.show();
            }
        }

    }

    /**
     * Same flow as SmsClickListener, with the call title and CallChoiceListener.
     */
    final class CallClickListener implements View.OnClickListener {
        // 供对话框回调访问外部适配器
        final ContactsExpandableAdapter adapter = ContactsExpandableAdapter.this;

        int groupPosition;

        int childPosition;

        public CallClickListener(int groupPosition, int childPosition) {
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }

        @Override
        public final void onClick(View v) {
            // Re-reads the contact and, if it still has a number, opens the dialog; with no number
            // the click does nothing.
            ContactItem child = getChildAt(groupPosition, childPosition);
            if (isNonEmpty(child.phoneNumber)) {
                String[] items = new String[] { child.displayName.toString(),
                        activity.getResources().getString(R.string.common_cancel) };
                ChoiceDialogAdapter dialogAdapter = new ChoiceDialogAdapter(items);

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                dialogBuilder.setTitle(R.string.call_title);
                dialogBuilder.setAdapter(dialogAdapter, new CallChoiceListener(this));
                AlertDialog dialog = dialogBuilder.create();
                dialog.show();
            }
        }
    }

    private final class ContactGroupViewHolder {
        TextView unexpandableLabel;

        ViewGroup expandableContainer;

        TextView expandableLabel;

        ImageView expandableIndicator;

        View topDivider;

        View bottomDivider;
    }

    private final class ContactItemViewHolder {
        ViewGroup container;

        TextView nameLabel;

        ImageView icon;

        View progressBar;

        View emptyText;

        View bottomDivider;

        ImageView phoneButton;

        ImageView messageButton;
    }

    /**
     * Minimal adapter for the choice dialogs, one text row per string.
     */
    private final class ChoiceDialogAdapter extends BaseAdapter {
        private String[] items;

        @Override
        public final Object getItem(int position) {
            // Both getItem and getView go through getItemText, so they share its range check.
            return getItemText(position);
        }

        public ChoiceDialogAdapter(String[] items) {
            this.items = items;
        }

        @Override
        public final int getCount() {
            return items.length;
        }

        private String getItemText(int position) {
            // Out-of-range positions give null text instead of an exception.
            if (position < 0 || position >= getCount()) {
                return null;
            }

            return items[position];
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Each new row inflates simple_text_dialog_item, and every bind looks up its text view
            // by id.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                view = inflater.inflate(R.layout.simple_text_dialog_item, null);
            }

            TextView textView = (TextView) view.findViewById(R.id.text);
            textView.setText(getItemText(position));
            return view;
        }
    }
}
