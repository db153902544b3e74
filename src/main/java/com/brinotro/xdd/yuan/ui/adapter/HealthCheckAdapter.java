/*
 * Backs a list of students' health checks grouped under alphabetical pinyin headers. buildItems
 * pairs each student in a given user group with a check. updateItems sorts those items by pinyin,
 * inserts letter header rows through buildLetterIndex and copies the checks into a caller's submit
 * list. getView then renders each row as either a header or a student. Tapping a status button
 * changes the shared HealthCheck object in place, redraws the row and reports the old and new
 * state to the activity, so the submit list, checksByUserId and the items all see the edit.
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
import com.brinotro.xdd.yuan.api.ImageRequest;
import com.brinotro.xdd.yuan.cache.ImageFileCache;
import com.brinotro.xdd.yuan.cache.ImageLoader;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.HealthCheck;
import com.brinotro.xdd.yuan.entity.Student;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.ui.activity.HealthCheckActivity;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;
import com.brinotro.xdd.yuan.util.PinyinSegmenter;
import com.brinotro.xdd.yuan.util.PinyinSorter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HealthCheckAdapter extends BaseAdapter {
	private final List<HealthCheckItem> items = new ArrayList<HealthCheckItem>();
    private final List<Map<String, Object>> itemMaps = new ArrayList<Map<String, Object>>();
    private final HashMap<Object, Integer> letterIndex = new HashMap<Object, Integer>();
    private final HashMap<String, HealthCheck> checksByUserId = new HashMap<String, HealthCheck>();
	/**
	 * These colours are read from XddApp.appContext when the adapter is constructed, so the
	 * application context has to be set before any adapter is created.
	 */
	private final int healthyColor = XddApp.appContext.getResources().getColor(R.color.health_check_healthy);
	private final int observeColor = XddApp.appContext.getResources().getColor(R.color.health_check_observe);
	private final int medicineColor = XddApp.appContext.getResources().getColor(R.color.health_check_medicine);
	private final int normalTextColor = XddApp.appContext.getResources().getColor(R.color.health_check_status_text_normal);
	private final int pressedTextColor = XddApp.appContext.getResources().getColor(R.color.health_check_status_text_pressed);
	private final HealthCheckActivity activity;
	
	public HealthCheckAdapter(HealthCheckActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Returns one item per student whose userId is in userGroup, in the order of students; a null
	 * or empty group gives an empty list, and nothing is shown until the result is passed to
	 * updateItems.
	 */
	public List<HealthCheckItem> buildItems(List<Student> students, List<HealthCheck> healthChecks, List<String> userGroup) {
		Map<String, HealthCheck> userHealthCheckMap = new HashMap<String, HealthCheck>();
		if (healthChecks != null) {
			for (HealthCheck healthCheck : healthChecks) {
				// If two checks share a userId, the later one in the list wins.
				userHealthCheckMap.put(healthCheck.userId, healthCheck);
			}
		}

		List<HealthCheckItem> result = new ArrayList<HealthCheckItem>();
		for (Student student : students) {
			if (userGroup == null || !userGroup.contains(student.userId)) {
				continue;
			}
			HealthCheckItem item = new HealthCheckItem();
			item.name = student.name;
			User user = UserDao.getUser(student.userId);
			// A student with no stored user gets an empty icon string rather than null.
			item.icon = user != null ? user.icon : "";
			HealthCheck check = userHealthCheckMap.get(student.userId);
			if (check == null) {
				// Students without a check get a fresh one built with 0 and an empty string, so
				// every item carries a non-null check that getView, countByState and the click
				// listener dereference without testing.
				check = new HealthCheck(student.userId, 0, "");
			}
			item.check = check;
			result.add(item);
		}

		return result;
	}

	/**
	 * 更新当前展示的数据
	 * 
	 * @param newItems 新数据
	 * @param checksForSubmit 需要提交的数据列表
     * @return 返回需要提交的数据
	 */
	public List<HealthCheck> updateItems(List<HealthCheckItem> newItems, List<HealthCheck> checksForSubmit) {
		// 重新组织数据
        itemMaps.clear();
        items.clear();
        letterIndex.clear();
		for (HealthCheckItem healthCheckItem : newItems) {
			items.add(healthCheckItem);
            // Keeps a userId lookup of the same HealthCheck objects held by the items, so status
            // edits made through the list are visible through getCheckByUserId; a repeated userId
            // replaces the earlier entry.
            checksByUserId.put(healthCheckItem.check.userId, healthCheckItem.check);
            Map<String, Object> row = new HashMap<String, Object>();
            row.put("item", healthCheckItem);
            // The pinyin segment result is what the comparator and buildLetterIndex read; its text
            // field decides the letter group.
            row.put("pinyin", PinyinSegmenter.segment(healthCheckItem.name));
            itemMaps.add(row);
        }

        // ab字母排序
        if (itemMaps.size() > 1) {
            // Sorting and header insertion happen only for two or more students, so a single
            // student gets no letter header and letterIndex stays empty, which makes
            // getLetterPosition return -1 for every letter.
            Collections.sort(itemMaps, new PinyinSorter.PinyinComparator());
            buildLetterIndex(itemMaps);
        }

		if (checksForSubmit != null) {
			// The caller's list is emptied and refilled in display order, skipping header rows,
			// whose map has no "item" key; the returned reference is that same list, or null when
			// null was passed.
			checksForSubmit.clear();
			// 把更改的数据放入checksForSubmit中
			for (Map<String, Object> row : itemMaps) {
				HealthCheckItem item = (HealthCheckItem) row.get("item");
				if (null == item) {
					continue;
				}
				checksForSubmit.add(item.check);
			}
		}
        
        return checksForSubmit;
	}
	
	@Override
	public int getCount() {
		// Counts header rows as well as students, so the positions used by getView, getItemAt and
		// the click listeners all index the mixed list; getStudentCount gives students only.
		return itemMaps.size();
	}

    public int getStudentCount() {
        return items.size();
    }

    private Map<String, Object> getRow(int position) {
        // Out-of-range positions give null instead of throwing, which getItemAt, getItem and
        // getView each handle.
        if (position < 0 || position >= itemMaps.size()) {
            return null;
        }
	   return itemMaps.get(position);
	}
    
    /**
     * 同getRow(int position)，区别是返回item而非map.
     */
    public HealthCheckItem getItemAt(int position) {
        Map<String, Object> row = getRow(position);
        if (row == null) return null;
        // Header rows have no "item" key, so this returns null for them as well as for bad
        // positions.
        return (HealthCheckItem) row.get("item");
    }

    /**
     * 按状态分类统计学生个数
     * @return 包含3个元素的数组，分别是健康、注意、吃药的学生数
     */
    public int[] countByState() {
        int[] ints = { 0, 0, 0 };
        for (HealthCheckItem item : items) {
            int st = item.check.getStateType();
            // State types outside 0 to 2 are not counted, although bindStatus draws them like
            // state 0.
            if (st >= 0 && st < 3) {
                ints[st]++;
            }
        }

        return ints;
    }

	@Override
	public Object getItem(int position) {
		// Returns the row map itself, which for a header row holds only an Integer under "letter".
		Map<String, Object> row = getRow(position);
		return row;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HealthCheckViewHolder holder;
		if (convertView == null) {
			// The holder is created once per inflated view and kept in its tag, so recycled views
			// skip the findViewById lookups.
			convertView = LayoutInflater.from(activity).inflate(R.layout.health_check_list_item, null);
			holder = new HealthCheckViewHolder();
			holder.row = convertView.findViewById(R.id.health_check_item);
			holder.icon = (ImageView) convertView.findViewById(R.id.health_check_item_icon);
			holder.statusDesc = (TextView) convertView.findViewById(R.id.health_check_item_status_desc);
			holder.nameText = (TextView) convertView.findViewById(R.id.health_check_item_name);
			holder.healthyButton = (TextView) convertView.findViewById(R.id.health_check_item_status_healthy);
			holder.observeButton = (TextView) convertView.findViewById(R.id.health_check_item_status_observe);
			holder.medicineButton = (TextView) convertView.findViewById(R.id.health_check_item_status_medicine);
			holder.detailButton = (TextView) convertView.findViewById(R.id.health_check_item_btn_detail);
			holder.detailText = (TextView) convertView.findViewById(R.id.health_check_item_detail_text);
			holder.separator = convertView.findViewById(R.id.health_check_item_separator);
            holder.letterView = (TextView) convertView.findViewById(R.id.item_letter_view);
			convertView.setTag(holder);
		} else {
			holder = (HealthCheckViewHolder) convertView.getTag();
		}
		Map<String, Object> mapItem = getRow(position);
		if (null == mapItem) {
			return convertView;
		}

        HealthCheckItem item = (HealthCheckItem) mapItem.get("item");
        boolean isLetterRow = item == null;
        char letter = 0;
        if (isLetterRow) {
            // buildLetterIndex stores the letter as an int char code, hence the Integer unboxing
            // before the char cast.
            letter = (char) (int) ((Integer) mapItem.get("letter"));
            isLetterRow = letter != 0;
        }
        if (isLetterRow) {
            holder.row.setVisibility(View.GONE);
            holder.letterView.setVisibility(View.VISIBLE);
            // Lower-case letters are shown upper-case; '#' is left unchanged by toUpperCase.
            holder.letterView.setText(new String(new char[] { Character.toUpperCase(letter) }));
        } else {
            holder.row.setVisibility(View.VISIBLE);
            holder.letterView.setVisibility(View.GONE);
            int separatorId;
            int bgId;
            // With one row the background is light; with two, dark. Otherwise even positions are
            // dark and odd ones light, counting header rows, so with rows [A header, Ann, Amy] Ann
            // at position 1 is light and Amy at 2 is dark.
            if (getCount() == 1) {
                bgId = R.color.school_list_item_bg_light;
                separatorId = R.drawable.school_item_seperator_light;
            } else if (getCount() == 2) {
                separatorId = R.drawable.school_item_seperator_dark;
                bgId = R.color.school_list_item_bg_dark;
            } else {
                if (position % 2 == 0) {
                    separatorId = R.drawable.school_item_seperator_dark;
                    bgId = R.color.school_list_item_bg_dark;
                } else {
                    separatorId = R.drawable.school_item_seperator_light;
                    bgId = R.color.school_list_item_bg_light;
                }
            }
            holder.row.setBackgroundResource(bgId);
            holder.separator.setBackgroundResource(separatorId);

            // 头像
            ImageLoader.displayWithPlaceholder(ImageFileCache.getInstance(), item.icon, ImageRequest.ImageSize.THUMBNAIL,
                    holder.icon, activity, R.drawable.user_icon_default);

            // 姓名
            EmotionHelper.setEmoticonText(holder.nameText, item.name);

            // 备注
            if (item.check.detail != null && item.check.detail.length() > 0) {
                EmotionHelper.setEmoticonText(holder.detailText, item.check.detail);
            } else {
                // The detail text is cleared explicitly because a recycled view may still show
                // another student's note.
                holder.detailText.setText("");
            }

            // 状态
            bindStatus(holder, item);
            
            // New listeners are bound on every call because the view may be recycled for another
            // position; each listener captures the position it was bound for.
            View.OnClickListener clickListener = new StatusClickListener(convertView, position);
            holder.healthyButton.setOnClickListener(clickListener);
            holder.observeButton.setOnClickListener(clickListener);
            holder.medicineButton.setOnClickListener(clickListener);
            holder.detailButton.setOnClickListener(new DetailClickListener(position));
        }

		return convertView;
	}

	/**
	 * Every branch sets all three buttons' backgrounds and text colours, so a recycled row never
	 * keeps the previous student's highlight; any state other than 1 or 2 falls into the default
	 * branch and is drawn with the healthy button pressed.
	 */
	private void bindStatus(HealthCheckViewHolder holder, HealthCheckItem item) {
		holder.statusDesc.setText(item.check.getStateDesc());
		switch (item.check.getStateType()) {
		default:
			holder.statusDesc.setTextColor(healthyColor);
			holder.healthyButton.setBackgroundResource(R.drawable.health_check_status_btn_pressed);
			holder.observeButton.setBackgroundResource(R.drawable.health_check_status_btn);
			holder.medicineButton.setBackgroundResource(R.drawable.health_check_status_btn);
			holder.healthyButton.setTextColor(pressedTextColor);
			holder.observeButton.setTextColor(normalTextColor);
			holder.medicineButton.setTextColor(normalTextColor);
			break;
		case 1:
			holder.statusDesc.setTextColor(observeColor);
			holder.healthyButton.setBackgroundResource(R.drawable.health_check_status_btn);
			holder.observeButton.setBackgroundResource(R.drawable.health_check_status_btn_pressed);
			holder.medicineButton.setBackgroundResource(R.drawable.health_check_status_btn);
			holder.healthyButton.setTextColor(normalTextColor);
			holder.observeButton.setTextColor(pressedTextColor);
			holder.medicineButton.setTextColor(normalTextColor);
			break;
		case 2:
			holder.statusDesc.setTextColor(medicineColor);
			holder.healthyButton.setBackgroundResource(R.drawable.health_check_status_btn);
			holder.observeButton.setBackgroundResource(R.drawable.health_check_status_btn);
			holder.medicineButton.setBackgroundResource(R.drawable.health_check_status_btn_pressed);
			holder.healthyButton.setTextColor(normalTextColor);
			holder.observeButton.setTextColor(normalTextColor);
			holder.medicineButton.setTextColor(pressedTextColor);
			break;
		}
	}
	
	private final class StatusClickListener implements View.OnClickListener {
		private final View rowView;
		private final int rowPosition;
		public StatusClickListener(View rowView, int position) {
			this.rowView = rowView;
			this.rowPosition = position;
		}
		@Override
		public void onClick(View v) {
			// The holder is read from the row view's tag at click time, which is the holder
			// getView stored there.
			HealthCheckViewHolder holder = (HealthCheckViewHolder) rowView.getTag();
			int state;
			// Each button's view id maps to state 0, 1 or 2; clicks from any other view are
			// ignored.
			switch (v.getId()) {
			case R.id.health_check_item_status_healthy:
				state = 0;
				break;
			case R.id.health_check_item_status_observe:
				state = 1;
				break;
			case R.id.health_check_item_status_medicine:
				state = 2;
				break;
			default:
				return;
			}
			
			HealthCheckItem item = getItemAt(rowPosition);
			if (item != null) {
				// The old state is read before setState so the activity can move one count from
				// the old bucket to the new one; the new state is read back from the check rather
				// than taken from the requested value.
				int oldState = item.check.getStateType(); 
				item.check.setState(state);
				bindStatus(holder, item);
				int newState = item.check.getStateType();
				activity.adjustCount(oldState, newState);
			}
		}
	}

	private final class DetailClickListener implements View.OnClickListener {
		private final int position;
		public DetailClickListener(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			// The position counts header rows, so it matches the indices of getItemAt rather than
			// an index into the student list.
			activity.editHealthCheck(position);
		}
	}

	public HealthCheck getCheckByUserId(String userId) {
		// Returns the same HealthCheck object an item holds, or null for a userId never passed
		// through updateItems.
		return checksByUserId.get(userId);
	}

    /**
     * 获取指定字母的第一项的位置
     */
    public int getLetterPosition(char letter) {
        // Looks up in lower case because buildLetterIndex keys on a first char in a-z; a letter
        // with no students falls through to the next letter that has some, so if 'c' has none and
        // the 'd' header is at 7, 'c' returns 7.
        char l = Character.toLowerCase(letter);
        Integer index = letterIndex.get(l);
        if (index == null) {
            // Without this check the scan below would start at '#', which comes before 'a', and
            // jump to the first letter group.
            if (l == '#') {
                return -1;
            }

            for (char c = l; c <= 'z'; c++) {
                index = letterIndex.get(c);
                if (index != null) return index;
            }

            // Returns -1 when no group exists at or after the letter, including any letter past
            // 'z'.
            return -1;
        }

        return index;
    }

    /**
     * 绘制字母项，并建立索引。无字母的行加在列表末尾
     */
    private void buildLetterIndex(List<Map<String, Object>> rows) {
        letterIndex.clear();
        List<Map<String, Object>> other = new ArrayList<Map<String, Object>>();
        // 找出第一个字母非a-z的项目，因为OutOfLetter行必须加在其之前
        List<Integer> outOfLetterIndexes = new ArrayList<Integer>();
        for (int i = 0; i < rows.size(); i++) {
            Map<String, Object> row = rows.get(i);
            String text = ((PinyinSegmenter.SegmentResult) row.get("pinyin")).text;
            // Empty or null pinyin text counts as '#', so such rows also go to the tail group.
            if (text == null || text.length() == 0) {
                text = "#";
            }
            char letter = text.charAt(0);
            if (letter < 'a' || letter > 'z') {
                outOfLetterIndexes.add(i);
            }
        }

        for (Integer index : outOfLetterIndexes) {
            other.add(rows.get(index));
        }
        for (Map<String, Object> row : other) {
            // Removing these rows before indexing keeps the a-z groups together at the top; they
            // are re-added after the '#' header in their sorted relative order.
            rows.remove(row);
        }

        char currentLetter = 0;
        char nextLetter = 'a';
        for (int i = 0; i < rows.size(); i++) {
            Map<String, Object> row = rows.get(i);
            String text = ((PinyinSegmenter.SegmentResult) row.get("pinyin")).text;
            if (text == null || text.length() == 0) {
                text = "#";
            }
            char letter = text.charAt(0);
            // Only the first row of each letter is recorded; rows is sorted, so letters never go
            // backwards.
            if (letter == currentLetter) continue;

            // nextLetter rises by one per recorded group, so with sorted input a new letter is
            // never below it: groups a then c leave nextLetter at 'c'. Letters past 'z' are
            // skipped.
            if (letter < nextLetter || letter > 'z') {
                continue;
            }
            letterIndex.put(letter, i);
            currentLetter = letter;
            nextLetter++;
        }

        int offset = 0;
        // Headers are inserted in ascending letter order, and offset counts those already inserted
        // so each recorded index is shifted past them: with a at 0 and c at 2 in [a1, a2, c1], 'a'
        // goes to 0 and 'c' to 3, giving [A, a1, a2, C, c1].
        for (char c = 'a'; c <= 'z'; c++) {
            Integer index = letterIndex.get(c);
            if (index == null) continue;

            Map<String, Object> line = new HashMap<String, Object>();
            line.put("letter", (int) c);
            rows.add(index + offset, line);
            letterIndex.put(c, index + offset);
            offset++;
        }

        // 重新找到边界
        int len = rows.size();
        // The '#' header goes after the last letter group, followed by the removed rows, and its
        // index is stored so getLetterPosition('#') can find it.
        if (other.size() > 0) {
            Map<String, Object> line = new HashMap<String, Object>();
            line.put("letter", (int) '#');
            rows.add(len, line);
            letterIndex.put('#', len);
            len++;
            rows.addAll(len, other);
        }
    }

    final class HealthCheckViewHolder {
        View row;
        ImageView icon;
        TextView statusDesc;
        TextView nameText;
        TextView healthyButton;
        TextView observeButton;
        TextView medicineButton;
        TextView detailButton;
        TextView detailText;
        View separator;
        TextView letterView;
    }

    /**
     * An inner class, so instances need an adapter; buildItems creates them and updateItems keeps
     * them by reference.
     */
    public final class HealthCheckItem {
        public String icon;
        public String name;
        public HealthCheck check;
    }
}
