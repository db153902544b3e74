/*
 * Shows one user's credit records, page by page, with a title-bar menu to switch category.
 * onCreate needs a user id in the extras that UserDao can resolve; if it can't, the screen closes.
 * It builds three lookup tables so the type passed in picks both the shown title and the
 * highlighted menu entry. loadDetails stops a running load and rolls back its paging state, then
 * runs LoadDetailsTask. That task fetches page `page` of type `type` for userId and stores the
 * records in `details`, and its CreditsDetailsLoadCallback handles the result. page, type, details
 * and the two loading flags are shared with the separate listener and callback classes.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.api.CreditsRankingRequest;
import com.brinotro.xdd.yuan.cache.ImageLoader;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.CreditsDetailsData;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.task.BackgroundTask;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.activity.bases.MagicMenuBaseActivity;
import com.brinotro.xdd.yuan.ui.adapter.CategoryCreditsDetailsAdapter;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;
import com.brinotro.xdd.yuan.views.PullToRefreshListView;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreditsDetailsActivity extends MagicMenuBaseActivity {

	PullToRefreshListView listView;
	CategoryCreditsDetailsAdapter adapter;

	List<CreditsDetailsData> details = new ArrayList<CreditsDetailsData>();

	String[] titles;
	Map<String, Integer> titleToTypeMap = new HashMap<String, Integer>();
	private Map<Integer, String> titleToTitleMap = new HashMap<Integer,String>();
	private Map<String, Integer> titleToSelectedIndexMap = new HashMap<String, Integer>();

	int type;

	/**
	 * Page index sent to the request; it starts at 0 and loadDetails steps it back when a
	 * load-more is cancelled.
	 */
	int page = 0;
	private TaskRunner.TaskHandle loadTask;

	/**
	 * Mark whether the current load is the first one or a load-more; loadDetails clears them when
	 * it interrupts a task.
	 */
	boolean initialLoading = false, loadingMore = false;
	private boolean hasMore = false;

	private String userId;
	TextView noRecordView;
	private int selectedIndex;
	ImageView trackView;
	private ImageView userIcon;

	private TextView userName;

	RelativeLayout descLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.credits_detail_activity);
		Bundle bundle = getIntent().getExtras();

		User user = null;
		if (bundle != null) {
			userId = bundle.getString("com.brinotro.xdd.yuan.String");
			// Defaults to type 1 when the extra is missing.
			type = bundle.getInt("com.brinotro.xdd.yuan.flag", 1);

			if (null != userId) {
				user = UserDao.getUser(userId);
			}
		}

		// Closes the screen when there is no user id or the id matches no stored user.
		if (null == user) {
			finish();
			return;
		}

		titles = XddApp.appContext.getResources().getStringArray(
				R.array.credits_detail_array);
		// Each title and type is stored both ways, as titles 0 to 4 ↔ types 1, 5, 4, 3, 2; for
		// example, titles[1] ↔ 5.
		titleToTypeMap.put(titles[0], 1);
		titleToTitleMap.put(1, titles[0]);
		titleToTypeMap.put(titles[1], 5);
		titleToTitleMap.put(5, titles[1]);
		titleToTypeMap.put(titles[2], 4);
		titleToTitleMap.put(4, titles[2]);
		titleToTypeMap.put(titles[3], 3);
		titleToTitleMap.put(3, titles[3]);
		titleToTypeMap.put(titles[4], 2);
		titleToTitleMap.put(2, titles[4]);


		String title1 = titleToTitleMap.get(1);
		String title2 = titleToTitleMap.get(2);
		String title3 = titleToTitleMap.get(3);
		String title4 = titleToTitleMap.get(4);
		String title5 = titleToTitleMap.get(5);

		// Going through the tables, each title's menu index is its position in titles. For
		// example, type 2 → titles[4] → index 4, and type 5 → titles[1] → index 1.
		titleToSelectedIndexMap.put(title1, 0);
		titleToSelectedIndexMap.put(title2, 4);
		titleToSelectedIndexMap.put(title3, 3);
		titleToSelectedIndexMap.put(title4, 2);
		titleToSelectedIndexMap.put(title5, 1);


		titleActionBar = findTitleActionBar(R.id.point_details_title);
		if (null == titleActionBar) {
			titleActionBar = (TitleActionBar) findViewById(R.id.point_details_title);
		}

		// Both lookups find an entry only when type is one of 1 to 5.
		if(type > 0) {
			pendingTitle = titleToTitleMap.get(type);
			selectedIndex = titleToSelectedIndexMap.get(pendingTitle);

		}

		titleActionBar.setTitle(1, getString(R.string.common_back), titlePicId,
				pendingTitle,getString(R.string.credits_reg));

		showMenu(R.id.point_details_title, titles,
				new CreditsDetailsPickerListener(this),
				selectedIndex);

		// Title-bar clicks go to a separate listener object, not to this activity.
		titleActionBar.setActionListener(new CreditsDetailsTitleBarListener(
				this));

		trackView = (ImageView) findViewById(R.id.credits_details_track);
		descLayout = (RelativeLayout) findViewById(R.id.point_detail_desc);
		userName = (TextView) findViewById(R.id.point_detail_user_name);
		userIcon = (ImageView) findViewById(R.id.point_detail_user_icn);

		ImageLoader.displayUserAvatar(userIcon, this, user);

		EmotionHelper.setEmoticonText(userName, user.getFullName());
		descLayout.setVisibility(View.VISIBLE);


		noRecordView = (TextView) findViewById(R.id.point_detail_none_record);

		listView = (PullToRefreshListView) findViewById(R.id.point_details_list);
		listView.onRefreshListener = new CreditsDetailsRefreshListener(this);

		adapter = new CategoryCreditsDetailsAdapter();
		listView.setAdapter(adapter);
		// Pull-to-refresh is off. Load-more is available for every type except 1.
		listView.setPullRefreshEnabled(false);
        if(type == 1) {
        	listView.setLoadMoreEnabled(false);
        } else {
        	listView.setLoadMoreEnabled(true);
        }


		// Marks the first load before it starts so the callback can tell it apart from a
		// load-more.
		initialLoading = true;
		loadDetails();
	}



	@Override
	protected void onResume() {
		super.onResume();
	}



	// Opens the credits rules page.
	final void showRules() {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("com.brinotro.xdd.yuan.flag", 2);
		startWithTitleOrPic(intent, pendingTitle, pendingTitlePicId);
	}



	final void loadDetails() {
		// Only a live task that hasn't already been asked to stop gets interrupted. If it was a
		// load-more, page is stepped back so the same page is asked for again; for example, 3
		// becomes 2, and a value at or below 0 becomes 0.
		if (null != loadTask && loadTask.isAlive()
				&& !loadTask.wasInterruptRequested()) {
			loadTask.interrupt();
			if (loadingMore) {
				loadingMore = false;
				if (page > 0) {
					page--;
				} else {
					page = 0;
				}
			}
			if (initialLoading) {
				initialLoading = false;
			}
		}

		// Each load builds a new task along with its own callback.
		LoadDetailsTask task = new LoadDetailsTask();
		loadTask = TaskRunner.run(task, task.callback);
		addTask(loadTask);
		showTaskDialog(R.string.main_menu_processing_loading, loadTask, true);
	}

	/**
	 * Reads userId, type and page when it runs and replaces details with the records from that
	 * single request.
	 */
	final class LoadDetailsTask extends BackgroundTask {

		final CreditsDetailsActivity activity = CreditsDetailsActivity.this;

		public TaskRunner.TaskCallback callback = new CreditsDetailsLoadCallback(this);

		@Override
		public final void execute() throws Exception {
			CreditsRankingRequest req = CreditsRankingRequest.forUser(userId,
					type, page, false);
			req.execute();
			details = req.getRecords();
		}
	}
}
