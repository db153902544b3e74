/*
 * Shows the members of a class organization for the user id passed in the intent, with an admin
 * area for the staff in charge of it and a list of the class's students. onCreate checks the
 * target against the current profile's school and finishes early on any failure. loadMembers then
 * reads staff and students from local DAOs, refreshViews lays them out, and StaffLoadTask runs the
 * class-list and user-list requests behind a dialog. isAdmin is fixed once in onCreate and decides
 * whether the student list is shown; non-admins see the staff in the folded list instead.
 * showFoldedList and hideFoldedList switch between the folded staff list and the main container.
 */
package com.brinotro.xdd.yuan.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.api.StudentRequest;
import com.brinotro.xdd.yuan.api.UserListRequest;
import com.brinotro.xdd.yuan.data.ClassDao;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.data.SchoolDao;
import com.brinotro.xdd.yuan.data.StudentDao;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.ClassEntity;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.entity.School;
import com.brinotro.xdd.yuan.entity.Student;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.task.BackgroundTask;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.adapter.OrgMemberAdapter;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;

import java.util.ArrayList;
import java.util.List;

public class OrgMemberActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.org_member_activity);
        // contentViewFailed is inherited from the base class; when it is set, no field or view
        // here is initialised.
        if (contentViewFailed) {
            return;
        }

        // get data
        Bundle data = this.getIntent().getExtras();
        if (null != data) {
            String userId = data.getString("com.brinotro.xdd.org_member_activity.userid");
            if (null != userId) {
                user = UserDao.getUser(userId);
            } else {
                finish();
                return;
            }
            if (null == user) {
                finish();
                return;
            }
        } else {
            finish();
            return;
        }

        // get relative data & check
        profile = ProfileStore.getCurrentProfile();
        School school = SchoolDao.getSchoolById(profile.getCurrentSchoolId());
        // User type 1 is rejected. An orgType 1 target must be the school's own user, and any
        // other type must name the school's user as its top organization.
        if (user.type == 1) {
            finish();
            return;
        } else {
            if (user.orgType == 1) {
                // the organization must be the current school itself
                if (!user.id.equals(school.userId)) {
                    finish();
                    return;
                }
            } else {
                // otherwise it must belong to the current school
                if (null == user.topOrgUserId || user.topOrgUserId.length() <= 0
                        || !user.topOrgUserId.equals(school.userId)) {
                    finish();
                    return;
                }
            }
        }

        // init view
        pendingTitle = user.getFullName();
        memberListContainer = findViewById(R.id.member_list_contiainer);
        adminArea = findViewById(R.id.member_list_admin_area);
        adminItem = findViewById(R.id.member_list_admin_item);
        adminItemText = (TextView) findViewById(R.id.member_admin_item_text);
        adminItemButtons = findViewById(R.id.member_list_admin_item_buttons);
        adminButton1 = (Button) findViewById(R.id.member_list_admin_btn_1);
        adminButton2 = (Button) findViewById(R.id.member_list_admin_btn_2);
        listHeaderText = (TextView) findViewById(R.id.member_list_header_text);
        memberList = (ListView) findViewById(R.id.member_list);
        noneText = (TextView) findViewById(R.id.member_list_none_text);
        foldedListContainer = findViewById(R.id.member_folded_list_container);
        foldedListHeaderText = (TextView) findViewById(R.id.member_folded_list_header_text);
        foldedHeaderButton = (Button) findViewById(R.id.member_folded_list_header_btn);
        foldedList = (ListView) findViewById(R.id.member_folded_list);

        memberAdapter = new OrgMemberAdapter(this);
        memberList.setAdapter(memberAdapter);
        // Past the school checks, only orgType 3 stays open. Admin status is fixed here and drives
        // every later layout choice.
        if (user.orgType == 3) { // 班级成员
            // In charge means the profile lists this class user; masters and school admins count
            // as admins as well.
            isInCharge = (null != profile && profile.isChargeOf(user.id));
            isAdmin = (null != profile && (profile.isMaster() || profile.isAdmin() || isInCharge));
            if (isAdmin) {
                memberList.setVisibility(View.VISIBLE);
                noneText.setVisibility(View.GONE);
            } else {
                memberList.setVisibility(View.GONE);
                noneText.setVisibility(View.VISIBLE);
                noneText.setText(R.string.member_class_not_admin);
                foldedListContainer.setVisibility(View.VISIBLE);
                foldedHeaderButton.setVisibility(View.GONE);
            }
            // These ids match the field defaults: the class variants of the format strings that
            // refreshViews reads.
            adminAllFormat = R.string.member_class_admin_all_format;
            adminAllFormatPl = R.string.member_class_admin_all_format_pl;
            adminNone = R.string.member_class_admin_none;
            listHeaderFormat = R.string.member_class_list_header_format;
            listHeaderFormatPl = R.string.member_class_list_header_format_pl;
        } else {
            finish();
            return;
        }
        // Local data is shown first. The staff task then runs behind a dialog and is registered
        // with addTask.
        loadMembers();
        refreshViews();
        TaskRunner.TaskHandle task = TaskRunner.run(new StaffLoadTask(), new OrgMemberResultCallback(this));
        showTaskDialog(R.string.member_list_fetching_staff, task, true);
        addTask(task);
    }

    /**
     * The folded adapter is created and filled only on the first call; later calls reuse it
     * without refilling it.
     */
    void showFoldedList() {
        foldedListContainer.setVisibility(View.VISIBLE);
        memberListContainer.setVisibility(View.GONE);
        if (foldedAdapter == null) {
            foldedAdapter = new OrgMemberAdapter(this);
            foldedList.setAdapter(foldedAdapter);
            foldedAdapter.setUsers(members);
            foldedAdapter.notifyDataSetChanged();
        }
    }

    void hideFoldedList() {
        foldedListContainer.setVisibility(View.GONE);
        memberListContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the admin area from members and the student list from classMembers, so loadMembers
     * must have filled both lists first.
     */
    final void refreshViews() {
        int total = members.size();
        if (user.orgType == 3) {
            // For example, a total of 1 picks the singular folded header, while 0 or 3 pick the
            // plural one, each filled with the count.
            int folderdListRes = 1 == total ? R.string.member_class_folded_list_header_format
                    : R.string.member_class_folded_list_header_format_pl;
            foldedListHeaderText.setText(getString(folderdListRes, total));
        }
        if (isAdmin) {
            // No staff shows the adminNone text. One or two staff show name buttons, with the
            // second hidden for one. Three or more show a count text and attach click listeners to
            // the row and to the folded header button.
            if (total <= 0) {
                adminItemButtons.setVisibility(View.GONE);
                adminItem.setVisibility(View.VISIBLE);
                adminItemText.setText(adminNone);
            } else {
                if (total <= 2) {
                    adminItem.setVisibility(View.GONE);
                    adminItemButtons.setVisibility(View.VISIBLE);
                    EmotionHelper.setEmoticonText(adminButton1,
                            members.get(0).getFullName());
                    if (2 == total) {
                        adminButton2.setVisibility(View.VISIBLE);
                        EmotionHelper.setEmoticonText(adminButton2,
                                members.get(1).getFullName());
                    } else {
                        adminButton2.setVisibility(View.GONE);
                    }
                } else {
                    adminItemButtons.setVisibility(View.GONE);
                    adminItem.setVisibility(View.VISIBLE);
                    int fmtRes = 1 == total ? adminAllFormat : adminAllFormatPl;
                    // For example, 5 staff gives the plural all-format text filled with 5.
                    adminItemText.setText(getString(fmtRes, total));
                    adminItem.setOnClickListener(new OrgMemberFirstClickListener(this));
                    foldedHeaderButton.setOnClickListener(new OrgMemberSecondClickListener(this));
                }
            }
        } else {
            adminArea.setVisibility(View.GONE);
        }
        // From here on, total counts students, not staff.
        total = classMembers.size();
        if (isAdmin) {
            noneText.setText(R.string.member_class_list_none);
        }
        // The student-count header is set even for non-admins, though they see the none text
        // instead of the list.
        int listHeaderRes = 1 == total ? listHeaderFormat : listHeaderFormatPl;
        listHeaderText.setText(getString(listHeaderRes, total));
        if (isAdmin) {
            if (total <= 0) {
                noneText.setVisibility(View.VISIBLE);
                memberList.setVisibility(View.GONE);
            } else {
                noneText.setVisibility(View.GONE);
                memberList.setVisibility(View.VISIBLE);
                // Class targets feed MemberInfo entries (a user plus the student name); other
                // types feed the plain school user list.
                if (user.orgType == 3) {
                    memberAdapter.setMembers(classMembers);
                } else {
                    memberAdapter.setUsers(schoolUsers);
                }
                memberAdapter.notifyDataSetChanged();
            }
        }
    }

    // --------------------------------------------------------------------------

    /** Fields **/

    List<User> members;
    /**
     * loadMembers replaces this list; it becomes null when the current user has no school id.
     */
    private List<User> schoolUsers = new ArrayList<User>();
    /**
     * Built by loadMembers from the class's students, keeping only those with a user id.
     */
    private List<OrgMemberAdapter.MemberInfo> classMembers = new ArrayList<OrgMemberAdapter.MemberInfo>();
    private OrgMemberAdapter memberAdapter;
    OrgMemberAdapter foldedAdapter;

    /**
     * Format resource ids, which default to the class variants.
     */
    private int adminAllFormat = R.string.member_class_admin_all_format;
    private int adminAllFormatPl = R.string.member_class_admin_all_format_pl;
    private int adminNone = R.string.member_class_admin_none;

    private int listHeaderFormat = R.string.member_class_list_header_format;
    private int listHeaderFormatPl = R.string.member_class_list_header_format_pl;

    // /////////////////////////////////////////////////////////
    // Data fields
    // /////////////////////////////////////////////////////////
    private User user;
    private Profile profile;

    // /////////////////////////////////////////////////////////
    // Display mode.
    // /////////////////////////////////////////////////////////
    private boolean isAdmin = false;
    private boolean isInCharge = false;

    // /////////////////////////////////////////////////////////
    // Views
    // /////////////////////////////////////////////////////////
    View memberListContainer;
    private View adminArea;
    private View adminItem;
    private TextView adminItemText;
    private View adminItemButtons;
    private Button adminButton1;
    private Button adminButton2;

    private TextView listHeaderText;
    private ListView memberList;
    private TextView noneText;

    View foldedListContainer;
    private TextView foldedListHeaderText;
    private Button foldedHeaderButton;
    ListView foldedList;

    /**
     * Run by TaskRunner from onCreate. It finds the class for the target user, then executes the
     * student class-list request and then the user-list request, in that order; any exception
     * propagates out of execute.
     */
    private final class StaffLoadTask extends BackgroundTask {
        @Override
        public final void execute() throws Exception {
            ClassEntity cls = ClassDao.getClassByUserId(user.id);
            StudentRequest.createClassList(cls.id).execute();
            UserListRequest.create().execute();
        }
    }

    /**
     * Fills members with the users in charge of the target, minus form masters, and then fills the
     * list that matches the target's orgType.
     */
    final void loadMembers() {
        // load
        members = UserDao.findUsersByCharge(user.id);
        // remove form master if exists
        List<User> temp = new ArrayList<User>();
        for (User child : members) {
            if (child.isFormMaster()) {
                temp.add(child);
            }
        }
        if (0 != temp.size()) {
            members.removeAll(temp);
        }
        // if school, load the users of the current school
        if (user.orgType == 1) {
            // The school id is read from the stored user record of the current profile.
            String schoolId = UserDao.getUser(ProfileStore.getCurrentProfile().id).getCurrentSchoolId();
            if (null == schoolId || schoolId.length() <= 0) {
                schoolUsers = null;
            } else {
                schoolUsers = UserDao.queryListDetailed(User.class, false, "school_id=?",
                        new String[] { schoolId }, null, null, null, null);
            }
        } else if (user.orgType == 3) {
            // If no class is stored for this user, classMembers keeps its previous contents.
            ClassEntity cls = ClassDao.getClassByUserId(user.id);
            if (null != cls) {
                List<Student> students = StudentDao.findByClass(cls.id);
                List<OrgMemberAdapter.MemberInfo> infos = new ArrayList<OrgMemberAdapter.MemberInfo>();
                for (Student student : students) {
                    String userId = student.userId;
                    // Students without a user id are skipped; each entry pairs the looked-up user
                    // with the student's own name.
                    if (null != userId && userId.length() > 0) {
                        User child = UserDao.getUser(userId);
                        infos.add(new OrgMemberAdapter.MemberInfo(child, student.name));
                    }
                }
                classMembers = infos;
                // For non-admins the folded list is filled here once, because onCreate already
                // shows its container.
                if (null == foldedAdapter && !isAdmin && null != members) {
                    foldedAdapter = new OrgMemberAdapter(this);
                    foldedList.setAdapter(foldedAdapter);
                    foldedAdapter.setUsers(members);
                    foldedAdapter.notifyDataSetChanged();
                }
            }
        } else {
            // Any other org type gets an empty school user list.
            schoolUsers = new ArrayList<User>();
        }
    }
}
