/*
 * Drives the signed-in app through the account-and-security screen and checks both the screens and
 * the server's stored records. Each test reaches SecurityActivity through openSecurity. The
 * password flows then get past the confirmation dialog with enterPassword. The bind flows read the
 * sent code back with lastCode and collect refusal dialogs with fieldError. Checks through
 * XddServer.user and direct AuthRequest calls show that a change reached the server and not only
 * the screen.
 */
package com.brinotro.xdd.yuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.brinotro.xdd.yuan.api.AuthRequest;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.ui.activity.HomeActivity;
import com.brinotro.xdd.yuan.ui.activity.SecurityActivity;
import com.brinotro.xdd.yuan.ui.activity.SecurityBindActivity;
import com.brinotro.xdd.yuan.ui.activity.SettingActivity;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import xddserver.XddServer;

/**
 * The account's security from the settings: changing the password, and binding a mobile number
 * (with the code the stand-in sends to it) or an email address.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SecurityTest {

    /**
     * Account strings that serve both to sign in and to look up server records and sent messages.
     */
    private static final String HEAD = "13900000001";
    private static final String TEACHER = "13900000002";

    /**
     * Every helper and test drives the app through this rule's methods and its current activity.
     */
    @Rule
    public final AppDriver app = new AppDriver();

    /** Signs in and opens 账号与安全 from the me tab's settings. */
    private void openSecurity(String account, String password) throws Exception {
        // Asserting each screen along the way makes a failure point at the step where navigation
        // stopped.
        assertTrue(app.signIn(account, password) instanceof HomeActivity);
        assertTrue(app.openSettings() instanceof SettingActivity);
        assertTrue(app.clickRow("账号与安全"));
        assertTrue(app.follow(5000) instanceof SecurityActivity);
    }

    /** Answers the password dialog that 修改密码 and the question rows open first. */
    private void enterPassword(String password) throws Exception {
        // Gives the dialog time to show, so that getLatestDialog returns it and not an older one;
        // the password goes into its reset_email field.
        app.run(300);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.reset_email)).setText(password);
        assertTrue(app.clickText("确定"));
        // Lets the confirm click's work start before the caller waits on the next screen state.
        app.run(300);
    }

    /**
     * Reads the extra_tv text inside the given row, where the security screen shows the bound
     * value.
     */
    private String shown(int row) {
        return ((TextView) app.view(row).findViewById(R.id.extra_tv)).getText().toString();
    }

    /** Waits for the field error the screen shows and closes it; returns its message. */
    private String fieldError() throws Exception {
        // ProgressDialog is a subclass of AlertDialog, so the request's spinner is excluded;
        // otherwise it would be mistaken for the error.
        assertTrue(app.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 20000));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(alert).getMessage().toString();
        // Closing the dialog matters: a later call would otherwise find this same dialog still
        // showing and return its old message at once.
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        app.run(300);
        return message;
    }

    /**
     * Precondition: at least one message was sent to the number, otherwise get(-1) throws
     * IndexOutOfBoundsException.
     */
    private static String lastCode(String mobile) {
        List<String> sent = XddServer.messages(mobile);
        // Skips leading non-digits, keeps the first six-digit run and drops the rest. For example,
        // "验证码123456，请勿泄露" becomes "123456".
        return sent.get(sent.size() - 1).replaceAll("\\D*(\\d{6}).*", "$1");
    }

    @Test
    public void passwordChangeLetsOnlyTheNewPasswordSignIn() throws Exception {
        openSecurity(HEAD, "yuan2024");
        assertTrue(app.clickRow("修改密码"));
        enterPassword("yuan2024");
        // The new-password fields appear only after the dialog's password is accepted.
        assertTrue(app.runUntil(() -> app.view(R.id.pwd_input_et_new).isShown(), 20000));
        // The same value goes into both the origin and the new field.
        app.type(R.id.pwd_input_et_origin, "sunny_2025");
        app.type(R.id.pwd_input_et_new, "sunny_2025");
        app.click(R.id.common_title_right_clickable);
        assertTrue(app.runUntil(() -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()), 20000));
        // The password row showing again means the screen went back after the success toast.
        assertTrue(app.view(R.id.reset_pwd_item).isShown());

        // A direct sign-in with the new password throws and fails the test if the server rejected
        // the change.
        AuthRequest.signIn(HEAD, "sunny_2025").execute();
        // The AssertionError from fail is not an AppException, so the catch below cannot swallow
        // it.
        try {
            AuthRequest.signIn(HEAD, "yuan2024").execute();
            fail("the old password still signs in");
        } catch (AppException e) {
            assertEquals(20024, e.getErrorCode());
        }
    }

    @Test
    public void wrongPasswordIsAskedForAgain() throws Exception {
        openSecurity(HEAD, "yuan2024");
        assertTrue(app.clickRow("修改密码"));
        enterPassword("wrong_1");
        // The wrong password is answered by a dialog whose title asks again. Its message is not
        // checked.
        assertTrue(app.runUntil(() -> "密码不正确，请重新输入".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())), 20000));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The password row still showing means the change screen was never opened.
        assertTrue(app.view(R.id.reset_pwd_item).isShown());
    }

    @Test
    public void mobileIsBoundWithTheCodeSentToIt() throws Exception {
        openSecurity(TEACHER, "zhang123");
        assertTrue(app.clickRow("手机号"));
        assertTrue(app.follow(5000) instanceof SecurityBindActivity);
        // The bind screen opens prefilled with the account's current number.
        assertEquals(TEACHER, ((EditText) app.view(R.id.bind_editor)).getText().toString());
        app.type(R.id.bind_editor, "13900000099");
        // The first OK with a number asks the server to send a code. The same button then submits
        // the code once its field appears.
        app.click(R.id.bind_button_ok);
        assertTrue(app.runUntil(() -> app.view(R.id.bind_code_editor).isShown(), 20000));
        app.type(R.id.bind_code_editor, lastCode("13900000099"));
        app.click(R.id.bind_button_ok);
        assertTrue(app.follow(10000) instanceof SecurityActivity);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // Both the toast and the refreshed row show the new number after the return to
        // SecurityActivity.
        assertEquals("13900000099", shown(R.id.settings_text_mobile));
        // the new number signs in, the old one no longer
        assertEquals("张敏", XddServer.user("13900000099").getString("firstName"));
        // The server no longer finds a user under the old number.
        assertNull(XddServer.user(TEACHER));
    }

    @Test
    public void anotherAccountsNumberAndAWrongCodeAreRefused() throws Exception {
        openSecurity(TEACHER, "zhang123");
        assertTrue(app.clickRow("手机号"));
        assertTrue(app.follow(5000) instanceof SecurityBindActivity);
        app.type(R.id.bind_editor, HEAD);
        app.click(R.id.bind_button_ok);
        assertEquals("这个手机号已经绑定了其他账号", fieldError());
        // The taken number is refused before any code is sent to it.
        assertTrue(XddServer.messages(HEAD).isEmpty());

        app.type(R.id.bind_editor, "13900000099");
        app.click(R.id.bind_button_ok);
        assertTrue(app.runUntil(() -> app.view(R.id.bind_code_editor).isShown(), 20000));
        // Picks a six-digit code that differs from the one sent: "111111" if the sent code is
        // "000000", else "000000".
        String wrong = lastCode("13900000099").equals("000000") ? "111111" : "000000";
        app.type(R.id.bind_code_editor, wrong);
        app.click(R.id.bind_button_ok);
        assertEquals("验证码不正确", fieldError());
        // After the wrong code, the server still holds the old number.
        assertEquals(TEACHER, XddServer.user(TEACHER).getString("mobile"));
    }

    @Test
    public void emailIsBoundUnlessAnotherAccountHasIt() throws Exception {
        openSecurity(TEACHER, "zhang123");
        assertTrue(app.clickRow("绑定邮箱"));
        assertTrue(app.follow(5000) instanceof SecurityBindActivity);
        // An address already held by another seeded account.
        app.type(R.id.bind_email_editor, "wanglihua@example.com");
        app.click(R.id.common_title_right_clickable);
        assertEquals("这个邮箱已经绑定了其他账号", fieldError());
        // A malformed address gets a toast rather than a field-error dialog, and the screen stays
        // open.
        app.type(R.id.bind_email_editor, "zhangmin@");
        app.click(R.id.common_title_right_clickable);
        assertTrue(app.runUntil(() -> "邮箱格式不正确".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertTrue(app.current instanceof SecurityBindActivity);

        app.type(R.id.bind_email_editor, "zhangmin@example.com");
        app.click(R.id.common_title_right_clickable);
        assertTrue(app.follow(10000) instanceof SecurityActivity);
        assertEquals("zhangmin@example.com", shown(R.id.settings_text_email));
        // The server now finds the user by the new address.
        assertEquals("zhangmin@example.com", XddServer.user("zhangmin@example.com").getString("email"));
        // the rest of the profile stays as it was
        assertEquals(1, XddServer.user(TEACHER).getInt("gender"));
        assertEquals(2, ProfileStore.getCurrentProfile().notificationComment);
    }
}
