/*
 * Shows a credits list under a title bar whose popup menu offers the titles in
 * R.array.credits_array, each mapped to a numeric type in typeByTitle. An intent flag of 4
 * requires a non-empty id and looks up a class with it; other flags skip that step. Loading runs a
 * ParentsCreditsLoadTask behind a dialog, and a new load interrupts one that is still running. Row
 * taps are wired only for profiles that manage a school or are in charge of at least one entry.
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
import com.brinotro.xdd.yuan.ui.adapter.CreditsAdapter;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParentsCreditsActivity extends MagicMenuBaseActivity {

    ListView creditsList;
    TextView noCreditsText;
    CreditsAdapter adapter;
    String[] creditTitles;
    private TaskRunner.TaskHandle loadTask;

    private String userId;
    List<Credits> credits = new ArrayList<Credits>();
    Map<String, Integer> typeByTitle = new HashMap<String, Integer>();
    /**
     * The value 1 is the type mapped to the first title, which is also the initial title.
     */
    int selectedIndex = 1;
    int flag = 0;
    ClassEntity calssEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.credits_activity);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            flag = bundle.getInt("com.brinotro.xdd.yuan.flag", 0);
            // With flag 4, the String extra is used as a class id, and an empty or missing id
            // finishes the screen.
            if (flag == 4) {
                userId = bundle.getString("com.brinotro.xdd.yuan.String");
                if (userId == null || userId.length() <= 0) {
                    finish();
                    return;
                }
                calssEntity = ClassDao.getClassById(userId);
            }
        }
        creditTitles = getResources().getStringArray(R.array.credits_array);
        // Titles map to types 1, 5, 4, 3 and 2 in array order, so the array needs at least five
        // entries.
        typeByTitle.put(creditTitles[0], 1);
        typeByTitle.put(creditTitles[1], 5);
        typeByTitle.put(creditTitles[2], 4);
        typeByTitle.put(creditTitles[3], 3);
        typeByTitle.put(creditTitles[4], 2);
        pendingTitle = creditTitles[0];
        selectedIndex = 1;
        titleActionBar = findTitleActionBar(R.id.credits_title);
        // Falls back to a direct view lookup when the base class returns no title bar for this id.
        if (null == titleActionBar) {
            titleActionBar = (TitleActionBar) findViewById(R.id.credits_title);
        }
        titleActionBar.setTitle(1, title, titlePicId, pendingTitle, getString(R.string.credits_reg));
        showMenu(R.id.credits_title, creditTitles, new ParentsCreditsSpinnerListener(this), 0);
        titleActionBar.setActionListener(this);

        Profile profile = ProfileStore.getCurrentProfile();
        creditsList = (ListView) findViewById(R.id.lv_credits);
        noCreditsText = (TextView) findViewById(R.id.credits_tv_none_credits_toast);
        adapter = new CreditsAdapter(this);
        creditsList.setAdapter(adapter);
        creditsList.setVisibility(View.GONE);
        if (null != profile && (profile.isManagingSchool() || profile.chargeOf.size() > 0)) {
            creditsList.setOnItemClickListener(new ParentsCreditsItemClickListener(this));
        }
        loadCredits();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    void openDetails(String id, int detailFlag) {
        Intent intent = new Intent(this, ParentsCreditsDetailsActivity.class);
        intent.putExtra("com.brinotro.xdd.yuan.String", id);
        intent.putExtra("com.brinotro.xdd.yuan.flag", detailFlag);
        startWithTitleOrPic(intent, pendingTitle, pendingTitlePicId);
    }

    // /////////////////////////////////////////////
    // Process logic
    // /////////////////////////////////////////////

    @Override
    public final void onButtonClicked(int buttonId) {
        if (buttonId == TitleActionBar.ClickTarget.TARGET_LEFT) {
            onBackPressed();
        } else if (buttonId == TitleActionBar.ClickTarget.TARGET_MIDDLE) {
            titleActionBar.togglePopup();
        } else if (buttonId == TitleActionBar.ClickTarget.TARGET_RIGHT) {
            // The right button opens WebViewActivity with flag 2 and the current title, then
            // closes the menu popup.
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("com.brinotro.xdd.yuan.flag", 2);
            startWithTitleOrPic(intent, pendingTitle, pendingTitlePicId);
            titleActionBar.dismissPopup();
        }
    }

    final void loadCredits() {
        // A previous load that has not already been interrupted is interrupted before the new task
        // starts.
        if (null != loadTask && !loadTask.isInterrupted()) {
            loadTask.interrupt();
        }
        loadTask = TaskRunner.run(new ParentsCreditsLoadTask(this), new ParentsCreditsResultCallback(this));
        showTaskDialog(R.string.main_menu_processing_loading, loadTask, true);
    }
}
