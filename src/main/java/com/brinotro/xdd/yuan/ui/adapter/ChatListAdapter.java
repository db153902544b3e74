package com.brinotro.xdd.yuan.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.api.ImageRequest;
import com.brinotro.xdd.yuan.cache.ImageFileCache;
import com.brinotro.xdd.yuan.cache.ImageLoader;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.ChatDao;
import com.brinotro.xdd.yuan.data.ChatEntryDao;
import com.brinotro.xdd.yuan.data.ChatExtraDao;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.Chat;
import com.brinotro.xdd.yuan.entity.ChatEntry;
import com.brinotro.xdd.yuan.entity.ChatExtra;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;
import com.brinotro.xdd.yuan.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Shows chat rows from visibleItems, which is a copy of whichever of allItems or otherItems was
 * last shown. The setters only store lists. Callers must call showAllItems or showOtherItems and
 * then notify the adapter before rows change.
 */
public final class ChatListAdapter extends BaseAdapter {

    /**
     * One row of the chat list. icons has one entry for class, staff and single chats, and that
     * entry may be null. For group chats it has at most MAX_ICON_NUM entries. It stays null for a
     * group with no members.
     */
    public static final class ChatItem {
        public String chatId;

        public String displayName;

        public String[] icons;

        public String lastContent;

        public Calendar lastTime;

        /* 1: single chat, 2: group chat, 3: staff chat, 4: class chat */
        public int type;

    }

    private static final class ChatItemViewHolder {
        public ViewGroup iconGroup;
        public ImageView[] multiIcons = new ImageView[4];

        public ImageView singleIcon;

        public TextView unreadView;

        public TextView nameView;

        public TextView contentView;
        public TextView timeView;
    }

    /**
     * Sorts newest first: B is compared to A, so a later time comes earlier. A null lastTime
     * counts as epoch 0, so chats with no entries sink to the end. Example: A at 10:00 and B at
     * 09:00 gives a negative result, so A is placed before B.
     */
    private static final class ChatTimeComparator implements Comparator {
        @Override
        public int compare(Object itemA, Object itemB) {
            Calendar timeA = Calendar.getInstance();
            timeA.setTimeInMillis(0L);

            Calendar timeB = Calendar.getInstance();
            timeB.setTimeInMillis(0L);
            ChatItem ciA = (ChatItem) itemA;
            if (ciA.lastTime != null) {
                timeA.setTime(((ChatItem) itemA).lastTime.getTime());
            }
            ChatItem ciB = (ChatItem) itemB;
            if (ciB.lastTime != null) {
                timeB.setTime(((ChatItem) itemB).lastTime.getTime());
            }
            return timeB.compareTo(timeA);
        }

    }

    /**
     * Builds one row per chat extra fetched with argument 2, sorted newest first. Skipped are
     * extras whose chat is missing, single chats with AccountDao.defaultObjectId, and class chats when chatC
     * is 0.
     */
    public static List<ChatItem> loadChatItems() {
        List<ChatItem> items = new ArrayList<ChatItem>();
        /* Profile */
        Profile myProfile = ProfileStore.getCurrentProfile();
        // With no profile the count stays 0, so class chats are filtered out.
        int teacherClassCount = 0;
        if (myProfile != null) {
            teacherClassCount = myProfile.chatC;
        }

        /* Chat Extras */
        List<ChatExtra> chatExtraList = ChatExtraDao.getChatExtras(2);
        if (chatExtraList != null && chatExtraList.size() > 0) {
            for (ChatExtra ce : chatExtraList) {
                /* Filter invalid chats */
                Chat chat = ChatDao.getChatById(ce.chatId);
                if (chat == null) {
                    continue;
                }
                boolean isValidChat = true;
                // Type 0 chats are the single chats and become item type 1 below.
                if (chat.type == 0) {
                    User other = chat.getOther();
                    if ((other != null) && other.id.equals(AccountDao.defaultObjectId)) {
                        isValidChat = false;
                    }
                }
                else if ((teacherClassCount == 0) && chat.isClassChat()) {
                    isValidChat = false;
                }
                if (!isValidChat) {
                    continue;
                }

                ChatItem item = new ChatItem();
                item.chatId = ce.chatId;
                item.displayName = chat.getChatDisplayName();
                /* Set icons */
                if (chat.isClassChat()) {
                    item.icons = new String[1];
                    item.icons[0] = chat.icon;
                    item.type = 4;
                }
                else if (chat.isStaffChat()) {
                    item.icons = new String[1];
                    item.icons[0] = chat.icon;
                    item.type = 3;
                }
                else if (chat.type == 0) {
                    // Always one slot. It stays null when the other user or their icon is missing.
                    item.icons = new String[1];
                    item.type = 1;
                    User user = chat.getOther();
                    if ((user != null) && (user.icon != null)) {
                        item.icons[0] = user.icon;
                    }
                }
                else {
                    item.type = 2;
                    if (chat.members != null && chat.members.size() > 0) {
                        // The array length is min(MAX_ICON_NUM, member count). Members without a
                        // user or icon are skipped, so trailing slots can stay null. Example: 6
                        // members of whom only 2 have icons gives length 4 with slots 2 and 3
                        // null.
                        int maxImgCount = MAX_ICON_NUM;
                        int count = 0;
                        item.icons = new String[maxImgCount > chat.members.size() ? chat.members.size()
                                : maxImgCount];
                        for (int i = 0; i < chat.members.size(); i++) {
                            String userId = chat.members.get(i);
                            User user = UserDao.getUser(userId);
                            if (user != null && user.icon != null) {
                                item.icons[count] = user.icon;
                                count++;
                            }
                            // Stop once every slot is filled, even if members remain.
                            if (count >= item.icons.length) {
                                break;
                            }
                        }
                    }
                }

                /* Set last chat time & content */
                ChatEntry ce2 = ChatEntryDao.getLatestChatEntry(chat.id);
                if (ce2 != null) {
                    // Messages from other people, except system entries, are prefixed with the
                    // sender's full name. Own and system messages show the content alone.
                    if (!ce2.isSelf() && !ce2.isSystemChatEntry()) {
                        item.lastContent = String.format("%1s: %2s", UserDao.getUser(ce2.userId).getFullName(),
                                ce2.getChatEntryContent());
                    }
                    else {
                        item.lastContent = ce2.getChatEntryContent();
                    }

                    // With no entries, lastTime and lastContent stay null, which hides the time
                    // and content views in getView.
                    item.lastTime = ce2.createAt;
                }
                items.add(item);
            }
        }
        Collections.sort(items, new ChatTimeComparator());
        return items;
    }

