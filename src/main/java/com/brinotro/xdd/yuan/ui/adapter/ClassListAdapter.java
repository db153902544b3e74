/*
 * Shows classes as rows of class name and owner avatar. setClassEntities turns each ClassEntity
 * into a ClassItem, which looks the owner up in UserDao at that moment to capture the icon.
 * getView then draws the name with emoticons and loads that icon as a thumbnail through
 * ImageLoader, passing the owning activity along. The row count comes straight from the item list.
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
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.ClassEntity;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.cache.ImageFileCache;
import com.brinotro.xdd.yuan.cache.ImageLoader;
import com.brinotro.xdd.yuan.api.ImageRequest.ImageSize;
import com.brinotro.xdd.yuan.ui.activity.ClassListActivity;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;

import java.util.ArrayList;
import java.util.List;

public final class ClassListAdapter extends BaseAdapter {
	
	private static LayoutInflater inflater = LayoutInflater.from(XddApp.appContext);

	/**
	 * Snapshot of one class row; ownerIcon is fixed when the item is built, so a later change to
	 * the owner's icon shows only after setClassEntities runs again.
	 */
	public final class ClassItem {
		public String classId;

		public String className;

		public String ownerId;

		public String ownerIcon;

		public ClassItem(ClassEntity classEntity) {
			classId = classEntity.id;
			className = classEntity.name;
			ownerId = classEntity.userId;
			
			User user = UserDao.getUser(classEntity.userId);
			if (user != null) {
				ownerIcon = user.icon;
			} else {
				// An owner missing from UserDao gets an empty icon string rather than null.
				ownerIcon = "";
			}

		}
	}

	private List<ClassItem> items;

	private ClassListActivity activity;

	public ClassListAdapter(ClassListActivity activity) {

		this.activity = activity;
		this.items = new ArrayList<ClassItem>();
	}

	/**
	 * 设置班级数据，并返回加入的个数。
	 * 
	 * @param entities 班级数据
	 * 
	 */
	public int setClassEntities(List<ClassEntity> entities) {
		// Replaces all rows without notifying the list; the returned count equals the number of
		// entities passed in.
		items.clear();
		for (ClassEntity app : entities) {
			ClassItem item = new ClassItem(app);
			items.add(item);
		}
		return items.size();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getClassItem(position);
	}

	public ClassItem getClassItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids move when rows shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.class_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.iconView = (ImageView) convertView.findViewById(R.id.class_item_icon);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.class_item_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ClassItem item = getClassItem(position);
		EmotionHelper.setEmoticonText(viewHolder.nameView, item.className);
		
		// The default user icon stands in until the owner icon is shown.
		ImageLoader.displayWithPlaceholder(ImageFileCache.getInstance(), item.ownerIcon, 
				ImageSize.THUMBNAIL, viewHolder.iconView, activity, 
				R.drawable.user_icon_default);

		return convertView;
	}

	private final class ViewHolder {
		public TextView nameView;

		public ImageView iconView;
	}
}
