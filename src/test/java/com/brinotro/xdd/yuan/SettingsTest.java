/*
 * Checks the settings screens from end to end: each change made on screen is read back from the
 * server's user record or the device state, and reopening shows what was saved. openSettings signs
 * in and reaches SettingActivity. openRow clicks a row by its text and returns the screen it opens
 * after a short settle. notifyBox finds the push checkbox inside a notification row. Leaving a
 * screen with onBackPressed is the step that makes the notification and chat settings reach the
 * server.
 */
package com.brinotro.xdd.yuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.brinotro.xdd.yuan.cache.ImageFileCache;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.ui.activity.HomeActivity;
import com.brinotro.xdd.yuan.ui.activity.SettingActivity;
import com.brinotro.xdd.yuan.ui.activity.SettingChatActivity;
import com.brinotro.xdd.yuan.ui.activity.SettingNotifyActivity;
import com.brinotro.xdd.yuan.ui.activity.SignInActivity;
import com.brinotro.xdd.yuan.ui.activity.SplashActivity;
import com.brinotro.xdd.yuan.ui.activity.StorageCleanerDialogActivity;
import com.brinotro.xdd.yuan.ui.activity.WebViewActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import xddserver.XddServer;

/**
 * The settings of the me tab (notifications, help page, update check, cache cleaning, sign out)
 * and the school's chat settings of the manage tab, through the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SettingsTest {

    /**
     * The account used to sign in and to look up the head's server record.
     */
    private static final String HEAD = "13900000001";

    @Rule
    public final AppDriver app = new AppDriver();

    /** Signs in and opens the settings from the me tab's title button. */
    private void openSettings(String account, String password) throws Exception {
        assertTrue(app.signIn(account, password) instanceof HomeActivity);
        assertTrue(app.openSettings() instanceof SettingActivity);
    }

    /**
     * The row text doubles as the assertion message, so a missing row is named in the failure. The
     * 500 run lets the new screen load before the caller inspects it.
     */
    private Activity openRow(String text) throws Exception {
        assertTrue(text, app.clickRow(text));
        Activity screen = app.follow(5000);
        app.run(500);
        return screen;
    }

    private CheckBox notifyBox(int row) {
        return app.view(row).findViewById(R.id.setting_chkbox_value_push);
    }

    @Test
    public void notificationChangesAreSavedOnLeavingAndReloaded() throws Exception {
        openSettings(HEAD, "yuan2024");
        assertTrue(openRow("消息提醒") instanceof SettingNotifyActivity);
        // A checked comment box means the settings have loaded from the server. The toggles below
        // would otherwise act on default values.
        assertTrue(app.runUntil(() -> notifyBox(R.id.settings_notif_comment).isChecked(), 20000));
        // the head has the likes row, which a teacher does not
        assertTrue(app.view(R.id.settings_notif_emotion).isShown());
        // Both clicks uncheck. They are saved only when the screen is left below.
        notifyBox(R.id.settings_notif_comment).performClick();
        notifyBox(R.id.settings_notif_emotion).performClick();
        app.current.onBackPressed();
        assertTrue(app.follow(10000) instanceof SettingActivity);
        // The server then holds 0 for the two toggled kinds. Chat keeps its value of 2, so
        // untouched kinds are not reset.
        JSONObject notification = XddServer.user(HEAD).getJSONObject("notification");
        assertEquals(0, notification.getInt("comment"));
        assertEquals(0, notification.getInt("emotion"));
        assertEquals(2, notification.getInt("chat"));

        openRow("消息提醒");
        // Reopening reloads from the server. Waiting on the untouched chat box confirms the load
        // before the two cleared boxes are checked.
        assertTrue(app.runUntil(() -> notifyBox(R.id.settings_notif_chat).isChecked(), 20000));
        assertFalse(notifyBox(R.id.settings_notif_comment).isChecked());
        assertFalse(notifyBox(R.id.settings_notif_emotion).isChecked());
    }

    @Test
    public void teacherHasNoLikesRow() throws Exception {
        openSettings("13900000002", "zhang123");
        openRow("消息提醒");
        // Waiting for the load first means the emotion row is hidden because of the account, not
        // because the screen is still empty.
        assertTrue(app.runUntil(() -> notifyBox(R.id.settings_notif_comment).isChecked(), 20000));
        assertFalse(app.view(R.id.settings_notif_emotion).isShown());
    }

    @Test
    public void helpShowsTheHelpPageAndUpdateCheckFindsNoNewer() throws Exception {
        openSettings(HEAD, "yuan2024");
        assertTrue(openRow("使用帮助") instanceof WebViewActivity);
        assertEquals("使用帮助", ((TextView) app.view(R.id.common_title_middle_tv)).getText().toString());
        // The web view must load the help page's fixed address.
        assertEquals("https://service.example/2/app/help.htm",
                shadowOf((WebView) app.view(R.id.web_page)).getLastLoadedUrl());
        app.current.onBackPressed();
        assertTrue(app.follow(5000) instanceof SettingActivity);

        assertTrue(app.clickRow("检查更新"));
        // The update check answers with a toast on the same screen and opens no new activity.
        assertTrue(app.runUntil(() -> "已经是最新版本了".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void cacheCleaningEmptiesTheCachesAfterConfirming() throws Exception {
        openSettings(HEAD, "yuan2024");
        // Writes a three-byte file into the image cache before cleaning, so the test can watch it
        // disappear.
        File cached = new File(ImageFileCache.getInstance().getCacheDir(), "cached.jpg");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[] { 1, 2, 3 });
        }
        assertTrue(openRow("清理缓存") instanceof StorageCleanerDialogActivity);
        assertTrue(app.clickText("确定"));
        // Cleaning can happen in the background, so the test waits until the file is gone.
        assertTrue(app.runUntil(() -> !cached.exists(), 20000));
        // The cleaner dialog activity closes back to the settings.
        assertTrue(app.follow(5000) instanceof SettingActivity);
    }

    @Test
    public void signOutReturnsToSignInWithTheAccount() throws Exception {
        // a phone that went through the introduction before
        XddApp.preferences.edit().putBoolean("com.brinotro.xdd.show_intro", false).commit();
        // With the introduction flag set false, the splash is expected to lead straight to
        // sign-in, as the two follow calls check.
        openSettings(HEAD, "yuan2024");
        assertTrue(app.clickRow("退出登录"));
        app.run(300);
        assertTrue(app.clickText("退出登录")); // the dialog's button
        assertTrue(app.follow(10000) instanceof SplashActivity);
        assertTrue(app.follow(10000) instanceof SignInActivity);
        // The sign-in screen opens with the signed-out account already in the name field.
        assertEquals(HEAD, ((EditText) app.view(R.id.login_name)).getText().toString());
        // No account stays current after signing out.
        assertNull(AccountDao.getCurrentAccount());
    }

    @Test
    public void chatSettingsAreSavedForTheSchool() throws Exception {
        assertTrue(app.signIn(HEAD, "yuan2024") instanceof HomeActivity);
        // Tab index 3 is the one holding the chat settings row. The 1000 run lets it load.
        app.tab(3);
        app.run(1000);
        assertTrue(openRow("聊天设置") instanceof SettingChatActivity);
        View teacher = app.view(R.id.settings_chat_teacher);
        CheckBox teacherBox = teacher.findViewById(R.id.setting_check_button);
        // Waits until the teacher checkbox has loaded as checked, then one click clears it.
        assertTrue(app.runUntil(teacherBox::isChecked, 20000));
        teacherBox.performClick();
        app.current.onBackPressed();
        assertTrue(app.follow(10000) instanceof HomeActivity);
        // The school's chat setting is checked on the server record of account 13900000002. Only
        // "t" changed, and "m" keeps its value of 1.
        assertEquals(0, XddServer.user("13900000002").getJSONObject("doodleSetting").getInt("t"));
        assertEquals(1, XddServer.user("13900000002").getJSONObject("doodleSetting").getInt("m"));
    }
}
