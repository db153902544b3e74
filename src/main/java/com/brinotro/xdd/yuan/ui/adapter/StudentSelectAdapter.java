/*
 * Backs a pinyin-ordered list of users to pick from, with a header row before each initial letter.
 * setStudents wraps each entry in a map together with its pinyin segmentation, sorts the maps,
 * inserts header maps through insertLetterHeaders and then replaces items. getView tells the two
 * kinds of row apart by whether the map has a "std" entry: headers show only an uppercase letter,
 * while entries show a name, an avatar and a marker for ids in selectedIds. letterIndex maps each
 * header's character to its position in items.
 */
package com.brinotro.xdd.yuan.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.cache.ImageLoader;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.ui.activity.StudentSelectActivity;
import com.brinotro.xdd.yuan.util.PinyinSegmenter;
import com.brinotro.xdd.yuan.util.PinyinSegmenter.SegmentResult;
import com.brinotro.xdd.yuan.util.PinyinSorter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StudentSelectAdapter extends BaseAdapter {

	public List<StudentSelectItem> students = new ArrayList<StudentSelectItem>();

	private StudentSelectActivity activity;

	/** 拼音排序用 */
	public List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

	/**
	 * Keyed by Character: 'a' to 'z' for the letters present and '#' for the trailing group, each
	 * mapped to the index of its header row. It is rebuilt on every setStudents call and left
	 * empty for lists of zero or one entry.
	 */
	public HashMap<Object, Integer> letterIndex = new HashMap<Object, Integer>();

	private List<String> selectedIds = new ArrayList<String>();

	public final class StudentSelectItem {

		public StudentSelectItem(String name, User std) {
			super();
			this.name = name;
			this.user = std;
		}

		public String name;

		public User user;

	}
	
	private final class StudentSelectHolder {

		View itemView;
		
		TextView nameView;
		
		ImageView icon;
		
		ImageView markerView;

		TextView letterView;

		View separatorView;

	}

	public StudentSelectAdapter(StudentSelectActivity activity) {
		this.activity = activity;
	}

	/**
	 * A null list leaves the current rows untouched, and lists of zero or one entry are neither
	 * sorted nor given headers.
	 */
	public final void setStudents(List<StudentSelectItem> stdList) {

		if (stdList != null) {
			List<Map<String, Object>> stds = new ArrayList<Map<String, Object>>();

			for (StudentSelectItem std : stdList) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("std", std);
				String name = std.name;
				SegmentResult segPinyin = PinyinSegmenter.segment(name);
				map.put("pinyin", segPinyin);
				stds.add(map);
			}
			letterIndex.clear();
			if (stds.size() > 1) {
				Collections.sort(stds, new PinyinSorter.PinyinComparator());
				insertLetterHeaders(stds);
			}
			items.clear();
			items.addAll(stds);

		}
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		
		StudentSelectHolder holder;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(XddApp.appContext).inflate(
					R.layout.student_select_list_item, parent, false);
			holder = new StudentSelectHolder();
			holder.itemView = convertView.findViewById(R.id.item_student_view);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.item_student_name);
			holder.icon = (ImageView) convertView.findViewById(R.id.item_user_icn);
			holder.markerView = (ImageView) convertView.findViewById(R.id.item_marker);
			holder.letterView = (TextView) convertView
			.findViewById(R.id.item_letter_view);
			holder.separatorView = (View) convertView.findViewById(R.id.item_seperator);
			
			convertView.setTag(holder);
		} else {
			holder = (StudentSelectHolder) convertView.getTag();
		}
		
		boolean displayLetter = false;

		char letter = 0;

		// Header maps have no "std" entry; they hold only "Letter", the character code as an
		// Integer.
		StudentSelectItem item = (StudentSelectItem) items.get(position).get(
				"std");

		if (item == null) {
			letter = (char) ((Integer) items.get(position).get("Letter"))
					.intValue();

			if (letter != 0) {
				displayLetter = true;
			}
		}

		if (displayLetter) {
			holder.itemView.setVisibility(View.GONE);
			holder.letterView.setVisibility(View.VISIBLE);
			holder.letterView.setVisibility(View.VISIBLE);
			// '#' has no uppercase form and is shown as it is.
			char[] ch = { Character.toUpperCase(letter) };

			String str = new String(ch);

			holder.letterView.setText(str);
		} else {
			holder.itemView.setVisibility(View.VISIBLE);
			holder.letterView.setVisibility(View.GONE);

			int itemViewBackgroundResId;

			int seperatorResId;

			// Shading counts header rows too: one row is light, two rows are dark, and longer
			// lists give even positions dark.
			int count = getCount();

			if (count == 1) {
				itemViewBackgroundResId = R.drawable.school_item_bg_selector_light;
				seperatorResId = R.drawable.school_item_seperator_light;
			} else if (count == 2) {
				itemViewBackgroundResId = R.drawable.school_item_bg_selector_dark;
				seperatorResId = R.drawable.school_item_seperator_dark;
			} else {
				if (position % 2 == 0) {
					itemViewBackgroundResId = R.drawable.school_item_bg_selector_dark;
					seperatorResId = R.drawable.school_item_seperator_dark;
				} else {
					itemViewBackgroundResId = R.drawable.school_item_bg_selector_light;
					seperatorResId = R.drawable.school_item_seperator_light;
				}
			}
			holder.itemView.setBackgroundResource(itemViewBackgroundResId);
			holder.separatorView.setBackgroundResource(seperatorResId);

			User std = item.user;

			holder.nameView.setText(item.name);
			
			ImageLoader.displayUserAvatar(holder.icon, activity, std);
			
			if (selectedIds.contains(std.id)) {
				holder.markerView.setVisibility(View.VISIBLE);
			} else {
				holder.markerView.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * Works on the already sorted list in three steps: entries whose pinyin does not start with a
	 * lowercase a to z are taken out, the first index of each remaining initial is recorded, and a
	 * header map is inserted at each recorded index. Null or empty pinyin counts as '#', and
	 * uppercase initials count as non-letters.
	 */
	private void insertLetterHeaders(List<Map<String, Object>> items) {
		letterIndex.clear();

		List<Map<String, Object>> tempItems = new ArrayList<Map<String, Object>>();
		List<Integer> toBeRemoved = new ArrayList<Integer>();

		for (int i = 0; i < items.size(); i++) {
			String pinyin = ((SegmentResult) items.get(i).get("pinyin")).text;

			if (pinyin == null || pinyin.length() == 0) {
				pinyin = "#";
			}

			char ch = pinyin.charAt(0);
			if (ch < 'a' || ch > 'z') {
				toBeRemoved.add(i);
			}
		}
		// Entries are copied first and removed afterwards, so removal cannot shift the indices
		// that are still being read.
		for (int i : toBeRemoved) {
			tempItems.add(items.get(i));
		}
		for (Map<String, Object> map : tempItems) {
			items.remove(map);
		}

		char startLetter = 'a';

		char i = startLetter;

		char lastLetterChar = 0;
		for (int j = 0; j < items.size(); j++) {
			String pinyin = ((SegmentResult) items.get(j).get("pinyin")).text;

			if (pinyin == null || pinyin.length() == 0) {
				pinyin = "#";
			}

			char ch = pinyin.charAt(0);

			// Only the first entry of each new initial is recorded, which relies on equal initials
			// being adjacent after sorting.
			if (ch == lastLetterChar) {
				continue;
			}

			// A letter is recorded only if it is not below i, and i rises by one for each recorded
			// letter.
			if (ch >= i && ch <= 'z') {

				letterIndex.put(ch, j);
				lastLetterChar = ch;
				i++;
			}
		}

		// Each inserted header shifts later entries by one, so offset adds the headers already
		// placed. For example, pinyin an, ao, bei, chen records a→0, b→2, c→3; the headers then
		// land at 0, 3 and 5, giving A an ao B bei C chen.
		int offset = 0;

		for (i = startLetter; i <= 'z'; i++) {

			Integer letterShowIndex = letterIndex.get(Character.valueOf(i));

			if (letterShowIndex != null) {

				Map<String, Object> m = new HashMap<String, Object>();
				m.put("Letter", Integer.valueOf(i));

				int offsetIndex = letterShowIndex.intValue() + offset;

				items.add(offsetIndex, m);

				letterIndex.put(Character.valueOf(i), offsetIndex);

				offset += 1;
			}
		}

		// 非字母开头的条目放在最后，以 '#' 作标题
		int id = items.size();
		// The '#' header goes after all lettered rows, followed by the removed entries in their
		// sorted order.
		if (tempItems.size() > 0) {
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("Letter", Integer.valueOf('#'));
			items.add(id, m);

			letterIndex.put(Character.valueOf('#'), id);
			id += 1;

			items.addAll(id, tempItems);
		}
	}

}
