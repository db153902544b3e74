package com.brinotro.xdd.yuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.ui.activity.EditKindgergartenActivity;
import com.brinotro.xdd.yuan.ui.activity.FirstSignInActivity;
import com.brinotro.xdd.yuan.ui.activity.HomeActivity;
import com.brinotro.xdd.yuan.ui.activity.IntroductionActivity;
import com.brinotro.xdd.yuan.util.NotesUpdater;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

import xddserver.ManageApi;
import xddserver.XddServer;

/**
 * Registering a new kindergarten from the first sign-in screen's 注册: its place from the phone's
 * location, its name, then the head's mobile (with the code sent to it) and password.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RegisterTest {

    private static final String MOBILE = "13900000088";

    @Rule
    public final AppDriver app = new AppDriver(RegisterTest::signOut);

    @Before
    public void locateInHaidian() {
        // a phone without Google's location service, which Baidu's locates in 海淀区
        XddApp.enabled = false;
        System.setProperty("baidu.location.latitude", "39.96");
        System.setProperty("baidu.location.longitude", "116.30");
    }

    /** After a test: every account signed out, and the phone's location services as before. */
    private static void signOut() {
        AccountDao.deactivateAllAccounts();
        XddApp.enabled = true;
        System.clearProperty("baidu.location.latitude");
        System.clearProperty("baidu.location.longitude");
    }

    private String text(int row, int id) {
        return ((TextView) app.view(row).findViewById(id)).getText().toString();
    }

    /**
     * From the launcher to 注册, where the phone's location is found in 海淀区 and the
     * kindergartens there are offered.
     */
    private void openForm() throws Exception {
        AccountDao.deactivateAllAccounts();
        app.launch();
        Activity screen = app.follow(5000);
        if (screen instanceof IntroductionActivity) {
            app.swipeToEnd(R.id.intro_flipper);
            app.clickShown(R.id.intro_start);
            screen = app.follow(5000);
        }
        assertTrue(String.valueOf(screen), screen instanceof FirstSignInActivity);
        app.click(R.id.btn_opening);
        assertTrue(app.follow(5000) instanceof EditKindgergartenActivity);
        assertTrue(app.runUntil(() -> ((EditText) app.view(R.id.input_kindergarten)).length() > 0, 60000));
        assertEquals("北京市", text(R.id.current_province, R.id.current_province_content));
        assertEquals("海淀区", text(R.id.current_city, R.id.current_province_content));
        assertEquals("阳光幼儿园", ((EditText) app.view(R.id.input_kindergarten)).getText().toString());
    }

    /** On to the registration step with the new kindergarten's name. */
    private void registerStep() throws Exception {
        app.type(R.id.input_kindergarten, "小星星幼儿园");
        app.click(R.id.btn_next_step);
        assertTrue(app.view(R.id.input_mobile_number).isShown());
    }

    /** Registers the head's mobile, with the code sent to it, and a password; her home screen opens. */
    private void register() throws Exception {
        app.type(R.id.input_mobile_number, MOBILE);
        app.click(R.id.btn_get_code);
        assertTrue(app.runUntil(() -> !XddServer.messages(MOBILE).isEmpty(), 20000));
        List<String> sms = XddServer.messages(MOBILE);
        app.type(R.id.input_set_password, "star_2024");
        app.type(R.id.input_code, sms.get(0).replaceAll("\\D*(\\d{6}).*", "$1"));
        app.click(R.id.btn_next_step);
        // 请记住你的登录账号：…，密码：…, shown at once; its 确定 once the account is registered
        assertTrue(app.runUntil(() -> AccountDao.getCurrentAccount() != null, 20000));
        assertTrue(app.runUntil(() -> app.clickText("确定"), 20000));
        assertTrue(app.follow(10000) instanceof HomeActivity);
    }

    @Test
    public void newKindergartenIsRegisteredAndItsHeadSignedIn() throws Exception {
        openForm();
        registerStep();
        register();

        JSONObject head = XddServer.user(MOBILE);
        assertEquals(11, head.getInt("who"));
        assertEquals(head.getString("id"), AccountDao.getCurrentAccount().userid);
        assertEquals(head.getString("school"), ProfileStore.getCurrentProfile().schoolId);
        assertTrue(app.runUntil(() -> "小星星幼儿园".equals(
                ((TextView) app.view(R.id.common_title_middle_tv)).getText().toString()), 20000));
        // its timeline, with no notes yet, ends empty rather than failed
        assertTrue(app.runUntil(() -> !NotesUpdater.updating
                && app.view(R.id.cover_refresh_glow).getVisibility() != View.VISIBLE, 20000));
        assertFalse(app.view(R.id.timeline_tap_refresh).isShown());
    }

    /** Picks this item in the picker that the row opens; no kindergarten is open in the place picked. */
    private void pick(int row, String item) throws Exception {
        app.click(row);
        app.run(300);
        assertTrue(app.clickItem(item));
        assertTrue(app.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing() && "这个城市还没有开通，请选择其他城市".equals(
                        String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 20000));
        assertTrue(app.clickText("确定"));
    }

    @Test
    public void aKindergartenInSuzhouGetsSuzhousAreaCode() throws Exception {
        openForm();
        pick(R.id.current_province, "江苏省");
        pick(R.id.current_city, "苏州市");
        assertEquals("苏州市", text(R.id.current_city, R.id.current_province_content));
        registerStep();
        register();
        JSONArray schools = ManageApi.records("schools");
        for (int i = 0; i < schools.length(); i++) {
            if (schools.getJSONObject(i).getString("id").equals(XddServer.user(MOBILE).getString("school"))) {
                assertEquals("320500", schools.getJSONObject(i).getString("area"));
                return;
            }
        }
        throw new AssertionError("no school");
    }

    @Test
    public void mobileOfAnAccountIsRefused() throws Exception {
        openForm();
        registerStep();
        app.type(R.id.input_mobile_number, "13900000001");
        app.click(R.id.btn_get_code);
        assertTrue(app.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "手机号13900000001已被注册".equals(
                        String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 20000));
        assertTrue(XddServer.messages("13900000001").isEmpty());
    }
}
