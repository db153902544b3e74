/*
 * Acceptance tests of the manage, contacts and home tabs against the local server, read through
 * ManageApi and ChecksApi. Each test starts with signIn, which signs out, deletes the local users,
 * classes, students and schools and empties the object cache, so everything shown comes from the
 * server after sign-in. The test then walks the app with row, item and right, each of which taps
 * and then waits a fixed time. It checks both what the screen shows (shown, text, rowOf, toast)
 * and what the server recorded (record, user). Counts such as 4 staff or 4 classes are the values
 * each test expects to find before it makes its own change.
 */
package com.brinotro.xdd.yuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.EntityDao;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.data.SchoolDao;
import com.brinotro.xdd.yuan.entity.ClassEntity;
import com.brinotro.xdd.yuan.entity.School;
import com.brinotro.xdd.yuan.entity.Student;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.entity.cache.ObjectCache;
import com.brinotro.xdd.yuan.ui.activity.AddClassActivity;
import com.brinotro.xdd.yuan.ui.activity.ArchivedClass;
import com.brinotro.xdd.yuan.ui.activity.ClassAssignActivity;
import com.brinotro.xdd.yuan.ui.activity.ClassListActivity;
import com.brinotro.xdd.yuan.ui.activity.EditStudentProfileActivity;
import com.brinotro.xdd.yuan.ui.activity.HomeActivity;
import com.brinotro.xdd.yuan.ui.activity.MasterClassManageActivity;
import com.brinotro.xdd.yuan.ui.activity.MultilineEditorActivity;
import com.brinotro.xdd.yuan.ui.activity.OrgMemberActivity;
import com.brinotro.xdd.yuan.ui.activity.SchoolProfileEditActivity;
import com.brinotro.xdd.yuan.ui.activity.SingleEditorActivity;
import com.brinotro.xdd.yuan.ui.activity.StudentListActivity;
import com.brinotro.xdd.yuan.ui.activity.TeacherActivity;
import com.brinotro.xdd.yuan.ui.activity.TeacherClassManageActivity;
import com.brinotro.xdd.yuan.ui.activity.TransferActivity;
import com.brinotro.xdd.yuan.ui.activity.TransferSchoolActivity;
import com.brinotro.xdd.yuan.ui.activity.UserProfileActivity;
import com.brinotro.xdd.yuan.ui.activity.UserTimelineActivity;
import com.brinotro.xdd.yuan.ui.activity.VisitorActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import xddserver.ChecksApi;
import xddserver.ManageApi;

