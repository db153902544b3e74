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
import android.widget.TextView;

import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.ui.activity.HomeActivity;
import com.brinotro.xdd.yuan.ui.activity.SignInActivity;
import com.brinotro.xdd.yuan.ui.adapter.NoteListAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Signing in (issue 18) through the server stand-in, with a seeded account. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SignInTest {

    @Rule
    public final AppDriver app = new AppDriver();

    private void signIn(String account, String password) throws Exception {
        app.open(new Intent(RuntimeEnvironment.getApplication(), SignInActivity.class));
        app.type(R.id.login_name, account);
        app.type(R.id.edit_passwd, password);
        app.click(R.id.btn_submit);
    }

    @Test
    public void seededAccountReachesHomeWithTheSchoolsNotes() throws Exception {
        signIn("13900000001", "yuan2024");
        Activity home = app.follow(60000);
        assertTrue(String.valueOf(home), home instanceof HomeActivity);
        assertEquals("王丽华", ProfileStore.getCurrentProfile().getFullName());
        NoteListAdapter notes = app.timeline();
        assertTrue(app.runUntil(() -> notes.getCount() > 0, 60000));
        assertEquals("王丽华", ((TextView) app.view(R.id.cover_user_name)).getText().toString());
        // the newest of the school's notes, the head's own to the staff
        assertEquals("各位老师：明天上午九点教研会，请准备本月的教学总结。", notes.getNote(0).text);
    }

    @Test
    public void wrongPasswordStaysOnSignInWithTheError() throws Exception {
        AccountDao.deactivateAllAccounts();
        signIn("13900000001", "yuan2025");
        // the sign-in's progress dialog gives way to the error
        assertTrue(app.runUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 60000));
        assertNull(app.follow(1000));
        assertSame(SignInActivity.class, app.current.getClass());
        assertFalse(app.current.isFinishing());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(app.current.getString(R.string.signin_authorization_failed_format, "13900000001"),
                shadowOf(alert).getMessage().toString());
        assertNull(AccountDao.getCurrentAccount());
    }
}
