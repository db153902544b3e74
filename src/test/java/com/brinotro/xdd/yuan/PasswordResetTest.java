/*
 * Walks through the three ways of resetting a forgotten password, starting from the sign-in
 * screen: a code sent to the mobile, security questions, and a password mailed to the bound
 * address. resetBy signs every account out and reaches one way's security screen, and submit taps
 * the title bar's button. newPassword fills both password fields and expects the home screen.
 * Codes and mailed passwords are read back from XddServer.messages. assertRefused calls
 * AuthRequest directly, without the UI, to prove that an old password no longer signs in.
 */
package com.brinotro.xdd.yuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.brinotro.xdd.yuan.api.AuthRequest;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.ui.activity.HomeActivity;
import com.brinotro.xdd.yuan.ui.activity.SecurityActivity;
import com.brinotro.xdd.yuan.ui.activity.SecuritySelectActivity;
import com.brinotro.xdd.yuan.ui.activity.SettingActivity;
import com.brinotro.xdd.yuan.ui.activity.SignInActivity;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import xddserver.XddServer;

/**
 * A forgotten password, reset from the sign-in screen by a code sent to the mobile, by security
 * questions set before, or by a new password mailed to the bound address.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PasswordResetTest {

    private static final String HEAD = "13900000001";
    /**
     * Answers in the order of the three question rows that answer fills.
     */
    private static final String[] ANSWERS = { "李梅", "王强", "五月" };

    @Rule
    public final AppDriver app = new AppDriver();

    /** From the sign-in screen (with this login name typed) to one way of resetting. */
    private void resetBy(String loginName, String way) throws Exception {
        // Signing every account out makes the sign-in screen open with no one signed in.
        AccountDao.deactivateAllAccounts();
        app.open(new Intent(RuntimeEnvironment.getApplication(), SignInActivity.class));
        app.type(R.id.login_name, loginName);
        assertTrue(app.clickRow("找回密码"));
        assertTrue(app.follow(5000) instanceof SecuritySelectActivity);
        assertTrue(app.clickRow(way));
        assertTrue(app.follow(5000) instanceof SecurityActivity);
    }

    private void submit() throws InterruptedException {
        app.click(R.id.common_title_right_clickable);
        app.run(300);
    }

    private void newPassword(String password) throws Exception {
        // The new-password form appears only after the server accepts the code or answers. The
        // same password goes into both fields.
        assertTrue(app.runUntil(() -> app.view(R.id.pwd_input_et_new).isShown(), 20000));
        app.type(R.id.pwd_input_et_origin, password);
        app.type(R.id.pwd_input_et_new, password);
        submit();
        assertTrue(app.follow(20000) instanceof HomeActivity);
    }

    private void answer(String... answers) {
        // answer fills rows in this order, so it needs at least three answers or it throws
        // ArrayIndexOutOfBoundsException.
        int[] rows = { R.id.se_qu_1, R.id.se_qu_2, R.id.se_qu_3 };
        for (int i = 0; i < rows.length; i++) {
            ((EditText) app.view(rows[i]).findViewById(R.id.et_ans)).setText(answers[i]);
        }
    }

    private static void assertRefused(String account, String password) throws Exception {
        try {
            AuthRequest.signIn(account, password).execute();
            // fail throws AssertionError, which the catch below does not take, so a sign-in that
            // still succeeds fails the test.
            fail(password + " still signs in");
        } catch (AppException e) {
            // A refused sign-in must fail with this error code, not with any other AppException.
            assertEquals(20024, e.getErrorCode());
        }
    }

    @Test
    public void codeSentToTheMobileResetsThePasswordAndSignsIn() throws Exception {
        // No login name is typed; the account is entered on the security screen instead.
        resetBy("", "通过手机找回密码");
        app.type(R.id.account_se_qu_et, "13900000003");
        submit();
        assertTrue(app.runUntil(() -> app.view(R.id.bind_code_editor).isShown(), 20000));
        List<String> sms = XddServer.messages("13900000003");
        // Takes the latest message and keeps its first six-digit run. For example, "code: 123456,
        // valid" becomes "123456".
        app.type(R.id.bind_code_editor, sms.get(sms.size() - 1).replaceAll("\\D*(\\d{6}).*", "$1"));
        submit();
        newPassword("lijing_99");
        assertEquals("李静", ProfileStore.getCurrentProfile().getFullName());
        // The old password is refused, and the new one signs in without an exception.
        assertRefused("13900000003", "lijing88");
        AuthRequest.signIn("13900000003", "lijing_99").execute();
    }

    @Test
    public void questionsSetUnderSecurityResetAForgottenPassword() throws Exception {
        // set under 账号与安全 while signed in
        assertTrue(app.signIn(HEAD, "yuan2024") instanceof HomeActivity);
        assertTrue(app.openSettings() instanceof SettingActivity);
        assertTrue(app.clickRow("账号与安全"));
        assertTrue(app.follow(5000) instanceof SecurityActivity);
        assertTrue(app.clickRow("设置密保问题"));
        app.run(300);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.reset_email)).setText("yuan2024");
        assertTrue(app.clickText("确定"));
        assertTrue(app.runUntil(() -> app.view(R.id.se_qu_1).isShown(), 20000));
        answer(ANSWERS);
        submit();
        assertTrue(app.runUntil(() -> app.view(R.id.reset_pwd_item).isShown(), 20000));
        // Once the answers are saved, the server's user shows the questions as enabled.
        assertEquals(1, XddServer.user(HEAD).getInt("questionsEnabled"));
        // Closes the signed-in screens so that resetBy starts fresh.
        app.close();

        resetBy("", "通过密保问题找回密码");
        app.type(R.id.account_se_qu_et, HEAD);
        submit();
        assertTrue(app.runUntil(() -> app.view(R.id.se_qu_1).isShown(), 20000));
        assertEquals("您母亲的姓名是？", ((TextView) app.view(R.id.se_qu_1).findViewById(R.id.tv_mask)).getText().toString());
        // One wrong answer is enough to get the wrong-answer toast; the correct answers then pass.
        answer("李梅", "王强", "六月");
        submit();
        assertTrue(app.runUntil(() -> "密保问题的答案不正确".equals(ShadowToast.getTextOfLatestToast()), 20000));
        answer(ANSWERS);
        submit();
        newPassword("sunny_2025");
        assertEquals("王丽华", ProfileStore.getCurrentProfile().getFullName());
        assertRefused(HEAD, "yuan2024");
    }

    @Test
    public void newPasswordIsMailedToTheBoundAddressOnly() throws Exception {
        // An address not bound to any account is refused with a failure toast.
        resetBy("nobody@example.com", "通过邮箱找回密码");
        assertEquals("nobody@example.com", ((EditText) app.view(R.id.account_se_qu_et)).getText().toString());
        submit();
        assertTrue(app.runUntil(() -> "重置密码失败".equals(ShadowToast.getTextOfLatestToast()), 20000));

        app.type(R.id.account_se_qu_et, "wanglihua@example.com");
        submit();
        assertTrue(app.follow(10000) instanceof SecuritySelectActivity);
        assertEquals("重置密码的邮件已发送，请查收", ShadowToast.getTextOfLatestToast());
        List<String> mail = XddServer.messages("wanglihua@example.com");
        assertEquals(1, mail.size());
        // The only mail holds the new password as its first eight-digit run, which signs in while
        // the old one is refused.
        AuthRequest.signIn(HEAD, mail.get(0).replaceAll("\\D*(\\d{8}).*", "$1")).execute();
        assertRefused(HEAD, "yuan2024");
    }
}
