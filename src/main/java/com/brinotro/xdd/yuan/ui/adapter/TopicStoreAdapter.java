/*
 * Lists topics whose ids come from TopicStoreItem entries in the public items list, which callers
 * fill directly. Each row looks its topic up through TopicDao at bind time. When the lookup fails,
 * the entry's combinId is dropped from the forum ItemStore under the adapter's cache key, and the
 * row is hidden rather than removed.
 */
package com.brinotro.xdd.yuan.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.data.ItemStore;
import com.brinotro.xdd.yuan.data.TopicDao;
import com.brinotro.xdd.yuan.entity.Topic;
import com.brinotro.xdd.yuan.entity.TopicStoreItem;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.widget.TopicItemView;

import java.util.ArrayList;
import java.util.List;

public final class TopicStoreAdapter extends BaseAdapter {
	private BaseActivity activity;

	/**
	 * Must stay non-null, because getCount reads its size without a check.
	 */
	public List<TopicStoreItem> items = new ArrayList<TopicStoreItem>();

	private String cacheKey;

	public TopicStoreAdapter(BaseActivity activity, String storeKey) {
		super();
		this.activity = activity;
		this.cacheKey = storeKey;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getTopic(position);
	}

	public Topic getTopic(int position) {

		// Out-of-range positions return null, so getItem accepts any index.
		if (position >= items.size() || position < 0)
			return null;

		TopicStoreItem si = items.get(position);
		Topic topic = TopicDao.findTopic(si.extId);
		// This pruning runs on every getItem or getView call for a missing topic; items itself is
		// not changed, so the row is still counted.
		if (topic == null) {
			// The topic is gone; drop its id from the store.
			String id = si.combinId;
			if (id != null) {
				ItemStore itemStore = ItemStore.forumStore(cacheKey);
				if (itemStore != null)
					itemStore.removeId(id);
			}
		}
		return topic;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TopicItemViewHolder holder = null;
		View res = convertView;
		if (res == null) {
			res = LayoutInflater.from(activity.getBaseContext()).inflate(
					R.layout.forum_topic_list_item, null);
			holder = new TopicItemViewHolder();
			holder.itemView = (TopicItemView) res.findViewById(R.id.topic_item);
			res.setTag(holder);
		} else {
			holder = (TopicItemViewHolder) res.getTag();
		}

		Topic topic = getTopic(position);
		if (topic != null) {
			holder.itemView.bind(topic, activity);
			holder.itemView.setCommentIcon(R.drawable.forum_comments);
			holder.itemView.setVisibility(View.VISIBLE);
        } else
            holder.itemView.setVisibility(View.GONE);
		return res;
	}

	private final class TopicItemViewHolder {
		TopicItemView itemView;
	}

}
