/*
 * Lets the user tick classes for a survey and returns the ids of the ticked classes. The starting
 * selection comes in the survey.class_id_list extra and is kept in selectedClassIds; the right
 * button sends the selection back under the same key with RESULT_OK. loadClasses picks the classes
 * on offer from the profile's role, reading local data and falling back to a single network fetch.
 * While the screen is visible the selection lives in the adapter: onPause copies it out, onResume
 * pushes it back, and the saved-state methods carry it across recreation.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.api.ClassRequest;
import com.brinotro.xdd.yuan.data.ClassDao;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.entity.ClassEntity;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.task.async.TaskRunner.TaskHandle;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.adapter.SurveyClassAdapter;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.util.ArrayList;
import java.util.List;

public class SurveyChooseClassActivity extends BaseActivity implements TitleActionBar.ButtonClickListener {

    private TitleActionBar titleBar;
    private ListView listView;
    private Profile profile;
    SurveyClassAdapter adapter;
    private ArrayList<String> selectedClassIds;

    /**
     * Reloads with sync set, so an empty local result shows as an empty list instead of starting
     * another fetch.
     */
    void reloadClasses() {
        loadClasses(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.survey_choose_class_activity);
        if (contentViewFailed) {
            return;
        }

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }

        profile = ProfileStore.getCurrentProfile();
        selectedClassIds = extras.getStringArrayList("survey.class_id_list");

        pendingTitle = getString(R.string.survey_choose_class_title);
        titleBar = (TitleActionBar) findViewById(R.id.survey_choose_class_title);
        titleBar.setTitle(1, title, titlePicId, pendingTitle, getString(R.string.common_ok));
        titleBar.setActionListener(this);

        adapter = new SurveyClassAdapter(this);
        adapter.setSelectedIds(selectedClassIds);
        listView = (ListView) findViewById(R.id.survey_choose_class_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new SurveyChooseClassItemClickListener(this));

        loadClasses(false);
    }

    private void loadClasses(boolean sync) {
        List<ClassEntity> classes = null;
        // School managers and doctors are offered all locally stored classes. Everyone else gets
        // only the classes listed in chargeOf that exist locally, and ids with no record are
        // skipped.
        if (profile.isManagingSchool() || profile.isDoctor()) {
            classes = ClassDao.getMyClasses();
        } else {
            classes = new ArrayList<ClassEntity>();
            if (profile.hasChargeOf()) {
                for (String classId : profile.chargeOf) {
                    ClassEntity e = ClassDao.findClassByUserId(classId, false);
                    if (e != null) {
                        classes.add(e);
                    }
                }
            }
        }

        // Only the first, non-sync load goes to the network when nothing is stored: managers fetch
        // their current school's classes and everyone else fetches their own, with both results
        // going to the same callback.
        if (!sync && (classes == null || classes.size() <= 0)) {
            TaskHandle task = null;
            if (profile.isManagingSchool()) {
                // async for my school cls list
                task = TaskRunner
                        .run(ClassRequest.forSchool(profile.getCurrentSchoolId()), new SurveyChooseClassResultCallback(this));
            } else {
                // async for my class list
                task = TaskRunner.run(ClassRequest.forMyClasses(), new SurveyChooseClassResultCallback(this));
            }
            showTaskDialog(R.string.common_processing, task, true);
        } else if (!profile.isManagingSchool() && !profile.isDoctor() && !profile.isFormMaster()) {
            adapter.setOptions(classes);
            adapter.notifyDataSetChanged();
        } else {
            adapter.setOptionsWithAll(classes);
            adapter.notifyDataSetChanged();
        }
    }

    public final void setActionsVisible(boolean visible) {
        titleBar.setRightEnabled(visible);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The right button is enabled only when at least one class is selected.
        adapter.setSelectedIds(selectedClassIds);
        adapter.notifyDataSetChanged();
        setActionsVisible(selectedClassIds.size() > 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Copies the adapter's selection out so that onResume and the returned result keep it
        // after the pause.
        selectedClassIds = adapter.getSelectedIds();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // The selection is saved under its own key, separate from the launch extra.
            outState.putStringArrayList("saved.bundle.key.class_user_id_list", adapter.getSelectedIds());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate and before onResume, so the restored selection replaces the launch
        // extra's selection before onResume gives it to the adapter.
        selectedClassIds = savedInstanceState.getStringArrayList("saved.bundle.key.class_user_id_list");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public final void onButtonClicked(int buttonId) {
        if (buttonId == TitleActionBar.ClickTarget.TARGET_LEFT) {
            // Left cancels without data; right returns the adapter's current selection.
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (buttonId == TitleActionBar.ClickTarget.TARGET_RIGHT) {
            Intent info = new Intent();
            info.putStringArrayListExtra("survey.class_id_list", adapter.getSelectedIds());
            setResult(Activity.RESULT_OK, info);
            finish();
        }
    }

}
