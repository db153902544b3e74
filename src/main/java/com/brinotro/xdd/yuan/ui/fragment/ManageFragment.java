/*
 * Builds the school-management menu screen and shows or wires each row according to the current
 * profile's role. onCreateView reads the profile from ProfileStore and fills the class list from
 * ClassDao. It then hides rows that teachers, form masters and doctors do not get, and binds click
 * listeners through setupMenuItem and setupMenuItemText. onViewCreated starts a ClassRequest task
 * whose result goes to ManageResultListener. Rows that act on a single class go through
 * chooseClass or chooseMedalClass, which read the shared classes field and either open the only
 * class at once or show a picker dialog. With no current profile, the layout is returned unwired
 * and no request starts.
 */
package com.brinotro.xdd.yuan.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.api.ClassRequest;
import com.brinotro.xdd.yuan.data.ClassDao;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.data.SchoolDao;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.ClassEntity;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.entity.School;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.task.async.TaskRunner.TaskHandle;
import com.brinotro.xdd.yuan.ui.BaseActivity;
import com.brinotro.xdd.yuan.ui.BaseFragment;
import com.brinotro.xdd.yuan.ui.activity.AddClassActivity;
import com.brinotro.xdd.yuan.ui.activity.CheckInOutActivity;
import com.brinotro.xdd.yuan.ui.activity.CreditsActivity;
import com.brinotro.xdd.yuan.ui.activity.DailyCheckHistoryActivity;
import com.brinotro.xdd.yuan.ui.activity.HealthCheckActivity;
import com.brinotro.xdd.yuan.ui.activity.MasterClassManageActivity;
import com.brinotro.xdd.yuan.ui.activity.ParentsCreditsActivity;
import com.brinotro.xdd.yuan.ui.activity.ScanCodeCaptureActivity;
import com.brinotro.xdd.yuan.ui.activity.SchoolProfileEditActivity;
import com.brinotro.xdd.yuan.ui.activity.SettingChatActivity;
import com.brinotro.xdd.yuan.ui.activity.StudentListActivity;
import com.brinotro.xdd.yuan.ui.activity.StudentSelectActivity;
import com.brinotro.xdd.yuan.ui.activity.TeacherClassManageActivity;
import com.brinotro.xdd.yuan.ui.activity.ViewClassActivity;
import com.brinotro.xdd.yuan.ui.view.EmotionHelper;
import com.brinotro.xdd.yuan.views.GuidePopupView;
import com.brinotro.xdd.yuan.views.TitleActionBar;

import java.util.List;

public class ManageFragment extends BaseFragment {
    /**
     * Kept so that setupMenuItem and setupMenuItemText can find rows by id after onCreateView has
     * built the layout.
     */
    private View rootView;

