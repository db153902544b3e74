/*
 * Backs a checklist of classes for a survey, with an optional first entry that stands for the
 * whole school. The selection is held as option ids in selectedIds, and getView checks each box by
 * whether its id is in that list. toggleItem, called with a row's view and position, reads that
 * row's checkbox to decide whether the click selects or clears. It then updates selectedIds and
 * keeps the whole-school id and the allSelected flag in step with the class entries. Once a click
 * is handled, the activity's actions are shown only while something is selected.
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
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.ui.activity.SurveyChooseClassActivity;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;

import java.util.ArrayList;
import java.util.List;

public final class SurveyClassAdapter extends BaseAdapter {
	
	private final class ClassViewHolder {
		private TextView nameView;
		private CheckBox checkBox;
	}

	/**
	 * Checkable entries add to the selection, non-checkable ones replace it with themselves alone,
	 * and isAll marks the whole-school entry.
	 */
	public final class ClassOption {
		public String name;
		public String id;
		public boolean isAll;
		public boolean checkable;
	}
	
	/**
	 * Static, so the limit is shared by every instance; a click on an unselected entry is refused
	 * once selectedIds holds this many ids.
	 */
	public static int maxSelection = 100;
	
	/**
	 * Built once from the application context when the class loads.
	 */
	private static LayoutInflater inflater = LayoutInflater.from(XddApp.appContext);
	
	private List<ClassOption> options = new ArrayList<ClassOption>();
	
	/**
	 * Returned as is by getSelectedIds, so the caller's list is this adapter's live selection.
	 */
	private ArrayList<String> selectedIds = new ArrayList<String>();
	
	private SurveyChooseClassActivity activity;
	
	protected boolean allSelected;
	
	@Override
	public final Object getItem(int position) {
		return (ClassOption)options.get(position);
	}
	
	public SurveyClassAdapter(SurveyChooseClassActivity activity) {
		this.activity = activity;
		// The selection is still empty here, so this always hides the actions.
		this.activity.setActionsVisible(selectedIds.size() > 0);
	}
	
	/**
	 * If the given ids include the whole-school id, every option id is selected, so the options
	 * must be set before this is called.
	 */
	public final void setSelectedIds(List<String> ids) {
		selectedIds.clear();
		if (ids != null && ids.size() > 0) {
			selectedIds.addAll(ids);
			if (selectedIds.contains("item_id_all_in_school")) {
				selectAll();
			}
		}
	}
	
	/**
	 * Puts the whole-school entry at position 0, which isAllSelected relies on when it subtracts
	 * one from the option count.
	 */
	public final void setOptionsWithAll(List<ClassEntity> classes) {
		options.clear();
		ClassOption o = new ClassOption();
		if (ProfileStore.getCurrentProfile().isManagingSchool() || ProfileStore.getCurrentProfile().isDoctor()) {
			o.name = activity.getString(R.string.survey_all_school);
		} else {
			o.name = activity.getString(R.string.survey_all_student);
		}
		
		o.id = "item_id_all_in_school";
		o.checkable = false;
		o.isAll = true;
		options.add(o);
		for (ClassEntity c : classes) {
			o = new ClassOption();
			o.name = c.name;
			o.id = c.userId;
			o.checkable = true;
			o.isAll = false;
			options.add(o);
		}
	}
	
	/**
	 * Without the whole-school entry every class is non-checkable, so picking one replaces any
	 * earlier pick.
	 */
	public final void setOptions(List<ClassEntity> classes) {
		options.clear();
		for (ClassEntity c : classes) {
			ClassOption o = new ClassOption();
			o.name = c.name;
			o.id = c.userId;
			o.checkable = false;
			o.isAll = false;
			options.add(o);
		}
	}
	
	
	@Override
	public final int getCount() {
		return options.size();
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ClassViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.survey_choose_class_item,
					null);
			holder = new ClassViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_check_button);
			convertView.setTag(holder);
		} else {
			holder = (ClassViewHolder) convertView.getTag();
		}
		
		ClassOption c = (ClassOption) options.get(position);
		
		EmotionHelper.setEmoticonText(holder.nameView, c.name);
		
		holder.checkBox.setChecked(selectedIds.contains(c.id));

		return convertView;
	}
	
	/**
	 * For example, with options whole-school, A and B, selecting A and B gives 2 ids, which equals
	 * 3 minus 1, so everything counts as selected.
	 */
	private boolean isAllSelected() {
		if (selectedIds.contains("item_id_all_in_school")) {
			// 包含全校的时候，全选状态要看另外的条目是不是都做了选中了
			return selectedIds.size() == options.size();
		} else {
			return selectedIds.size() == options.size() - 1;
		}
	}
	
	/**
	 * Adds every option id, including the whole-school id when that entry is present.
	 */
	private void selectAll() {
		allSelected = true;
		selectedIds.clear();
		for (ClassOption option : options) {
			selectedIds.add(option.id);
		}
		notifyDataSetChanged();
	}

	public final void toggleItem(View view, int i) {
		ClassOption option = (ClassOption) options.get(i);
		
		ClassViewHolder holder = (ClassViewHolder) view.getTag();
		
		// The checkbox state, not selectedIds, decides whether a click selects or clears.
		if (option.isAll) {
			// 点击的是“全校”的复选框的情况
			if (holder.checkBox.isChecked()) {
				holder.checkBox.setChecked(false);
				allSelected = false;
				selectedIds.clear();
			} else {
				allSelected = true;
				selectAll();
			}
			notifyDataSetChanged();
		} else {
			// 点击的是“全校”之外的复选框的情况
			if (holder.checkBox.isChecked()) {
				// 如果当前选中，再点击就是不选中
				holder.checkBox.setChecked(false);
				selectedIds.remove(option.id);
				// Clearing one class also drops the whole-school id, since not every class is
				// selected any more.
				if (allSelected) {
					allSelected = false;
					if (selectedIds.contains("item_id_all_in_school")) {
						selectedIds.remove("item_id_all_in_school");
					}
					notifyDataSetChanged();
				}
			} else {
				// 如果当前未选中
				
				if (selectedIds.size() >= maxSelection) {
					// 如果已达到上限
					// 再点击就不改变选中状态，显示提示信息
					activity.toaster.showResMessage(R.string.user_count_reach_limit, Toast.LENGTH_LONG);
					// A refused click returns before the action visibility is updated.
					return;
				}
				
				// 到这就可以保证选中是安全的
				holder.checkBox.setChecked(true);
				
				if (option.checkable) {
					selectedIds.add(option.id);
					allSelected = isAllSelected();
					if (allSelected) {
						selectAll();
					}
				} else {
					selectedIds.clear();
					selectedIds.add(option.id);
				}
				
				Profile profile = ProfileStore.getCurrentProfile();
				boolean isMaster = profile.isManagingSchool() || 
					profile.isDoctor() || profile.isFormMaster();
				
				// For these roles, a checkable pick that completes the set selects everything, and
				// an incomplete set loses the whole-school id.
				if (isMaster && option.checkable) {//校长，医生，老师
					allSelected = isAllSelected();
					if (allSelected) {
						selectAll();
					} else if (selectedIds.contains("item_id_all_in_school")) {
						selectedIds.remove("item_id_all_in_school");
						notifyDataSetChanged();
					}
				}
				
				notifyDataSetChanged();
			}
		}
		activity.setActionsVisible(selectedIds.size() > 0);
	}

	public final ArrayList<String> getSelectedIds() {
		return selectedIds;
	}
}
