/*
 * Drop-down popup that lists, in a grid, up to twelve child schools of the current profile's
 * school and lets the user switch to one. show() first rebuilds the list from the local store,
 * then marks entries whose ids appear in DictionaryDao.getBranchSchools() as unread. A static lock
 * orders that marking against the list swap. Picking a school other than the current one starts a
 * switch request that SchoolSelectListener handles. The header view, shown only when more than
 * twelve children exist, opens the full switch screen.
 */
package com.brinotro.xdd.yuan.ui.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.api.SchoolSyncRequest;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.DictionaryDao;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.data.SchoolDao;
import com.brinotro.xdd.yuan.entity.School;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 用来方便切换可选学校的Popup
 */
public final class SchoolChooserPopup extends BasePopupWindow implements AdapterView.OnItemClickListener {

    /**
     * Static, so every instance shares it; it keeps list replacement and unread marking from
     * interleaving.
     */
    private static final Object LOCK = new Object();

    private View currentView;

    private TextView currentText;

    private GridView grid;

    private SchoolAdapter adapter;

    /**
     * Backing list read by the adapter; it is cleared and refilled in place, so the adapter always
     * reads this same list object.
     */
    private List<SchoolItem> schools = new ArrayList<SchoolItem>(12);

    private final class SchoolItem {
        String id;
        String abbrName;
        boolean unread;
    }

    public SchoolChooserPopup(BaseActivity activity, View anchor) {
        super(activity, anchor, LayoutInflater.from(activity).inflate(R.layout.school_chooser_popup,
                null), ViewGroup.LayoutParams.MATCH_PARENT);

        final View view = getContentView();
        currentView = view.findViewById(R.id.school_chooser_current);
        currentText = (TextView) view.findViewById(R.id.school_chooser_current_text);
        grid = (GridView) view.findViewById(R.id.school_chooser_grid);

        adapter = new SchoolAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);

        // The header click leads to SchoolSwitchActivity, for when the grid cannot hold every
        // child school.
        currentView.setOnClickListener(new SchoolSwitchClickListener(this));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final SchoolItem item = adapter.getSchoolAt(position);
        if(item == null) {
            return;
        }
        // Tapping the school that is already current does nothing; any other school starts a
        // switch request whose callback dismisses the popup.
        if (!item.id.equals(AccountDao.getCurrentSchoolId())) {
            TaskRunner.run(SchoolSyncRequest.forSwitch(item.id), new SchoolSelectListener(this));
        }
    }

    @Override
    public void show() {
        // super.show() runs first so that isShowing() is true when refresh and the unread pass
        // notify the grid.
        super.show();

        // The unread pass must follow refresh, because refresh replaces every item with a new one
        // whose unread flag is false.
        refresh();
        synchronized (LOCK) {
            List<String> unreadSchools = DictionaryDao.getBranchSchools();
            for (SchoolItem item : schools) {
                item.unread = unreadSchools.contains(item.id);
            }
            if (this.isShowing()) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Locks the popup instance, while the list swap inside also takes the static LOCK that show()
     * uses.
     */
    private synchronized void refresh() {
        final School currentSchool = SchoolDao.getSchoolById(AccountDao.getCurrentSchoolId());
        // If no stored school matches the current school id, the header text, header visibility
        // and list are left unchanged.
        if (currentSchool != null) {
            currentText.setText(currentSchool.getAbbrName());
            // Asks for 13 children to detect overflow: with 13 results the thirteenth is dropped
            // and the header is shown; with 12 or fewer the header is hidden.
            List<School> newSchools = SchoolDao.listChildSchools(ProfileStore
                    .getCurrentProfile().schoolId, 13);
            if (newSchools.size() > 12) {
                newSchools.remove(12);
                currentView.setVisibility(View.VISIBLE);
            } else {
                currentView.setVisibility(View.GONE);
            }

            // Items are built outside the lock and swapped in inside it, which keeps the lock held
            // only for the clear and addAll.
            List<SchoolItem> items = new ArrayList<SchoolItem>();
            for (School school : newSchools) {
                SchoolItem item = new SchoolItem();
                item.id = school.id;
                item.abbrName = school.getAbbrName();
                items.add(item);
            }

            synchronized (LOCK) {
                schools.clear();
                schools.addAll(items);
                if (this.isShowing()) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private final class SchoolAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return schools.size();
        }

        @Override
        public Object getItem(int position) {
            return getSchoolAt(position);
        }

        public SchoolItem getSchoolAt(int position) {
            return (position < 0 || position > getCount()) ? null : schools.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is given; recycled rows are fully
            // restyled below.
            if (convertView == null) {
                convertView = LayoutInflater.from(XddApp.appContext).inflate(
                        R.layout.school_chooser_popup_item, null);
            }

            View wrapper = convertView.findViewById(R.id.school_chooser_item_wrapper);
            TextView tv = (TextView) convertView.findViewById(R.id.school_chooser_item_name);
            ImageView iv = (ImageView) convertView.findViewById(R.id.school_chooser_item_unread);
            SchoolItem item = getSchoolAt(position);

            tv.setText(item.abbrName);
            iv.setVisibility(item.unread ? View.VISIBLE : View.INVISIBLE);

            int bgResId, textColorResId;
            // The current school is checked on every bind, so after a switch the highlighted
            // background and text color follow the new current id.
            final boolean isCurrent = item.id.equals(AccountDao.getCurrentSchoolId());
            bgResId = isCurrent ? R.drawable.school_chooser_item_bg_current
                    : R.drawable.school_chooser_item_bg_selector;
            textColorResId = isCurrent ? R.color.school_chooser_item_text_current
                    : R.color.school_chooser_item_text;

            wrapper.setBackgroundResource(bgResId);
            tv.setTextColor(XddApp.appContext.getResources().getColor(textColorResId));

            return convertView;
        }

    }

}
