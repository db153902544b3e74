/*
 * Shows credit records for one of five categories picked from a title-bar menu. onCreate reads an
 * optional flag and class id from the intent, maps each menu title to a numeric credit type, sets
 * up the title bar, menu and adapter, and starts loadCredits. loadCredits interrupts a pending
 * load before it runs a new CreditsLoadTask, whose result goes to CreditsListCallback.
 * showCreditsDetails and the right title button open further screens, passing along pendingTitle.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.data.ClassDao;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.entity.ClassEntity;
import com.brinotro.xdd.yuan.entity.Credits;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.activity.bases.MagicMenuBaseActivity;
import com.brinotro.xdd.yuan.ui.adapter.CategoryCreditsAdapter;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreditsActivity extends MagicMenuBaseActivity {

	ListView lv;
	TextView creditsNoneRecord;
	CategoryCreditsAdapter adapter;

	List<Credits> creditsList = new ArrayList<Credits>();
	/**
	 * Maps a menu title to the credit type sent for that category.
	 */
	Map<String, Integer> titleToTypeMap = new HashMap<String, Integer>();

	String[] titles;

	/**
	 * Starts at 1, the type of the first menu entry, which is also the entry selected at start.
	 */
	int creditType = 1;
	private String classId;
	private ClassEntity clsEntity;

	/**
	 * A value of 4 means the screen works on one class and needs a class id.
	 */
	int flag = 0;

	private TaskRunner.TaskHandle loadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.credits_activity);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			flag = bundle.getInt("com.brinotro.xdd.yuan.flag", 0);
			// In class mode a missing or empty class id closes the screen, and the return skips
			// the rest of onCreate.
			if (flag == 4) {
				classId = bundle.getString("com.brinotro.xdd.yuan.String");
				if(classId == null || classId.length() <= 0) {
					finish();
					return ;
				}
				clsEntity = ClassDao.getClassById(classId);
			}
		}

		titles = getResources().getStringArray(R.array.credits_array);
		// Menu positions 0 to 4 map to types 1, 5, 4, 3 and 2; for example, the third entry,
		// titles[2], maps to type 4. The string array needs at least five entries.
		titleToTypeMap.put(titles[0], 1);
		titleToTypeMap.put(titles[1], 5);
		titleToTypeMap.put(titles[2], 4);
		titleToTypeMap.put(titles[3], 3);
		titleToTypeMap.put(titles[4], 2);


		pendingTitle = titles[0];
		creditType = 1;


		String title = pendingTitle;
		// Falls back to a plain view lookup when the base helper finds no title bar.
		titleActionBar = findTitleActionBar(R.id.credits_title);
		if (null == titleActionBar) {
			titleActionBar = (TitleActionBar) findViewById(R.id.credits_title);
		}
		// this.title is the inherited field shown on the left, while the local title, which is
		// pendingTitle, goes in the middle.
		titleActionBar.setTitle(1, this.title, titlePicId,
				title, getString(R.string.credits_reg));
		// Menu index 0 is selected first, which matches creditType 1.
		showMenu(R.id.credits_title, titles, new CreditsPickerListener(this),
				0);

		titleActionBar.setActionListener(this);

		Profile profile = ProfileStore.getCurrentProfile();

		lv = (ListView) findViewById(R.id.lv_credits);
		creditsNoneRecord = (TextView) findViewById(R.id.credits_tv_none_credits_toast);
		// A missing profile is treated as one that does not manage a school.
		if (null != profile) {
			adapter = new CategoryCreditsAdapter(this,
					profile.isManagingSchool());
		} else {
			adapter = new CategoryCreditsAdapter(this, false);
		}
		lv.setAdapter(adapter);
		// The list starts hidden.
		lv.setVisibility(View.GONE);

		// && binds tighter than ||, so rows react to clicks for a school manager or in class mode
		// (flag 4).
		if (null != profile && profile.isManagingSchool() || flag == 4) {
			lv.setOnItemClickListener(new CreditsItemClickListener(this));
		}

		loadCredits();
	}



	@Override
	protected void onResume() {
		super.onResume();
	}



	final void loadCredits() {
		// Interrupts a previous load that has not yet been interrupted, so each new request takes
		// the place of the earlier one.
		if (loadTask != null && !loadTask.isInterrupted()) {
			loadTask.interrupt();
		}

		loadTask = TaskRunner.run(new CreditsLoadTask(this),
				new CreditsListCallback(this));
		showTaskDialog(R.string.main_menu_processing_loading, loadTask, true);
	}



	// Opens the credits details page for the given id and detail type.
	final void showCreditsDetails(String id, int detailType) {
		Intent intent = new Intent(this, CreditsDetailsActivity.class);
		intent.putExtra("com.brinotro.xdd.yuan.String", id);
		intent.putExtra("com.brinotro.xdd.yuan.flag", detailType);
		startWithTitleOrPic(intent, pendingTitle, pendingTitlePicId);
	}



	@Override
	public final void onButtonClicked(int buttonId) {
		// Ids are 1-based. Left goes back, middle opens or closes the category popup, and right
		// opens WebViewActivity with flag 2 and dismisses the popup.
		switch (TitleActionBar.ClickTarget.values()[buttonId - 1]) {
		case TitleActionBar.ClickTarget.TARGET_LEFT:
			onBackPressed();
			break;
		case TitleActionBar.ClickTarget.TARGET_MIDDLE:
			titleActionBar.togglePopup();
			break;
		case TitleActionBar.ClickTarget.TARGET_RIGHT:
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("com.brinotro.xdd.yuan.flag", 2);
			startWithTitleOrPic(intent, pendingTitle, pendingTitlePicId);
			titleActionBar.dismissPopup();
			break;
		default:
			break;
		}
	}

}
