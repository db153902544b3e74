/*
 * Selects a forum's audience from two sections, all staff and all classes, each headed by a fixed
 * item built in the constructor. Selection is a map from an item's key to a list of user ids. A
 * key being present marks the item selected, and a non-empty list narrows it to those users, shown
 * as names under the row. The base adapter calls onItemSelected and onItemDeselected as rows
 * toggle, and these keep the map and the section headers in step.
 */
package com.brinotro.xdd.yuan.ui.adapter;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.ClassDao;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.ClassEntity;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ForumMemberSelectAdapter extends AbstractMemberSelector {

    /**
     * A present key means selected; an empty list is shown as the whole item rather than picked
     * users.
     */
    private Map<String, List<String>> selectionMap = new HashMap<String, List<String>>();

    private MemberItem allStaffItem;
    private MemberItem allClassItem;

    /**
     * A single shared list stored for every key that is selected without user ids.
     */
    private static final List<String> EMPTY_LIST = new ArrayList<String>(1);
    
    public ForumMemberSelectAdapter(final BaseActivity act) {
        super(act);
        this.wideLabel = true;
        this.allStaffItem = new MemberItem(
                "allStaff",
                act.getString(R.string.forum_members_add_all_staffs),
                R.drawable.forum_member_icon_all_staffs,
                true,
                "allStaff");
        this.allClassItem = new MemberItem(
                "allClass",
                act.getString(R.string.forum_members_add_all_classes),
                R.drawable.forum_member_icon_all_classes,
                false,
                "allClass");
    }

    @Override
    public final boolean isSelectedKey(final String key) {
        return selectionMap.containsKey(key);
    }

    @Override
    public final Map<String, List<String>> getSelectionMap() {
        return selectionMap;
    }

    @Override
    protected final int getSelectedCount() {
        return selectionMap.size();
    }

    @Override
    protected final void onItemSelected(final SectionItem item) {
        // Keeping an existing list means reselecting an item does not drop the users already
        // chosen for it.
        List<String> userIds = selectionMap.get(item.getKey());
        if (userIds == null)
            userIds = EMPTY_LIST;
        selectionMap.put(item.getKey(), userIds);
        // Syncing lets the allClass header turn on once every class row is selected.
        syncSectionState(item);
    }

    @Override
    protected final void onItemDeselected(final SectionItem user) {
        selectionMap.remove(user.getKey());
        syncSectionState(user);
    }

    public final void setSelectionMap(final Map<String, List<String>> syncList) {
        selectionMap.clear();
        if (syncList != null) {
            selectionMap.putAll(syncList);
            // Only the rows' flags are set: no callback, no header sync and no redraw. Keys
            // without a loaded row stay in the map but mark nothing.
            for (final String key : selectionMap.keySet()) {
                final SectionItem user = itemsByKey.get(key);
                if (user != null)
                    user.selected = true;
            }
        }
    }

    public final void setKeySelection(final String key,
                                      final List<String> userIds) {
        if (userIds != null) {
            // Copying the list keeps later changes by the caller out of the selection.
            selectionMap.put(key, new ArrayList<String>(userIds));
            SectionItem item = itemsByKey.get(key);
            if (item != null)
                item.selected = true;
        }
        else {
            // A null list removes the key and clears the row's flag.
            selectionMap.remove(key);
            SectionItem item = itemsByKey.get(key);
            if (item != null)
                item.selected = false;
        }
    }

    @Override
    public final int load() {
        // Sections are added in this order, so sectionIndex places allStaff at 0 and allClass at
        // 1. allStaff holds only its header; allClass holds its header plus one row per class of
        // the current school.
        addSection("allStaff", new ArrayList<MemberItem>(), true);
        addSection("allClass", toItems(ClassDao.getClassesOfSchool(AccountDao.getCurrentSchoolId())), true);
        return getCount();
    }

    @Override
    protected final int getIconType() {
        return 2;
    }

    /**
     * Joins the full names of the stored ids with the splitter, skipping ids UserDao cannot find.
     * For example, ids a and b with b unknown give just a's name, and if no id resolves the result
     * is empty. An absent or empty list gives the all label.
     */
    @Override
    protected final String getItemDescription(final SectionItem item) {
        if (item != null) {
            List<String> ids = selectionMap.get(item.getKey());
            if (ids != null && ids.size() != 0) {
                final String splitter = activity.getString(R.string.common_item_splitter);
                final StringBuilder sb = new StringBuilder();
                User user = null;
                for (final String userId : ids) {
                    user = UserDao.getUser(userId);
                    if (user != null) {
                        if (sb.length() > 0)
                            sb.append(splitter);
                        sb.append(user.getFullName());
                    }
                }
                return sb.toString();
            }
            return activity.getString(R.string.forum_members_add_all);
        }
        return null;
    }

    /**
     * Returns the same header instances on every load; any other key gets null.
     */
    @Override
    protected final SectionItem createSectionItem(final String key) {
        return key.equals("allStaff") ? allStaffItem :
               key.equals("allClass") ? allClassItem : null;
    }

    private static List<MemberItem> toItems(final List<ClassEntity> list) {
        List<MemberItem> items = new ArrayList<MemberItem>();
        for (final ClassEntity clazz : list) {
            items.add(new MemberItem(clazz, "allClass"));
        }
        return items;
    }
}
