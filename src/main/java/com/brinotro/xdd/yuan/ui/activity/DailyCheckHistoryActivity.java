/*
 * Shows one class's daily check-in reports for a chosen day, with an expected/actual head count
 * above the list. onCreate reads the class id from the launching intent and finishes at once if it
 * is missing; otherwise it loads the day's reports and checked-in reports directly from the DAOs
 * into the adapter. onResume rewrites the date button from timeMillis, refreshes the count line
 * and starts a background reload through loadReports. The date button's text is the shared date:
 * loadReports, the date picker and saved instance state all read it, while onRestoreInstanceState
 * writes back into timeMillis. The title bar's right button replaces this screen with the monthly
 * history for the same class.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.data.CheckDailyReportDao;
import com.brinotro.xdd.yuan.data.ClassDao;
import com.brinotro.xdd.yuan.entity.CheckDailyReport;
import com.brinotro.xdd.yuan.entity.ClassEntity;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.adapter.DailyCheckHistoryAdapter;
import com.brinotro.xdd.yuan.views.CustomDatePickerDialog;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 考勤统计
 */
public class DailyCheckHistoryActivity extends BaseActivity implements View.OnClickListener, TitleActionBar.ButtonClickListener {

    /**
     * All report rows for the day; its size is the expected head count shown in onResume.
     */
    List<CheckDailyReport> reports = new ArrayList<CheckDailyReport>();

    String date;
    int expectedCount;
    int actualCount;
    String peopleFormat;
    String actualPeopleFormat;

    /**
     * Day being shown, in epoch milliseconds. It starts at the current time in onCreate, is
     * replaced by the restored date in onRestoreInstanceState, and is formatted onto the date
     * button on each onResume.
     */
    long timeMillis;

    int type;
    private String className;
    String classId;
    CheckDailyReport selectedReport;
    /**
     * Reports of children checked in on date; its size is the actual head count.
     */
    List<CheckDailyReport> actualReports;

    TextView peopleCountView;
    Button selectDateButton;
    TextView emptyTextView;
    DailyCheckHistoryAdapter adapter;
    ListView listView;

    /**
     * Date string taken from saved state, parsed into timeMillis when present.
     */
    private String savedDate;

    private TitleActionBar titleBar;

    /**
     * Opens the details screen for one report, passing the report under the Object extra key and
     * reusing this screen's pending title and title picture.
     */
    static void showReportDetails(DailyCheckHistoryActivity activity, CheckDailyReport report) {
        Intent intent = new Intent(activity, DailyCheckDetailsActivity.class);
        intent.putExtra("com.brinotro.xdd.yuan.Object", report);
        activity.startWithTitleOrPic(intent, activity.pendingTitle, activity.pendingTitlePicId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.daily_check_history);

        if (!this.contentViewFailed) {
            Bundle bundle = this.getIntent().getExtras();

            if (bundle != null) {
                this.type = bundle.getInt("com.brinotro.xdd.yuan.Type", 0);
                this.classId = bundle.getString("com.brinotro.xdd.yuan.String");
            }

            // Without a class id there is nothing to query, so the activity closes. A missing
            // extras bundle also ends here, because classId then stays null.
            if (this.classId == null || this.classId.length() <= 0) {
                this.finish();
            } else {

                ClassEntity cls = ClassDao.getClassById(this.classId);
                // An unknown class id still proceeds, with an empty title.
                className = cls != null ? cls.name : "";

                this.timeMillis = System.currentTimeMillis();

                pendingTitle = className;
                titleBar = (TitleActionBar)findViewById(R.id.attendance_statistics_title_bar);
                titleBar.setActionListener(DailyCheckHistoryActivity.this);
                titleBar.setTitle(1, getResources().getString(R.string.common_back),
                        titlePicId, pendingTitle,
                        getResources().getString(R.string.menu_daily_check_month_report));

                findViewById(R.id.monthly_report_popup).setVisibility(View.GONE);

                this.peopleCountView = (TextView) this.findViewById(R.id.attendance_statistics_tv_people_count);
                this.selectDateButton = (Button) this.findViewById(R.id.attendance_statistics_btn_select_date);
                this.selectDateButton.setOnClickListener(this);

                this.emptyTextView = (TextView) this.findViewById(R.id.daily_check_tv);
                this.listView = (ListView) this.findViewById(R.id.daily_check_list);

                this.adapter = new DailyCheckHistoryAdapter(this);
                this.listView.setAdapter(this.adapter);

                this.listView.setOnItemClickListener(new DailyCheckHistoryItemClickListener(this));

                // The yyyy-MM-dd string is written to the button and read back, so date and the
                // button text start identical; later loads take the date from the button.
                this.date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(this.timeMillis));
                this.selectDateButton.setText(this.date);
                this.date = (String) this.selectDateButton.getText();

                // Filled on the UI thread, so the adapter already has rows when onResume checks
                // its count and starts the background reload.
                this.reports = CheckDailyReportDao.getDailyReports(this.date, this.classId);

                this.actualReports = CheckDailyReportDao.getCheckedInReports(this.date, this.classId);
                this.adapter.setReports(this.reports);
                this.adapter.notifyDataSetChanged();

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The button is reset from timeMillis on every resume, so a date restored from saved state
        // is the one loadReports reads next.
        this.date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(this.timeMillis));
        this.selectDateButton.setText(this.date);
        // The count line changes only when the adapter has rows; otherwise the empty text and
        // count view keep their earlier visibility. With 30 reports and 25 checked-in reports, it
        // shows the expected format filled with 30, a slash, then the actual format filled with
        // 25.
        if (this.adapter.getCount() > 0) {
            this.emptyTextView.setVisibility(View.GONE);
            this.peopleCountView.setVisibility(View.VISIBLE);
            this.expectedCount = this.reports.size();
            this.peopleFormat = this.getString(R.string.menu_daily_check_people_number);
            this.actualPeopleFormat = this.getString(R.string.menu_daily_check_people_number_actually);
            this.actualCount = this.actualReports.size();
            this.peopleCountView.setText(String.format(this.peopleFormat, this.expectedCount) + "/"
                    + String.format(this.actualPeopleFormat, this.actualCount));
        }
        // Captured before loadReports replaces loadTask, so the progress dialog appears only for
        // the first load and later resumes reload without it.
        boolean firstLoad = this.loadTask == null;
        this.loadReports();
        if (firstLoad) {
            this.showTaskDialog(R.string.processing_refresh, this.loadTask, true);
        }
    }