    /**
     * Set once in onCreateView. It stays null when ProfileStore has no current profile, and
     * onViewCreated then returns without starting a request.
     */
    Profile profile;
    /**
     * List that chooseClass and chooseMedalClass offer to the user. loadClasses fills it from
     * ClassDao, and onViewCreated fills it again for profiles that manage a school. When it is
     * null or empty, chooseClass shows the no-class toast, while chooseMedalClass falls back to
     * profile.chargeOf.
     */
    List<ClassEntity> classes;
    /**
     * Read once from the profile in onCreateView. A null school hides all three scoreboard rows
     * further down.
     */
    private School school;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with a null parent, so no layout params are generated from the container. The
        // result is stored in rootView because every row lookup below goes through it.
        rootView = inflater.inflate(R.layout.manage_fragment, null);
        profile = ProfileStore.getCurrentProfile();
        if (profile != null) {
            school = profile.getSchool();
        } else {
            // Every later step reads profile, so without one nothing is hidden or wired, and
            // onViewCreated also returns early.
            return rootView;
        }
        // Created for each new view. It only gets content and a button action in the master/admin
        // block below.
        guidePopup = new GuidePopupView(getActivity());
        ((TitleActionBar) rootView.findViewById(R.id.school_manage_title)).setTitle(
                2, null, 0,
                getString(R.string.menu_school_manage), null);
        LinearLayout ll_seting_kindergarten = (LinearLayout) rootView.findViewById(R.id.ll_set_kindergarten);
        LinearLayout hq_staff_manage_item_layout = (LinearLayout) rootView.findViewById(R.id.hq_staff_manage_item_layout);
        LinearLayout staff_manage_item_layout = (LinearLayout) rootView.findViewById(R.id.staff_manage_item_layout);
        TextView tv_school_manager_class = (TextView) rootView.findViewById(R.id.tv_school_manage_class);
        LinearLayout ll_class_manager = (LinearLayout) rootView.findViewById(R.id.ll_classes_manager);
        LinearLayout ll_daily_check = (LinearLayout) rootView.findViewById(R.id.ll_daily_check);
        TextView tv_check_daily = (TextView) rootView.findViewById(R.id.tv_check_daily);
        LinearLayout ll_teacher_check = (LinearLayout) rootView.findViewById(R.id.ll_teacher_check);
        LinearLayout ll_item_medal = (LinearLayout) rootView.findViewById(R.id.ll_item_medal);
        TextView tv_set_classes_info = (TextView) rootView.findViewById(R.id.tv_set_classes_info);
        LinearLayout ll_classes_view = (LinearLayout) rootView.findViewById(R.id.ll_classes_view);
        // Roles are tested in the order teacher, form master, doctor, so a profile matching
        // several gets only the first matching branch. A profile matching none, such as a plain
        // master or admin, keeps the visibility set in the layout.
        if (null != profile) {
            if (profile.isTeacher()) {
                ll_seting_kindergarten.setVisibility(View.GONE);
                hq_staff_manage_item_layout.setVisibility(View.GONE);
                staff_manage_item_layout.setVisibility(View.GONE);
                tv_school_manager_class.setVisibility(View.GONE);
                ll_class_manager.setVisibility(View.GONE);
                ll_daily_check.setVisibility(View.GONE);
                tv_check_daily.setVisibility(View.VISIBLE);
                ll_teacher_check.setVisibility(View.VISIBLE);
                ll_item_medal.setVisibility(View.VISIBLE);
                tv_set_classes_info.setVisibility(View.VISIBLE);
                ll_classes_view.setVisibility(View.VISIBLE);
            } else if (profile.isFormMaster()) {
                ll_seting_kindergarten.setVisibility(View.GONE);
                hq_staff_manage_item_layout.setVisibility(View.GONE);
                staff_manage_item_layout.setVisibility(View.GONE);
                tv_school_manager_class.setVisibility(View.GONE);
                ll_class_manager.setVisibility(View.GONE);
                tv_set_classes_info.setVisibility(View.VISIBLE);
                ll_classes_view.setVisibility(View.VISIBLE);
            } else if (profile.isDoctor()) {
                ll_seting_kindergarten.setVisibility(View.GONE);
                hq_staff_manage_item_layout.setVisibility(View.GONE);
                staff_manage_item_layout.setVisibility(View.GONE);
                tv_school_manager_class.setVisibility(View.GONE);
                ll_class_manager.setVisibility(View.GONE);
                ll_daily_check.setVisibility(View.GONE);
                tv_check_daily.setVisibility(View.VISIBLE);
                // Doctors see the teacher-check section without its check-in and check-out rows.
                // Of that section, only check_daily gets a listener for them further down.
                View check_in_daily_view = rootView.findViewById(R.id.check_in_daily);
                View check_out_daily_view = rootView.findViewById(R.id.check_out_daily);
                check_in_daily_view.setVisibility(View.GONE);
                check_out_daily_view.setVisibility(View.GONE);
                ll_teacher_check.setVisibility(View.VISIBLE);
            }
        }

        // Fills classes from the local store before any listener can call chooseClass, so the
        // pickers have a list even before the network request started in onViewCreated returns.
        loadClasses();

