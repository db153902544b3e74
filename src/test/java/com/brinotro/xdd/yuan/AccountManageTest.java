/*
 * Tests several accounts on one phone, driven through AppDriver. twoAccounts signs the head in on
 * a fresh sign-in screen, adds the teacher from the me tab's account list and reopens that list,
 * so the teacher is current. The tests read the list's rows by the name each shows, then either
 * switch back to the head or delete both accounts, the current one last. The rule's cleanup
 * deletes every stored account rather than only signing them out, so no account carries over to
 * the next test.
 */
package com.brinotro.xdd.yuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.entity.Account;
import com.brinotro.xdd.yuan.ui.activity.AccountManageActivity;
import com.brinotro.xdd.yuan.ui.activity.HomeActivity;
import com.brinotro.xdd.yuan.ui.activity.SignInActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/** Several accounts on one phone, from the me tab's 账号管理: adding, switching and removing one. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AccountManageTest {

    /**
     * Phone numbers used as account strings: HEAD is later compared with the stored current
     * account, TEACHER with the sign-in screen's name field.
     */
    private static final String HEAD = "13900000001";
    private static final String TEACHER = "13900000002";

    @Rule
    public final AppDriver app = new AppDriver(AccountManageTest::forgetAccounts);

    /** No account on the phone, signed in or not. */
    private static void forgetAccounts() {
        for (Account account : AccountDao.getAllAccounts()) {
            AccountDao.deleteAccount(account.userid);
        }
    }

    private void openAccounts() throws Exception {
        // Tab 4 is the me tab; the one-second run lets its rows show before clickRow looks for
        // shown text.
        app.tab(4);
        app.run(1000);
        assertTrue(app.clickRow("账号管理"));
        assertTrue(app.follow(5000) instanceof AccountManageActivity);
    }

    /** The head signed in, then the teacher added from 账号管理; the list open again. */
    private void twoAccounts() throws Exception {
        // Starting from an empty store makes the list's order and count depend only on the two
        // sign-ins below.
        forgetAccounts();
        app.open(new Intent(RuntimeEnvironment.getApplication(), SignInActivity.class));
        assertTrue(app.signInHere(HEAD, "yuan2024") instanceof HomeActivity);
        openAccounts();
        // 添加账号 is a row of the list itself and leads to a sign-in screen for a second account.
        assertTrue(app.clickRow("添加账号"));
        assertTrue(app.follow(5000) instanceof SignInActivity);
        assertTrue(app.signInHere(TEACHER, "zhang123") instanceof HomeActivity);
        openAccounts();
    }

    /** The names in the list, and its rows by name. */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        ViewGroup list = app.view(R.id.ll_accounts);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each child of ll_accounts has an account_name text, the 添加账号 row included, so the
            // names end with that label.
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.account_name)).getText().toString());
        }
        return names;
    }

    private View row(String name) {
        ViewGroup list = app.view(R.id.ll_accounts);
        // For a name not listed, indexOf gives -1 and getChildAt then returns null, so the
        // caller's findViewById fails.
        return list.getChildAt(names().indexOf(name));
    }

    @Test
    public void addedAccountIsListedAndSwitchedTo() throws Exception {
        twoAccounts();
        // After the switch, the head's profile reads 王丽华 and the teacher is 张敏; the last account
        // signed in is current, so only its btn_current is checked here.
        assertEquals(List.of("王丽华", "张敏", "添加账号"), names());
        assertEquals(View.VISIBLE, row("张敏").findViewById(R.id.btn_current).getVisibility());
        assertTrue(app.clickRow("王丽华"));
        assertTrue(app.follow(5000) instanceof HomeActivity);
        app.run(1000);
        assertEquals(HEAD, AccountDao.getCurrentAccount().accountString);
        assertEquals("王丽华", ProfileStore.getCurrentProfile().getFullName());
    }

    @Test
    public void removingAnotherAccountIsAtOnceAndTheCurrentOneSignsOut() throws Exception {
        twoAccounts();
        // The title's right button puts the list in edit mode, where rows show btn_delete.
        app.click(R.id.common_title_right_clickable); // 编辑
        // Removing an account that is not current asks nothing: its row and stored account go at
        // once.
        row("王丽华").findViewById(R.id.btn_delete).performClick();
        assertEquals(List.of("张敏", "添加账号"), names());
        assertEquals(1, AccountDao.getAllAccounts().size());

        row("张敏").findViewById(R.id.btn_delete).performClick();
        // Removing the current account instead offers 退出登录; the wait lets that choice show before
        // clickText searches the topmost window.
        app.run(300);
        assertTrue(app.clickText("退出登录"));
        assertTrue(app.follow(5000) instanceof SignInActivity);
        // The sign-in screen keeps the removed teacher's number in its name field.
        assertEquals(TEACHER, ((EditText) app.view(R.id.login_name)).getText().toString());
        assertTrue(AccountDao.getAllAccounts().isEmpty());
        assertNull(AccountDao.getCurrentAccount());
    }
}
