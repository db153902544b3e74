/*
 * Checks where the launcher start leads, based on whether a stored account exists. With every
 * account deactivated, the splash shows the introduction, which leads through FirstSignInActivity
 * to the sign-in screen. With an active account saved, the splash goes straight to home. Each step
 * uses AppDriver's follow to catch the next activity within a time budget.
 */
package com.brinotro.xdd.yuan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.entity.Account;
import com.brinotro.xdd.yuan.ui.activity.FirstSignInActivity;
import com.brinotro.xdd.yuan.ui.activity.HomeActivity;
import com.brinotro.xdd.yuan.ui.activity.IntroductionActivity;
import com.brinotro.xdd.yuan.ui.activity.SignInActivity;
import com.brinotro.xdd.yuan.ui.activity.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** The start: from the launcher's splash to the introduction and sign-in, or home. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartTest {

    /**
     * The tests drive and inspect the launched app only through this rule.
     */
    @Rule
    public final AppDriver app = new AppDriver();

    @Test
    public void firstStartShowsIntroductionThenSignIn() throws Exception {
        // With no active account, the splash takes the first-start path.
        AccountDao.deactivateAllAccounts();
        assertTrue(app.launch() instanceof SplashActivity);
        Activity intro = app.follow(3000);
        assertTrue(String.valueOf(intro), intro instanceof IntroductionActivity);
        // The start button is reached by swiping the introduction to its last page. clickShown
        // then clicks it once it is visible.
        app.swipeToEnd(R.id.intro_flipper);
        app.clickShown(R.id.intro_start);
        assertTrue(app.follow(3000) instanceof FirstSignInActivity);
        app.click(R.id.btn_sign);
        Activity signIn = app.follow(3000);
        assertTrue(String.valueOf(signIn), signIn instanceof SignInActivity);
        app.run(500);
        // The field showing and the activity not finishing mean the sign-in screen stayed in
        // front.
        assertTrue(app.view(R.id.login_name).isShown());
        assertFalse(signIn.isFinishing());
    }

    @Test
    public void storedAccountGoesHome() throws Exception {
        // saved as AuthRequest saves it on a sign-in
        Account account = new Account();
        // The field values only need to form an active account (status 1). Nothing here checks
        // them against the server.
        account.userid = "5f0000000000000000000005";
        account.token = "0123456789abcdef0123456789abcdef";
        account.schoolId = "5f0000000000000000000001";
        account.accountString = "13900000001";
        account.status = 1;
        // Deactivating first leaves the saved account as the only active one.
        AccountDao.deactivateAllAccounts();
        AccountDao.saveAccount(account);

        app.launch();
        Activity home = app.follow(3000);
        assertTrue(String.valueOf(home), home instanceof HomeActivity);
        assertFalse(home.isFinishing());
    }
}
