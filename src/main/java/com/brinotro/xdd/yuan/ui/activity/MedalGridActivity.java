/*
 * Builds a medal grid screen whose mode, texts and title all come from the launching Intent's
 * extras. onCreate reads the ids, fills in a missing class id from the student record and rejects
 * bad input. It then sets the description and title for the mode and starts a background load that
 * is shown behind a progress dialog. Later, the adapter and title bar listeners call back into
 * issueSelectedMedals, sortMedals, setDoneEnabled, openStudentSelector and openMedalTarget.
 * openMedalTarget moves from a browsing grid to either a nested grid or a MedalingActivity list,
 * passing the ids along as extras.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.api.MedalRequest;
import com.brinotro.xdd.yuan.data.MedalStore;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.Medal;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.adapter.MedalGridAdapter;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.util.Collections;
import java.util.List;

/**
 * Medal grid whose behaviour is set by the "com.brinotro.xdd.yuan.Type" extra. Types 1 and 2 issue
 * medals, and type 2 targets one student. Types 3 to 5 only browse, keyed by class, student or
 * medal.
 */
public class MedalGridActivity extends BaseActivity {

    private GridView gridView;
    private TitleActionBar titleBar;
    private TextView descriptionView;

    /**
     * Stays null until something assigns it; sortMedals checks for null and does nothing in that
     * case.
     */
    List<Medal> medals;
    /**
     * The value -1 means the extra was absent, and onCreate throws an AppException for it.
     */
    int type = -1;
    private boolean isIssuing = true;
    String studentId;
    /**
     * Only type 2 sets this to true; it is passed to the adapter together with isIssuing.
     */
    private boolean studentMode = false;
    String medalId;
    /**
     * Either taken from the extras or derived from the student's clsUserId in onCreate; later
     * passed on in every outgoing Intent.
     */
    String classUserId;

    MedalGridAdapter adapter;

    /**
     * The ids come from adapter.collectRatings(). If there are none, an OK dialog is shown and
     * nothing is sent. Otherwise a single issue request is run for studentId with all collected
     * ids, and its result goes to MedalGridIssueCallback.
     */
    void issueSelectedMedals() {
        List<String> medalIds = adapter.collectRatings();
        if (medalIds.size() <= 0) {
            new AlertDialog.Builder(this).setMessage(R.string.medal_issuing_no_medal_selected)
                    .setNeutralButton(R.string.common_ok, new MedalGridDismissListener(this)).show();
        } else {
            TaskRunner.run(MedalRequest.ofUserIssue(studentId, medalIds), new MedalGridIssueCallback(this));
        }
    }

