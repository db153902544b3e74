/*
 * Covers signing in through the real sign-in screen, plus the first-sign-in guide. The signIn
 * helper opens SignInActivity directly, types the account and password and submits. It does not
 * wait, so each test follows the next screen itself. The tests then check where the app lands,
 * with the profile, timeline, server record or error dialog and the stored account state.
 */
package com.brinotro.xdd.yuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.ui.activity.GuideFirstSignInActivity;
import com.brinotro.xdd.yuan.ui.activity.HomeActivity;
import com.brinotro.xdd.yuan.ui.activity.ImageChooseActivity;
import com.brinotro.xdd.yuan.ui.activity.SignInActivity;
import com.brinotro.xdd.yuan.ui.adapter.NoteListAdapter;


import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

import xddserver.XddServer;

/** Signing in through the server stand-in, with a seeded account. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SignInTest {

    @Rule
    public final AppDriver app = new AppDriver();

    /**
     * Opening SignInActivity by intent skips the splash and introduction, so only sign-in is
     * tested.
     */
    private void signIn(String account, String password) throws Exception {
        app.open(new Intent(RuntimeEnvironment.getApplication(), SignInActivity.class));
        app.type(R.id.login_name, account);
        app.type(R.id.edit_passwd, password);
        app.click(R.id.btn_submit);
    }

    @Test
    public void seededAccountReachesHomeWithTheSchoolsNotes() throws Exception {
        signIn("13900000001", "yuan2024");
        // A long follow budget covers the sign-in request and loading the home screen.
        Activity home = app.follow(60000);
        assertTrue(String.valueOf(home), home instanceof HomeActivity);
        assertEquals("王丽华", ProfileStore.getCurrentProfile().getFullName());
        NoteListAdapter notes = app.timeline();
        // The timeline fills in later than the home screen appears, so the test waits for at least
        // one note.
        assertTrue(app.runUntil(() -> notes.getCount() > 0, 60000));
        assertEquals("王丽华", ((TextView) app.view(R.id.cover_user_name)).getText().toString());
        // the newest of the school's notes, the head's own to the staff
        assertEquals("各位老师：明天上午九点教研会，请准备本月的教学总结。", notes.getNote(0).text);
    }

    @Test
    public void firstSignInGuideKeepsWhatWasTypedWhileTheIconIsSet() throws Exception {
        // 周婷 never signed in: the home screen offers the guide
        assertTrue(app.signIn("13900000013", "zhou1357") instanceof HomeActivity);
        // The guide's offer is a dialog that appears after home. Retrying clickText until it
        // succeeds waits for its confirm button.
        assertTrue(app.runUntil(() -> app.clickText("确定"), 10000));
        assertTrue(app.follow(5000) instanceof GuideFirstSignInActivity);
        EditText name = app.view(R.id.settings_edit_firstname).findViewById(R.id.setting_edit_value);
        EditText email = app.view(R.id.settings_edit_email).findViewById(R.id.setting_edit_value);
        name.setText("周婷婷");
        email.setText("zhouting@example.com");
        // The gender picker is a list dialog. The 300 run lets it show before its item is clicked.
        app.click(R.id.settings_text_gender);
        app.run(300);
        assertTrue(app.clickItem("男"));

        // The icon before cropping. String.valueOf below turns a null icon into "null", so a null
        // before still compares.
        String icon = ProfileStore.getCurrentProfile().icon;
        app.click(R.id.settings_click_icon);
        assertTrue(app.follow(5000) instanceof ImageChooseActivity);
        // Picks and crops a generated single-colour picture saved in the cache.
        app.pickAndCrop(AppDriver.pictureInCache("guide-icon.png", 0xFFCC6633));
        assertTrue(app.follow(5000) instanceof GuideFirstSignInActivity);
        // The guide stays open while the icon uploads. The name and email typed earlier must
        // survive the round trip, as the checks after 完成 show.
        assertTrue(app.runUntil(() -> !String.valueOf(icon).equals(ProfileStore.getCurrentProfile().icon), 20000));

        app.click(R.id.common_title_right_clickable); // 完成
        assertTrue(app.follow(10000) instanceof HomeActivity);
        JSONObject held = XddServer.user("13900000013");
        assertEquals("周婷婷", held.getString("firstName"));
        assertEquals("zhouting@example.com", held.getString("email"));
        // The server keeps gender as the number 2 after 男 was chosen.
        assertEquals(2, held.getInt("gender"));
    }

    @Test
    public void wrongPasswordStaysOnSignInWithTheError() throws Exception {
        // Clears any stored account, so the last check shows the failed attempt stored none.
        AccountDao.deactivateAllAccounts();
        signIn("13900000001", "yuan2025");
        // the sign-in's progress dialog gives way to the error
        assertTrue(app.runUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 60000));
        // A null from follow means no new activity was started.
        assertNull(app.follow(1000));
        assertSame(SignInActivity.class, app.current.getClass());
        assertFalse(app.current.isFinishing());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        // The message is built from the app's own format string with the account, so it matches
        // whatever the resources say.
        assertEquals(app.current.getString(R.string.signin_authorization_failed_format, "13900000001"),
                shadowOf(alert).getMessage().toString());
        assertNull(AccountDao.getCurrentAccount());
    }
}
