package com.brinotro.xdd.yuan.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.api.ImageRequest;
import com.brinotro.xdd.yuan.cache.ImageFileCache;
import com.brinotro.xdd.yuan.cache.ImageLoader;
import com.brinotro.xdd.yuan.data.ForumExtraStore;
import com.brinotro.xdd.yuan.data.ForumStore;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.entity.Forum;
import com.brinotro.xdd.yuan.entity.ForumExtra;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.BaseFragment;
import com.brinotro.xdd.yuan.ui.activity.ForumCreateActivity;
import com.brinotro.xdd.yuan.ui.widget.LabelView;
import com.brinotro.xdd.yuan.ui.widget.ProgressView;
import com.brinotro.xdd.yuan.views.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ForumFragment extends BaseFragment {
    static final Object lock = new Object();
    PullToRefreshListView forumList;
    private TextView emptyView;
    ForumAdapter adapter;
    private List<Forum> forums;
    ProgressView progressBar;
    String pendingForumId;
    boolean loading = false;
    boolean canCreate = false;

    /**
     * Request code 71 is the one onActivityResult matches to add the created forum. Users who
     * cannot create forums get no reaction.
     */
    static void openForumCreate(ForumFragment fragment) {
        if (fragment.canCreate) {
            fragment.startActivityForResult(new Intent((BaseActivity) fragment.getActivity(), ForumCreateActivity.class), 71);
        }
    }

    static void fetchForumsQuietly(ForumFragment fragment) {
        fragment.fetchForums(false);
    }

    static void showForumsFinished(ForumFragment fragment) {
        fragment.showForums(true);
    }

    // Clears the loading flag; the result is always false.
    static boolean clearLoading(ForumFragment fragment) {
        fragment.loading = false;
        return false;
    }

    public static ForumFragment newInstance() {

        ForumFragment fragment = new ForumFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.forum_fragment, container, false);
        progressBar = (ProgressView) v.findViewById(R.id.progress_bar);
        final Profile profile = ProfileStore.getCurrentProfile();
        // A missing profile means no creation rights and a hidden add button.
        canCreate = profile != null && profile.canManageForum(null);
        LabelView addForumBtn = (LabelView) v.findViewById(R.id.forum_add);
        if (canCreate) {
            addForumBtn.setVisibility(View.VISIBLE);
            addForumBtn.setOnClickListener(new ForumClickListener(this));
        } else {
            addForumBtn.setVisibility(View.GONE);
        }
        pendingForumId = null;
        forumList = (PullToRefreshListView) v.findViewById(R.id.forum_list);
        emptyView = (TextView) v.findViewById(R.id.no_forum_toast);
        forums = new ArrayList<Forum>();
        adapter = new ForumAdapter();
        forumList.setAdapter(adapter);
        forumList.setPullRefreshEnabled(true);
        forumList.setLoadMoreEnabled(false);
        forumList.onRefreshListener = new ForumRefreshListener(this);
        forumList.setOnItemClickListener(new ForumItemClickListener(this));
        // The cached forums are shown first with finish=false, so an empty store does not show the
        // empty message before the fetch has finished.
        showForums(false);
        fetchForums(true);
        return v;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The forum in pendingForumId is replaced at its position by a fresh copy from the store.
        // Only the first match is replaced. The list is then fetched again regardless.
        if (pendingForumId != null && pendingForumId.length() > 0 && forums != null && forums.size() > 0) {
            for (int index = 0; index < forums.size(); ++index) {
                Forum forum = forums.get(index);
                if (pendingForumId.equals(forum.forumId)) {
                    Forum newForum = ForumStore.findByForumId(pendingForumId);
                    forums.set(index, newForum);
                    break;
                }
            }
        }
        fetchForums(true);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Handled results return without calling super. A non-OK result or missing data falls
        // through to super.onActivityResult.
        switch (requestCode) {
            case 71:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String newForumId = data.getStringExtra("com.brinotro.xdd.yuan.String");
                    if (newForumId != null && newForumId.length() > 0) {
                        Forum newForum = ForumStore.findByForumId(newForumId);
                        // The new forum is appended at the end rather than placed by the store's
                        // order.
                        forums.add(newForum);
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
                break;
            case 72:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String forumId = data.getStringExtra("com.brinotro.xdddev.forum_deleted");
                    if (forumId != null) {
                        // A deleted forum is not removed by id. Instead the whole list is reloaded
                        // from the store, and the empty message may appear.
                        showForums(true);
                    }
                    return;
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Always reloads from the store. The empty message appears only when finish is true and no
     * forums remain; otherwise the list stays visible.
     */
    private void showForums(boolean finish) {

        forums = ForumStore.findAllForAccount();
        adapter.notifyDataSetChanged();
        if (adapter.getCount() == 0 && finish) {
            forumList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            forumList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * show only controls the progress bar. Pull-to-refresh passes false because the list shows its
     * own refresh indicator.
     */
    private void fetchForums(boolean show) {

        TaskRunner.TaskHandle handle = TaskRunner.run(new ForumLoadTask(this), new ForumResultListener(this));
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
        }
        addTask(handle);
    }
    
    final class ForumAdapter extends BaseAdapter {

        @Override
        public final int getCount() {
            return forums.size();
        }

        @Override
        public final Object getItem(int position) {
            return forums.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // Item ids are positions, so they change whenever the list is reloaded.
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // New rows get a ViewHolder stored as their tag. Recycled rows reuse it, so every
            // field must be set on each call.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.forum_list_item, parent, false);
                assert convertView != null;
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Forum forum = (Forum) getItem(position);
            ImageLoader.displayWithPlaceholder(ImageFileCache.getInstance(), forum.icon, ImageRequest.ImageSize.THUMBNAIL, holder.icon,
                    (BaseActivity) getActivity(), R.drawable.forum_default_icon);
            holder.nameView.setText(forum.name);
            holder.memberCountView.setText(String.format(getResources().getString(R.string.forum_member_count),
                    forum.memberCount));
            ForumExtra extra = ForumExtraStore.findByForumId(forum.forumId);
            if (extra != null) {
                // The badge is hidden both when there is no extra and when the unread count is
                // zero or less, so a recycled row never keeps an old count.
                if (extra.unread > 0) {
                    holder.unreadView.setVisibility(View.VISIBLE);
                    holder.unreadView.setText(extra.unread + "");
                } else {
                    holder.unreadView.setVisibility(View.GONE);
                }
            } else {
                holder.unreadView.setVisibility(View.GONE);
            }
            return convertView;
        }
        
        private final class ViewHolder {
            public final ImageView icon;
            public final TextView nameView;
            public final TextView memberCountView;
            public final TextView unreadView;

            public ViewHolder(View itemView) {

                icon = (ImageView) itemView.findViewById(R.id.iv_forum_icon);
                nameView = (TextView) itemView.findViewById(R.id.tv_forum_name);
                memberCountView = (TextView) itemView.findViewById(R.id.tv_forum_member_count);
                unreadView = (TextView) itemView.findViewById(R.id.tv_forum_unread);
            }
        }
    }
}
