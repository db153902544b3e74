/*
 * Drives an expandable list of groups, each holding member rows with avatar and name. setGroups
 * defines the groups and gives each one a one-row placeholder child list, and setChildren then
 * replaces a group's children by groupId, falling back to the placeholder when the new list is
 * empty. A placeholder row, one whose userId is null, shows a progress bar while
 * ClassViewShareActivity.loadingMembers is true and a "no students" label otherwise.
 * getChildrenCount counts the placeholder as a row, while getDisplayChildCount reports zero for a
 * group that holds only the placeholder.
 */
package com.brinotro.xdd.yuan.ui.adapter;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.cache.ImageLoader;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.activity.ClassViewShareActivity;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;
import com.brinotro.xdd.yuan.ui.widget.LabelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClassificationAdapter extends BaseExpandableListAdapter {
	/**
	 * Template holding the single shared placeholder; each group receives its own copy of this
	 * list, so clearing a group's list never empties the template.
	 */
	private static final List<ChildItem> placeholderList = new ArrayList<ChildItem>();

	/**
	 * A null userId makes isPlaceholder true; every placeholder row is this one instance.
	 */
	private static final ChildItem placeholderChild = new ChildItem(null, null, null, null);
	
	static {
		placeholderList.add(placeholderChild);
	}

	public static final class GroupItem {
		public GroupItem(String groupId, CharSequence title) {
			this.groupId = groupId;
			this.title = title;
		}
		public String groupId;
		public CharSequence title;
	}

	public static final class ChildItem {
		public ChildItem(String userId, String avatarTag, CharSequence title, String extra) {
			this.userId = userId;
			this.avatarTag = avatarTag;
			this.title = title;
			this.extra = extra;
		}

		public String userId;
		public String avatarTag;
		public CharSequence title;
		public String extra;

		public boolean isPlaceholder() {
			return userId == null;
		}
	}

	private List<GroupItem> groups = new ArrayList<GroupItem>();
	/**
	 * Keyed by groupId; if setGroups gets two groups with the same id, the later put replaces the
	 * earlier list and both share it.
	 */
	private HashMap<String, List<ChildItem>> childrenByGroup = new HashMap<String, List<ChildItem>>();

	private BaseActivity activity;
	private LayoutInflater inflater;

	public ClassificationAdapter(BaseActivity activity) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}

	public final void setGroups(List<GroupItem> parents) {
		groups.clear();
		childrenByGroup.clear();
		for (GroupItem parent: parents) {
			groups.add(parent);
			// A fresh copy per group, so setChildren's clear affects only this group.
			childrenByGroup.put(parent.groupId, new ArrayList<ChildItem>(placeholderList));
		}
	}

	/**
	 * 设置groupId下对应的children。
	 * 
	 * @throws IllegalArgumentException 当setGroups没有为groupId设置对应的Group时抛出
	 */
	public final void setChildren(String groupId, List<ChildItem> children) {
		// An unknown groupId throws instead of creating a group, so setGroups must run first.
		if (!childrenByGroup.containsKey(groupId)) {
			throw new IllegalArgumentException("Please add a group with the id " + groupId + " first!");
		}
		final List<ChildItem> child = childrenByGroup.get(groupId);
		assert child != null;
		// Cleared and refilled in place, so the map keeps the same list object.
		child.clear();
		child.addAll(children);
		// E.g. an empty children list leaves [placeholder], so the group still shows one row.
		if (child.size() == 0) {
			child.addAll(new ArrayList<ChildItem>(placeholderList));
		}
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int count = 0;
		final GroupItem parent = getGroupItem(groupPosition);
		if (parent != null) {
			final String groupId = parent.groupId;
			List<ChildItem> child = childrenByGroup.get(groupId);
			// A group with no map entry counts as zero children.
			if (child == null) {
				child = new ArrayList<ChildItem>();
			}
			count = child.size();
		}
		return count;
	}

	public final GroupItem getGroupItem(int groupPosition) {
		return groups.get(groupPosition);
	}

	public final ChildItem getChildItem(int groupPosition, int childPosition) {
		ChildItem ret = null;
		final GroupItem parent = getGroupItem(groupPosition);
		if (parent != null) {
			final String groupId = parent.groupId;
			final List<ChildItem> child = childrenByGroup.get(groupId);
			if (child != null) {
				ret = child.get(childPosition);
			}
		}
		return ret;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getChildItem(groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Packs both positions into one id, e.g. group 3, child 7 gives 307.
		return groupPosition * 100 + childPosition;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getGroupItem(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		// False because every id here is derived from positions.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = convertView;

		GroupViewHolder holder = null;
		// A recycled view is reused only when it carries a GroupViewHolder; anything else is
		// dropped and a new one inflated.
		if (view != null) {
			final Object tag = view.getTag();
			if (tag instanceof GroupViewHolder) {
				holder = (GroupViewHolder) tag;
			} else {
				view = null;
			}
		}

		if (view == null) {
			view = inflater.inflate(R.layout.contacts_header_item, parent, false);

			holder = new GroupViewHolder();
			holder.unexpandableLabel = (TextView) view.findViewById(R.id.contact_header_unexpandable_label);
			holder.expandableContainer = (ViewGroup) view.findViewById(R.id.contact_header_expandable);
			holder.expandableLabel = (TextView) view.findViewById(R.id.contact_header_expandable_label);
			holder.indicator = (ImageView) view.findViewById(R.id.contact_header_expandable_indicator);

			view.setTag(holder);
		}

		final GroupItem item = getGroupItem(groupPosition);
		// Every group is drawn in the expandable header form, with the unexpandable label hidden.
		holder.unexpandableLabel.setVisibility(View.GONE);
		holder.expandableContainer.setVisibility(View.VISIBLE);
		EmotionHelper.setEmoticonText(holder.expandableLabel, item.title);
		// Reset to the unrotated arrow first, since a recycled view may still hold the rotated
		// bitmap of an expanded group.
		holder.indicator.setImageResource(R.drawable.common_arrow_light);

		if (isExpanded) {
			// Expanded groups get the arrow turned 90 degrees, built as a new bitmap on each bind;
			// the cast requires the drawable to be a BitmapDrawable.
			Bitmap orig = ((BitmapDrawable)activity.getResources().getDrawable(R.drawable.common_arrow_light)).getBitmap();
			Matrix matrax = new Matrix();
			matrax.postRotate(90);
			Bitmap newBitmap = Bitmap.createBitmap(orig, 0, 0, orig.getWidth(), orig.getHeight(), matrax, true);
			holder.indicator.setImageBitmap(newBitmap);
		}

		return view;
	}
	
	/**
	 * Rows worth showing, e.g. [placeholder] gives 0 and [a, b] gives 2.
	 */
	public final int getDisplayChildCount(int groupPosition) {
		int count = 0;
		final GroupItem parent = getGroupItem(groupPosition);
		if (parent != null) {
			final String groupId = parent.groupId;
			List<ChildItem> child = childrenByGroup.get(groupId);
			if (child != null) {
				count = child.size();
			}
			if (count == 1 && child.get(0).isPlaceholder()) {
				count = 0;
			}
		}
		return count;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View view = convertView;

		ChildViewHolder holder = null;
		if (view != null) {
			final Object tag = view.getTag();
			if (tag instanceof ChildViewHolder) {
				holder = (ChildViewHolder) tag;
			} else {
				view = null;
			}
		}

		if (view == null) {
			view = inflater.inflate(R.layout.classification_list_item_layout, parent, false);

			holder = new ChildViewHolder();
			holder.labelView = (LabelView) view.findViewById(R.id.class_item_view);
			holder.progressBar = (View) view.findViewById(R.id.student_item_progressbar);

			view.setTag(holder);
		}

		final ChildItem item = getChildItem(groupPosition, childPosition);
		// Real member: title with emoticons at size 21, divider shown, arrow hidden, and the
		// avatar loaded from item.extra with the gender of the member found in UserDao.
		if (!item.isPlaceholder()) {
			holder.labelView.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.GONE);

			holder.labelView.setLabelText(EmotionHelper.buildEmoticonText(item.title, 21.0F));
			holder.labelView.setDividerVisible(true);
			holder.labelView.setArrowVisible(false);

			final ImageView icon = holder.labelView.getIconView();
			User user = UserDao.getUser(item.userId);
			ImageLoader.displayAvatar(icon, activity, item.extra, user.gender);
		} else {
			// The static flag is read at bind time, so the row switches between spinner and
			// message only when the list is redrawn.
			if (ClassViewShareActivity.loadingMembers) {
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.labelView.setVisibility(View.GONE);
			} else {
				holder.progressBar.setVisibility(View.GONE);
				holder.labelView.setVisibility(View.VISIBLE);
				
				// Clears any avatar left over from a recycled member row.
				holder.labelView.setIcon((Drawable) null);
				String s = activity.getString(R.string.classification_no_students);
				holder.labelView.setLabelText(s);
				holder.labelView.setDividerVisible(false);
				holder.labelView.setArrowVisible(false);
			}
		}

		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every row reports selectable, placeholder rows included.
		return true;
	}

	private final class ChildViewHolder {
		LabelView labelView;
		View progressBar;
	}

	private final class GroupViewHolder {
		TextView unexpandableLabel;
		ViewGroup expandableContainer;
		TextView expandableLabel;
		ImageView indicator;
	}
}
