/*
 * Shared selection logic for a list of publish-range rows, where an optional leading "all" row
 * stands for every row below it. Subclasses hold the real selection and implement the abstract
 * hooks. onItemToggled picks the case for a tap: select everything, clear everything, remove one
 * row, or add one row up to MAX_SELECTION. After a change, updateAllState keeps allSelected in
 * line with the number of selected ids and the activity's OK button is updated. setItems replaces
 * the rows, and if allSelected was set beforehand (for example by a subclass's setSelection),
 * every new row is selected. The static builders make the class rows and the student rows, and the
 * student rows are sorted by pinyin.
 */
package com.brinotro.xdd.yuan.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.entity.ClassEntity;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.entity.Student;
import com.brinotro.xdd.yuan.ui.activity.PublishRangeActivity;
import com.brinotro.xdd.yuan.util.PinyinSegmenter;
import com.brinotro.xdd.yuan.util.PinyinSorter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class BaseRangeAdapter extends BaseAdapter implements
        AdapterView.OnItemClickListener {

    /**
     * Cap on the effective selection, with the "all" entry not counted. It is static and not
     * final, so one value is shared by every adapter.
     */
    protected static int MAX_SELECTION = 100;

    /**
     * Built once from the application context when the class loads, and used by the subclasses'
     * getView.
     */
    protected static LayoutInflater inflater = LayoutInflater
            .from(XddApp.appContext);

    protected List<RangeItem> items;
    /**
     * Ids of the synthetic "all" rows. isSpecial and countEffectiveSelection compare against this
     * set.
     */
    protected final Set<String> specialIds;

    protected PublishRangeActivity activity;

    /**
     * Last known "everything is selected" state. Toggles and setSelection also set it directly,
     * and setItems reads it to decide whether to select every new row.
     */
    protected boolean allSelected;

    public BaseRangeAdapter(final PublishRangeActivity activity) {
        items = new ArrayList<RangeItem>();
        specialIds = new HashSet<String>();

        this.activity = activity;

        specialIds.add("item_id_all_teachers");
        specialIds.add("item_id_all_in_class");
        specialIds.add("item_id_all_in_school");
    }

    protected final boolean isSpecial(final String itemId) {
        return specialIds.contains(itemId);
    }

    private boolean isFirstItemSpecial() {
        if (items != null && items.size() > 0) {
            return isSpecial(items.get(0).id);
        }

        return false;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(final int position) {
        return getRangeItem(position);
    }

    public final RangeItem getRangeItem(final int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    /**
     * When every member is selected, selectAll also adds the "all" row. Otherwise any special id
     * is dropped, and the list is redrawn only if clearSpecialSelection reports a change.
     */
    protected final void updateAllState() {
        allSelected = isAllSelected();
        if (allSelected) {
            selectAll();
        } else {
            if (clearSpecialSelection()) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * A leading "all" row is left out of the total. Example: an "all" row plus 5 classes gives a
     * total of 5, and {all, 5 ids} counts 6-1=5, so the result is true. With no items, the
     * result is false.
     */
    public boolean isAllSelected() {
        if (items == null || items.size() == 0) {
            return false;
        }
        final int totalCount = (items == null || items.size() == 0) ? 0
                : (isFirstItemSpecial() ? items.size() - 1 : items.size());
        final int selectedCount = countEffectiveSelection();
        return totalCount == selectedCount;
    }

    // A selected "all" entry is not counted as a member
    private int countEffectiveSelection() {
        int selectedCount = getSelectedCount();

        // Only one is subtracted, even if several special ids are selected, and only when the
        // first row is special. Example: {all_in_class, a, b} counts 3-1=2.
        if (isFirstItemSpecial()) {
            for (Iterator<String> iter = specialIds.iterator(); iter.hasNext();) {
                if (isSelected(iter.next())) {
                    --selectedCount;
                    break;
                }
            }
        }

        return selectedCount;
    }

    /**
     * Each row, the special one included, goes through selectItem, and the list is then redrawn
     * once.
     */
    private void selectAll() {
        allSelected = true;
        for (RangeItem item : items) {
            selectItem(item);
        }
        notifyDataSetChanged();
    }

    protected abstract boolean isSelected(String itemId);

    protected abstract int getSelectedCount();

    protected abstract void clearSelection();

    protected abstract void selectItem(RangeItem item);

    protected abstract void deselectItem(RangeItem item);

    /**
     * Must return true only when the selection actually changed, because updateAllState redraws
     * only on true.
     */
    protected abstract boolean clearSpecialSelection();

    /**
     * Besides drawing, this writes the state into entry.checked. onItemToggled later reads that
     * flag to decide which way a tap goes.
     */
    protected void bindItemView(final RangeViewHolder holder,
            final RangeItem entry, final boolean isSelected) {
        holder.name.setTextColor(activity.getResources().getColor(
                isSelected ? R.color.common_theme_color : R.color.black));
        holder.checkButton
                .setImageResource(isSelected ? R.drawable.settings_checked
                        : R.drawable.settings_unchecked);
        entry.checked = isSelected;
    }

    /**
     * The view's tag must hold the RangeViewHolder that getView stored, because the clicked row is
     * redrawn through it without a full refresh.
     */
    protected final void onItemToggled(final View view, final int position) {
        final RangeItem entry = items.get(position);
        final RangeViewHolder holder = (RangeViewHolder)view.getTag();
        assert holder != null;

        // Tapping the "all" row flips its own flag and then selects or clears every row to match.
        if (isSpecial(entry.id)) {
            entry.checked = !entry.checked;

            allSelected = entry.checked;
            if (allSelected) {
                selectAll();
            } else {
                clearSelection();
            }
        } else if (entry.checked) {
            deselectItem(entry);
            bindItemView(holder, entry, false);

            // Removing any one member ends the full selection, so the "all" id is dropped and
            // every row is redrawn to uncheck it.
            if (allSelected) {
                allSelected = false;
                clearSpecialSelection();
                notifyDataSetChanged();
            }
        } else {
            // Exact comparison against the cap. With MAX_SELECTION 100 and 100 members chosen, the
            // 101st tap shows the limit message and changes nothing, not even the OK button.
            if (countEffectiveSelection() == MAX_SELECTION) {
                activity.toaster.showResMessage(R.string.user_count_reach_limit,
                        Toast.LENGTH_LONG);
                return;
            }

            selectItem(entry);
            // A row that is not selectable may change other rows in the subclass's selectItem, so
            // the whole list is redrawn instead of just this row.
            if (entry.selectable) {
                bindItemView(holder, entry, true);
            } else {
                notifyDataSetChanged();
            }

            // If this tap added the last missing member, updateAllState selects the "all" row too.
            updateAllState();
        }
        // Reached on every path except the limit return.
        activity.setOkEnabled(hasSelection());
    }

    public abstract void setItemSelection(String itemId, List<String> range);

    public abstract void setSelection(Map<String, List<String>> selection);

    public abstract boolean hasSelection();

    public abstract Map<String, List<String>> getSelection();

    /**
     * The rows are copied into the adapter's own list, so later changes to the caller's list do
     * not show here.
     */
    public final void setItems(final List<RangeItem> items) {
        this.items.clear();
        this.items.addAll(items);

        if (allSelected) {
            selectAll();
        } else {
            updateAllState();
        }
    }

    /**
     * With addAll, the list starts with an "all" row. Its label depends on teacherMode and on
     * whether the current profile may publish school notes, and its id is the teachers or school
     * id. Class rows follow in input order.
     */
    public static List<RangeItem> buildClassItems(final Context context,
            final List<ClassEntity> data, final boolean selectable,
            final boolean addAll, final boolean teacherMode) {
        List<RangeItem> result = new ArrayList<RangeItem>();

        int labelId;
        if (addAll) {
            Profile profile = ProfileStore.getCurrentProfile();
            // A missing profile gets the same grade-level label as a profile without school
            // permission.
            if (profile == null || !profile.canPublishSchoolNote()) {
                labelId = teacherMode ? R.string.publish_range_all_teachers_grade
                        : R.string.publish_range_all_in_grade;
            } else {
                labelId = teacherMode ? R.string.publish_range_all_teachers
                        : R.string.publish_range_all_in_school;
            }

            RangeItem item = new RangeItem();
            item.label = context.getString(labelId);
            item.id = teacherMode ? "item_id_all_teachers"
                    : "item_id_all_in_school";
            item.hasAccessory = false;
            item.selectable = true;
            result.add(item);
        }

        for (ClassEntity entry : data) {
            RangeItem item = new RangeItem();
            item.label = entry.name;
            // In teacher mode with an "all" row, each row is keyed by the entry's userId. In every
            // other case it is keyed by the class id.
            item.id = (teacherMode && addAll) ? entry.userId : entry.id;
            // Only non-teacher class rows get an accessory, which StudentRangeAdapter uses to open
            // the per-class student picker.
            item.hasAccessory = !teacherMode;
            item.selectable = selectable;
            result.add(item);
        }

        return result;
    }

    /**
     * The list always starts with the whole-class row, even when there are no students. The
     * students follow, sorted by pinyin.
     */
    public static List<RangeItem> buildStudentItems(final Context context,
            final List<Student> students) {
        List<RangeItem> result = new ArrayList<RangeItem>();

        RangeItem item = new RangeItem();
        item.label = context.getString(R.string.publish_range_all_in_class);
        item.id = "item_id_all_in_class";
        item.hasAccessory = false;
        item.selectable = true;
        result.add(item);

        final List<Map<String, Object>> studentList = new ArrayList<Map<String, Object>>();
        Map<String, Object> temp;
        for (Student entry : students) {
            item = new RangeItem();
            item.label = entry.name;
            item.id = entry.userId;
            item.selectable = true;
            item.hasAccessory = false;
            // Each row is wrapped with its pinyin under the keys "user" and "pinyin", which is the
            // shape that PinyinComparator and moveNonAlphaToEnd read.
            temp = new HashMap<String, Object>();
            temp.put("user", item);
            temp.put("pinyin", PinyinSegmenter.segment(item.label));

            studentList.add(temp);
        }

        // With zero or one student the list is already in order, so sorting and moving are
        // skipped.
        if (studentList.size() > 1) {
            Collections.sort(studentList, new PinyinSorter.PinyinComparator());

            moveNonAlphaToEnd(studentList);
        }

        for (Map<String, Object> userInfo : studentList) {
            result.add((RangeItem)userInfo.get("user"));
        }

        return result;
    }

    // Entries whose pinyin does not start with a-z go after the sorted ones
    private static void moveNonAlphaToEnd(final List<Map<String, Object>> userList) {
        List<Map<String, Object>> nonAlphaUsers = new ArrayList<Map<String, Object>>();
        List<Integer> nonAlphaUserIds = new ArrayList<Integer>();

        for (int i = 0, size = userList.size(); i < size; i++) {
            final PinyinSegmenter.SegmentResult userPinyin = (PinyinSegmenter.SegmentResult)userList.get(i)
                    .get("pinyin");
            String pinyinCode = userPinyin.text;
            // A missing or empty pinyin counts as "#", so that student goes to the end.
            if (pinyinCode == null || pinyinCode.length() == 0) {
                pinyinCode = "#";
            }

            final char headCode = pinyinCode.charAt(0);
            // Only lowercase a to z count as letters. Any other first character marks the entry to
            // be moved.
            if (headCode >= 'a' && headCode <= 'z') {
                continue;
            }
            nonAlphaUserIds.add(i);
        }

        // The indexes are collected in a first pass and the entries are removed afterwards, so the
        // scan's indexes stay valid.
        for (Integer idx : nonAlphaUserIds) {
            nonAlphaUsers.add(userList.get(idx));
        }

        for (Map<String, Object> temp : nonAlphaUsers) {
            userList.remove(temp);
        }

        // The moved entries are appended in the order they had after sorting.
        int lastAlphaPos = userList.size();
        if (nonAlphaUsers.size() > 0) {
            userList.addAll(lastAlphaPos, nonAlphaUsers);
        }
    }

    /**
     * One list row. id is the value reported in selections, checked mirrors the last drawn state,
     * and hasAccessory shows the arrow that opens a sub-list.
     */
    public final static class RangeItem {
        public String label;
        public String id;
        public boolean checked;
        public boolean selectable;
        public boolean hasAccessory;
    }

    /**
     * Created once per inflated row and kept in the view's tag.
     */
    protected final class RangeViewHolder {
        protected TextView name;
        protected ImageView checkButton;
        protected View checkWrapper;
        protected TextView range;
        protected ImageView accessory;
    }
}
