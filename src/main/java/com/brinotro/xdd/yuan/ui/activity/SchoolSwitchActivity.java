package com.brinotro.xdd.yuan.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.DictionaryDao;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.data.SchoolDao;
import com.brinotro.xdd.yuan.entity.School;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.util.PinyinSegmenter;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 切换校园
 */
public class SchoolSwitchActivity extends BaseActivity {

    /**
     * Flat row list behind the school picker. Each entry in items is either a school row (has
     * "PinyinSort.item") or a letter header row (has only "PinyinSort.letter").
     */
    final class SchoolListAdapter extends BaseAdapter {
        private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

        private List<School> schools = new ArrayList<School>();

        private List<School> sortedSchools = new ArrayList<School>();

        private HashMap<Object, Integer> letterPositions = new HashMap<Object, Integer>();

        private List<String> unreadSchoolIds = null;

        private Comparator<Object> pinyinComparator = new PinyinSchoolComparator(this);

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.school_switch_list_item, null);
                assert(convertView != null);
                vh = new ViewHolder();
                vh.normalRow = convertView.findViewById(R.id.item_normal_row);
                vh.text = (TextView) convertView.findViewById(R.id.item_text);
                vh.separator = convertView.findViewById(R.id.item_separator);
                vh.unreadDot = convertView.findViewById(R.id.item_unread);
                vh.letterRow = convertView.findViewById(R.id.item_letter_row);
                vh.letterText = (TextView) convertView.findViewById(R.id.item_letter);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            Map<String, Object> item = getItemAt(position);
           
            // Header rows are recognised only by the missing "PinyinSort.item" key. Every school
            // row must carry it, or it is drawn as a header.
            boolean isLetter = !item.containsKey("PinyinSort.item");
            if (isLetter) {
                Character letter = (Character) item.get("PinyinSort.letter");
                if (letter == null) {
                    letter = '#';
                }

                vh.normalRow.setVisibility(View.GONE);
                vh.letterRow.setVisibility(View.VISIBLE);
               
                // Letters are shown upper-case. '#' and other symbols pass through unchanged.
                letter = Character.isLetter(letter) ? Character.toUpperCase(letter) : letter;
                vh.letterText.setText("" + letter);
            } else {
                School school = (School) item.get("PinyinSort.item");

                vh.normalRow.setVisibility(View.VISIBLE);
                vh.letterRow.setVisibility(View.GONE);
                
                vh.text.setText(school.getAbbrName());
                
                // unreadSchoolIds stays null until the first notifyDataSetChanged. Until then no
                // unread dot is shown.
                if (unreadSchoolIds != null && unreadSchoolIds.contains(school.id)) {
                    vh.unreadDot.setVisibility(View.VISIBLE);
                } else {
                    vh.unreadDot.setVisibility(View.INVISIBLE);
                }
                
                // The separator is hidden when the next row is a header, so a group ends without a
                // line. The last row has no next row and keeps its separator.
                if ((position + 1 < adapter.getCount()) && !getItemAt(position + 1).containsKey("PinyinSort.item")) {
                    vh.separator.setVisibility(View.GONE);
                } else {
                    vh.separator.setVisibility(View.VISIBLE);
                }
            }

