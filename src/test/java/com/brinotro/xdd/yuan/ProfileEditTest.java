/*
 * Tests editing the profile of the MOM account through the AppDriver rule. openProfile signs in
 * and opens the profile screen, value reads the text a row shows, and done presses the title bar's
 * right button to save and leave. Each test changes rows through their editor screens or dialogs,
 * then checks the screen, the server's user record through XddServer and, for the name,
 * ProfileStore. Changes reach the server only through done; backing out leaves the server as it
 * was.
 */
package com.brinotro.xdd.yuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.ui.activity.HomeActivity;
import com.brinotro.xdd.yuan.ui.activity.MultilineEditorActivity;
import com.brinotro.xdd.yuan.ui.activity.ProfileEditActivity;
import com.brinotro.xdd.yuan.ui.activity.SingleEditorActivity;
import com.brinotro.xdd.yuan.util.DateUtil;
import com.brinotro.xdd.yuan.util.LunarConverter;
import com.brinotro.xdd.yuan.views.DatePicker;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import xddserver.XddServer;

/** Editing one's profile from the me tab: name, gender, birthday (solar or lunar) and signature. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ProfileEditTest {

    /**
     * Phone number of the account that every test signs in with.
     */
    private static final String MOM = "13900000011";

    @Rule
    public final AppDriver app = new AppDriver();

    /** Signs in as 陈静 and opens her profile from the me tab, once it is shown. */
    private void openProfile() throws Exception {
        assertTrue(app.signIn(MOM, "chen6666") instanceof HomeActivity);
        app.tab(4);
        app.run(1000);
        assertTrue(app.clickRow("个人资料"));
        assertTrue(app.follow(5000) instanceof ProfileEditActivity);
        // Waits up to 20000 ms for the name row to show the name, so the profile has loaded before
        // any row is edited.
        assertTrue(app.runUntil(() -> "陈静".equals(value(R.id.settings_edit_firstname)), 20000));
    }

    /** The value shown in one of the profile's rows. */
    private String value(int row) {
        // A row shows its value either in an edit view or in a text view; the edit view is used
        // when it exists and is shown, otherwise the text view.
        View v = app.view(row).findViewById(R.id.setting_edit_value);
        if (v == null || !v.isShown()) {
            v = app.view(row).findViewById(R.id.setting_text_value);
        }
        return ((TextView) v).getText().toString();
    }

    private Activity done() throws Exception {
        // Returns the activity the save leads to; tests expect HomeActivity.
        app.click(R.id.common_title_right_clickable);
        return app.follow(10000);
    }

    @Test
    public void newNameIsSavedAndKeptByDone() throws Exception {
        openProfile();
        app.click(R.id.settings_edit_firstname);
        assertTrue(app.follow(5000) instanceof SingleEditorActivity);
        app.type(R.id.modified_name, "陈静怡");
        app.click(R.id.common_title_right_clickable);
        assertTrue(app.follow(10000) instanceof ProfileEditActivity);
        // Confirming the editor gives a toast and updates the row, but the server changes only
        // after done.
        assertEquals("姓名已修改", ShadowToast.getTextOfLatestToast());
        assertEquals("陈静怡", value(R.id.settings_edit_firstname));

        assertTrue(done() instanceof HomeActivity);
        app.run(1000);
        // Checked 1000 ms after done, both on the server and in the profile kept on the phone.
        assertEquals("陈静怡", XddServer.user(MOM).getString("firstName"));
        assertEquals("陈静怡", ProfileStore.getCurrentProfile().getFullName());
    }

    @Test
    public void nameRetypedAsItWasLeavesWithoutAsking() throws Exception {
        openProfile();
        app.click(R.id.settings_edit_firstname);
        assertTrue(app.follow(5000) instanceof SingleEditorActivity);
        Editable name = ((EditText) app.view(R.id.modified_name)).getText();
        // Appending one character and deleting it leaves the text as it was, so back leaves with
        // no question and nothing is saved.
        name.append("怡");
        name.delete(name.length() - 1, name.length());
        app.current.onBackPressed();
        assertTrue(app.follow(5000) instanceof ProfileEditActivity);
        assertEquals("陈静", value(R.id.settings_edit_firstname));
        assertEquals("陈静", XddServer.user(MOM).getString("firstName"));
    }

    @Test
    public void genderLunarBirthdayAndSignatureAreSaved() throws Exception {
        openProfile();
        app.click(R.id.settings_text_gender);
        // Gives the gender dialog 300 ms to appear before its item is clicked.
        app.run(300);
        assertTrue(app.clickItem("男"));
        assertEquals("男", value(R.id.settings_text_gender));

        // a birthday thirty years and three months back, picked with the pickers' buttons
        app.view(R.id.settings_edit_birthday).findViewById(R.id.setting_text_value).performClick();
        // The date picker is in the latest dialog; child 0 is the year column, as thirty presses
        // moving the year back thirty show, and child 1 is the month.
        DatePicker picker = ShadowDialog.getLatestDialog().findViewById(R.id.datePicker);
        for (int i = 0; i < 30; i++) {
            ((ViewGroup) picker.getChildAt(0)).findViewById(R.id.decrement).performClick();
        }
        for (int i = 0; i < 3; i++) {
            ((ViewGroup) picker.getChildAt(1)).findViewById(R.id.decrement).performClick();
        }
        // getMonth is zero-based, hence the +1, and the date is read before 设置 closes the dialog.
        LocalDate birthday = LocalDate.of(picker.getYear(), picker.getMonth() + 1, picker.getDay());
        assertEquals(LocalDate.now().getYear() - 30, birthday.getYear());
        assertTrue(app.clickText("设置"));
        app.run(600);
        // Before the lunar tick, the row shows the date in ISO form, as LocalDate.toString gives,
        // e.g. 1995-03-07.
        assertEquals(birthday.toString(), value(R.id.settings_edit_birthday));
        // shown in the lunar calendar once ticked
        app.click(R.id.bithday_stub);
        Calendar solar = Calendar.getInstance();
        // Calendar months are zero-based, so one is taken off; the same converter as the screen
        // gives the title the row must show.
        solar.set(birthday.getYear(), birthday.getMonthValue() - 1, birthday.getDayOfMonth());
        String lunar = DateUtil.getChineseCalendarTitle(LunarConverter.solarToLunar(LunarConverter.toJulianDay(solar)));
        // The message reports the computed title if it lacks the 农历 prefix.
        assertTrue(lunar, lunar.startsWith("农历"));
        assertEquals(lunar, value(R.id.settings_edit_birthday));

        assertTrue(app.clickRow("个人简介"));
        assertTrue(app.follow(5000) instanceof MultilineEditorActivity);
        app.type(R.id.multiline_editor, "喜欢读书和旅行");
        app.click(R.id.common_title_right_clickable);
        assertTrue(app.follow(5000) instanceof ProfileEditActivity);
        assertEquals("喜欢读书和旅行", value(R.id.settings_edit_information));

        assertTrue(done() instanceof HomeActivity);
        JSONObject held = XddServer.user(MOM);
        // 男 is held as gender 2, against 1 before; lunar 1 marks the ticked calendar; birthDay is
        // epoch milliseconds, read back in the default time zone so it gives the picked date.
        assertEquals(2, held.getInt("gender"));
        assertEquals(1, held.getInt("lunar"));
        assertEquals(birthday, Instant.ofEpochMilli(held.getLong("birthDay")).atZone(ZoneId.systemDefault()).toLocalDate());
        assertEquals("喜欢读书和旅行", held.getString("desc"));

        // opened again, the screen shows what the server answers
        assertTrue(app.clickRow("个人资料"));
        assertTrue(app.follow(5000) instanceof ProfileEditActivity);
        // Opening the screen again, it must rebuild the lunar title and the gender from the
        // server's answer.
        assertTrue(app.runUntil(() -> lunar.equals(value(R.id.settings_edit_birthday)), 20000));
        assertEquals("男", value(R.id.settings_text_gender));
    }

    @Test
    public void signatureIsKeptWhenThePhoneIsTurned() throws Exception {
        openProfile();
        assertTrue(app.clickRow("个人简介"));
        assertTrue(app.follow(5000) instanceof MultilineEditorActivity);
        app.type(R.id.multiline_editor, "喜欢读书和旅行");
        app.click(R.id.common_title_right_clickable);
        assertTrue(app.follow(5000) instanceof ProfileEditActivity);
        // recreate rebuilds the activity as turning the phone would; the signature entered but not
        // yet saved must survive it.
        assertTrue(app.recreate() instanceof ProfileEditActivity);
        app.run(500);
        assertEquals("喜欢读书和旅行", value(R.id.settings_edit_information));
        assertTrue(done() instanceof HomeActivity);
        assertEquals("喜欢读书和旅行", XddServer.user(MOM).getString("desc"));
    }

    @Test
    public void leavingUnsavedChangesAsksFirstAndSavesNothing() throws Exception {
        openProfile();
        app.click(R.id.settings_text_gender);
        app.run(300);
        assertTrue(app.clickItem("男"));
        app.current.onBackPressed();
        assertTrue(app.clickText("确定")); // 资料还没有保存，确定离开吗？
        assertTrue(app.follow(5000) instanceof HomeActivity);
        // Gender on the server is still 1, since leaving after 确定 skips the save.
        assertEquals(1, XddServer.user(MOM).getInt("gender"));
    }
}