    /**
     * Must not exceed 4. getView indexes holder.multiIcons, which has exactly four views.
     */
    private static final int MAX_ICON_NUM = 4;

    /**
     * Both colours are read once, when the class loads, so XddApp.appContext must be set before
     * this class is first touched.
     */
    private static final int timeNewColor = XddApp.appContext.getResources().getColor(R.color.chat_list_item_time_new);

    private static final int timeColor = XddApp.appContext.getResources().getColor(R.color.chat_list_item_time);

    private Context context;

    private BaseActivity activity;

    private List<ChatItem> visibleItems = new ArrayList<ChatItem>();

    private List<ChatItem> allItems = new ArrayList<ChatItem>();

    private List<ChatItem> otherItems = new ArrayList<ChatItem>();

    /**
     * Searches allItems only, whatever is visible, and does not change visibleItems. A null or
     * empty query returns an empty list.
     */
    public final List<ChatItem> filterItems(String queryStr) {
        List<ChatItem> filteredItems = new ArrayList<ChatItem>();

        if (queryStr != null && queryStr.length() > 0) {
            if (allItems.size() != 0) {
                for (ChatItem ci : allItems) {
                    if (ci.displayName != null
                            && ci.displayName.contains(queryStr.subSequence(0, queryStr.length() - 1))) {
                        filteredItems.add(ci);
                    }
                }
            }
        }
        return filteredItems;
    }

    @Override
    public final int getCount() {
        return visibleItems.size();
    }

    /**
     * A position past the end yields null. getView then returns the row without binding anything.
     */
    private ChatItem getItemAt(int position) {

        return position >= visibleItems.size() ? null : visibleItems.get(position);
    }

    @Override
    public final Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * Every row reports id 0, so the adapter has no stable ids.
     */
    @Override
    public final long getItemId(int position) {

        return 0;
    }