/**
 * The school's classes, children and staff from the manage tab (the school profile, the staff
 * list, the class screens, the children of a class and a child's profile), a teacher's classes,
 * the contacts tab, a user's profile and timeline, a class's members, the classes archived in
 * earlier years, and the head office's head switching to its kindergartens and moving a child
 * between them, through the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SchoolTest {

    /**
     * Every helper below goes through this driver, and app.current is the activity on screen at
     * the moment.
     */
    @Rule
    public final AppDriver app = new AppDriver();

    /** Signs in, on a phone that knows no school yet, and taps the tab (1 communicate, 3 manage). */
    private void signIn(String account, String password, int tab) throws Exception {
        // signed out first: with an account active, deleteAll keeps to that account's rows
        AccountDao.deactivateAllAccounts();
        // Deleting these four kinds makes the phone know no school, so lists and counts cannot mix
        // in rows left by an earlier sign-in.
        for (Class<?> kind : new Class<?>[] { User.class, ClassEntity.class, Student.class, School.class }) {
            EntityDao.deleteAll(kind);
        }
        // The in-memory cache is emptied as well, so nothing loaded before the delete is served
        // from memory.
        ObjectCache.getInstance().cleanup();
        // app.signIn returns the screen it reaches, and every account used here lands on
        // HomeActivity.
        assertTrue(app.signIn(account, password) instanceof HomeActivity);
        app.tab(tab);
        // A fixed pause so the tab's content loads before the test reads it.
        app.run(1500);
    }

    private void head() throws Exception {
        // The head's account, on the manage tab.
        signIn("13900000001", "yuan2024", 3);
    }

    /** Taps the row (or button) showing this text and waits for the screen it opens. */
    private Activity row(String text) throws Exception {
        // The text doubles as the failure message, so a missing row names itself.
        assertTrue(text, app.clickRow(text));
        // Waits up to 5 s for the next activity, then 1.5 s more so its lists fill before the
        // caller reads them.
        Activity screen = app.follow(5000);
        app.run(1500);
        return screen;
    }

    /** Taps a list's item showing this text and waits for the screen it opens. */
    private Activity item(String text) throws Exception {
        // Same as row, but through clickItem, for an entry of a list rather than a plain row or
        // button.
        assertTrue(text, app.clickItem(text));
        Activity screen = app.follow(5000);
        app.run(1500);
        return screen;
    }

    /** Taps the title bar's right button, as a finger would (so not while it is disabled). */
    private void right() throws Exception {
        // app.tap goes through the view as a finger would, so a disabled button does not fire,
        // unlike performClick.
        app.tap(app.view(R.id.common_title_right_clickable));
        // Leaves time for the save's reply, and the toast or next screen it causes, before the
        // caller asserts.
        app.run(1500);
    }

    /** Types into the field as a user would, after tapping it. */
    private static void type(EditText field, String text) {
        // Focus comes first, so the field is the focused one when its text changes, as after a
        // real tap.
        field.requestFocus();
        field.setText(text);
    }

    private void type(int id, String text) {
        type((EditText) app.view(id), text);
    }

    /** Types into a field of the dialog shown and taps its OK. */
    private void answerDialog(int fieldId, String text) throws Exception {
        // The newest dialog is taken to be the one just opened. Its field is looked up in the
        // dialog, not in the activity.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        type((EditText) dialog.findViewById(fieldId), text);
        // performClick runs the positive button's listener directly, without touch handling.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.run(1500);
    }

    private void confirm() throws Exception {
        // The OK text comes from the app's own strings, so the button matches whatever the
        // resources say.
        assertTrue(app.clickText(app.current.getString(R.string.common_ok)));
        app.run(1500);
    }

    /** Taps the list's mail button and sends the list to this address. */
    private void mailList(String address) throws Exception {
        app.click(R.id.stu_list_button_email);
        // Gives the mail dialog time to show, so getLatestAlertDialog finds it and not an older
        // dialog.
        app.run(500);
        answerDialog(R.id.reset_email, address);
    }

    /** Taps the list's edit button, then the delete mark of the row with this name, and confirms. */
    private void deleteRow(String name) throws Exception {
        app.click(R.id.stu_list_edit);
        app.run(500);
        // The delete mark is only there in edit mode, hence the edit tap first. rowOf returns the
        // whole row, so the mark of that row is the one found.
        rowOf(name).findViewById(R.id.item_btn_delete).performClick();
        confirm();
    }

    /** The texts of the shown views with this id, top to bottom. */
    private List<String> shown(int id) {
        // The walk is depth first from the decor view, so texts come in layout order, top to
        // bottom for a vertical list.
        List<String> texts = new ArrayList<>();
        collect(app.current.getWindow().getDecorView(), id, texts);
        return texts;
    }

    private static void collect(View v, int id, List<String> texts) {
        // isShown is false if the view or any ancestor is hidden, so a hidden view's whole subtree
        // is skipped, for example the rows of a collapsed group.
        if (!v.isShown()) {
            return;
        }
        // An EditText counts as well, being a TextView, which is how name_edit_text is read in
        // headRenamesAChild.
        if (v.getId() == id && v instanceof TextView) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, texts);
            }
        }
    }

    private String text(int id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The stand-in's record of this kind ("users", "classes", "schools") with the value, or null. */
    private static JSONObject record(String kind, String key, String value) throws Exception {
        JSONArray records = ManageApi.records(kind);
        for (int i = 0; i < records.length(); i++) {
            // optString gives "" for a missing key, so a record without the key never matches a
            // non-empty value. With several matches, the first in the server's order wins.
            if (value.equals(records.getJSONObject(i).optString(key))) {
                return records.getJSONObject(i);
            }
        }
        // null, so a caller can assert that a record exists or does not.
        return null;
    }

    private static JSONObject user(String name) throws Exception {
        // Users are matched by firstName. A class also has a user record named after the class,
        // which headRenamesAChild reads.
        return record("users", "firstName", name);
    }

    /**
     * The row (a list item's view) that shows this text, once the list shows it; a student or
     * staff list, which a change can leave scrolled to its end, is scrolled a row at a time to it.
     */
    private View rowOf(String text) throws InterruptedException {
        // The list may be absent on screens without students_list, and then the loop only waits
        // for the text to appear.
        ListView list = app.current.findViewById(R.id.students_list);
        // A one-element array, so the lambda can advance the position between polls.
        int[] next = {0};
        assertTrue(text, app.runUntil(() -> {
            if (app.find(text) != null) {
                return true;
            }
            if (list != null) {
                // Each poll moves one row further and wraps after the last. With 5 rows the
                // positions go 0, 1, 2, 3, 4, 0, … until the row with the text is laid out.
                list.setSelection(next[0]++ % list.getCount());
            }
            return false;
        }, 20000));
        View v = app.find(text);
        // Climbs from the text view to the ListView's direct child, the row itself, so callers can
        // find that row's own buttons.
        while (v != null && !(v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        assertNotNull(text, v);
        return v;
    }

    /** The head opens the kids of 大一班, then the profile of one of them. */
    private void childProfile(String name) throws Exception {
        head();
        row("管理班级宝宝");
        // The class's children open in StudentListActivity, and a child's name opens her profile.
        assertTrue(row("大一班") instanceof StudentListActivity);
        assertTrue(item(name) instanceof EditStudentProfileActivity);
    }

    /**
     * The head office's head signs in and, once its two kindergartens are known, switches to 阳光幼儿园
     * in the chooser of the home title.
     */
    private void headOfficeHeadInSunshine() throws Exception {
        // Tab 0 is the home tab, whose title holds the kindergarten chooser.
        signIn("13900000020", "zheng2024", 0);
        // The chooser needs both kindergartens under the head office in local data, so the test
        // waits until the server's answer has been stored.
        assertTrue(app.runUntil(() -> SchoolDao.listChildSchools(ProfileStore.getCurrentProfile().schoolId, -1).size() == 2, 20000));
        app.clickShown(R.id.common_title_middle_clickable);
        app.run(500);
        assertTrue(app.clickItem("阳光"));
        // Switching brings up HomeActivity again for the kindergarten chosen.
        assertTrue(app.follow(10000) instanceof HomeActivity);
    }

    // ---- the school and its staff ----

    @Test
    public void headEditsTheSchoolProfile() throws Exception {
        head();
        assertTrue(row("幼儿园资料") instanceof SchoolProfileEditActivity);
        // The row showing the current description opens the multiline editor.
        assertTrue(row("快乐成长，健康每一天。") instanceof MultilineEditorActivity);
        type(R.id.multiline_editor, "我们有大树和沙坑。");
        // The first right() saves the editor and returns to the profile, and the second, below,
        // saves the profile to the server.
        right();
        assertTrue(app.follow(3000) instanceof SchoolProfileEditActivity);
        // Only the new description shows, so the old text was replaced, not appended.
        assertEquals(List.of("我们有大树和沙坑。"), shown(R.id.setting_text_value));
        type((EditText) app.view(R.id.setting_profile_school_website).findViewById(R.id.setting_edit_value),
                "www.sunshine.cn");
        right();
        assertEquals("修改成功", toast());
        // Saving the profile returns home, and the server then holds both changes.
        assertTrue(app.follow(3000) instanceof HomeActivity);
        JSONObject school = record("schools", "name", "阳光幼儿园");
        assertEquals("我们有大树和沙坑。", school.getString("desc"));
        assertEquals("www.sunshine.cn", school.getString("url"));
    }

    @Test
    public void aWebsiteThatIsNoAddressIsNotSent() throws Exception {
        head();
        row("幼儿园资料");
        // The text has a space and no dot, so it is no web address.
        type((EditText) app.view(R.id.setting_profile_school_website).findViewById(R.id.setting_edit_value),
                "阳光 幼儿园");
        right();
        // Refused with the url_invalid dialog, and the screen stays open.
        assertEquals(app.current.getString(R.string.url_invalid),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(app.current instanceof SchoolProfileEditActivity);
        // The server's url is still the empty value the school had before.
        assertEquals("", record("schools", "name", "阳光幼儿园").getString("url"));
    }

    @Test
    public void headAddsATeacher() throws Exception {
        head();
        assertTrue(row("教职工管理") instanceof StudentListActivity);
        // 4 staff before the add.
        assertEquals("共4位教职工", text(R.id.stu_list_student_count));
        // The right button offers what to add, and 老师 opens the name form.
        right();
        assertTrue(row("老师") instanceof AddClassActivity);
        type(R.id.add_class_edit, "孙丽");
        right();
        assertTrue(app.follow(3000) instanceof StudentListActivity);
        app.run(1500);
        // One more, 5, once the list has reloaded.
        assertEquals("共5位教职工", text(R.id.stu_list_student_count));
        JSONObject added = user("孙丽");
        // The new user's who is 10 on the server.
        assertEquals(10, added.getInt("who"));
        // her sign-in, as the list shows it
        View row = rowOf("孙丽");
        // The row shows the number and password the server gave her, so the head can pass them on.
        assertEquals(added.getString("doudouNo"), ((TextView) row.findViewById(R.id.item_icode)).getText().toString());
        assertEquals(added.getString("password"), ((TextView) row.findViewById(R.id.item_password)).getText().toString());
    }

    @Test
    public void headRemovesATeacherButNotHerself() throws Exception {
        head();
        row("教职工管理");
        app.click(R.id.stu_list_edit);
        app.run(500);
        // The head's own row, 王丽华, has no delete mark even in edit mode.
        assertFalse(rowOf("王丽华").findViewById(R.id.item_btn_delete).isShown());
        rowOf("李静").findViewById(R.id.item_btn_delete).performClick();
        confirm();
        assertFalse(shown(R.id.item_student_name).contains("李静"));
        assertEquals("共3位教职工", text(R.id.stu_list_student_count));
        // The server keeps the user's record and marks it deleted rather than dropping it.
        assertTrue(user("李静").getBoolean("deleted"));
    }

    @Test
    public void headMailsTheStaffList() throws Exception {
        head();
        row("教职工管理");
        mailList("head@sunshine.cn");
        assertEquals(app.current.getString(R.string.send_email_success_toast_content),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The first mail record, since no other mail is sent in this test.
        JSONObject mail = ManageApi.records("mails").getJSONObject(0);
        assertEquals("head@sunshine.cn", mail.getString("to"));
        // Each line is the name, number and password of one staff member, for example 张敏 100101
        // zhang123.
        assertTrue(mail.getJSONArray("lines").toString(), mail.getJSONArray("lines").toString().contains("张敏 100101 zhang123"));
    }

    @Test
    public void aMalformedMailAddressIsNotSent() throws Exception {
        head();
        row("教职工管理");
        // No dot after the @, so the address is refused before sending.
        mailList("head@sunshine");
        assertEquals("邮箱地址不正确", toast());
        // The server records no mail.
        assertEquals(0, ManageApi.records("mails").length());
    }

    @Test
    public void headSetsATeachersClasses() throws Exception {
        head();
        assertTrue(row("设置老师班级") instanceof MasterClassManageActivity);
        // Only these two teachers are listed, 李静 before 张敏.
        assertEquals(List.of("李静", "张敏"), shown(R.id.class_manage_select_item_name));
        assertTrue(row("张敏") instanceof ClassAssignActivity);
        // 中一班 is ticked in addition to the class she already has.
        assertTrue(app.clickItem("中一班"));
        right();
        assertTrue(app.follow(3000) instanceof MasterClassManageActivity);
        JSONArray charge = user("张敏").getJSONArray("chargeOf");
        assertEquals(2, charge.length());
        // chargeOf now has two entries, and the one added comes second.
        assertEquals(record("classes", "name", "中一班").getString("userId"), charge.getString(1));
    }

    @Test
    public void headChoosesAClassesTeachers() throws Exception {
        head();
        // The class's userId is the key passed to the chooser as its String extra.
        String dayiban = record("classes", "name", "大一班").getString("userId");
        // nothing in the app opens the choice of a class's teachers: it is started by its intent
        Intent choose = new Intent(app.current, TeacherActivity.class)
                .putExtra("com.brinotro.xdd.yuan.Type", TeacherActivity.MODE_SELECT)
                .putExtra("com.brinotro.xdd.yuan.String", dayiban);
        app.current.startActivity(choose);
        assertTrue(app.follow(5000) instanceof TeacherActivity);
        app.run(1500);
        // On opening, only 张敏, who has 大一班, is ticked.
        assertEquals(List.of("张敏"), ticked());
        // Each tap toggles a box: 李静 on, 张敏 off. The && taps 张敏 only if 李静's row was found.
        assertTrue(app.clickRow("李静") && app.clickRow("张敏"));
        right();
        // Saving finishes the chooser instead of opening another screen.
        assertTrue(app.current.isFinishing());
        assertTrue(user("李静").getJSONArray("chargeOf").toString().contains(dayiban));
        assertFalse(user("张敏").getJSONArray("chargeOf").toString().contains(dayiban));
        // The same intent opens it again, now reading the server's new assignment.
        app.current.startActivity(choose);
        assertTrue(app.follow(5000) instanceof TeacherActivity);
        app.run(1500);
        assertEquals(List.of("李静"), ticked());
    }

    /** The names of the teachers ticked on TeacherActivity. */
    private List<String> ticked() {
        List<String> names = new ArrayList<>();
        ViewGroup list = app.view(R.id.teacher_list);
        // Only the rows laid out in the list are checked, so a teacher scrolled out of view is not
        // counted.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((CheckBox) row.findViewById(R.id.cb_teacher)).isChecked()) {
                names.add(((TextView) row.findViewById(R.id.teacher_name)).getText().toString());
            }
        }
        return names;
    }

    // ---- classes ----

    @Test
    public void headCreatesAClass() throws Exception {
        head();
        assertTrue(row("创建班级") instanceof AddClassActivity);
        // 小一 is typed, and the server stores it as 小一班.
        type(R.id.add_class_edit, "小一");
        right();
        assertEquals("创建成功", toast());
        assertTrue(app.follow(3000) instanceof HomeActivity);
        assertNotNull(record("classes", "name", "小一班"));
        row("管理班级宝宝");
        // The new class comes last in the manage list.
        assertEquals(List.of("大一班", "中一班", "小一班"), shown(R.id.class_manage_select_item_name));
    }

    @Test
    public void aClassNameTakenIsRefused() throws Exception {
        head();
        row("创建班级");
        // 大一 is refused because 大一班 exists.
        type(R.id.add_class_edit, "大一");
        right();
        assertEquals("大一 已存在，请换一个名称", toast());
        assertTrue(app.current instanceof AddClassActivity);
        // the two of the school, the one it archived and the other kindergarten's
        assertEquals(4, ManageApi.records("classes").length());
    }

    @Test
    public void headRenamesAClass() throws Exception {
        head();
        row("修改班级");
        // The first name field, which is 大一班's.
        type(R.id.master_class_manage_edit_item_name, "大二班");
        right();
        assertEquals("班级已修改", toast());
        // The labels now show 大二班, still first, then 中一班.
        assertEquals(List.of("大二班", "中一班"), shown(R.id.master_class_manage_edit_item_label));
        assertNotNull(record("classes", "name", "大二班"));
        // The class's user takes the new name too.
        assertEquals("大二班", record("users", "id", record("classes", "name", "大二班").getString("userId"))
                .getString("firstName"));
    }

    @Test
    public void headPromotesTheClassesAndARenameToATakenNameIsRefused() throws Exception {
        head();
        assertTrue(row("升班") instanceof MasterClassManageActivity);
        // Promotion renames classes with the same editor, and renaming the first class to 中一班, a
        // name already taken, is refused.
        type(R.id.master_class_manage_edit_item_name, "中一班");
        right();
        assertEquals(app.current.getString(R.string.class_manage_created_modify_duplicate), toast());
        // Nothing was renamed after the refusal.
        assertNotNull(record("classes", "name", "大一班"));
        type(R.id.master_class_manage_edit_item_name, "大二班");
        right();
        // With a free name, promotion succeeds and returns home.
        assertEquals("升班成功", toast());
        assertTrue(app.follow(3000) instanceof HomeActivity);
        assertNotNull(record("classes", "name", "大二班"));
    }

    @Test
    public void headListsTheClassesArchivedInAnEarlierYear() throws Exception {
        head();
        // nothing in the app opens the class list: it is started as the app's code would start it
        app.current.startActivity(new Intent(app.current, ClassListActivity.class));
        assertTrue(app.follow(5000) instanceof ClassListActivity);
        app.run(1500);
        // Archived classes are grouped by year, with one year here.
        assertTrue(row("已归档的班级") instanceof ArchivedClass);
        assertEquals(List.of("2023年"), shown(R.id.choose_item));
        // Tapping the year lists that year's classes.
        assertTrue(app.clickItem("2023年"));
        app.run(1500);
        assertEquals(List.of("大三班"), shown(R.id.choose_item));
    }

    // ---- the children of a class ----

    @Test
    public void headAddsAChildWithParentsAccounts() throws Exception {
        head();
        row("管理班级宝宝");
        row("大一班");
        assertTrue(row("添加宝宝") instanceof AddClassActivity);
        type(R.id.add_class_edit, "王小明");
        // The mobile given for the child's dad.
        type(R.id.add_mobile_edit, "13900000021");
        right();
        assertTrue(app.follow(3000) instanceof StudentListActivity);
        app.run(1500);
        // 3 children, one more than the class held.
        assertEquals("共3位宝宝", text(R.id.stu_list_student_count));
        JSONObject kid = user("王小明");
        // The dad is a new user found through the child's dadUserId, with the mobile saved as
        // extMobile.
        JSONObject dad = record("users", "id", kid.getString("dadUserId"));
        assertEquals("13900000021", dad.getString("extMobile"));
        View row = rowOf("王小明");
        // The row shows the dad's number and the mobile that texts go to.
        assertEquals(dad.getString("doudouNo"), ((TextView) row.findViewById(R.id.tv_item_dad_num)).getText().toString());
        assertEquals("13900000021", ((TextView) row.findViewById(R.id.tv_item_dad_sms_mobile)).getText().toString());
    }

    @Test
    public void headRemovesAChild() throws Exception {
        head();
        row("管理班级宝宝");
        row("大一班");
        deleteRow("刘小雨");
        // Only 孙浩然 is left in 大一班.
        assertEquals(List.of("孙浩然"), shown(R.id.item_student_name));
        assertTrue(user("刘小雨").getBoolean("deleted"));
    }

    @Test
    public void headRenamesAChild() throws Exception {
        childProfile("孙浩然");
        // The row showing the child's name opens the single-field editor.
        assertTrue(row("孙浩然") instanceof SingleEditorActivity);
        type(R.id.modified_name, "孙小然");
        right();
        assertTrue(app.follow(3000) instanceof EditStudentProfileActivity);
        // The profile's name field, an EditText, shows the new name.
        assertTrue(shown(R.id.name_edit_text).contains("孙小然"));
        assertNotNull(user("孙小然"));
        // his mom's name is her own, not one made from his
        assertNotNull(user("周婷"));
    }

    @Test
    public void aChildIsNotRenamedAfterAClassmate() throws Exception {
        childProfile("孙浩然");
        row("孙浩然");
        // 刘小雨 is a classmate in 大一班, so the name is taken.
        type(R.id.modified_name, "刘小雨");
        right();
        // The refusal names the duplicate through the format string.
        assertEquals(app.current.getString(R.string.student_edit_modify_failed_duplicated_name_format, "刘小雨"), toast());
        assertTrue(app.current instanceof SingleEditorActivity);
        assertNotNull(user("孙浩然"));
    }

    @Test
    public void headResetsAParentsPassword() throws Exception {
        childProfile("刘小雨");
        // the dad's section comes first
        assertTrue(app.clickText("重置"));
        app.run(1500);
        assertEquals("初始密码已重置", toast());
        // Only the dad's password changed: 刘伟 no longer has liu8888.
        assertFalse("liu8888".equals(user("刘伟").getString("password")));
        // The mum 陈静 keeps hers.
        assertEquals("chen6666", user("陈静").getString("password"));
    }

    @Test
    public void headMovesAChildToAnotherClass() throws Exception {
        childProfile("刘小雨");
        assertTrue(row("转班") instanceof TransferActivity);
        // Picking the class asks for confirmation, answered with OK.
        assertTrue(app.clickItem("中一班"));
        app.run(300);
        confirm();
        assertTrue(app.follow(3000) instanceof EditStudentProfileActivity);
        // The profile now shows 中一班, and on the server the child points at that class's user.
        assertEquals(List.of("中一班"), shown(R.id.item_value));
        assertEquals(record("classes", "name", "中一班").getString("userId"), user("刘小雨").getString("clsUserId"));
    }

    // ---- a teacher's classes, contacts and a class's members ----

    @Test
    public void teacherMailsHerClassListButManagesNoSchool() throws Exception {
        // 张敏 is a teacher of 大一班.
        signIn("13900000002", "zhang123", 3);
        // A teacher's manage tab has no staff row.
        assertFalse(app.clickRow("教职工管理"));
        assertTrue(row("班级管理") instanceof TeacherClassManageActivity);
        assertTrue(item("大一班") instanceof StudentListActivity);
        assertEquals(List.of("刘小雨", "孙浩然"), shown(R.id.item_student_name));
        // She sees her class's children but has no add button.
        assertFalse(app.view(R.id.stu_list_add_student).isShown());
        mailList("zhangmin@sunshine.cn");
        JSONObject mail = ManageApi.records("mails").getJSONObject(0);
        assertEquals("大一班", mail.getString("subject"));
        // One line for each of the class's two children, with the class name as subject.
        assertEquals(2, mail.getJSONArray("lines").length());
    }

    @Test
    public void theServerRefusesATeacherRemovingAChild() throws Exception {
        signIn("13900000002", "zhang123", 3);
        row("班级管理");
        item("大一班");
        // The app lets her try the delete.
        deleteRow("刘小雨");
        // The server answers with this refusal as a toast.
        assertEquals("只有园长和管理员可以管理学校", toast());
        assertTrue(shown(R.id.item_student_name).contains("刘小雨"));
        // The child is still listed and not marked deleted on the server.
        assertFalse(user("刘小雨").getBoolean("deleted"));
    }

    @Test
    public void contactsListColleaguesAndParentsAndOpenAProfileAndTimeline() throws Exception {
        // the colleagues are listed by the schools of the head office, which the home tab fetches
        String headOffice = record("schools", "name", "阳光教育集团").getString("id");
        signIn("13900000001", "yuan2024", 0);
        // Waits until the home tab has stored the head office locally.
        assertTrue(app.runUntil(() -> SchoolDao.getSchoolById(headOffice) != null, 20000));
        app.tab(1);
        app.run(1500);
        // The last page of the pager holds the contacts.
        app.swipeToEnd(R.id.commu_pager);
        ExpandableListView contacts = app.view(R.id.contacts_list);
        // the parents of 大一班, then the school's staff (after its head office's, before its other kindergarten's)
        contacts.expandGroup(5);
        app.run(2000);
        // Scrolls so the group's rows are laid out, and shown() can read them.
        contacts.setSelectedGroup(5);
        app.run(500);
        assertEquals(List.of("陈静", "刘伟", "周婷"), shown(R.id.contact_item_name));
        // Collapsed first, so the next shown() sees only the staff group.
        contacts.collapseGroup(5);
        contacts.expandGroup(2);
        contacts.setSelectedGroup(2);
        app.run(1000);
        assertEquals(List.of("王丽华", "李静", "张敏", "赵芳"), shown(R.id.contact_item_name));
        // Child 1 of group 2 is 李静, the second staff row. The flat position is turned into a child
        // index of the visible views, for example flat 4 with first visible 2 gives child 2.
        int at = contacts.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 1));
        contacts.performItemClick(contacts.getChildAt(at - contacts.getFirstVisiblePosition()), at, 0);
        assertTrue(app.follow(3000) instanceof UserProfileActivity);
        app.run(500);
        assertEquals("李静", text(R.id.user_profile_display_name));
        // 100102 is her number.
        assertEquals("100102", text(R.id.user_profile_display_num));
        // her timeline: a colleague is a friend, whose notes show
        app.click(R.id.view_timeline);
        assertTrue(app.follow(3000) instanceof UserTimelineActivity);
        assertTrue(app.runUntil(() -> app.timeline().getCount() > 0, 5000));
        // A colleague's timeline shows her notes.
        assertEquals("中一班今天的户外活动是跳绳和拍球，孩子们玩得很开心。", app.timeline().getNote(0).text);

        // a teacher taken off a child's class meanwhile is no friend of its parent, who is told
        // the friends they share
        ChecksApi.takeOffClasses("13900000002");
        // 陈静 is a parent in 大一班, and signIn clears the head's local data first.
        signIn("13900000011", "chen6666", 0);
        // Waits for the timeline's first notes to show their senders.
        assertTrue(app.runUntil(() -> !shown(R.id.note_item_sender).isEmpty(), 30000));
        // Tapping 张敏 as a sender opens her profile.
        assertTrue(row("张敏") instanceof UserProfileActivity);
        app.click(R.id.view_timeline);
        assertTrue(app.follow(3000) instanceof UserTimelineActivity);
        // Her timeline then shows the count of friends they share, 2.
        assertTrue(app.runUntil(() -> "2位共同好友".equals(text(R.id.common_count)), 5000));
    }

    @Test
    public void headSeesWhoLikedANoteAndOpensTheirProfile() throws Exception {
        signIn("13900000001", "yuan2024", 0);
        assertTrue(app.runUntil(() -> !shown(R.id.note_item_sender).isEmpty(), 30000));
        // The first 赞 found likes that note.
        assertTrue(app.clickRow("赞"));
        app.run(1500);
        // The line of likers opens the list of who liked it.
        app.clickShown(R.id.note_item_liked_users);
        assertTrue(app.follow(3000) instanceof VisitorActivity);
        app.run(1500);
        // The title counts them: 1.
        assertEquals("1人赞过", text(R.id.common_title_middle_tv));
        assertTrue(item("王丽华") instanceof UserProfileActivity);
        assertEquals("王丽华", text(R.id.user_profile_display_name));
    }

    @Test
    public void headTextsAParentFromTheMembersOfAClass() throws Exception {
        signIn("13900000001", "yuan2024", 0);
        // the note about 大一班, and the link to its page
        ListView timeline = app.view(R.id.timeline_list_view);
        // More than 6 notes, so position 4 exists.
        assertTrue(app.runUntil(() -> timeline.getCount() > 6, 30000));
        // Brings the 大一班 note on screen, where clickLink can find its link.
        timeline.setSelection(4);
        app.run(500);
        assertTrue(app.clickLink("大一班"));
        assertTrue(app.follow(3000) instanceof UserTimelineActivity);
        app.run(1500);
        // On the class's timeline, the right button opens its members.
        right();
        assertTrue(app.follow(3000) instanceof OrgMemberActivity);
        app.run(1500);
        // The admin button shows the class teacher 张敏.
        assertEquals("张敏", text(R.id.member_list_admin_btn_1));
        assertEquals(List.of("刘小雨", "孙浩然"), shown(R.id.item_user_name));
        // The message button of 刘小雨's row offers her parents to text.
        rowOf("刘小雨").findViewById(R.id.message_btn).performClick();
        app.run(300);
        assertTrue(app.clickItem("刘伟"));
        // Takes the next intent started in the application, which is the SMS one.
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS goes to 刘伟's mobile, 13900000012.
        assertEquals("smsto:13900000012", sms.getDataString());
    }

    // ---- the head office ----

    @Test
    public void headOfficeHeadSwitchesToAKindergartenFromTheTitle() throws Exception {
        headOfficeHeadInSunshine();
        // the kindergarten's notes, its head's among them
        assertTrue(app.runUntil(() -> shown(R.id.note_item_sender).contains("王丽华"), 30000));
        // The current school is now 阳光幼儿园 on the server's id.
        assertEquals(record("schools", "name", "阳光幼儿园").getString("id"), AccountDao.getCurrentSchoolId());
    }

    @Test
    public void headOfficeHeadMovesAChildToTheOtherKindergarten() throws Exception {
        headOfficeHeadInSunshine();
        // The manage tab now works on 阳光幼儿园.
        app.tab(3);
        app.run(1500);
        row("管理班级宝宝");
        row("大一班");
        assertTrue(item("孙浩然") instanceof EditStudentProfileActivity);
        // 转园 opens the transfer screen, with a school row and a class row.
        assertTrue(row("转园") instanceof TransferSchoolActivity);
        app.click(R.id.transfer_school_school_item);
        // The school chooser reuses ClassAssignActivity.
        assertTrue(app.follow(5000) instanceof ClassAssignActivity);
        assertTrue(app.clickItem("彩虹幼儿园"));
        // Confirming the choice returns to the transfer screen.
        right();
        assertTrue(app.follow(3000) instanceof TransferSchoolActivity);
        app.click(R.id.transfer_school_class_item);
        assertTrue(app.follow(5000) instanceof ClassAssignActivity);
        // Waits, since 彩虹幼儿园's classes load after the chooser opens.
        assertTrue(app.runUntil(() -> app.clickItem("小二班"), 10000));
        right();
        assertTrue(app.follow(3000) instanceof TransferSchoolActivity);
        // This right() sends the transfer itself.
        right();
        assertTrue(app.follow(10000) instanceof EditStudentProfileActivity);
        // The profile shows both the new class and the new school.
        assertTrue(shown(R.id.item_value).containsAll(List.of("小二班", "彩虹幼儿园")));
        JSONObject kid = user("孙浩然");
        assertEquals(record("classes", "name", "小二班").getString("userId"), kid.getString("clsUserId"));
        // On the server the child has the new class's user and the new school.
        assertEquals(record("schools", "name", "彩虹幼儿园").getString("id"), kid.getString("school"));
    }
}
