package com.brinotro.xdd.yuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.ui.activity.EditKindgergartenActivity;
import com.brinotro.xdd.yuan.ui.activity.FirstSignInActivity;
import com.brinotro.xdd.yuan.ui.activity.HomeActivity;
import com.brinotro.xdd.yuan.ui.activity.IntroductionActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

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
     * kindergartens there are offered; then on to the registration step with the new kindergarten's name.
     */
    private void registerStep() throws Exception {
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

        app.type(R.id.input_kindergarten, "小星星幼儿园");
        app.click(R.id.btn_next_step);
        assertTrue(app.view(R.id.input_mobile_number).isShown());
    }

    @Test
    public void newKindergartenIsRegisteredAndItsHeadSignedIn() throws Exception {
        registerStep();
        app.type(R.id.input_mobile_number, MOBILE);
        app.click(R.id.btn_get_code);
        assertTrue(app.runUntil(() -> !XddServer.messages(MOBILE).isEmpty(), 20000));
        List<String> sms = XddServer.messages(MOBILE);
        app.type(R.id.input_set_password, "star_2024");
        app.type(R.id.input_code, sms.get(0).replaceAll("\\D*(\\d{6}).*", "$1"));
        app.click(R.id.btn_next_step);
        // 请记住你的登录账号：…，密码：…
        assertTrue(app.runUntil(() -> app.clickText("确定"), 20000));
        assertTrue(app.follow(10000) instanceof HomeActivity);

        JSONObject head = XddServer.user(MOBILE);
        assertEquals(11, head.getInt("who"));
        assertEquals(head.getString("id"), AccountDao.getCurrentAccount().userid);
        assertEquals(head.getString("school"), ProfileStore.getCurrentProfile().schoolId);
        assertTrue(app.runUntil(() -> "小星星幼儿园".equals(
                ((TextView) app.view(R.id.common_title_middle_tv)).getText().toString()), 20000));
    }

    @Test
    public void mobileOfAnAccountIsRefused() throws Exception {
        registerStep();
        app.type(R.id.input_mobile_number, "13900000001");
        app.click(R.id.btn_get_code);
        assertTrue(app.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "手机号13900000001已被注册".equals(
                        String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 20000));
        assertTrue(XddServer.messages("13900000001").isEmpty());
    }
}
