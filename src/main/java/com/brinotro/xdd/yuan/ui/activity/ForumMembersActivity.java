/*
 * Shows one forum's members in a list that is filled page by page through background tasks, and
 * lets a user who can manage the forum remove members or open the add-members screen. onCreate
 * reads the forum id, decides canManage once from the current profile, builds the title bar and
 * list, and starts the first load. loadMembers pairs a load task with a callback that carries the
 * LoadMode, and the static helpers take the activity so that listener and callback objects can
 * reach memberAdapter, memberTotal and the title. Removal goes from onCreateContextMenu to
 * onContextItemSelected, which sends the request with the chosen position.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.api.ForumMemberRequest;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.adapter.MemberListAdapter;
import com.brinotro.xdd.yuan.views.PullToRefreshListView;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.util.List;

/**
 * 群组成员Activity
 */
public class ForumMembersActivity extends BaseActivity implements TitleActionBar.ButtonClickListener {

	/**
	 * Modes passed to loadMembers and on to the load callback; inside this class only REFRESH
	 * changes behaviour, by showing the processing dialog.
	 */
	static final class LoadMode {
		public static final int REFRESH = 1;
		public static final int RELOAD = 2;
		public static final int LOAD_MORE = 3;
		private static final int MODES[] = {REFRESH, RELOAD, LOAD_MORE};
		protected LoadMode(){}
	}
	
	PullToRefreshListView memberList;
	TextView emptyView;
	MemberListAdapter memberAdapter;
	String forumId;
	List<User> members;
	boolean loading = true;
	/**
	 * Total member count shown next to the loaded count in the title; it starts at 0, so the first
	 * title reads 0 of 0.
	 */
	int memberTotal = 0;
    TitleActionBar titleBar;
    /**
     * Set once in onCreate and checked again by the context menu, delete handling and the right
     * title button.
     */
    private boolean canManage;

	// Loads the next page of 25 members after the ones already shown
	static void loadNextPage(ForumMembersActivity activity) {
		// The first argument is the shown count divided by 25 with integer division: 50 entries
		// give 2, but 30 entries give 1.
		activity.loadMembers(activity.memberAdapter.getCount() / 25, 25, LoadMode.LOAD_MORE);
	}

	// Shows the empty view or the list and updates the member count in the title
	static void updateMemberViews(ForumMembersActivity activity) {
		if(activity.memberAdapter.getCount() == 0) {
			activity.emptyView.setVisibility(View.VISIBLE);
			activity.memberList.setVisibility(View.GONE);
		}
		else {
			activity.emptyView.setVisibility(View.GONE);
			activity.memberList.setVisibility(View.VISIBLE);
		}
		// With 25 entries loaded and memberTotal 80, the title shows 25 and 80; pendingTitle is
		// also handed to the add-members screen.
		activity.pendingTitle = activity.getString(R.string.forum_members_title_format,
				activity.memberAdapter.getCount(), activity.memberTotal);
		activity.titleBar.setTitleText(activity.pendingTitle);
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_members_activity);
		
		forumId = getIntent().getStringExtra("com.brinotro.xdd.yuan.String");
		// A missing or empty forum id ends the screen before any view is set up.
		if(forumId == null || forumId.length() <= 0) {
			finish();
			return;
		}
		Profile profile = ProfileStore.getCurrentProfile();
		canManage = (profile != null && profile.canManageForum(forumId));
		
		pendingTitle = getString(R.string.forum_members_title_format, 0, 0);
        titleBar = (TitleActionBar) findViewById(R.id.title_bar);
        // The first argument depends on canManage, and the right button carries the add label;
        // onButtonClicked still checks canManage before acting on it.
        titleBar.setTitle(canManage ? 1 : 3, title, Color.WHITE, pendingTitle, getString(R.string.forum_members_add));
        titleBar.setActionListener(this);

		emptyView = (TextView)findViewById(R.id.forum_member_empty);
		memberList = (PullToRefreshListView)findViewById(R.id.forum_member_list);
		// Pull-to-refresh is off, so new data comes only from load-more, the initial load and the
		// reload after adding members.
		memberList.setPullRefreshEnabled(false);
		memberList.setLoadMoreEnabled(true);
		memberList.onRefreshListener = new ForumMembersRefreshListener(this);
		memberList.setOnItemClickListener(new ForumMembersItemClickListener(this));
		// Long-press menus exist only for managers.
		if(canManage) {
			registerForContextMenu(memberList);
		}
		