    /**
     * Only the browsing types 3 to 5 are reordered, using MedalCountComparator; the issuing types
     * 1 and 2 keep the order the list already has.
     */
    void sortMedals() {
        if (medals != null) {
            switch (type) {
                case 3:
                case 4:
                case 5:
                    Collections.sort(medals, new MedalCountComparator(this));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Types 1 and 2 replace this with the issuing title, and an unrecognised type replaces it
        // with 0; types 3 to 5 keep this default.
        int titleId = R.string.medal_grid_title;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.medal_grid_activity);

        // Stops setup when the base class reports that the layout could not be set, so none of the
        // views below are looked up.
        if (contentViewFailed) {
            return;
        }

        Bundle extras = getIntent().getExtras();

        // Without extras the screen closes, and no adapter or task is created; onResume then finds
        // adapter null.
        if (extras == null) {
            finish();
        } else {
            type = extras.getInt("com.brinotro.xdd.yuan.Type", -1);
            studentId = extras.getString("com.brinotro.xdd.medal_grid.student_id");
            medalId = extras.getString("com.brinotro.xdd.medal_grid.medal_id");
            classUserId = extras.getString("com.brinotro.xdd.medal_grid.class_user_id");

            // The class id is filled in only when it is missing or empty, a student id was given
            // and that user is found. Example: class id absent and student "s1" belongs to class
            // "c9", so classUserId becomes "c9".
            if (classUserId == null || classUserId.length() <= 0) {
                if (studentId != null && studentId.length() > 0) {
                    User student = UserDao.getUser(studentId);
                    if (student != null) {
                        classUserId = student.clsUserId;
                    }
                }
            }

            // Type 4 is the one type that may run without a class id. Example: type 3 with no
            // class id and no resolvable student throws code 20000 here.
            if (type == -1 || (type != 4 && classUserId == null)) {
                throw new AppException(20000, "ClassUserId or type is not provided.");
            }

            // When the notify flag is set, the back label passed to the title bar becomes the
            // common back text.
            if (extras.getBoolean("com.brinotro.xdd.yuan.notify", false)) {
                title = getResources().getString(R.string.common_back);
            }

            // Cleared here so that the check further down always fills pendingTitle from titleId.
            pendingTitle = null;

            // Every type keeps mode 3 except type 2, which switches the title bar to mode 1.
            int actionBarMode = 3;
            String description = "";

            // Only type 1 uses the profile, to put the current user's full name in the
            // description.
            Profile profile = ProfileStore.getCurrentProfile();

            switch (type) {
                case 1:
                    isIssuing = true;
                    studentMode = false;
                    description = getString(R.string.medal_grid_desc_issuing, profile.getFullName());
                    titleId = R.string.medal_issuing_title;
                    break;
                case 2:
                    isIssuing = true;
                    studentMode = true;
                    if (studentId == null) {
                        throw new AppException(20000, "userId is not provided.");
                    }
                    User student = UserDao.getUser(studentId);
                    description = getString(R.string.medal_grid_desc_issuing_stu, student.getMemoName());

                    actionBarMode = 1;

                    titleId = R.string.medal_issuing_title;

                    break;
                case 3:
                    isIssuing = false;
                    User clsUser = UserDao.getUser(classUserId);
                    description = getString(R.string.medal_grid_desc_class_medals, clsUser.getFullName());
                    break;
                case 4:
                    isIssuing = false;
                    if (studentId == null) {
                        throw new AppException(20000, "userId is not provided.");
                    }
                    // If the student is not found, the description stays the empty string set
                    // above.
                    student = UserDao.getUser(studentId);
                    if (student != null) {
                        description = getString(R.string.medal_grid_desc_spec_student, student.getMemoName());
                    }
                    break;
                case 5:
                    isIssuing = false;
                    if (medalId == null) {
                        throw new AppException(20000, "medalId is not provided.");
                    }
                    Medal medal = MedalStore.findById(medalId);
                    description = getString(R.string.medal_grid_desc_spec_medal, medal.name);
                    break;
                default:
                    titleId = 0;
                    break;
            }

            // From here on, pendingTitle holds the title text; openStudentSelector and
            // openMedalTarget forward it to the next screen.
            titleBar = (TitleActionBar) findViewById(R.id.title_bar);
            if (pendingTitle == null) {
                pendingTitle = getString(titleId);
            }
            titleBar.setTitle(actionBarMode, title, titlePicId, pendingTitle, getString(R.string.common_done));
            // Done starts out disabled; setDoneEnabled is the only shown way to turn it on.
            titleBar.setRightEnabled(false);
            titleBar.setActionListener(new MedalGridTitleBarListener(this));

            descriptionView = (TextView) findViewById(R.id.medal_grid_description);
            descriptionView.setText(description);

            gridView = (GridView) findViewById(R.id.medal_issuing_list);

            adapter = new MedalGridAdapter(this, studentMode, isIssuing);

            gridView.setAdapter(adapter);

            int textId = R.string.medal_issuing_loading;

            // The load task and its result callback both hold this activity. The handle is shown
            // in a task dialog and registered with addTask.
            TaskRunner.TaskHandle task = TaskRunner.run(new MedalGridLoadTask(this),
                    new MedalGridResultCallback(this));

            showTaskDialog(textId, task, true);

            addTask(task);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws the grid each time the screen comes back to the front. The null check covers the
        // early returns in onCreate.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the student picker for one medal, passing this grid's class id together with it.
     */
    public final void openStudentSelector(String medalId) {
        Intent intent = new Intent(this, StudentSelectActivity.class);

        intent.putExtra("com.brinotro.xdd.medal_grid.medal_id", medalId);
        intent.putExtra("com.brinotro.xdd.medal_grid.class_user_id", classUserId);

        startWithTitle(intent, pendingTitle);
    }

    /**
     * True only in type 5, where the grid lists students for one medal.
     */
    public final boolean isSpecificMedal() {
        return type == 5;
    }

    public final void setDoneEnabled(boolean enabled) {
        titleBar.setRightEnabled(enabled);
    }

    /**
     * The meaning of itemId depends on the type. In type 5 it is a student, and MedalingActivity
     * opens in its type 1. In type 4 it is a medal, and MedalingActivity opens in its type 2. In
     * type 3 it is a medal, and a nested grid opens in type 5. Types 1 and 2 do nothing.
     */
    public final void openMedalTarget(String itemId) {
        Intent intent;
        switch (type) {
            case 5:
                intent = new Intent(this, MedalingActivity.class);
                intent.putExtra("com.brinotro.xdd.yuan.Type", 1);
                intent.putExtra("com.brinotro.xdd.medal_grid.medal_id", medalId);
                intent.putExtra("com.brinotro.xdd.medal_grid.student_id", itemId);
                intent.putExtra("com.brinotro.xdd.medal_grid.class_user_id", classUserId);
                startWithTitle(intent, pendingTitle);
                break;
            case 4:
                intent = new Intent(this, MedalingActivity.class);
                intent.putExtra("com.brinotro.xdd.yuan.Type", 2);
                intent.putExtra("com.brinotro.xdd.medal_grid.medal_id", itemId);
                intent.putExtra("com.brinotro.xdd.medal_grid.student_id", studentId);
                intent.putExtra("com.brinotro.xdd.medal_grid.class_user_id", classUserId);
                startWithTitle(intent, pendingTitle);
                break;
            case 3:
                intent = new Intent(this, MedalGridActivity.class);
                intent.putExtra("com.brinotro.xdd.yuan.Type", 5);
                intent.putExtra("com.brinotro.xdd.medal_grid.medal_id", itemId);
                intent.putExtra("com.brinotro.xdd.medal_grid.class_user_id", classUserId);
                startWithTitle(intent, pendingTitle);
                break;
            default:
                break;
        }
    }
}
