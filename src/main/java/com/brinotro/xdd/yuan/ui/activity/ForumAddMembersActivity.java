/*
 * Lets the user pick forum members in one of three modes, taken from the intent Type extra: 1
 * works across the school's classes, 2 covers one class keyed by its class user id, and 3 covers
 * all staff under the key "allStaff". Mode 1 opens this same activity in mode 2 or 3 under request
 * code 70 and merges each child's returned list into its adapter's selection map. On confirm, mode
 * 1 either submits the map to the forum in share mode or returns it to its caller, while modes 2
 * and 3 return their list and an all-selected flag.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.api.ClassRequest;
import com.brinotro.xdd.yuan.api.ForumMemberRequest;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.ClassDao;
import com.brinotro.xdd.yuan.entity.ClassEntity;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.adapter.AbstractMemberSelector;
import com.brinotro.xdd.yuan.ui.adapter.AllStaffSelectAdapter;
import com.brinotro.xdd.yuan.ui.adapter.ClassMemberSelector;
import com.brinotro.xdd.yuan.ui.adapter.ForumMemberSelectAdapter;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ForumAddMembersActivity extends BaseActivity implements TitleActionBar.ButtonClickListener {

    /**
     * Screen mode 1, 2 or 3, defaulting to 1 when the intent has none; any other value makes
     * onCreate finish.
     */
    private int mode;

    /**
     * When true, confirming in mode 1 sends the selection to the forum instead of returning it,
     * and onCreate then requires a non-empty forumId.
     */
    boolean shareMode;

    String forumId;

    /**
     * Key of this screen's list in the adapter's selection map: a class user id in mode 2, the
     * fixed "allStaff" in mode 3.
     */
    String classUserId;

    ListView membersList;

    TextView emptyView;

    AbstractMemberSelector adapter;

    /**
     * Shared by both loading paths in onCreate.
     */
    private TaskRunner.TaskCallback taskCallback = new ForumMembersRefreshCallback(this);

    /**
     * Opens a mode-3 child seeded with the current "allStaff" selection and the same forum id and
     * share flag; its result comes back through onActivityResult under code 70.
     */
    void openAllStaffSelection() {
        Intent intent = new Intent(this, ForumAddMembersActivity.class);
        intent.putExtra("com.brinotro.xdd.yuan.Type", 3);
        intent.putExtra("com.brinotro.xdd.yuan.String", forumId);
        intent.putExtra("com.brinotro.xdd.yuan.flag", shareMode);
        intent.putStringArrayListExtra("com.brinotro.xdddev.forum_add_members.selected_list",
                (ArrayList<String>) adapter.getSelectionMap().get("allStaff"));
        startActivityForResult(intent, 70);
    }

    /**
     * Same as the all-staff launch, but in mode 2 for one class, seeded with that class's current
     * selection.
     */
    void openClassSelection(String selectedClassUserId) {
        Intent intent = new Intent(this, ForumAddMembersActivity.class);
        intent.putExtra("com.brinotro.xdd.yuan.Type", 2);
        intent.putExtra("com.brinotro.xdd.medal_grid.class_user_id", selectedClassUserId);
        intent.putExtra("com.brinotro.xdd.yuan.String", forumId);
        intent.putExtra("com.brinotro.xdd.yuan.flag", shareMode);
        intent.putStringArrayListExtra("com.brinotro.xdddev.forum_add_members.selected_list",
                (ArrayList<String>) adapter.getSelectionMap().get(selectedClassUserId));
        startActivityForResult(intent, 70);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_add_members_activity);

        final Bundle extras = getIntent().getExtras();
        // A missing extras bundle, share mode without a forum id, or mode 2 without a class user
        // id each end the screen before anything is shown.
        if (extras == null) {
            finish();
            return;
        }

        shareMode = extras.getBoolean("com.brinotro.xdd.yuan.flag", false);

        forumId = extras.getString("com.brinotro.xdd.yuan.String");

        if (shareMode) {
            if (forumId == null || forumId.length() <= 0) {
                finish();
                return;
            }
        }

        mode = extras.getInt("com.brinotro.xdd.yuan.Type", 1);

        classUserId = extras.getString("com.brinotro.xdd.medal_grid.class_user_id");
        if (mode == 2 && (classUserId == null || classUserId.length() <= 0)) {
            finish();
            return;
        }

        if (mode == 3) {
            classUserId = "allStaff";
        }

        // An unknown mode leaves the title null, which finishes the activity. In mode 2 the title
        // is the class name, or the generic title when ClassDao does not know the class.
        String title = null;
        switch (mode) {
            case 1:
                title = getString(R.string.forum_members_add_title);
                break;
            case 2:
                final ClassEntity classEntity = ClassDao.getClassByUserId(classUserId);
                title = classEntity != null ? classEntity.name : getString(R.string.forum_members_add_title);
                break;
            case 3:
                title = getString(R.string.forum_members_add_all_staffs);
                break;
        }

        pendingTitle = title;

        if (pendingTitle == null) {
            finish();
            return;
        }

        final TitleActionBar titleBar = (TitleActionBar) findViewById(R.id.title_bar);
        titleBar.setTitle(1, getString(R.string.common_cancel), -1, pendingTitle,
                getString(R.string.common_ok));
        titleBar.setActionListener(this);

        emptyView = (TextView) findViewById(R.id.forum_member_add_empty);

        membersList = (ListView) findViewById(R.id.forum_member_add_list);

        switch (mode) {
            case 1:
                adapter = new ForumMemberSelectAdapter(this);
                adapter.setSelectListener(new ForumMemberSelectListener(this));
                break;
            case 2:
                adapter = new ClassMemberSelector(this, classUserId);
                break;
            case 3:
                adapter = new AllStaffSelectAdapter(this);
                break;
            default:
                finish();
                return;
        }

        // Mode 1 restores the whole map from the serializable extra, while modes 2 and 3 only seed
        // their own key with the list passed by the parent.
        if (mode == 1) {
            // 选择所有组员
            @SuppressWarnings("unchecked")
            final Map<String, List<String>> selectedMap = (Map<String, List<String>>) extras.getSerializable("com.brinotro.xdddev.forum_add_members.selected_map");
            adapter.setSelectionMap(selectedMap);
        } else {
            final ArrayList<String> memberList = extras.getStringArrayList("com.brinotro.xdddev.forum_add_members.selected_list");
            adapter.setKeySelection(classUserId, memberList);
        }

        membersList.setAdapter(adapter);

        // Mode 1 loads the classes of the current school, and modes 2 and 3 run
        // ForumAddMembersTask; both show a processing dialog and report to taskCallback.
        if (mode == 1) {
            showTaskDialog(R.string.common_processing,
                    TaskRunner.run(ClassRequest.forSchool(AccountDao.getCurrentSchoolId()), taskCallback), true);
        } else if (mode == 2 || mode == 3) {
            showTaskDialog(R.string.common_processing, TaskRunner.run(new ForumAddMembersTask(this), taskCallback), true);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child's result is merged under the class user id it sends back. When the child reports
        // everything selected, its list is cleared and stored empty; when the child sent no list,
        // null is stored. For example, a child returning ["u1","u2"] with the flag set leaves an
        // empty list under its key.
        if (requestCode == 70) {
            if (resultCode != RESULT_CANCELED && data != null) {
                final Bundle extras = data.getExtras();

                final String curClassId = extras.getString("com.brinotro.xdd.medal_grid.class_user_id");
                final List<String> list = extras.getStringArrayList("com.brinotro.xdddev.forum_add_members.selected_list");
                final boolean isAllSelected = extras.getBoolean("com.brinotro.xdd.yuan.flag", false);

                if (list != null && isAllSelected) {
                    list.clear();
                }
                adapter.setKeySelection(curClassId, list);
                adapter.notifyDataSetChanged();
            }
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // RESULT_CANCELED makes a mode-1 parent ignore this child in its onActivityResult.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public final void onButtonClicked(int which) {
        // which is 1-based against ClickTarget. Left cancels just as Back does, and right confirms
        // according to the mode.
        switch (TitleActionBar.ClickTarget.values()[which - 1]) {
            case TitleActionBar.ClickTarget.TARGET_LEFT:
                onBackPressed();
                break;
            case TitleActionBar.ClickTarget.TARGET_RIGHT:
                if (mode == 1) {
                    // Share mode submits the selection straight to the forum. If buildSelectionBody
                    // returns null nothing is sent and the screen stays open.
                    if (shareMode) {
                        JSONObject memberJson = null;
                        if (mode == 1) {
                            memberJson = ForumMemberRequest.buildSelectionBody(adapter.getSelectionMap());
                        }
                        if (memberJson != null) {
                            final ForumMemberRequest request = ForumMemberRequest.withData(forumId, memberJson.toString());
                            showTaskDialog(R.string.common_processing,
                                    TaskRunner.run(request, new ForumAddMembersResultCallback(this, request)),
                                    true);
                        }
                    } else {
                        // Outside share mode the whole selection map goes back to the caller under
                        // the selected_map key, the same key that onCreate reads in mode 1.
                        final Intent data = new Intent();
                        data.putExtra("com.brinotro.xdddev.forum_add_members.selected_map", (Serializable) adapter.getSelectionMap());
                        setResult(RESULT_OK, data);
                        finish();
                    }
                } else if (mode == 2 || mode == 3) {
                    final Intent data = new Intent();
                    data.putExtra("com.brinotro.xdd.medal_grid.class_user_id", classUserId);
                    // Modes 2 and 3 return a copy of their list with the "all_parents" and
                    // "all_teachers" entries removed, leaving the adapter's own list unchanged. An
                    // empty or missing list sends no list extra. For example, ["all_parents","u1"]
                    // comes back as ["u1"].
                    final List<String> idList = adapter.getSelectionMap().get(classUserId);
                    if (idList != null && idList.size() > 0) {
                        final ArrayList<String> tmpList = new ArrayList<String>(idList);
                        tmpList.remove("all_parents");
                        tmpList.remove("all_teachers");
                        data.putStringArrayListExtra("com.brinotro.xdddev.forum_add_members.selected_list", tmpList);
                    }
                    data.putExtra("com.brinotro.xdd.yuan.flag", adapter.isAllSelected());
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    onBackPressed();
                }
                break;
        }
    }

}