            return convertView;
        }

        /**
         * Returns null for positions outside 0..getCount()-1. getView does not check for null.
         */
        public final Map<String, Object> getItemAt(int position) {
            if (position < 0 || position >= getCount()) {
                return null;
            }
            return items.get(position);
        }

        private final class ViewHolder {
            TextView text;
            TextView letterText;
            View separator;
            View unreadDot;
            View normalRow;
            View letterRow;
        }

        @Override
        public final void notifyDataSetChanged() {
            // The unread list is reloaded before super.notifyDataSetChanged(), so rows redrawn by
            // that call see current data.
            this.unreadSchoolIds = DictionaryDao.getBranchSchools();
            super.notifyDataSetChanged();
        }
        
        /**
         * Rebuilds items from the given list. With zero or one school no sorting happens and no
         * header rows are added.
         */
        public final List<School> updateSchools(List<School> schoolsList) {
            this.schools.clear();
            this.schools.addAll(schoolsList);

            this.items.clear();
            for (School s : this.schools) {
                Map<String, Object> m = new HashMap<String, Object>();
                m.put("PinyinSort.item", s);
                m.put("PinyinSort.pinyin", PinyinSegmenter.segment(s.getPinyinKey()));

                items.add(m);
            }

            if (items.size() > 1) {
                buildIndex();
            }

            return sortedSchools;
        }

        /**
         * Sorts the items by pinyin and inserts a letter header before each first-letter group;
         * items without a leading letter are grouped at the end under '#'.
         */
        private void buildIndex() {
            if (items == null || items.size() <= 0) {
                return;
            }

            // Sorting first makes each first letter a contiguous run. The loop below records where
            // each run starts in the sorted list, before any header is inserted.
            Collections.sort(this.items, pinyinComparator);

            List<Map<String, Object>> others = new ArrayList<Map<String, Object>>();
            char fc = 0;
            final int total = items.size();
            for (int i = 0; i < total; i++) {
                Map<String, Object> m = items.get(i);
                sortedSchools.add((School) m.get("PinyinSort.item"));

                PinyinSegmenter.SegmentResult sr = (PinyinSegmenter.SegmentResult) m.get("PinyinSort.pinyin");
                String s = sr.text;
                // An empty or missing pinyin text is treated as '#', which puts the item in the
                // non-letter group.
                if (s == null || s.length() == 0) {
                    s = "#";
                }
                char c = s.charAt(0);
                // Only lower-case a–z start a letter group. Any other first character, including
                // upper case, goes to others.
                if (c >= 'a' && c <= 'z') {
                    if (c != fc) {
                        letterPositions.put(c, i);
                        fc = c;
                    }
                } else {
                    others.add(m);
                }
            }

            // Header positions must be shifted by the number of headers already inserted. Example:
            // sorted [a1, a2, b1] gives a→0 and b→2. Inserting A at 0 gives [A, a1, a2, b1]. B
            // then goes at 2+1=3, giving [A, a1, a2, B, b1]. This only works because letters are
            // walked in ascending order.
            if (letterPositions.size() > 0) {
                int offset = 0;
                for (char c = 'a'; c <= 'z'; c++) {
                    Integer position = letterPositions.get(c);
                    if (position != null) {
                        Map<String, Object> m = new HashMap<String, Object>();
                        m.put("PinyinSort.letter", c);
                        items.add(position + offset, m);
                        // letterPositions ends up holding each header's final index in items.
                        letterPositions.put(c, position + offset);
                        offset++;
                    }
                }

                if (others.size() > 0) {
                    final int prev = items.size();
                    Map<String, Object> m = new HashMap<String, Object>();
                    m.put("PinyinSort.letter", '#');
                    items.add(prev, m);
                    letterPositions.put('#', prev);
                    items.addAll(prev + 1, others);
                }
            } else if (others.size() > 0) {
                items.removeAll(others);
                items.addAll(others);
            }
        }
        
    }

    SchoolListAdapter adapter = new SchoolListAdapter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.school_switch_activity);
        String curSchoolId = AccountDao.getCurrentSchoolId();
        // Without a current school the screen closes before building its title or list.
        if (curSchoolId == null || curSchoolId.length() <= 0) {
            finish();
            return;
        }
        School s = SchoolDao.getSchoolById(curSchoolId);
        // An unknown school id yields an empty name in the title rather than a crash.
        this.pendingTitle = getString(R.string.school_switch_activity_title_format, (s == null) ? "" : s.getAbbrName());

        TitleActionBar titleBar = (TitleActionBar) this.findViewById(R.id.title_bar);
        titleBar.setTitle(3, null, R.drawable.ic_homepage, this.pendingTitle, null);
        titleBar.setActionListener(new SchoolSwitchTitleBarListener(this));

        final ListView choosedSchools = (ListView) this.findViewById(R.id.school_choose_list_view);
        choosedSchools.setAdapter(adapter);
        choosedSchools.setOnItemClickListener(new SchoolSwitchItemClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The child school list is reloaded on every resume.
        List<School> schools = SchoolDao.listChildSchools(ProfileStore.getCurrentProfile().schoolId, -1);
        this.adapter.updateSchools(schools);
        // This also reloads the unread school ids used for the dots.
        this.adapter.notifyDataSetChanged();
    }
    
}
