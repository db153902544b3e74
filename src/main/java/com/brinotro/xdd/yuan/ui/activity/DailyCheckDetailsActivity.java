/*
 * Shows one daily health check report, which arrives as a serializable intent extra. onCreate sets
 * up the title bar and finds the detail views, but only if the content view loaded. onResume fills
 * them in on every resume: the avatar and name of the report's user, the check-in and check-out
 * times or a not-checked text, the status text with a color picked by matching it against three
 * status strings, and the memo.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.api.ImageRequest;
import com.brinotro.xdd.yuan.cache.ImageFileCache;
import com.brinotro.xdd.yuan.cache.ImageLoader;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.CheckDailyReport;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;
import com.brinotro.xdd.yuan.util.DateUtil;
import com.brinotro.xdd.yuan.views.TitleActionBar;

/** 健康晨检详情 */
public class DailyCheckDetailsActivity extends BaseActivity implements
		TitleActionBar.ButtonClickListener {

	private CheckDailyReport report;
	private ImageView iconView;
	private TextView nameView, inTimeView, outTimeView, stateView, memoView;

	/**
	 * Colors are read once, from the application context, when the activity object is created.
	 */
	private final int healthyColor = XddApp.appContext.getResources().getColor(
			R.color.health_check_healthy);
	private final int observeColor = XddApp.appContext.getResources().getColor(
			R.color.health_check_observe);
	private final int medicineColor = XddApp.appContext.getResources().getColor(
			R.color.health_check_medicine);

	@Override
	public final void onButtonClicked(int buttonId) {
		// Ids are 1-based, and only the left (back) target is handled.
		switch (TitleActionBar.ClickTarget.values()[buttonId - 1]) {
		case TitleActionBar.ClickTarget.TARGET_LEFT:
			onBackPressed();
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_details_activity);

		// When the content view failed, the report and view fields stay null.
		if (!contentViewFailed) {
			report = (CheckDailyReport) getIntent().getSerializableExtra(
					"com.brinotro.xdd.yuan.Object");

			TitleActionBar actionBar = (TitleActionBar) findViewById(R.id.health_check_detail_title_bar);// 功能条
			actionBar.setActionListener(this);
			actionBar
					.setTitle(3,
							getResources().getString(R.string.common_back),
							titlePicId,
							getString(R.string.menu_daily_check_details), null);

			iconView = (ImageView) findViewById(R.id.health_check_icon);
			nameView = (TextView) findViewById(R.id.health_check_name);
			inTimeView = (TextView) findViewById(R.id.health_check_in_time);
			outTimeView = (TextView) findViewById(R.id.health_check_out_time);
			stateView = (TextView) findViewById(R.id.health_check_state_tv);
			memoView = (TextView) findViewById(R.id.health_check_memo_tv);

		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// An unknown user, or a user without a non-empty icon, gets the default avatar; an unknown
		// user also gets an empty name.
		User user = UserDao.getUser(report.userId);
		if (null != user && null != user.icon && user.icon.length() > 0) {
			ImageLoader.displayWithPlaceholder(
					ImageFileCache.getInstance(), user.icon,
					ImageRequest.ImageSize.MEDIUM, iconView, DailyCheckDetailsActivity.this,
					R.drawable.user_icon_default);
		} else {
			iconView.setImageResource(R.drawable.user_icon_default);
		}

		nameView.setText(null != user ? user.getFullName() : "");

		// Both times are formatted before the checks below. A time of 0 ms, the epoch, counts as
		// not recorded.
		String inTimeString = DateUtil.getDateTimeFormat().format(
				report.checkInDate.getTime());
		String outTimeString = DateUtil.getDateTimeFormat().format(
				report.checkOutDate.getTime());

		// 晨检开始时间
		if (report.checkInDate.getTimeInMillis() == 0 || null == inTimeString) {
			inTimeView.setText(getString(R.string.check_health_not_check_in));
		} else {
			inTimeView.setText(inTimeString);
		}
		// 晨检结束时间
		if (report.checkOutDate.getTimeInMillis() == 0
				|| null == outTimeString) {
			outTimeView.setText(getString(R.string.check_health_not_check_out));
		} else {
			outTimeView.setText(outTimeString);
		}

		// 健康状态
		if (report.getStatus().equals(
				getString(R.string.check_health_status_healthy))) {
			stateView.setTextColor(healthyColor);
		} else if (report.getStatus().equals(
				getString(R.string.check_health_status_observe))) {
			stateView.setTextColor(observeColor);
		} else if (report.getStatus().equals(
				getString(R.string.check_health_status_medicine))) {
			stateView.setTextColor(medicineColor);
		}
		stateView.setText(report.status);

		memoView.setText(report.healthDesc);

		// 备注描述
		if (null != report.healthDesc && report.healthDesc.length() > 0) {
			EmotionHelper.setEmoticonText(memoView, report.healthDesc);

		} else {
			memoView.setText(R.string.activity_health_detail_no_detail);
		}
	}

}
