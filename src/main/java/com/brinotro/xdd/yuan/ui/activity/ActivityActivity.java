/*
 * Shows the activity feed, first from ActivityDao's cached copy and then refreshed through an
 * ActivitiesRequest run on TaskRunner. A filter popup picks type 0, 1 or 2, which maps to category
 * null, "comment" or "event", and reloads the cached list. The static lock and the loading flag
 * allow only one load at a time: loadActivities sets the flag and onLoadFinished clears it. The
 * static helpers take the activity as a parameter so callback and listener objects can drive
 * loading and clean-up. A push of type 0, each resume, and each filter change start a fresh load
 * of the newest page.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.api.ActivitiesRequest;
import com.brinotro.xdd.yuan.api.ConnectionRequest;
import com.brinotro.xdd.yuan.data.ActivityDao;
import com.brinotro.xdd.yuan.data.DictionaryDao;
import com.brinotro.xdd.yuan.entity.ActivityEntity;
import com.brinotro.xdd.yuan.entity.PushNotification;
import com.brinotro.xdd.yuan.task.BackgroundTask;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.adapter.ActivityAdapter;
import com.brinotro.xdd.yuan.util.DisplayUtil;
import com.brinotro.xdd.yuan.util.Logger;
import com.brinotro.xdd.yuan.util.NotificationUtil;
import com.brinotro.xdd.yuan.views.PullToRefreshListView;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.util.ArrayList;
import java.util.List;

public class ActivityActivity extends BaseActivity {

    private static final String TAG = ActivityActivity.class.getSimpleName();
    /**
     * The lock is static, so it is shared by every instance; it guards only the loading flag.
     */
    static Object lock = new Object();

    private TitleActionBar titleBar;

    ActivityAdapter adapter;
    PullToRefreshListView listView;
    TextView emptyView;
    /**
     * This is the handle of the most recent load. onResume uses it to tie the progress dialog to
     * that task.
     */
    TaskRunner.TaskHandle currentRequest;
    PopupWindow filterPopup;
    
    private int filterType;
    String category;
    
    boolean loading = false;
    /**
     * loadActivities ends with this at 2 when paging from a timestamp and at 3 when start is -1.
     */
    Integer loadMode = 0; 

    Boolean pending = false;

    List<ActivityEntity> activities = new ArrayList<ActivityEntity>();

    int pageSize = 25;

    /**
     * The callbacks are created once per activity with this activity as their target.
     */
    BackgroundTask refreshListener = new ActivityLoadTask(this);
    TaskRunner.TaskCallback loadListener = new ActivityRequestCallback(this);
    private TaskRunner.TaskCallback sendListener = new ActivityListResultCallback(this);
    private TaskRunner.TaskCallback requestListener = new ActivityUnreadCallback(this);

    /**
     * Returns false when a load is already running, so no new request is made.
     */
    static boolean loadLatest(ActivityActivity activity, int count) {
        return activity.loadActivities(-1, count);
    }

    // 从列表中最后一条的时间继续加载
    static void loadMore(ActivityActivity activity) {
        // Pages back from the createAt time of the last entry in the adapter. With an empty
        // adapter it passes -1, which loads the newest page instead.
        activity.loadActivities(activity.adapter.getCount() > 0
                ? activity.adapter.getEntity(activity.adapter.getCount() - 1).createAt.getTimeInMillis() : -1,
                activity.pageSize);
    }

    /**
     * This must run after every load. Until it clears loading, every later loadActivities call
     * returns false without requesting anything.
     */
    static void onLoadFinished(ActivityActivity activity) {
        activity.listView.stopRefresh();
        activity.listView.stopLoadMore();
        if (activity.adapter.getCount() <= 0) {
            activity.emptyView.setVisibility(View.VISIBLE);
        } else {
            activity.emptyView.setVisibility(View.GONE);
        }
        synchronized (lock) {
            activity.loading = false;
        }
        activity.hideProgressDialog();
    }

    /**
     * Always returns null, so a caller can clear the field and a local handle in one expression.
     */
    static TaskRunner.TaskHandle clearCurrentRequest(ActivityActivity activity) {
        activity.currentRequest = null;
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity);
        if (contentViewFailed) {
            return;
        }
        pendingTitle = getString(R.string.activity_title);

        titleBar = (TitleActionBar) findViewById(R.id.title_bar);

        titleBar.setTitle(1, title, titlePicId, pendingTitle, getResources().getString(R.string.activity_filter));
        titleBar.setActionListener(new ActivityTitleBarListener(this));
        // Opening the screen drops the stored unread-activities entry and cancels the push
        // notification.
        DictionaryDao.removeDictionary("com.brinotro.dictionary.key.hometimeline",
                "com.brinotro.dictionary.values.unread_activities");
        NotificationUtil.cancelPushNotification();
        
        filterType = 0;
        category = null;
        emptyView = (TextView)findViewById(R.id.activity_list_empty_text);
        adapter = new ActivityAdapter(this);
        listView = (PullToRefreshListView) findViewById(R.id.activity_list);
        

        listView.setLoadMoreEnabled(true);
        listView.onRefreshListener = new ActivityRefreshListener(this);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ActivityItemClickListener(this));

        // The cached list is shown right away; onResume then asks for fresh data.
        activities = ActivityDao.getActivities(category);
        adapter.setEntities(activities);
        adapter.notifyDataSetChanged();
    }

    public final void setFilter(int spinnerType) {
        
        // Choosing the type already in use does nothing. A type other than 0–2 is stored but keeps
        // the previous category.
        if (filterType != spinnerType) {
            filterType = spinnerType;
            if (filterType == 0) {
                category = null;
            } else if (filterType == 1) {
                category = "comment";
            } else if(filterType == 2) {
                category = "event";
            }
            
            activities = ActivityDao.getActivities(category);
            adapter.setEntities(activities);
            adapter.notifyDataSetChanged();
            listView.setSelection(0);
            if (adapter.getCount() <= 0) {
                emptyView.setVisibility(View.VISIBLE);
                if (filterType == 0) {
                    emptyView.setText(getResources().getString(R.string.activity_list_empty));
                } else {
                    emptyView.setText(getResources().getString(R.string.activity_list_category_empty));
                }
            } else {
                emptyView.setVisibility(View.GONE);
            }
            // If a load is already running this returns false, so the list stays on cached data
            // for the new filter until the next load.
            loadActivities(-1, pageSize);
        }

    }
    
    public final void showFilterMenu() {
        if (filterPopup == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.activity_filter_layout, null);
            filterPopup = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, 
                    LinearLayout.LayoutParams.WRAP_CONTENT,true);
            filterPopup.setFocusable(true);
            filterPopup.setOutsideTouchable(true);
            filterPopup.setBackgroundDrawable(new BitmapDrawable());
            
            Button normalBtn = (Button)view.findViewById(R.id.activity_comment);
            normalBtn.setOnClickListener(new ActivityPopupClickListener(this));
            
            Button filterBtn = (Button)view.findViewById(R.id.activity_meeting_survey);
            filterBtn.setOnClickListener(new ActivityTypeTwoListener(this));
            
            Button allBtn = (Button)view.findViewById(R.id.activity_all);
            allBtn.setOnClickListener(new ActivityTypeZeroListener(this));
        }
        
        // Example: on a 1080-pixel screen with a 400-pixel popup and a 20-pixel right margin, xOff
        // is 1080 − 400 − 20 = 660. That places the popup's right edge 20 pixels from the screen
        // edge.
        int scrrenWidth =  DisplayUtil.getScreenWidth(this);
        int popWidth = getResources().getDimensionPixelSize(R.dimen.activity_filter_width);
        int yOff = getResources().getDimensionPixelSize(R.dimen.activity_filter_top_margin);
        int xOff = scrrenWidth-popWidth-getResources().getDimensionPixelSize(R.dimen.activity_filter_right_margin);
        filterPopup.showAsDropDown(titleBar, xOff, yOff);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The progress dialog appears only when this call actually started a new request.
        if (loadActivities(-1, pageSize) && currentRequest != null) {
            showTaskDialog(R.string.processing_refresh, currentRequest, true);
        }
        Logger.printDebug(adapter.getCount() + "");
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key acts as back unless foregroundNotify is set.
        if ((keyCode == KeyEvent.KEYCODE_MENU) && (!foregroundNotify)) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private boolean loadActivities(long start, int count) {
        if (start != -1) {
            loadMode = 2;
        } else if (start == -1) {
            if (start != -1) {
                loadMode = 1;
            } else {
                loadMode = 3;
            }
        }
        // Checking and setting the flag under the lock means two callers cannot both start a load.
        synchronized (lock) {
            if (loading) return false;
            loading = true;
        }

        // newOnly is true only for the unfiltered type 0 when not paging back from a timestamp;
        // filtered loads always send false.
        Boolean newOnly = false;
        if (filterType==0) {
            newOnly = (loadMode != 2) ? true : false ;
        }
        currentRequest = TaskRunner.run(new ActivitiesRequest(start, count, filterType, category,newOnly),
                requestListener);
        // Registers the task with this activity through addTask.
        addTask(currentRequest);
        return true;
    }
    
    public final void submit(final String linkUrl) {
        // The result of this request goes to sendListener, separate from the feed-loading
        // callback.
        addTask(TaskRunner.run(new ConnectionRequest(linkUrl, 103),
                sendListener));
    }
    

    @Override
    protected final boolean onPushReceived(PushNotification notification) {
        // Only type 0 reloads the feed and is reported as handled; every other type returns false.
        if (notification.type == 0) {
            loadActivities(-1, pageSize);
            return true;
        }
        return false;
    }

}
