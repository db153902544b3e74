/*
 * Backs a checkbox list of classes, schools or roles from which the user picks target ids. One of
 * the set...Items methods fills the rows, and each row carries a display title and the id that
 * goes into the selection. setSelectedIds seeds the selection, toggleSelection changes it on each
 * tap, and getSelectedIds hands it back. Rows marked not selectable act as single choice and
 * replace the whole selection, while selectable rows add to it up to maxSelectCount ids. After
 * each change that goes through, the activity learns through setTitleLoading whether anything is
 * selected.
 */
package com.brinotro.xdd.yuan.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.entity.ClassEntity;
import com.brinotro.xdd.yuan.entity.School;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.ui.activity.ClassAssignActivity;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;

import java.util.ArrayList;
import java.util.List;

public final class ClassAssignAdapter extends BaseAdapter {
	/**
	 * Upper bound on ids in a multi-choice selection; it is static, so a change applies to every
	 * instance.
	 */
	public static int maxSelectCount = 100;
	
	/**
	 * Built once from the application context and shared by all instances.
	 */
	private static LayoutInflater inflater = LayoutInflater.from(XddApp.appContext);
	

	/**
	 * One row: title is shown, targetId is what gets selected, and selectable picks multi-choice
	 * (true) or single-choice (false) toggling in toggleSelection.
	 */
	public final class AssignItem {
		public String title;
		public String targetId;
		public boolean selectable;
	}

	private List<AssignItem> items = new ArrayList<AssignItem>();

	/**
	 * Ids currently checked; getView ticks a row when its targetId is in this list, so rows
	 * sharing an id tick together.
	 */
	private ArrayList<String> selectedIds = new ArrayList<String>();

	private ClassAssignActivity activity;

	public ClassAssignAdapter(ClassAssignActivity activity) {

		this.activity = activity;
		// The list is still empty at this point, so this always passes false.
		this.activity.setTitleLoading(selectedIds.size() > 0);
	}

	/**
	 * Replaces the selection with idList's elements, and null or empty leaves it empty; rows are
	 * not redrawn here.
	 */
	public void setSelectedIds(List<String> idList) {

		selectedIds.clear();

		if (idList != null && idList.size() > 0) {
			selectedIds.addAll(idList);
		}
		this.activity.setTitleLoading(selectedIds.size() > 0);
	}

	/**
	 * 指定一组班级，选项id为班级的userId，可多选。
	 */
	public void setItemsByUserId(List<ClassEntity> entries) {

		// Cleared before the null check, so null entries leave the adapter with no rows.
		items.clear();

		if (entries == null) {
			return;
		}

		for (ClassEntity entry : entries) {
			AssignItem item = new AssignItem();
			item.title = entry.name;
			// Uses the class's userId as the id and makes the row multi-choice.
			item.targetId = entry.userId;
			item.selectable = true;
			items.add(item);
		}
	}

	/**
	 * 指定一组班级，并直接返回这组班级id。
	 */
	public void setItemsById(List<ClassEntity> entries) {

		items.clear();

		if (entries == null) {
			return;
		}

		for (ClassEntity entry : entries) {
			AssignItem item = new AssignItem();
			item.title = entry.name;
			// Uses the class id and makes the row single-choice.
			item.targetId = entry.id;
			item.selectable = false;
			items.add(item);
		}
	}

	/**
	 * 指定学校列表，并直接返回学校id。
	 */
	public void setSchoolItems(List<School> entries, String selfSchoolId) {
		
		items.clear();

		if (entries == null) {
			return;
		}
		
		for (School entry : entries) {
			
			// Drops the school whose id equals selfSchoolId or, when selfSchoolId is null, the
			// current profile's school; e.g. schools A, B, C with selfSchoolId "B" give rows A and
			// C.
			if ((selfSchoolId != null && !entry.id.equals(selfSchoolId))
					|| (selfSchoolId == null 
					&& !entry.id.equals(ProfileStore.getCurrentProfile().getCurrentSchoolId()))) {
				
				AssignItem item = new AssignItem();
				item.title = entry.name;
				item.targetId = entry.id;
				item.selectable = false;
				items.add(item);
			}
		}
	}

	/**
	 * 选择角色，列表下标决定对应的角色id
	 */
	public void setRoleItems(List<String> roleNames) {
		
		this.items.clear();
		for (int idx = 0; idx < roleNames.size(); idx++) {
			String roleName = roleNames.get(idx);
			AssignItem item = new AssignItem();
			item.title = roleName;
			StringBuilder sb = new StringBuilder();
			// 确定的角色顺序，targetId以该顺序为依据
			if (idx == 0)
				sb.append(User.getWhoMaster());
			else if (idx == 1)
				sb.append(User.getWhoAdmin());
			else if (idx == 2)
				sb.append(User.getWhoFormMaster());
			else if (idx == 3)
				sb.append(User.getWhoDoctor());
			else if (idx == 4)
				sb.append(User.getWhoTeacher());
			// Indexes 0 to 4 map to the User ids for master, admin, form master, doctor and
			// teacher; a name at index 5 or later leaves the builder empty, so its targetId is "".
			item.targetId = sb.toString();
			item.selectable = false;
			items.add(item);
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.survey_choose_class_item, null);
			viewHolder = new ViewHolder();
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.item_name);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.item_check_button);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		AssignItem item = items.get(position);
		EmotionHelper.setEmoticonText(viewHolder.nameView, item.title);
		// The checkbox is set from selectedIds on every bind, so a recycled view never keeps
		// another row's tick.
		viewHolder.checkBox.setChecked(selectedIds.contains(item.targetId));

		return convertView;
	}

	/**
	 * Takes the tapped row's view, whose tag must be the ViewHolder set in getView, and decides
	 * from that checkbox, not from selectedIds, whether to uncheck or check.
	 */
	public void toggleSelection(View itemView, int position) {
		AssignItem item = items.get(position);
		ViewHolder viewHolder = (ViewHolder)itemView.getTag();
		if (viewHolder.checkBox.isChecked()) {
			viewHolder.checkBox.setChecked(false);
			selectedIds.remove(item.targetId);
		} else {
			if (!item.selectable) {
				// Single choice: the selection becomes just this id, and all rows are redrawn so
				// ticks on other rows clear.
				selectedIds.clear();
				selectedIds.add(item.targetId);
				notifyDataSetChanged();
			} else {
				// Equality test: with the default 100, the 101st add is refused with a toast and
				// returns before the title callback.
				if (selectedIds.size() == maxSelectCount) {
					activity.toaster.showResMessage(R.string.user_count_reach_limit, Toast.LENGTH_LONG);
					return;
				}
				selectedIds.add(item.targetId);
				// A selected "item_id_all_in_school" entry is dropped once a specific row is
				// added; since that changes another row, the whole list is redrawn, otherwise only
				// this checkbox is ticked.
				if(selectedIds.remove("item_id_all_in_school")) {
					notifyDataSetChanged();
				} else {
					viewHolder.checkBox.setChecked(true);
				}
			}
		}
		activity.setTitleLoading(selectedIds.size() > 0);
	}

	final class ViewHolder {

		private CheckBox checkBox;

		private TextView nameView;
	}

	/**
	 * Returns the live list, so a caller's changes alter the selection directly.
	 */
	public ArrayList<String> getSelectedIds() {
		return selectedIds;
	}
}
