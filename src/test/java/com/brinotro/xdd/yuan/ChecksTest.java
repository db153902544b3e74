package com.brinotro.xdd.yuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.db.TableMapper;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.entity.cache.ObjectCache;
import com.brinotro.xdd.yuan.ui.activity.CheckInOutActivity;
import com.brinotro.xdd.yuan.ui.activity.DailyCheckDetailsActivity;
import com.brinotro.xdd.yuan.ui.activity.DailyCheckHistoryActivity;
import com.brinotro.xdd.yuan.ui.activity.HealthCheckActivity;
import com.brinotro.xdd.yuan.ui.activity.HomeActivity;
import com.brinotro.xdd.yuan.ui.activity.MonthlyCheckHistoryActivity;
import com.brinotro.xdd.yuan.ui.activity.MultilineEditorActivity;
import com.brinotro.xdd.yuan.ui.activity.ViewClassActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import xddserver.ChecksApi;

/**
 * Attendance and health checks from the manage tab: a teacher's check-in and check-out and the
 * health check of her class, the head's check records by day and month and a class's statistics,
 * through the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChecksTest {

    /**
     * A JUnit rule that sets the driver up for each test; app.current is the screen it last
     * followed.
     */
    @Rule
    public final AppDriver app = new AppDriver();

    /** Signs in and taps the manage tab. */
    private void manageTab(String account, String password) throws Exception {
        assertTrue(app.signIn(account, password) instanceof HomeActivity);
        // the home tab's notes first, as leaving the tab cancels their refresh
        ListView notes = app.view(R.id.timeline_list_view);
        // Waits up to 30 seconds for at least one row beyond the list's headers, as loaded notes.
        assertTrue(app.runUntil(() -> notes.getAdapter().getCount() > notes.getHeaderViewsCount(), 30000));
        // Index 3 is the manage tab; a second of run time lets it lay out.
        app.tab(3);
        app.run(1000);
    }

    /** Taps a row of the manage tab (with the class, where the app asks for one) and waits for its screen. */
    private Activity openRow(int row, String className) throws Exception {
        app.click(row);
        // A short run lets a class chooser appear before clickItem picks the class from it.
        app.run(300);
        if (className != null) {
            assertTrue(app.clickItem(className));
        }
        // follow waits up to 5 seconds for the next screen, and two more seconds let it load from
        // the server.
        Activity screen = app.follow(5000);
        app.run(2000);
        return screen;
    }

    private String text(int id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    /** Taps the title bar's right button and confirms in the dialog it opens. */
    private void submit() throws Exception {
        // The right button opens a confirmation dialog. Tapping its OK text sends the request, and
        // 1.5 seconds let the answer and its toast arrive.
        app.click(R.id.common_title_right_clickable);
        app.run(300);
        assertTrue(app.clickText(app.current.getString(R.string.common_ok)));
        app.run(1500);
    }

    private void back() throws Exception {
        // Goes back to the screen underneath without checking which screen it is.
        app.current.onBackPressed();
        app.follow(3000);
    }

    private boolean descIs(String text) throws InterruptedException {
        // Polls the description for up to 5 seconds, since it changes once the class has loaded.
        return app.runUntil(() -> text.equals(text(R.id.check_in_out_desc)), 5000);
    }

    @Test
    public void teacherChecksChildrenInAndOut() throws Exception {
        manageTab("13900000002", "zhang123");
        // her one class opens at once, every child chosen
        assertTrue(openRow(R.id.check_in_daily, null) instanceof CheckInOutActivity);
        assertTrue(descIs("还有2位宝宝未签到，已选中2位"));
        // Every child starts chosen, and tapping one unchooses it: two still unchecked, one
        // chosen.
        assertTrue(app.clickItem("孙浩然"));
        assertEquals("还有2位宝宝未签到，已选中1位", text(R.id.check_in_out_desc));
        submit();
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        assertTrue(app.follow(3000) instanceof HomeActivity);
        // the server kept 刘小雨's check-in
        openRow(R.id.check_in_daily, null);
        assertTrue(descIs("还有1位宝宝未签到，已选中0位"));
        back();

        // the check-out offers those checked in
        assertTrue(openRow(R.id.check_out_daily, null) instanceof CheckInOutActivity);
        // Check-out shows the checked-in child already chosen.
        assertTrue(descIs("还有2位宝宝未签退，已选中1位"));
        submit();
        assertEquals("签退成功", ShadowToast.getTextOfLatestToast());
        assertTrue(app.follow(3000) instanceof HomeActivity);
        openRow(R.id.check_out_daily, null);
        assertTrue(descIs("还有1位宝宝未签退，已选中0位"));
    }

    @Test
    public void teacherHealthCheckIsKept() throws Exception {
        manageTab("13900000002", "zhang123");
        // A check-in comes first, because the health check lists only children checked in today.
        openRow(R.id.check_in_daily, null);
        submit();
        app.follow(3000);
        assertTrue(openRow(R.id.check_daily, null) instanceof HealthCheckActivity);
        assertEquals("大一班共2位宝宝，已检查2位：健康2位，留观0位，用药0位", text(R.id.health_check_desc));
        // 刘小雨 comes first, by pinyin
        app.clickShown(R.id.health_check_item_status_observe);
        app.clickShown(R.id.health_check_item_btn_detail);
        assertTrue(app.follow(3000) instanceof MultilineEditorActivity);
        // The editor's text becomes that child's detail when it is saved through the title's right
        // button.
        app.type(R.id.multiline_editor, "有点咳嗽");
        app.click(R.id.common_title_right_clickable);
        assertTrue(app.follow(3000) instanceof HealthCheckActivity);
        app.run(1000);
        assertEquals("大一班共2位宝宝，已检查2位：健康1位，留观1位，用药0位", text(R.id.health_check_desc));
        submit();
        assertEquals("晨检结果已提交", ShadowToast.getTextOfLatestToast());
        assertTrue(app.follow(3000) instanceof HomeActivity);

        // Reopening loads from the server; describe lists each view's id name and text, so the
        // saved status and detail can be found in it.
        openRow(R.id.check_daily, null);
        assertEquals("大一班共2位宝宝，已检查2位：健康1位，留观1位，用药0位", text(R.id.health_check_desc));
        String screen = app.describe();
        assertTrue(screen, screen.contains("health_check_item_status_desc \"留观\""));
        assertTrue(screen, screen.contains("health_check_item_detail_text \"有点咳嗽\""));
    }

    @Test
    public void headSeesTheClassChecksByDayAndMonth() throws Exception {
        manageTab("13900000002", "zhang123");
        openRow(R.id.check_in_daily, null);
        // Unchooses one child, so only the other one is checked in.
        app.clickItem("孙浩然");
        submit();
        app.follow(3000);
        openRow(R.id.check_daily, null);
        // Marks the checked-in child as on medicine.
        app.clickShown(R.id.health_check_item_status_medicine);
        submit();

        // on the head's phone, which knows none of the children (the day's records load them again)
        XddApp.database.delete(TableMapper.getTableName(User.class), "type=1 and who=0", null);
        ObjectCache.getInstance().cleanup(User.class);
        manageTab("13900000001", "yuan2024");
        assertTrue(openRow(R.id.daily_check_item, "大一班") instanceof DailyCheckHistoryActivity);
        // Two children are expected and one is present.
        assertEquals("应到2人/实到1人", text(R.id.attendance_statistics_tv_people_count));
        assertTrue(app.clickItem("刘小雨"));
        assertTrue(app.follow(3000) instanceof DailyCheckDetailsActivity);
        app.run(300);
        assertEquals("用药", text(R.id.health_check_state_tv));
        // With no check-out, the leaving time shows as not yet left.
        assertEquals("未离园", text(R.id.health_check_out_time));
        back();
        // a child not checked in has no details
        assertTrue(app.clickItem("孙浩然"));
        // Tapping the unchecked child leaves the daily screen current.
        assertSame(DailyCheckHistoryActivity.class, app.current.getClass());

        // The title's right button opens the monthly records.
        app.click(R.id.common_title_right_clickable);
        assertTrue(app.follow(3000) instanceof MonthlyCheckHistoryActivity);
        app.run(2000);
        // days checked in, and healthy days, of 刘小雨 (her one day was with medicine) and 孙浩然
        assertEquals("刘小雨 1 0 孙浩然 0 0", monthlyRows());
    }

    /**
     * Joins each row's name, days checked in and healthy days with spaces; the child at index 0 is
     * skipped as the list's header.
     */
    private String monthlyRows() {
        StringBuilder rows = new StringBuilder();
        ListView list = app.view(R.id.monthly_check_list);
        for (int i = 1; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.append(i > 1 ? " " : "")
                    .append(((TextView) row.findViewById(R.id.daily_check_list__item_name)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.daily_check_list__item_sign)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.daily_check_list__item_check_health)).getText());
        }
        return rows.toString();
    }

    @Test
    public void headSeesClassStatisticsAndTextsAParentNotSignedIn() throws Exception {
        manageTab("13900000001", "yuan2024");
        // The head has several classes, so openRow picks one from the chooser.
        assertTrue(openRow(R.id.view_class_active_item, "大一班") instanceof ViewClassActivity);
        assertEquals("(2)", text(R.id.total_student));
        // 刘小雨's parents have signed in, 孙浩然's mother never did
        assertEquals("1(50.00%)", text(R.id.total_rate));
        // The child listed is the one whose parent never signed in.
        assertEquals("孙浩然", text(R.id.tv_name));
        app.click(R.id.send_message);
        app.run(300);
        assertTrue(app.clickItem("周婷"));
        // Choosing the parent starts an SMS intent, read back from Robolectric's record of started
        // activities.
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The smsto URI carries the chosen parent's number.
        assertEquals("smsto:13900000013", sms.getDataString());
    }

    @Test
    public void doctorChecksHealthInAnyClassButNoAttendance() throws Exception {
        manageTab("13900000004", "zhao2024");
        // The doctor's manage tab hides the check-in and check-out rows.
        assertFalse(app.view(R.id.check_in_daily).isShown());
        assertFalse(app.view(R.id.check_out_daily).isShown());
        assertTrue(openRow(R.id.check_daily, "中一班") instanceof HealthCheckActivity);
        // only children checked in today are checked, and none is: nothing to submit
        assertTrue(app.view(R.id.health_check_no_item).isShown());
        // With no child listed, the submit button is disabled.
        assertFalse(app.view(R.id.common_title_right_clickable).isEnabled());
    }

    @Test
    public void checkInRefusedToATeacherNoLongerInChargeEndsWithTheAppsMessage() throws Exception {
        manageTab("13900000002", "zhang123");
        openRow(R.id.check_in_daily, null);
        // Takes the teacher's classes away on the server after the screen has opened, so the
        // submit is refused.
        ChecksApi.takeOffClasses("13900000002");
        submit();
        // The toast is the app's own string for that refusal, and the app then returns home.
        assertEquals(app.current.getString(R.string.check_in_out_error_not_charge_of), ShadowToast.getTextOfLatestToast());
        assertTrue(app.follow(3000) instanceof HomeActivity);
    }
}