    /**
     * Handle of the latest reload; null until the first onResume.
     */
    private TaskRunner.TaskHandle loadTask;

    @Override
    public final void onButtonClicked(final int target) {
        // target is 1-based: target 1 selects values()[0].
        switch (TitleActionBar.ClickTarget.values()[target - 1]) {
            case TitleActionBar.ClickTarget.TARGET_LEFT:{
                onBackPressed();
                break;
            }
            case TitleActionBar.ClickTarget.TARGET_RIGHT:{
                String classId = this.classId;
                Intent intent = new Intent(this, MonthlyCheckHistoryActivity.class);
                intent.putExtra("com.brinotro.xdd.yuan.String", classId);
                // CLEAR_TOP plus finish() swaps this screen for the monthly view of the same class
                // instead of stacking both.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startWithTitleOrPic(intent, this.pendingTitle, this.pendingTitlePicId);
                this.finish();
                break;
            }
        }
    }

    final void loadReports() {
        // date is refreshed from the button before the task starts, so anything reading date
        // during the load sees the date currently shown.
        this.date = (String) this.selectDateButton.getText();
        this.loadTask = TaskRunner.run(
                new DailyCheckHistoryLoadTask(this),
                new DailyCheckHistoryCallback(this));
        this.addTask(this.loadTask);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.attendance_statistics_btn_select_date:
                try {
                    // Id 4 is the id onCreateDialog builds the picker for and DismissDialogTask
                    // removes. Exceptions from showDialog are swallowed, so a failed attempt
                    // leaves the screen as it was.
                    this.showDialog(4);
                } catch (Exception exception) {
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog d = null;
        if (id == 4) {
            // Starts at now. If the button text parses as yyyy-MM-dd, the picker opens on that day
            // instead.
            Calendar initialCal = Calendar.getInstance();
            String timeStr = (String) this.selectDateButton.getText();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            Date initialDate = null;
            try {
                initialDate = (Date) df.parse(timeStr);
                initialCal.setTime(initialDate);
            } catch (ParseException e) {
            }

            // Calendar fields 1, 2 and 5 are YEAR, the zero-based MONTH and DAY_OF_MONTH.
            d = new CustomDatePickerDialog(this, new DailyCheckHistoryDateSetListener(this),
                    new DailyCheckHistoryDismissListener(this), initialCal.get(1),

            initialCal.get(2), initialCal.get(5), false).setMode(1);
        } else
            d = super.onCreateDialog(id);
        return d;
    }

    /**
     * Removing rather than dismissing dialog 4 makes the next showDialog(4) call onCreateDialog
     * again, so the picker reopens on the button's current date.
     */
    final class DismissDialogTask implements Runnable {

        @Override
        public final void run() {
            removeDialog(4);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the displayed date string; onRestoreInstanceState turns it back into timeMillis.
        outState.putString("com.brinotro.xdd.yuan.String", (String) this.selectDateButton.getText());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.savedDate = (String) this.selectDateButton.getText();
        // The button text read just before is overwritten here. A missing key leaves timeMillis
        // unchanged, and an unparsable string is ignored.
        this.savedDate = savedInstanceState.getString("com.brinotro.xdd.yuan.String");
        if (this.savedDate != null) {
            try {
                this.timeMillis = new SimpleDateFormat("yyyy-MM-dd").parse(this.savedDate).getTime();
            } catch (ParseException e) {
            }
        }
    }

}
