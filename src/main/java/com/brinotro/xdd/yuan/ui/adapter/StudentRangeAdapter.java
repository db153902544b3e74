/*
 * Range adapter for picking classes and, inside a class, single students. The selection is a map
 * from row id to a list of student ids, where an empty list means the whole class. Rows without an
 * accessory toggle through the base class. For rows with an accessory, the check area toggles,
 * while a tap elsewhere opens the activity's student picker for that class. setItemSelection
 * stores one class's picker result and rechecks the "all" state. isAllSelected also requires that
 * no class is narrowed to some of its students. getSelection returns the adapter's own map, not a
 * copy.
 */
package com.brinotro.xdd.yuan.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.data.StudentDao;
import com.brinotro.xdd.yuan.entity.Student;
import com.brinotro.xdd.yuan.ui.activity.PublishRangeActivity;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class StudentRangeAdapter extends BaseRangeAdapter {

    /**
     * Keyed by row id, which is a class id or a special id. Each value lists the chosen students,
     * and an empty list means the whole class.
     */
    private Map<String, List<String>> selectedStudents;

    public StudentRangeAdapter(final PublishRangeActivity activity) {
        super(activity);

        selectedStudents = new HashMap<String, List<String>>();
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view,
            final int position, final long id) {
        final RangeItem item = getRangeItem(position);
        if (!item.hasAccessory) {
            onItemToggled(view, position);
        } else {
            // Passes the class's current student list, which is null when the class is not
            // selected, so the picker can start from it.
            activity.openRangeForClass(item.id,
                    (ArrayList<String>)selectedStudents.get(item.id));
        }
    }

    @Override
    public final void setItemSelection(final String itemId,
            final List<String> range) {
        // Special keys are dropped first, so a new per-class choice ends a whole-school selection.
        // The updateAllState call at the end may bring it back.
        clearSpecialSelection();

        // A null range unselects the class. Any list, even an empty one, selects it.
        if (range == null) {
            if (selectedStudents.containsKey(itemId)) {
                selectedStudents.remove(itemId);
            }
        } else {
            selectedStudents.put(itemId, range);
        }
        activity.setOkEnabled(hasSelection());
        updateAllState();
    }

    @Override
    public final void setSelection(final Map<String, List<String>> selection) {
        selectedStudents.clear();

        // Null, empty or "all" input sets only the flag, and setItems later selects every row. The
        // OK button is not updated on this branch.
        if (selection == null
                || selection.size() == 0
                || selection.containsKey("item_id_all_in_school")
                || selection.containsKey("item_id_all_in_class")
                || selection.containsKey("item_id_all_teachers")) {
            allSelected = true;
        } else {
            selectedStudents.putAll(selection);

            activity.setOkEnabled(hasSelection());
        }
    }

    @Override
    protected final void bindItemView(final RangeViewHolder holder,
            final RangeItem entry, final boolean isSelected) {
        super.bindItemView(holder, entry, isSelected);

        if (isSelected) {
            // The student summary appears only under selected class rows that have an accessory,
            // never under the "all" row.
            if (entry.hasAccessory && !isSpecial(entry.id)) {
                holder.range.setVisibility(View.VISIBLE);
                holder.range
                        .setText(buildDescription(selectedStudents.get(entry.id)));
            } else {
                holder.range.setVisibility(View.GONE);
            }
        } else {
            holder.range.setVisibility(View.GONE);
        }
    }

    // No list, an empty list or the "whole class" marker means the whole class
    private String buildDescription(final List<String> selection) {
        if (selection == null
                || selection.size() == 0 || (selection.size() == 1 && selection
                        .get(0).equals("item_id_all_in_class"))) {
            return activity.getString(R.string.publish_range_all_in_class);
        }

        String userId;
        Student student;
        StringBuilder sb = new StringBuilder();

        final String splitter = activity.getString(R.string.common_item_splitter);

        for (Iterator<String> iter = selection.iterator(); iter.hasNext();) {
            userId = iter.next();
            // Ids with no stored student are skipped, so the text can be empty. Example: [u1, u2]
            // with names A and B gives "A", then the splitter, then "B".
            student = StudentDao.findByUser(userId);
            if (student != null) {
                if (sb.length() > 0) {
                    sb.append(splitter);
                }
                sb.append(student.name);
            }
        }

        return sb.toString();
    }

    @Override
    protected final void clearSelection() {
        allSelected = false;
        selectedStudents.clear();
        notifyDataSetChanged();
    }

    @Override
    public final boolean isAllSelected() {
        // Every row being selected is not enough. Example: all classes are selected but one holds
        // [u1], so this returns false and the "all" row stays unchecked.
        if (super.isAllSelected()) {
            for (String key : selectedStudents.keySet()) {
                if (!isSpecial(key)) {
                    List<String> tmp = selectedStudents.get(key);
                    if (tmp != null && tmp.size() > 0) {
                        return false;
                    }
                }

            }
            return true;
        }

        return false;
    }

    @Override
    protected final void selectItem(final RangeItem entry) {
        // Selecting a class means the whole class. Any earlier student list for it is replaced.
        selectedStudents.put(entry.id, new ArrayList<String>());
    }

    @Override
    protected final void deselectItem(final RangeItem entry) {
        selectedStudents.remove(entry.id);
    }

    @Override
    public final boolean hasSelection() {
        return (selectedStudents != null && selectedStudents.size() > 0);
    }

    @Override
    public final Map<String, List<String>> getSelection() {
        return selectedStudents;
    }

    @Override
    protected final boolean isSelected(final String itemId) {
        return selectedStudents.containsKey(itemId);
    }

    @Override
    protected final int getSelectedCount() {
        return selectedStudents.size();
    }

    @Override
    protected final boolean clearSpecialSelection() {
        // Only the school and teacher keys are removed here. The result is true if either of them
        // was present.
        boolean changed = (selectedStudents
                .remove("item_id_all_in_school") != null);
        changed |= (selectedStudents.remove("item_id_all_teachers") != null);
        return changed;
    }

    @Override
    public final View getView(final int position, final View convertView,
            final ViewGroup parent) {
        View view = convertView;
        RangeViewHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.select_range_item, null);

            holder = new RangeViewHolder();
            holder.name = (TextView)view.findViewById(R.id.item_name);
            holder.checkButton = (ImageView)view
                    .findViewById(R.id.item_check_button);
            holder.range = (TextView)view
                    .findViewById(R.id.item_range);
            holder.accessory = (ImageView)view.findViewById(R.id.accessory_view);
            holder.checkWrapper = view.findViewById(R.id.item_check_button_wrapper);

            view.setTag(holder);
        } else {
            holder = (RangeViewHolder)view.getTag();
        }

        final RangeItem entry = items.get(position);

        if (entry.hasAccessory) {
            holder.accessory.setVisibility(View.VISIBLE);
            // In accessory rows the check area gets its own listener, so tapping it toggles the
            // row while the rest of the row opens the picker.
            holder.checkWrapper.setOnClickListener(new RowClickListener(view,
                    position));
        } else {
            holder.accessory.setVisibility(View.GONE);
            // In rows without an accessory the check area does not take the tap, so the row click
            // toggles the row.
            holder.checkWrapper.setClickable(false);
        }

        final boolean checked = selectedStudents.containsKey(entry.id);

        bindItemView(holder, entry, checked);

        EmotionHelper.setEmoticonText(holder.name, entry.label);

        return view;
    }

    /**
     * Holds the row view and its position from the time of binding, which onItemToggled needs to
     * redraw that row.
     */
    private final class RowClickListener implements View.OnClickListener {
        private final View view;
        private final int position;

        public RowClickListener(final View view, final int position) {
            this.view = view;
            this.position = position;
        }

        @Override
        public final void onClick(final View v) {
            onItemToggled(view, position);
        }
    }
}
