/*
 * Shows a pull-to-refresh list of medal records, filtered by a student (type 1) or by a medal
 * (type 2) within a class. onCreate sets the title from the student or medal name and then
 * requests a full first page. Every page request goes through loadPage. loadPage lets only one
 * request run at a time, using a flag guarded by lock, and it records from the offsets which kind
 * of page is wanted. onLoadFinished stops both list indicators and clears the flag. loadNewer and
 * loadOlder supply the offsets for the two paging directions.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.os.Bundle;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.data.MedalStore;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.api.MedalRequest;
import com.brinotro.xdd.yuan.entity.Medal;
import com.brinotro.xdd.yuan.entity.Medaling;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.BackgroundTask;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.adapter.MedalingAdapter;
import com.brinotro.xdd.yuan.views.PullToRefreshListView;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.util.ArrayList;
import java.util.List;

public class MedalingActivity extends BaseActivity {
    String studentId;
    String medalId;
    private String classUserId;
    private int type;

    PullToRefreshListView listView;
    MedalingAdapter adapter;

    TaskRunner.TaskHandle currentTask;

    List<Medaling> items;

    /**
     * Guards only the loading flag, which loadPage sets and onLoadFinished clears.
     */
    Object lock = new Object();
    boolean loading = false;
    // 1: newer items, 2: older items, 3: full refresh
    Integer loadMode = 0;
    Boolean loadedOnce = false;

    TaskRunner.TaskCallback taskCallback;
    BackgroundTask callback;
    private TaskRunner.TaskCallback pageCallback;

    /**
     * All three callbacks are built once here with this activity and reused; page requests use
     * only pageCallback.
     */
    public MedalingActivity() {
        items = new ArrayList<Medaling>();

        taskCallback = new MedalingResultCallback(this);

        callback = new MedalingLoadTask(this);

        pageCallback = new MedalingRetryCallback(this);
    }

    /**
     * Returns false without requesting when a load is already running.
     */
    boolean loadNewer(long offsetSince) {
        return loadPage(offsetSince, -1L);
    }

    /**
     * Uses the createAt time, in milliseconds, of the last row as the upper bound. Example: with
     * 20 rows, row 19's timestamp becomes offsetUntil. With an empty adapter both offsets are -1,
     * which turns into a full refresh.
     */
    void loadOlder() {
        loadPage(-1L, adapter.getCount() > 0
                ? adapter.getMedalingAt(adapter.getCount() - 1).createAt.getTimeInMillis() : -1L);
    }

    /**
     * Must follow every load. Until loading is cleared here, every later loadPage call returns
     * false.
     */
    void onLoadFinished() {
        listView.stopRefresh();
        listView.stopLoadMore();
        synchronized (lock) {
            loading = false;
        }
        hideProgressDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medaling_activity);

        if (contentViewFailed) {
            return;
        }

        Bundle extras = getIntent().getExtras();

        // Unlike the grid screen, missing extras throw instead of finishing.
        if (extras == null) {
            throw new AppException(20000, "No extra.");
        } else {
            type = extras.getInt("com.brinotro.xdd.yuan.Type", -1);

            studentId = extras.getString("com.brinotro.xdd.medal_grid.student_id");
            medalId = extras.getString("com.brinotro.xdd.medal_grid.medal_id");
            classUserId = extras.getString("com.brinotro.xdd.medal_grid.class_user_id");

            // Type 1 titles the screen with the student's full name and type 2 with the medal's
            // name; any other type throws code 20000.
            switch (type) {
                case 1:
                    User student = UserDao.getUser(studentId);
                    pendingTitle = student.getFullName();
                    break;
                case 2:
                    Medal medal = MedalStore.findById(medalId);
                    pendingTitle = medal.name;
                    break;
                default:
                    throw new AppException(20000, "No such type.");
            }

            TitleActionBar titleActionBar = (TitleActionBar) findViewById(R.id.title_bar);
            titleActionBar.setTitle(3, getString(R.string.common_back), 0, pendingTitle, null);
            titleActionBar.setActionListener(new MedalingTitleBarListener(this));

            listView = (PullToRefreshListView) findViewById(R.id.medaling_list);
            listView.setLoadMoreEnabled(true);
            listView.onRefreshListener = new MedalingRefreshListener(this);

            adapter = new MedalingAdapter(studentId, medalId);

            listView.setAdapter(adapter);

            // The dialog is shown only when loadPage actually started a request and so set
            // currentTask.
            if (loadPage(-1, -1)) {
                int textId = R.string.medal_issuing_loading;
                if (currentTask != null) {
                    showTaskDialog(textId, currentTask, true);
                }
            }
        }
    }

    // Returns false when a page is already being loaded.
    private boolean loadPage(long offsetSince, long offsetUntil) {

        synchronized (lock) {
            if (loading) {
                return false;
            }

            loading = true;
        }

        // The since offset is checked first. Example: since 1000 and until 500 gives mode 1; both
        // -1 gives mode 3.
        if (offsetSince != -1) {
            loadMode = 1;
        } else if (offsetUntil != -1) {
            loadMode = 2;
        } else {
            loadMode = 3;
        }

        // Absent offsets are passed to the request as -1, and the result goes to pageCallback.
        currentTask = TaskRunner.run(MedalRequest
                .ofUserMedalingPage(studentId, medalId, classUserId, offsetSince, offsetUntil), pageCallback);

        addTask(currentTask);

        return true;
    }
}
