/*
 * Lets the user pick teachers and parents of one class, split into two sections whose headers are
 * the fixed "all teachers" and "all parents" items. load reads the class, its teachers from
 * UserDao and its students' parents, then adds both sections. The selection is a set of member
 * keys for that single class. It is read back through getSelectionMap as a one-entry map keyed by
 * classId and restored through setSelectionMap or setKeySelection. The selection callbacks update
 * the set before calling syncSectionState.
 */
package com.brinotro.xdd.yuan.ui.adapter;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.data.ClassDao;
import com.brinotro.xdd.yuan.data.StudentDao;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.ClassEntity;
import com.brinotro.xdd.yuan.entity.Student;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClassMemberSelector extends AbstractMemberSelector {
    
    /**
     * Each of these strings is both a section key and the key of that section's header item.
     */
    private static final String ALL_TEACHERS = "all_teachers";
    private static final String ALL_PARENTS = "all_parents";
    
    private String classId;
    
    private MemberItem allTeachersItem;
    private MemberItem allParentsItem;
    
    /**
     * This set is the only record of which members are selected. isSelectedKey, getSelectedCount
     * and getSelectionMap all read it.
     */
    private Set<String> selectedIds = new HashSet<String>();
    
    public ClassMemberSelector(BaseActivity activity, String classId) {
        super(activity);
        this.wideLabel = false;
        this.classId = classId;
        
        allTeachersItem = new MemberItem(ALL_TEACHERS, activity.getString(R.string.forum_members_add_all_teachers),
                        R.drawable.forum_member_icon_all_teachers, false, ALL_TEACHERS);
        allParentsItem = new MemberItem(ALL_PARENTS, activity.getString(R.string.forum_members_add_all_parents),
                        R.drawable.forum_member_icon_all_parents, false, ALL_PARENTS);
    }
    
    @Override
    public final boolean isSelectedKey(String key) {
        return selectedIds.contains(key);
    }

    @Override
    public final Map<String, List<String>> getSelectionMap() {
        // Set<String> selected -> Map<String, List<String>> toWho
        Map<String, List<String>> toWho = new HashMap<String, List<String>>();
        // The map always has exactly one entry. Example: selecting u1 and u2 gives {classId: [u1,
        // u2]}, with the list in the set's hash order.
        toWho.put(classId, new ArrayList<String>(selectedIds));
        return toWho;
    }

    @Override
    protected final int getSelectedCount() {
        return selectedIds.size();
    }

    @Override
    protected final void onItemSelected(SectionItem item) {
        selectedIds.add(item.getKey());
        syncSectionState(item);
    }

    @Override
    protected final void onItemDeselected(SectionItem item) {
        selectedIds.remove(item.getKey());
        syncSectionState(item);
    }

    @Override
    public final void setSelectionMap(Map<String, List<String>> selectionMap) {
        // The old selection is always dropped, even when the map has no entry for this class.
        selectedIds.clear();
        if (selectionMap!=null&&selectionMap.containsKey(classId)) {
            selectedIds.addAll(selectionMap.get(classId));
            // An entry that is present but empty turns on selectAll. Entries for other keys are
            // ignored.
            if (selectedIds.size() == 0) {
                selectAll = true;
            }
        }
    }

    @Override
    public final void setKeySelection(String key, List<String> selection) {
        // Only a key equal to classId is applied. With that key, a null list clears the selection
        // and an empty list clears it and sets selectAll.
        if (key != null && key.equals(classId)) {
            selectedIds.clear();
            if (selection != null) {
                if (selection.size()==0) {
                    selectAll = true;
                }
                selectedIds.addAll(selection);
            }
        }
    }
    
    @Override
    public int load() {
        ClassEntity classEntity = ClassDao.findClassByUserId(classId, true);
        // If the class cannot be found, no sections are added.
        if (classEntity == null) {
            return 0;
        }
        
        List<User> teachers = UserDao.findUsersByCharge(classId);
        List<MemberItem> teachersItems = toMemberItems(teachers, ALL_TEACHERS);
        addSection(ALL_TEACHERS, teachersItems, true);
        
        List<Student> students = StudentDao.findByClass(classEntity.id);
        List<User> parents = new ArrayList<User>();
        // Each student adds up to two parents; empty ids and ids with no user record are skipped.
        // A parent shared by two students is added once per student.
        for (Student student : students) {
            if (student.dadUserId != null && student.dadUserId.length() > 0) {
                User parent = UserDao.getUser(student.dadUserId);
                if (parent != null) {
                    parents.add(parent);
                }
            }
            if (student.momUserId != null && student.momUserId.length() > 0) {
                User parent = UserDao.getUser(student.momUserId);
                if (parent != null) {
                    parents.add(parent);
                }
            }
        }
        List<MemberItem> parentsItems = toMemberItems(parents, ALL_PARENTS);
        addSection(ALL_PARENTS, parentsItems, true);
        return getCount();
    }

    @Override
    protected final int getIconType() {
        return 1;
    }

    /**
     * Returns the prebuilt header item for either section key, and null for any other key.
     */
    @Override
    protected SectionItem createSectionItem(String key) {
        if (key.equals(ALL_TEACHERS)) {
            return allTeachersItem;
        } else if (key.equals(ALL_PARENTS)) {
            return allParentsItem;
        } else {
            return null;
        }
    }
    
    /**
     * Every item is created non-expandable and tagged with the given section key; an empty list
     * gives an empty result.
     */
    public static List<MemberItem> toMemberItems(List<User> users, String sectionKey) {
        List<MemberItem> items = new ArrayList<MemberItem>();
        for (User user : users) {
            items.add(new MemberItem(user, false, sectionKey));
        }
        return items;
    }

}
