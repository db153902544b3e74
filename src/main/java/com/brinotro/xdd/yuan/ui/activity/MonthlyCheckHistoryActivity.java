package com.brinotro.xdd.yuan.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.entity.CheckMonthlyReport;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.adapter.MonthlyCheckHistoryAdapter;
import com.brinotro.xdd.yuan.views.CustomDatePickerDialog;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 考勤月报: one row per child with the days checked in and the healthy days of the chosen month.
 */
public class MonthlyCheckHistoryActivity extends BaseActivity implements View.OnClickListener,
        TitleActionBar.ButtonClickListener {

    /**
     * Dialog id of the month picker built in onCreateDialog.
     */
    private static final int DIALOG_MONTH_PICKER = 5;

    /**
     * The column labels above the list, in the row layout the adapter uses.
     */
    static final class ItemHolder {
        final View view;
        final TextView nameText;
        final TextView signText;
        final TextView healthText;

        ItemHolder(View view) {
            this.view = view;
            nameText = (TextView) view.findViewById(R.id.daily_check_list__item_name);
            signText = (TextView) view.findViewById(R.id.daily_check_list__item_sign);
            healthText = (TextView) view.findViewById(R.id.daily_check_list__item_check_health);
            ((ImageView) view.findViewById(R.id.check_in_out_icon)).setVisibility(View.GONE);
        }
    }

    String classId;

    /**
     * The month of the last load, as yyyy-MM; the request and the store are keyed by it.
     */
    String date;

    /**
     * The month shown on monthText, as yyyy-MM.
     */
    String selectedMonth;

    /**
     * Years since 1900, as Date.getYear gives them.
     */
    int selectedYear;

    /**
     * 0-based, as Date.getMonth gives it.
     */
    int selectedMonthIndex;

    /**
     * School days (Monday to Friday) of the selected month.
     */
    int monthData;

    /**
     * School days of the month whose reports are shown.
     */
    int days;

    String dayFormat;

    List<CheckMonthlyReport> monthlyReports;

    TextView titleView;
    TextView monthText;
    TextView emptyView;
    ListView listView;
    MonthlyCheckHistoryAdapter adapter;

    private TitleActionBar titleBar;

    /**
     * Counts Monday to Friday in a month. year counts from 1900 and month from 1, so (114, 3) is
     * March 2014, which has 21 such days.
     */
    static int computeMonthData(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year + 1900, month - 1, 1);
        int length = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int count = 0;
        for (int day = 1; day <= length; day++) {
            calendar.set(Calendar.DAY_OF_MONTH, day);
            int weekday = calendar.get(Calendar.DAY_OF_WEEK);
            if (weekday != Calendar.SATURDAY && weekday != Calendar.SUNDAY) {
                count++;
            }
        }
        return count;
    }

    /**
     * Removes rather than dismisses the picker, so the next one starts on the month shown.
     */
    final class PickerClosedRunnable implements Runnable {

        PickerClosedRunnable(byte unused) {
        }

        @Override
        public final void run() {
            removeDialog(DIALOG_MONTH_PICKER);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monthly_check_history);
        if (contentViewFailed) {
            return;
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            classId = bundle.getString("com.brinotro.xdd.yuan.String");
        }
        // Without a class there is nothing to load.
        if (classId == null || classId.length() <= 0) {
            finish();
            return;
        }

        pendingTitle = getString(R.string.menu_daily_check_month_report);
        titleBar = (TitleActionBar) findViewById(R.id.monthly_check_title_bar);
        titleBar.setActionListener(this);
        titleBar.setTitle(3, title, titlePicId, pendingTitle, null);

        titleView = (TextView) findViewById(R.id.monthly_check_days);
        monthText = (TextView) findViewById(R.id.monthly_check_month);
        monthText.setOnClickListener(this);
        emptyView = (TextView) findViewById(R.id.monthly_check_empty);
        listView = (ListView) findViewById(R.id.monthly_check_list);

        ItemHolder header = new ItemHolder(LayoutInflater.from(this).inflate(
                R.layout.daily_check_history_list_item, listView, false));
        header.nameText.setText(R.string.monthly_check_history_name);
        header.signText.setText(R.string.menu_daily_check_in);
        header.signText.setVisibility(View.VISIBLE);
        header.healthText.setText(R.string.menu_daily_check_health);
        // The header row is not a report, so its taps are consumed here.
        header.view.setOnClickListener(new HolderClickListener(header));
        listView.addHeaderView(header.view);

        adapter = new MonthlyCheckHistoryAdapter(this);
        listView.setAdapter(adapter);

        // The screen opens on the current month.
        Date now = new Date();
        selectedMonth = new SimpleDateFormat("yyyy-MM").format(now);
        selectedYear = now.getYear();
        selectedMonthIndex = now.getMonth();
        monthData = computeMonthData(selectedYear, selectedMonthIndex + 1);
        monthText.setText(selectedMonth);
        loadRecords();
    }

    /**
     * Requests the reports of the month on monthText; the callback shows them from the store.
     */
    final void loadRecords() {
        date = selectedMonth;
        days = monthData;
        TaskRunner.TaskHandle handle = TaskRunner.run(new MonthlyCheckLoadTask(this),
                new MonthlyCheckResultCallback(this));
        showTaskDialog(R.string.processing_refresh, handle, true);
        addTask(handle);
    }

    @Override
    public void onClick(View v) {
        if (v == monthText) {
            try {
                showDialog(DIALOG_MONTH_PICKER);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_MONTH_PICKER) {
            // The picker starts on the month shown, or on today when it does not parse.
            Calendar initial = Calendar.getInstance();
            try {
                initial.setTime(new SimpleDateFormat("yyyy-MM").parse(selectedMonth));
            } catch (ParseException e) {
            }
            return new CustomDatePickerDialog(this, new MonthPickListener(this),
                    new MonthPickCancelListener(this), initial.get(Calendar.YEAR),
                    initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH), false).setMode(1);
        }
        return super.onCreateDialog(id);
    }

    @Override
    public final void onButtonClicked(int which) {
        if (which == TitleActionBar.ClickTarget.TARGET_LEFT) {
            onBackPressed();
        }
    }
}