		memberAdapter = new MemberListAdapter(this);
		memberList.setAdapter(memberAdapter);
		
		// The first page starts at 0 with 25 members in REFRESH mode, so the processing dialog
		// covers it.
		loadMembers(0, 25, LoadMode.REFRESH);
	}
	
	private int getSelectedPosition(MenuItem item) {
		int position;
		try {
			// Header rows are subtracted and the result is clamped into the adapter range: with
			// one header, a press on it gives -1, which becomes 0. With an empty adapter the clamp
			// yields -1, which the caller skips.
			position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position - memberList.getHeaderViewsCount();
			
			if(position < 0) {
				position = 0;
			}
			else if(position >= memberAdapter.getCount()) {
				position = memberAdapter.getCount() - 1;
			}
		}
		catch(ClassCastException ce) {
			position = -1;
		}
		return position;
	}
	
	/*
	 * 长按关键成员，移除
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		if(v.getId() == R.id.forum_member_list && canManage) {
    		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    		if(info != null) {
    			int position = info.position - memberList.getHeaderViewsCount();
    			if(position < 0) {
    				position = 0;
    			}
    			else if(position >= memberAdapter.getCount()) {
    				position = memberAdapter.getCount() - 1;
    			}
    			MemberListAdapter.MemberEntry entry = memberAdapter.getMember(position);
    			// The delete item is left out for members who can themselves manage the forum. A
    			// missing entry or user still gets the item, and onContextItemSelected then
    			// returns false for it.
    			if(entry == null || entry.user == null || !entry.user.canManageForum(forumId)) {
    				menu.add(0, R.id.forum_members_menu_delete, 0, R.string.common_delete);
    			}
    		}
    	}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
    	int id = item.getItemId();
    	if (id == R.id.forum_members_menu_delete) {
    		int position = getSelectedPosition(item);
    		if(position >= 0) {
    			MemberListAdapter.MemberEntry entry = memberAdapter.getMember(position);
    			if(entry != null && entry.user != null) {
					String memberId = entry.user.id;
    				if(memberId != null && memberId.length() > 0) {
						// The callback gets the position so it can act on that row when the
						// request finishes.
						TaskRunner.run(ForumMemberRequest.forUser(forumId, memberId), new ForumMemberRemoveCallback(this, position));
    				}
    				// An entry with a user counts as handled even when its id is empty and nothing
    				// is sent.
    				return true;
    			}
    		}
    		return false;
    	}
    	return super.onContextItemSelected(item);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 70 is the request code used when opening the add-members screen. A cancelled result or
		// one without data returns here without calling super.
		if(requestCode == 70) {
			if(resultCode != RESULT_OK || data == null) {
				return;
			}
			
			// After members are added, the list reloads in REFRESH mode with 0 as both the start
			// and the limit.
			loadMembers(0, 0, LoadMode.REFRESH);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public final void onButtonClicked(int targetType) {
		if(targetType == TitleActionBar.ClickTarget.TARGET_LEFT) {
			onBackPressed();
		}
		else if(targetType == TitleActionBar.ClickTarget.TARGET_RIGHT) {
			if(canManage) {
				Intent intent = new Intent(this, ForumAddMembersActivity.class);
				// The forum id goes under the same extra key this screen reads in onCreate.
				intent.putExtra("com.brinotro.xdd.yuan.String", forumId);
				intent.putExtra("com.brinotro.xdd.yuan.flag", true);
				intent.putExtra("com.brinotro.xdd.yuan.Type", 1);
				startForResultWithTitle(intent, 70, pendingTitle);
			}
		}
	}
	
	private void loadMembers(int fromIndex, int limit, int loadMode) {
		TaskRunner.TaskHandle handle = TaskRunner.run(new ForumMembersLoadTask(this, fromIndex, limit), new ForumMembersLoadCallback(this, loadMode));
		if(loadMode == LoadMode.REFRESH) {
			// Only REFRESH shows the processing dialog, which is tied to the task handle; RELOAD
			// and LOAD_MORE run without it.
			showTaskDialog(R.string.common_processing, handle, true);
		}
	}
}