    @Override
    public final View getView(int position, View root, ViewGroup parent) {
        ChatItemViewHolder holder = null;
        // A new row caches its views in a holder kept in the tag. Recycled rows reuse that holder.
        if (root == null) {
            holder = new ChatItemViewHolder();
            root = LayoutInflater.from(context).inflate(R.layout.chat_list_item, parent, false);
            holder.iconGroup = (ViewGroup) root.findViewById(R.id.chat_list_item_multi_icon_rl);
            holder.multiIcons[0] = (ImageView) root.findViewById(R.id.chat_list_item_multi_icon_0);
            holder.multiIcons[1] = (ImageView) root.findViewById(R.id.chat_list_item_multi_icon_1);
            holder.multiIcons[2] = (ImageView) root.findViewById(R.id.chat_list_item_multi_icon_2);
            holder.multiIcons[3] = (ImageView) root.findViewById(R.id.chat_list_item_multi_icon_3);
            holder.singleIcon = (ImageView) root.findViewById(R.id.chat_list_item_single_icon);
            holder.unreadView = (TextView) root.findViewById(R.id.chat_list_item_unread);
            holder.nameView = (TextView) root.findViewById(R.id.chat_list_item_name);
            holder.contentView = (TextView) root.findViewById(R.id.chat_list_item_content);
            holder.timeView = (TextView) root.findViewById(R.id.chat_list_item_time);
            root.setTag(holder);
        }
        else {
            holder = (ChatItemViewHolder) root.getTag();
        }

        ChatItem item = getItemAt(position);

        if (item != null) {
            /* Set head icons */
            if (item.icons != null) {
                // Class and staff chats (types 4 and 3) use the single large icon.
                if (item.type == 4 || item.type == 3) {
                    holder.iconGroup.setVisibility(View.GONE);
                    holder.singleIcon.setVisibility(View.VISIBLE);
                    ImageLoader.displayWithPlaceholder(ImageFileCache.getInstance(), item.icons[0],
                            ImageRequest.ImageSize.THUMBNAIL, holder.singleIcon, activity,
                            R.drawable.chat_list_user_default);
                }
                else if (item.type == 2) {
                    int maxImgCount = MAX_ICON_NUM;
                    int count = item.icons.length;
                    holder.iconGroup.setVisibility(View.VISIBLE);
                    // All four small icons are hidden first, because a recycled row may still show
                    // more icons from an earlier, larger group.
                    holder.multiIcons[0].setVisibility(View.GONE);
                    holder.multiIcons[1].setVisibility(View.GONE);
                    holder.multiIcons[2].setVisibility(View.GONE);
                    holder.multiIcons[3].setVisibility(View.GONE);
                    holder.singleIcon.setVisibility(View.GONE);
                    // Clamps to the four holder views, even if icons were longer.
                    int total = count > maxImgCount ? maxImgCount : count;
                    for (int i = 0; i < total; i++) {
                        holder.multiIcons[i].setVisibility(View.VISIBLE);
                        ImageLoader.displayWithPlaceholder(ImageFileCache.getInstance(), item.icons[i],
                                ImageRequest.ImageSize.THUMBNAIL, holder.multiIcons[i], activity,
                                R.drawable.chat_list_small_user_default);
                    }
                }
                else {
                    holder.iconGroup.setVisibility(View.GONE);
                    holder.singleIcon.setVisibility(View.VISIBLE);
                    ImageLoader.displayWithPlaceholder(ImageFileCache.getInstance(), item.icons[0],
                            ImageRequest.ImageSize.THUMBNAIL, holder.singleIcon, activity,
                            R.drawable.chat_list_user_default);
                }
            }
            else {
                // Reached by group chats whose member list was null or empty.
                holder.iconGroup.setVisibility(View.GONE);
                holder.singleIcon.setVisibility(View.VISIBLE);
            }

            /* Set display name */
            holder.nameView.setVisibility(View.VISIBLE);
            EmotionHelper.setEmoticonText(holder.nameView, item.displayName);

            /* Set new chat flag & count */
            int unread = 0;
            // The unread count is looked up with argument 1 every time a row binds.
            ChatExtra ce = ChatExtraDao.getChatExtra(item.chatId, 1);
            if (ce != null) {
                unread = ce.unread;
            }
            if (unread > 0) {
                holder.unreadView.setVisibility(View.VISIBLE);
                holder.unreadView.setText(String.valueOf(unread));
                // Rows with unread messages show the time in the highlight colour.
                holder.timeView.setTextColor(timeNewColor);
            } else {
                holder.unreadView.setVisibility(View.GONE);
                holder.timeView.setTextColor(timeColor);
            }

            /* Set last chat time */
            if (item.lastTime != null) {
                holder.timeView.setVisibility(View.VISIBLE);
                holder.timeView.setText(DateUtil.formatRelativeTime(item.lastTime));
            }
            else {
                holder.timeView.setVisibility(View.GONE);
            }

            /* Set last chat content */
            if (item.lastContent != null) {
                holder.contentView.setVisibility(View.VISIBLE);
                EmotionHelper.setEmoticonText(holder.contentView, item.lastContent);
            } else {
                holder.contentView.setVisibility(View.GONE);
            }
        }

        return root;
    }

    /**
     * Copies the list. visibleItems is unchanged until showAllItems.
     */
    public final void setAllItems(List<ChatItem> items) {
        this.allItems.clear();
        this.allItems.addAll(items);
    }

    public final void setOtherItems(List<ChatItem> items) {
        this.otherItems.clear();
        this.otherItems.addAll(items);
    }

    /**
     * Replaces the visible rows with a copy of allItems. Callers still need to notify the adapter.
     */
    public final void showAllItems() {
        visibleItems.clear();
        visibleItems.addAll(allItems);
    }

    public final void showOtherItems() {
        visibleItems.clear();
        visibleItems.addAll(otherItems);
    }

    public ChatListAdapter(BaseActivity activity, Context context) {
        this.context = context;
        this.activity = activity;
    }
}
