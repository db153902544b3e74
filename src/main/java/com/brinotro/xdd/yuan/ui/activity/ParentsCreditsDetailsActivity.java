/*
 * Shows a student's parents' credit records, filtered by one of five credit types picked from a
 * title-bar menu. onCreate reads the student id and starting type from the intent extras and
 * resolves the student and both parents through UserDao. It then builds two-way maps between the
 * menu titles and the numeric types, plus each title's menu position, fills the parent headers and
 * list, and starts the first load. loadDetails runs a CreditsLoadTask through TaskRunner behind a
 * task dialog. The task queries with the current userId, detailsType and pageIndex and replaces
 * details, and hands the outcome to ParentsCreditsDetailsResultCallback.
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
import com.brinotro.xdd.yuan.ui.adapter.CreditsDetailsAdapter;
import com.brinotro.xdd.yuan.ui.activity.bases.MagicMenuBaseActivity;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;
import com.brinotro.xdd.yuan.views.PullToRefreshListView;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ParentsCreditsDetailsActivity extends MagicMenuBaseActivity {
    ImageView trackImage;

    private TextView dadName;

    private ImageView dadIcon;

    private TextView momName;

    private ImageView momIcon;

    RelativeLayout dadDescLayout;

    RelativeLayout momDescLayout;

    TextView noRecordText;

    /**
     * Credit type sent with each request; the menu maps it to a title, and only the values 1 to 5
     * have one.
     */
    int detailsType;

    String[] creditTitles;

    /**
     * Menu title to credit type, filled in onCreate from credits_detail_array, so that array needs
     * at least five entries.
     */
    Map<String, Integer> typeByTitle = new HashMap<String, Integer>();

    private Map<Integer, String> titleByType = new HashMap<Integer, String>();

    /**
     * Menu title to its position in the menu, used to preselect the item for the starting type.
     */
    private Map<String, Integer> orderByTitle = new HashMap<String, Integer>();

    PullToRefreshListView detailsList;

    CreditsDetailsAdapter adapter;

    ArrayList<CreditsDetailsData> details = new ArrayList<CreditsDetailsData>();

    /**
     * Page sent with each request; loadDetails steps it back one, never below 0, when it abandons
     * a refresh in flight.
     */
    int pageIndex = 0;

    /**
     * Becomes true at the end of onCreate and is cleared when loadDetails interrupts a running
     * load.
     */
    boolean ready = false;

    boolean refreshing = false;

    private TaskRunner.TaskHandle loadTask;

    private boolean hideUsers = false;

    private String userId;

    private User user = null;

    private User momUser = null;

    private User dadUser = null;

    private String momId;

    private String dadId;

    private int initialIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.parents_credits_details_activity);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            userId = extras.getString("com.brinotro.xdd.yuan.String");
            detailsType = extras.getInt("com.brinotro.xdd.yuan.flag", 1);

            // Without a user id nothing resolves and the check below finishes the activity.
            if (userId != null) {
                user = UserDao.getUser(userId);
                if (user != null) {
                    momId = user.momUserId;
                    dadId = user.dadUserId;
                    // Parent ids come from the student record, and either lookup may yield null.
                    momUser = UserDao.getUser(momId);
                    dadUser = UserDao.getUser(dadId);
                }
            }
        }

        // The activity finishes only when none of the three users resolved; with one parent
        // missing, both headers still become visible but only the found parent's name and avatar
        // are filled.
        if (this.user == null && momUser == null && this.dadUser == null) {
            finish();
        } else {
            // Array index i maps to types 1, 5, 4, 3, 2 for i = 0 to 4; for example,
            // creditTitles[1] is type 5.
            creditTitles = XddApp.appContext.getResources().getStringArray(
                    R.array.credits_detail_array);

            typeByTitle.put(creditTitles[0], 1);
            titleByType.put(1, creditTitles[0]);
            typeByTitle.put(creditTitles[1], 5);
            titleByType.put(5, creditTitles[1]);
            typeByTitle.put(creditTitles[2], 4);
            titleByType.put(4, creditTitles[2]);
            typeByTitle.put(creditTitles[3], 3);
            titleByType.put(3, creditTitles[3]);
            typeByTitle.put(creditTitles[4], 2);
            titleByType.put(2, creditTitles[4]);

            String goodBehaviorTitle = titleByType.get(1);
            String regTitle = titleByType.get(2);
            String badBehaviorTitle = titleByType.get(3);
            String homeworkTitle = titleByType.get(4);
            String examTitle = titleByType.get(5);

            // position of each title in the menu
            orderByTitle.put(goodBehaviorTitle, 0);
            // With these positions, menu position equals array index: type 2 maps to
            // creditTitles[4], which sits at position 4.
            orderByTitle.put(regTitle, 4);
            orderByTitle.put(badBehaviorTitle, 3);
            orderByTitle.put(homeworkTitle, 2);
            orderByTitle.put(examTitle, 1);

            titleActionBar = findTitleActionBar(R.id.point_details_title);
            if (titleActionBar == null) {
                titleActionBar = (TitleActionBar) findViewById(R.id.point_details_title);
            }

            // Needs detailsType to be one of the five mapped types; for example, type 3 gives
            // creditTitles[3] and initialIndex 3, and a type of 0 or less keeps the default title
            // and index 0.
            if (detailsType > 0) {
                pendingTitle = titleByType.get(detailsType);
                initialIndex = orderByTitle.get(pendingTitle).intValue();
            }

            titleActionBar.setTitle(1, getString(R.string.common_back),
                    titlePicId, pendingTitle, getString(R.string.credits_reg));
            // initialIndex preselects the menu item for the starting type.
            showMenu(R.id.point_details_title, creditTitles,
                    new ParentsCreditsDetailsSpinnerListener(this), initialIndex);

            // The middle of the bar toggles the type menu.
            titleActionBar
                    .setActionListener(new ParentsCreditsDetailsTitleBarListener(this));

            dadDescLayout = (RelativeLayout) findViewById(R.id.point_detail_desc_dad);
            momDescLayout = (RelativeLayout) findViewById(R.id.point_detail_desc_mom);
            trackImage = (ImageView) findViewById(R.id.credits_details_track);

            dadName = (TextView) findViewById(R.id.point_detail_user_name_dad);
            dadIcon = (ImageView) findViewById(R.id.point_detail_user_icn_dad);
            momName = (TextView) findViewById(R.id.point_detail_user_name_mom);
            momIcon = (ImageView) findViewById(R.id.point_detail_user_icn_mom);

            if (hideUsers) {
                dadDescLayout.setVisibility(View.GONE);
                momDescLayout.setVisibility(View.GONE);
            } else {
                if (dadUser != null) {
                    ImageLoader.displayUserAvatar(dadIcon, this, dadUser);
                    EmotionHelper.setEmoticonText(dadName, dadUser.getFullName());
                }

                if (momUser != null) {
                    ImageLoader.displayUserAvatar(momIcon, this, momUser);
                    EmotionHelper.setEmoticonText(momName, momUser.getFullName());
                }

                dadDescLayout.setVisibility(View.VISIBLE);
                momDescLayout.setVisibility(View.VISIBLE);
            }

            noRecordText = (TextView) findViewById(R.id.point_detail_none_record);

            detailsList = (PullToRefreshListView) findViewById(R.id.point_details_list);
            detailsList.onRefreshListener = new ParentsCreditsDetailsRefreshListener(this);
            adapter = new CreditsDetailsAdapter();
            detailsList.setAdapter(adapter);
            // Pull-down refresh stays off; only the load-more setting below varies.
            detailsList.setPullRefreshEnabled(false);
            // Type 1 loads without pull-up paging, and other types page on reaching the bottom.
            // ParentsCreditsDetailsSpinnerListener decides it again for each picked type.
            if (detailsType == 1) {
                detailsList.setLoadMoreEnabled(false);
            } else {
                detailsList.setLoadMoreEnabled(true);
            }
            // Marks setup complete before the first load.
            ready = true;

            loadDetails();
        }
    }

    /**
     * Opens the web view with flag 2, passing the current title so the next screen can show it.
     */
    void showCreditRules() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("com.brinotro.xdd.yuan.flag", 2);
        startWithTitleOrPic(intent, pendingTitle, pendingTitlePicId);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Starts a new load, first interrupting a live earlier load, but only if no interrupt was
     * already requested; for example, an abandoned refresh at page 3 sets pageIndex back to 2.
     */
    final void loadDetails() {
        if (loadTask != null && loadTask.isAlive()) {
            if (!loadTask.wasInterruptRequested()) {
                loadTask.interrupt();
                if (refreshing) {
                    refreshing = false;
                    pageIndex = pageIndex > 0 ? pageIndex - 1 : 0;
                }
                if (ready) {
                    ready = false;
                }
            }
        }

        CreditsLoadTask creditsLoadTask = new CreditsLoadTask();
        // The task supplies its own callback, so each load gets a fresh result handler bound to
        // that task.
        loadTask = TaskRunner.run(creditsLoadTask,
                creditsLoadTask.callback);

        addTask(loadTask);

        // The third argument is passed as true, as for every task dialog in this activity.
        showTaskDialog(R.string.main_menu_processing_loading, loadTask, true);
    }

    /**
     * Reads userId, detailsType and pageIndex when execute runs, not when the task is built, and
     * swaps the whole details list for the fetched parent records.
     */
    final class CreditsLoadTask extends BackgroundTask {
        /**
         * Gives code holding the task a direct reference to the outer activity.
         */
        final ParentsCreditsDetailsActivity activity = ParentsCreditsDetailsActivity.this;

        @Override
        public final void execute() throws Exception {
            CreditsRankingRequest request = CreditsRankingRequest.forUser(
                    userId, detailsType, pageIndex, true);
            request.execute();

            details = request.getParentRecords();
        }

        public TaskRunner.TaskCallback callback = new ParentsCreditsDetailsResultCallback(this);
    }
}