        if (profile.isMaster() || profile.isAdmin()) {
            // The popup's button leads to startScanCode. Only the text and the action are set
            // here.
            guidePopup.setContent(
                    ManageFragment.this.getString(R.string.edit_kindergarten_scan_code_text),
                    ManageFragment.this.getString(
                            R.string.edit_kindergarten_scan_code), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            startScanCode();
                        }
                    });
            setupMenuItem(R.id.school_manage_import_school_message,
                    R.string.menu_import_school_message, new ManageClickListener(this));

            setupMenuItem(R.id.school_manage_setting_school_item,
                    R.string.common_school_profile, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            editSchoolProfile();
                        }
                    });

            setupMenuItem(R.id.chat_setting,
                    R.string.settings_chat, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            openChatSetting();
                        }
                    });

            // Headquarters managers get the hq layout made visible with two staff rows. Each row
            // is labeled with a school name when one is found, and with the generic staff-manage
            // string otherwise. Other masters and admins get the single staff_manage_item row
            // instead.
            if (profile.isManagingHq()) {
                View v = rootView.findViewById(R.id.hq_staff_manage_item_layout);
                v.setVisibility(View.VISIBLE);
                // The hq row looks the school up by profile.schoolId. For example, a school named
                // "Sunrise Kindergarten" with abbrName "Sunrise" is labeled "Sunrise". An empty
                // abbrName keeps the full name because of the length check. A null schoolId or an
                // unknown school falls back to the string resource.
                if (profile.schoolId != null) {
                    School school = SchoolDao.getSchoolById(profile.schoolId);
                    if (null != school) {
                        String schoolModifyName = school.name;
                        if (school.abbrName != null && school.abbrName.length() > 0) {
                            schoolModifyName = school.abbrName;
                        }
                        setupMenuItemText(R.id.hq_staff_manage_item, schoolModifyName,
                                new ManageEnableClickListener(this));
                    } else {
                        setupMenuItem(R.id.hq_staff_manage_item, R.string.menu_staff_manage,
                                new ManageEnableClickListener(this));
                    }
                } else {
                    setupMenuItem(R.id.hq_staff_manage_item, R.string.menu_staff_manage,
                            new ManageEnableClickListener(this));
                }

                School school = profile.getSchool();
                if (null != school) {
                    String schoolNormalModifyName = school.name;
                    // This row uses profile.getSchool(), and any non-null abbrName replaces the
                    // name here, including an empty one.
                    if (school.abbrName != null) {
                        schoolNormalModifyName = school.abbrName;
                    }
                    setupMenuItemText(R.id.normal_staff_manage_item, schoolNormalModifyName,
                            new ManageDisableClickListener(this));
                } else {
                    // The fallback label for this row gets a different listener class than the
                    // labeled row above.
                    setupMenuItem(R.id.normal_staff_manage_item, R.string.menu_staff_manage,
                            new ManageDismissClickListener(this));
                }
            } else {
                View v = rootView.findViewById(R.id.staff_manage_item_layout);
                v.setVisibility(View.VISIBLE);
                setupMenuItem(R.id.staff_manage_item, R.string.menu_staff_manage,
                        new ManageCancelClickListener(this));
            }

            // Goes through chooseClass, which, because the screen is ViewClassActivity, sends the
            // chosen class's userId rather than its id. Type is 0.
            setupMenuItem(R.id.view_class_active_item,
                    R.string.view_parent_active_item, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            chooseClass(ViewClassActivity.class, "com.brinotro.xdd.yuan.Type", 0);
                        }

                    });

            // The four MasterClassManageActivity rows differ only in the Int extra: manage 0, set
            // teacher 1, promote 2, modify 3. Create class opens AddClassActivity instead.
            setupMenuItem(R.id.manage_student_item,
                    R.string.common_manager_class, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            openMasterClassManage(0);
                        }
                    });

            setupMenuItem(R.id.set_teacher_item,
                    R.string.common_set_teacher_class, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            openMasterClassManage(1);
                        }
                    });

            setupMenuItem(R.id.create_class_item,
                    R.string.common_create_class, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            createClass();
                        }
                    });

            setupMenuItem(R.id.promote_class_item,
                    R.string.common_promote_class, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            openMasterClassManage(2);
                        }
                    });

            setupMenuItem(R.id.modified_class_item,
                    R.string.common_modified_class, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            openMasterClassManage(3);
                        }
                    });
        }

        // Form masters keep ll_daily_check visible in the role block above, so they also get this
        // row.
        if (profile.isAdmin() || profile.isMaster() || profile.isFormMaster()) {
            // Opens the chosen class's daily-check history with Type 0.
            setupMenuItem(R.id.daily_check_item,
                    R.string.menu_daily_check_multi, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            chooseClass(DailyCheckHistoryActivity.class, "com.brinotro.xdd.yuan.Type", 0);
                        }
                    });
        }

        // Check-in and check-out open the same CheckInOutActivity and differ only in Type: 1 for
        // in, 2 for out. Doctors had both rows hidden above, so only teachers wire them.
        if (profile.isTeacher()) {
            setupMenuItem(R.id.check_in_daily,
                    R.string.menu_daily_check_in, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chooseClass(CheckInOutActivity.class, "com.brinotro.xdd.yuan.Type", 1);
                        }
                    });

            setupMenuItem(R.id.check_out_daily,
                    R.string.menu_daily_check_out, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chooseClass(CheckInOutActivity.class, "com.brinotro.xdd.yuan.Type", 2);
                        }
                    });
        }
        // The health check row is the one teacher-check row that doctors also get.
        if (profile.isTeacher() || profile.isDoctor()) {
            setupMenuItem(R.id.check_daily,
                    R.string.menu_daily_check_health, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chooseClass(HealthCheckActivity.class, "com.brinotro.xdd.yuan.Type", 0);
                        }
                    });
        }
        if (profile.isTeacher()) {
            // Medals are issued through chooseMedalClass, which identifies a class by its user id
            // rather than through chooseClass.
            setupMenuItem(R.id.item_medal_layout,
                    R.string.menu_medal_issuing, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            chooseMedalClass();
                        }
                    });
        }
        if (profile.isTeacher() || profile.isFormMaster()) {
            setupMenuItem(R.id.item_class_manager,
                    R.string.menu_class_manager, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            openTeacherClassManage();
                        }
                    });
        }

        // The three scoreboard rows are looked up first so that each can be hidden when the school
        // is null or denies the profile's who value. openCredits receives 1 for teachers, 2 for
        // classes and 3 for parents.
        final View teacherCreditsColumnView =
                rootView.findViewById(R.id.teacher_credits);
        final View classCreditsColumnView = rootView.findViewById(R.id.class_credits);
        final View parentCreditsColumnView =
                rootView.findViewById(R.id.parent_credits);
        if (school != null && school.canViewTeacherCredits(profile.who)) {
            setupMenuItem(R.id.teacher_credits, R.string.menu_teacher_scoreboard,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            openCredits(1);
                        }
                    });
        } else {
            teacherCreditsColumnView.setVisibility(View.GONE);
        }
        if (school != null && school.canViewClassCredits(profile.who)) {
            setupMenuItem(R.id.class_credits, R.string.menu_class_scoreboard,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            openCredits(2);
                        }
                    });
        } else {
            classCreditsColumnView.setVisibility(View.GONE);
        }

        if (school != null && school.canViewParentsCredits(profile.who)) {
            setupMenuItem(R.id.parent_credits, R.string.menu_parents_scoreboard,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            openCredits(3);
                        }
                    });
        } else {
            parentCreditsColumnView.setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * Declared here but assigned in onCreateView, and only once a profile exists.
     */
    GuidePopupView guidePopup;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This matches the early return in onCreateView, where nothing was wired.
        if (profile == null) {
            return;
        }
        // School managers reload classes from getMyClasses, then request the classes of the
        // current school. Everyone else requests only their own classes, keeping the getAllClasses
        // list until the result arrives. Either way the handle is given to BaseFragment.addTask.
        if (profile.isManagingSchool()) {
            classes = ClassDao.getMyClasses();
            TaskHandle th = TaskRunner.run(ClassRequest.forSchool(profile.getCurrentSchoolId()),
                    new ManageResultListener(this));
            addTask(th);
        } else {
            TaskHandle th = TaskRunner.run(ClassRequest.forMyClasses(),
                    new ManageResultListener(this));
            addTask(th);
        }
    }

    /**
     * Reads only the local store and starts no request. It needs a non-null profile, which
     * onCreateView guarantees by returning earlier otherwise.
     */
    final void loadClasses() {
        if (profile.isManagingSchool()) {
            classes = ClassDao.getMyClasses();
        } else {
            classes = ClassDao.getAllClasses();
        }
    }

    /**
     * classId here is a class's user id: chooseMedalClass passes User.id values, not ClassEntity
     * ids.
     */
    private void startStudentSelect(String classId) {
        Intent intent = new Intent(getActivity(),
                StudentSelectActivity.class);
        intent.putExtra("com.brinotro.xdd.medal_grid.class_user_id", classId);
        startWithTitle(intent);
    }

    /**
     * type is 0 to 3, as set by the four class-management rows in onCreateView.
     */
    void openMasterClassManage(int type) {
        Intent intent = new Intent(getActivity(), MasterClassManageActivity.class);
        intent.putExtra("com.brinotro.xdd.yuan.Int", type);
        startActivity(intent);
    }

    /**
     * Extra 2 opens StudentListActivity's headquarters staff list and 0 its school staff list.
     * Profiles that do not manage a school start nothing.
     */
    void showStudentList(Boolean active) {
        if (profile.isManagingSchool()) {
            Intent intent = new Intent(getActivity(), StudentListActivity.class);
            // active is unboxed here, so callers must not pass null.
            if (active) {
                intent.putExtra("com.brinotro.xdd.yuan.Int", 2);
            } else {
                intent.putExtra("com.brinotro.xdd.yuan.Int", 0);
            }
            startWithTitle(intent);
            // The slide transition runs right after the activity starts.
            applyLeftSlideTransition();
        }
    }

    /**
     * Type 3 opens the parents' scoreboard of a class (flag 4, through chooseClass). Types 1 and 2
     * open CreditsActivity with the type itself as the flag. Any other value starts nothing but
     * still calls applyLeftSlideTransition.
     */
    private void openCredits(int type) {
        if (type == 3) {
            chooseClass(ParentsCreditsActivity.class, "com.brinotro.xdd.yuan.flag", 4);
        } else if (type == 2) {
            Intent intent = new Intent(getActivity(), CreditsActivity.class);
            intent.putExtra("com.brinotro.xdd.yuan.flag", type);
            startWithTitle(intent);
        } else if (type == 1) {
            Intent intent = new Intent(getActivity(), CreditsActivity.class);
            intent.putExtra("com.brinotro.xdd.yuan.flag", type);
            startWithTitle(intent);
        }
        applyLeftSlideTransition();
    }

    private void startScanCode() {
        // The cast requires the host activity to be a BaseActivity; any other host throws
        // ClassCastException.
        Intent intent = new Intent((BaseActivity) getActivity(), ScanCodeCaptureActivity.class);
        intent.putExtra("com.brinotro.xdd.yuan.from.manage.fragment", true);
        startActivity(intent);
    }

    void editSchoolProfile() {
        // The school is looked up by the current school id. If the local store has no such school,
        // the method quietly does nothing. Otherwise the editor receives the school's userId.
        School currentSchool = SchoolDao.getSchoolById(profile.getCurrentSchoolId());
        if (currentSchool == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), SchoolProfileEditActivity.class);
        intent.putExtra("com.brinotro.xdd.yuan.String", currentSchool.userId);
        startWithTitle(intent);
    }

    void openChatSetting() {
        startWithTitle(new Intent(getActivity(), SettingChatActivity.class));
    }

    private void createClass() {
        Intent intent = new Intent(getActivity(), AddClassActivity.class);
        intent.putExtra("com.brinotro.xdd.yuan.Int", 0);
        startWithTitle(intent);
    }

    // Picks the class to issue medals in; a single class is opened directly.
    private void chooseMedalClass() {
        // Used only as the index when building dialog items below.
        int i = 0;
        // Masters get nothing from this method. The medal row is wired only for teachers anyway.
        if (!profile.isMaster()) {
            int size;
            String[] userIds;
            String[] names;
            // Loaded classes are tried first, labeled with their user's full name. Only when there
            // are none does it use profile.chargeOf, labeled with the plain user name.
            if (classes != null && classes.size() > 0) {
                size = classes.size();
                if (size > 0) {
                    names = new String[size];
                    userIds = new String[size];
                    for (int j = 0; j < size; j++) {
                        // Each class's userId must resolve in UserDao, because the returned user
                        // is dereferenced right away.
                        User user = UserDao.getUser(classes.get(j).userId);
                        names[j] = user.getFullName();
                        userIds[j] = user.id;
                    }
                } else {
                    names = null;
                    userIds = null;
                }
            } else {
                // With neither loaded classes nor any chargeOf entries, the user sees the no-class
                // toast and nothing opens.
                if (profile.chargeOf == null || profile.chargeOf.size() <= 0) {
                    Toast.makeText(getActivity(), R.string.menu_toast_none_manage_class, Toast.LENGTH_SHORT).show();
                    return;
                }
                size = profile.chargeOf.size();
                if (size > 0) {
                    names = new String[size];
                    userIds = new String[size];
                    for (int j = 0; j < size; j++) {
                        User user = UserDao.getUser(profile.chargeOf.get(j));
                        names[j] = user.name;
                        userIds[j] = user.id;
                    }
                } else {
                    names = null;
                    userIds = null;
                }
            }
            if (size == 0) {
                Toast.makeText(getActivity(), R.string.menu_toast_none_manage_class, Toast.LENGTH_SHORT).show();
            } else if (size == 1) {
                startStudentSelect(userIds[0]);
            } else if (names != null) {
                // Copied into a final local so the anonymous listener can capture it.
                final String[] classUserIds = userIds;
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startStudentSelect(classUserIds[which]);
                    }
                };
                SpannableString[] items = new SpannableString[names.length];
                // A menu item is inflated only to read its text size. That way the emoticon images
                // in the names are scaled to the dialog's text.
                TextView itemText = (TextView) LayoutInflater.from(getActivity())
                        .inflate(R.layout.common_string_menu_item, null).findViewById(R.id.menu_item_text);
                for (; i < names.length; i++) {
                    items[i] = EmotionHelper.buildEmoticonText(names[i], itemText.getTextSize());
                }
                new AlertDialog.Builder(getActivity())
                        .setAdapter(new ArrayAdapter<>(getActivity(), R.layout.common_string_menu_item,
                                R.id.menu_item_text, items), listener)
                        .setNegativeButton(getString(R.string.common_cancel), null).show();
            }
        }
    }

    /**
     * Opens screen for one of the loaded classes: the only one at once, else the one picked in a
     * dialog like chooseMedalClass's. ViewClassActivity takes the class's user id, the others its
     * id; extra carries value (the check screens' Type, 1 in and 2 out for CheckInOutActivity, or
     * ParentsCreditsActivity's flag).
     */
    private void chooseClass(final Class<?> screen, final String extra, final int value) {
        // The same toast as in chooseMedalClass, shown before any dialog is built.
        if (classes == null || classes.size() == 0) {
            Toast.makeText(getActivity(), R.string.menu_toast_none_manage_class, Toast.LENGTH_SHORT).show();
            return;
        }
        String[] names = new String[classes.size()];
        for (int j = 0; j < names.length; j++) {
            names[j] = classes.get(j).name;
        }
        // Captures the current list, so if classes is later reassigned, the indices of an open
        // dialog still match its names.
        final List<ClassEntity> choices = classes;
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ClassEntity chosen = choices.get(which);
                Intent intent = new Intent(getActivity(), screen);
                intent.putExtra("com.brinotro.xdd.yuan.String",
                        screen == ViewClassActivity.class ? chosen.userId : chosen.id);
                intent.putExtra(extra, value);
                startWithTitle(intent);
            }
        };
        // With one class, the listener is called directly with a null dialog and index 0. It never
        // reads the dialog, so the picker is skipped.
        if (names.length == 1) {
            listener.onClick(null, 0);
        } else {
            new AlertDialog.Builder(getActivity())
                    .setAdapter(new ArrayAdapter<>(getActivity(), R.layout.common_string_menu_item,
                            R.id.menu_item_text, names), listener)
                    .setNegativeButton(getString(R.string.common_cancel), null).show();
        }
    }

    private void openTeacherClassManage() {
        startActivity(new Intent(getActivity(), TeacherClassManageActivity.class));
    }

    /**
     * Each row layout must contain select_tv and item_arrow. The label comes from a string
     * resource, and the arrow is always made visible.
     */
    private void setupMenuItem(int layoutId, int labelResId,
            OnClickListener listener) {
        View menu = rootView.findViewById(layoutId);

        TextView menuText = (TextView) menu.findViewById(R.id.select_tv);
        menuText.setText(labelResId);
        menu.setOnClickListener(listener);
        ImageView iv = (ImageView) menu.findViewById(R.id.item_arrow);
        iv.setVisibility(View.VISIBLE);
    }

    /**
     * Identical to setupMenuItem except that the label is literal text, such as a school name.
     */
    private void setupMenuItemText(int layoutId, String labelResId,
            OnClickListener listener) {
        View menu = rootView.findViewById(layoutId);

        TextView menuText = (TextView) menu.findViewById(R.id.select_tv);
        menuText.setText(labelResId);
        menu.setOnClickListener(listener);
        ImageView iv = (ImageView) menu.findViewById(R.id.item_arrow);
        iv.setVisibility(View.VISIBLE);

    }
}
