/*
 * Lists the visitors of a note, one row per visit entry, showing the avatar and name of the
 * matching user from the local user store. setVisitors copies the entries into the adapter's own
 * list and does not notify observers, so the caller must notify the adapter before rows change.
 * Rows reuse views through a holder in the view's tag.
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
import com.brinotro.xdd.yuan.api.NoteVisitRequest;
import com.brinotro.xdd.yuan.cache.ImageLoader;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.ui.activity.VisitorActivity;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;

import java.util.ArrayList;
import java.util.List;

public final class VisitorListAdapter extends BaseAdapter {

	private List<NoteVisitRequest.VisitEntry> visitors;

	private VisitorActivity activity;

	public final Object getItem(int position) {
		return this.getVisitor(position);
	}

	public VisitorListAdapter(VisitorActivity activity) {
		super();
		// Created once here and afterwards only cleared and refilled by setVisitors.
		this.visitors = new ArrayList<NoteVisitRequest.VisitEntry>();
		this.activity = activity;
	}

	/**
	 * Clears before copying, so a null list makes addAll throw after the old entries are gone, and
	 * an empty list gives zero rows.
	 */
	public final void setVisitors(List<NoteVisitRequest.VisitEntry> items) {
		this.visitors.clear();
		this.visitors.addAll(items);
	}

	public final int getCount() {
		return visitors != null ? visitors.size() : 0;
	}

	/**
	 * Bounds-checked on both ends, so a negative or past-end position gives null instead of an
	 * exception.
	 */
	public final NoteVisitRequest.VisitEntry getVisitor(int position) {
		if (visitors != null && position < visitors.size() && position >= 0) {
			return visitors.get(position);
		} else {
			return null;
		}
	}

	/**
	 * The id is the position, so it changes when entries are reordered.
	 */
	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		VisitorViewHolder holder;
		if (convertView == null) {
			// Inflated with the application context and no parent, so the row's root layout params
			// from the XML are not applied.
			convertView = LayoutInflater.from(XddApp.appContext).inflate(R.layout.visitor_list_item, null);
			holder = new VisitorViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_user_item);
			holder.nameView = (TextView) convertView.findViewById(R.id.item_user_name);
			convertView.setTag(holder);
		} else {
			holder = (VisitorViewHolder) convertView.getTag();
		}
		NoteVisitRequest.VisitEntry visitor = getVisitor(position);
		if (visitor != null) {
			// The user is read from the local store. If no user is found, the name is cleared
			// and the default avatar shown.
			User user = UserDao.findUser(visitor.userId, false);
			if (user != null) {
				// The avatar uses the user's icon and gender, and the name goes through
				// EmotionHelper rather than a plain setText.
				ImageLoader.displayAvatar(holder.avatar, activity, user.icon, user.gender);
				EmotionHelper.setEmoticonText(holder.nameView, user.getFullName());
			} else {
				ImageLoader.displayUserAvatar(holder.avatar, activity, null);
				holder.nameView.setText("");
			}
		}
		return convertView;
	}

	private final class VisitorViewHolder {
		ImageView avatar;
		TextView nameView;

		private VisitorViewHolder() {
			super();
		}

	}
}
