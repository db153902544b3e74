/*
 * Lists the classes a user can transfer into, showing each class name with emoticons. The
 * constructor loads every class from ClassDao except excludeClassId once, and the list is never
 * refreshed afterwards.
 */
package com.brinotro.xdd.yuan.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.data.ClassDao;
import com.brinotro.xdd.yuan.entity.ClassEntity;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 可转入的班级列表
 *
 */
public final class TransferClassAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private List<ClassEntity> classes = new ArrayList<ClassEntity>();

	/**
	 * 
	 * @param excludeClassId 排除的班级id
	 */
	public TransferClassAdapter(String excludeClassId) {

		inflater = LayoutInflater.from(XddApp.appContext);
		// Replaces the initial empty list with the result of this single load.
		classes = ClassDao.getOtherClasses(excludeClassId);
	}

	@Override
	public int getCount() {
		return classes.size();
	}

	@Override
	public Object getItem(int position) {
		return classes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row shares the id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.transfer_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_transfer_class);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Skips binding when the list is empty or the entry at this position is null.
		if (classes != null && classes.size() > 0) {

			ClassEntity cls = classes.get(position);
			if (cls != null) {
				EmotionHelper.setEmoticonText(viewHolder.nameView, cls.name);
			}
		}

		return convertView;
	}

	private final class ViewHolder {

		public TextView nameView;
	}
}
