package com.brinotro.xdd.yuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.entity.ChatEntry;
import com.brinotro.xdd.yuan.ui.activity.ChatEntryActivity;
import com.brinotro.xdd.yuan.ui.activity.ChatSettingActivity;
import com.brinotro.xdd.yuan.ui.activity.ChatWithActivity;
import com.brinotro.xdd.yuan.ui.activity.FilterImageActivity;
import com.brinotro.xdd.yuan.ui.activity.HomeActivity;
import com.brinotro.xdd.yuan.ui.activity.SettingChatActivity;
import com.brinotro.xdd.yuan.ui.adapter.ChatEntryAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import xddserver.ChatRoomApi;
import xddserver.XddServer;

/** Chats: the list and its unread counts, a chat's entries, starting chats, their settings and the school's. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChatTest {

    /**
     * Accounts used both to sign in and as keys to the server's records. HEAD owns the group that
     * openGroup builds, and PARENT is the account whose one-to-one chat is looked up after a
     * teacher writes first.
     */
    private static final String HEAD = "13900000001", TEACHER = "13900000002", PARENT = "13900000011";

    @Rule
    public final AppDriver app = new AppDriver();

    /** Signs in and opens the communicate tab, whose first page is the chat list. */
    private void signIn(String account, String password) throws Exception {
        // Any screen other than HomeActivity after signing in fails the test before the tab
        // switch.
        assertTrue(app.signIn(account, password) instanceof HomeActivity);
        // the home tab's notes first, so that no refresh of them is cut off
        ListView notes = app.view(R.id.timeline_list_view);
        // Waits up to 20 seconds until the adapter holds at least one row beyond the list's
        // headers and footers, which is taken as the notes having loaded.
        assertTrue(app.runUntil(() -> notes.getAdapter().getCount() > notes.getHeaderViewsCount() + notes.getFooterViewsCount(), 20000));
        // Index 1 is the communicate tab. The wait accepts either the class chat or the school
        // chat, so an account that lists only one of them also passes.
        tab(1);
        assertTrue(app.runUntil(() -> row("大一班") != null || row("阳光幼儿园") != null, 20000));
    }

    private void tab(int index) throws InterruptedException {
        app.tab(index);
        // One second of run time lets the new tab lay out before its views are looked up.
        app.run(1000);
    }

    /** The shown row of the chat list with this name, or null. */
    private View row(String name) {
        ListView list = app.view(R.id.chat_list_listView);
        // Only laid-out children are scanned, so a chat scrolled out of view gives null just as a
        // missing one does; a missing list also gives null.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView nameView = list.getChildAt(i).findViewById(R.id.chat_list_item_name);
            // Rows without a name view are skipped, and contentEquals compares the shown
            // CharSequence without converting it first.
            if (nameView != null && name.contentEquals(nameView.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The unread count a chat's row shows, or "" when it shows none. */
    private String badge(String name) {
        // Expects the row to exist: for a name with no shown row, row returns null and this call
        // throws.
        TextView unread = row(name).findViewById(R.id.chat_list_item_unread);
        // Visibility decides: a hidden badge counts as no unread count, whatever text it still
        // holds.
        return unread.isShown() ? unread.getText().toString() : "";
    }

    private Activity openChat(String name) throws Exception {
        // The chat screen must appear within 5 seconds and show at least one entry within 10, so a
        // chat with no entries fails here.
        assertTrue(app.clickItem(name));
        Activity chat = app.follow(5000);
        // The failure message is the screen that was reached, or null, so a wrong screen is named
        // in the report.
        assertTrue(String.valueOf(chat), chat instanceof ChatEntryActivity);
        assertTrue(app.runUntil(() -> !entries().isEmpty(), 10000));
        return chat;
    }

    private List<ChatEntry> entries() {
        ListView list = app.view(R.id.chat_entry_list);
        // The list wraps the chat's adapter in a HeaderViewListAdapter, so the ChatEntryAdapter is
        // unwrapped and its entries field is read directly.
        return ((ChatEntryAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).entries;
    }

    private ChatEntry last() {
        // Throws on an empty chat; callers use it only after entries were seen.
        return entries().get(entries().size() - 1);
    }

    /** The server's record of the chat of this user with this name (or, for "", its one group chat). */
    private static JSONObject held(String account, String name) throws Exception {
        for (JSONObject chat : ChatRoomApi.chatsOf(account)) {
            // A named chat matches by name. The empty name matches only a chat of type 1, the
            // tests' group chat, so "" returns the first such chat the user holds.
            if (chat.optString("name").equals(name) && (!name.isEmpty() || chat.optInt("type") == 1)) {
                return chat;
            }
        }
        return null;
    }

    private static JSONObject lastHeld(String account, String name) throws Exception {
        // Expects the chat to exist with at least one entry; the newest entry is the last in the
        // server's array.
        JSONArray held = held(account, name).getJSONArray("entries");
        return held.getJSONObject(held.length() - 1);
    }

    private static String id(String account) throws Exception {
        // The server's user id, which its chat records use in readAt, user, owner and members.
        return XddServer.user(account).getString("id");
    }

    /** The group chat of the head, 李静 and the teacher, opened by one of them. */
    private void openGroup(String account, String password) throws Exception {
        // The group is made on the server before signing in, so the chat list already shows it
        // when it first loads; its list name joins the three members' names.
        ChatRoomApi.group(HEAD, "13900000003", TEACHER);
        signIn(account, password);
        openChat("王丽华，李静，张敏");
    }

    private void openSettings() throws Exception {
        // The title bar's right button opens the chat's settings screen.
        app.click(R.id.common_title_right_clickable);
        assertTrue(app.follow(5000) instanceof ChatSettingActivity);
        app.run(2000);
    }

    private List<View> shown(int id) {
        List<View> found = new ArrayList<>();
        // Searches the whole window from its decor view in depth-first tree order, which the tests
        // rely on when they take get(0) or get(1).
        collect(app.current.getWindow().getDecorView(), id, found);
        return found;
    }

    private static void collect(View v, int id, List<View> found) {
        // isShown is false when the view or any ancestor is hidden, so hidden matches are left
        // out, though their children are still searched.
        if (v.isShown() && v.getId() == id) {
            found.add(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), id, found);
        }
    }

    private void send(String text) throws InterruptedException {
        // Types into the reply box and taps send, then runs two seconds for the request; unlike
        // openChat, it does not wait for an entry to appear.
        app.type(R.id.message_reply_text_input, text);
        app.click(R.id.message_reply_send_button);
        app.run(2000);
    }

    @Test
    public void readingAChatTakesItsUnreadCountAway() throws Exception {
        signIn(HEAD, "yuan2024");
        // Before it is opened, the seeded class chat shows one unread entry.
        assertEquals("1", badge("大一班"));
        openChat("大一班");
        assertEquals("明天上午有户外写生活动，请给孩子带好水杯和帽子。", last().content);
        app.current.onBackPressed();
        assertTrue(app.follow(5000) instanceof HomeActivity);
        assertTrue(app.runUntil(() -> badge("大一班").isEmpty(), 10000));
        // The other class chat keeps its count, so only the chat that was read is cleared.
        assertEquals("1", badge("中一班"));
        JSONObject held = held(HEAD, "大一班");
        // The server stores a read time per user id, and it must be no earlier than the newest
        // entry's creation time.
        assertTrue(held.getJSONObject("readAt").getLong(id(HEAD)) >= lastHeld(HEAD, "大一班").getLong("createAt"));
    }

    @Test
    public void teacherSendsTextWithAnExpressionToHerClass() throws Exception {
        signIn(TEACHER, "zhang123");
        openChat("大一班");
        app.type(R.id.message_reply_text_input, "明天见");
        EditText input = app.view(R.id.message_reply_text_input);
        // The cursor is placed at the end so that the expression goes in after the typed text.
        input.setSelection(input.length()); // the cursor after what was typed
        app.click(R.id.input_exp_btn);
        // The expression button opens a panel whose emotion row shows the grid of expressions.
        assertTrue(app.clickRow(app.current.getString(R.string.views_entry_panel_emotion)));
        app.run(500);
        ((View) shown(R.id.Expression_Item_Icon).get(0).getParent()).performClick();
        app.click(R.id.message_reply_send_button);
        // The first expression's icon sits in a clickable parent. The expected content is the
        // typed text followed by that expression's characters.
        assertTrue(app.runUntil(() -> "明天见\uD83D\uDE04".equals(last().content), 10000));
        // A message that was sent leaves the input empty.
        assertEquals("", input.getText().toString());
        JSONObject held = lastHeld(TEACHER, "大一班");
        assertEquals("明天见\uD83D\uDE04", held.getString("content"));
        // The server credits the entry to the sender's id.
        assertEquals(id(TEACHER), held.getString("user"));
    }

    @Test
    public void teacherSendsAPicture() throws Exception {
        signIn(TEACHER, "zhang123");
        openChat("大一班");
        app.click(R.id.input_exp_btn);
        assertTrue(app.clickRow(app.current.getString(R.string.views_entry_panel_photo)));
        // Writes a 64 by 48 PNG into the app's cache directory; its file URI is what the gallery
        // result below carries.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "outing.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the gallery answers with the picture, which goes through the filter screen
        app.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The picked picture opens the filter screen, and saving there returns to the chat.
        assertTrue(app.follow(5000) instanceof FilterImageActivity);
        app.run(2000);
        app.click(R.id.filter_image_save);
        assertTrue(app.follow(10000) instanceof ChatEntryActivity);
        assertTrue(app.runUntil(() -> last().type == ChatEntry.TYPE_IMAGE, 10000));
        JSONObject held = lastHeld(TEACHER, "大一班");
        // Type 3 is the server's code for a picture entry, the same kind as the app's TYPE_IMAGE.
        assertEquals(3, held.getInt("type"));
        assertEquals(last().content, held.getString("content"));
        // The content is the path the server gave the upload; only its /2/f/ segment is checked.
        assertTrue(held.getString("content").contains("/2/f/"));
    }

    private void touch(int id, int action) {
        long now = SystemClock.uptimeMillis();
        // Dispatches the event straight to the view at point (5, 5), with equal down and event
        // times.
        app.view(id).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, 5, 0));
    }

    /** Holds the voice button for the given time, with the phone's microphone writing the recording. */
    private void record(long millis) throws Exception {
        touch(R.id.voice_reply, MotionEvent.ACTION_DOWN);
        // The run time between down and up is the time that the recording lasts.
        app.run(millis);
        touch(R.id.voice_reply, MotionEvent.ACTION_UP);
        // The file at the path the activity chose is found through its private voiceFilePath field
        // by reflection and filled with a short AMR header and bytes, so that there is a file to
        // send.
        Field path = ChatEntryActivity.class.getDeclaredField("voiceFilePath");
        path.setAccessible(true);
        try (FileOutputStream out = new FileOutputStream((String) path.get(app.current))) {
            out.write("#!AMR\n0123456789".getBytes("US-ASCII"));
        }
        // A short run lets the activity handle the finished recording.
        app.run(200);
    }

    @Test
    public void teacherSendsAVoiceMessage() throws Exception {
        signIn(TEACHER, "zhang123");
        openChat("大一班");
        app.click(R.id.text_voice_switch);
        record(2500);
        // A hold of 2.5 seconds shows as 2 seconds: the length is cut down to whole seconds.
        assertEquals(" 2''", ((TextView) app.view(R.id.voice_record_play_time)).getText().toString());
        app.click(R.id.voice_record_play_send_button);
        assertTrue(app.runUntil(() -> last().type == ChatEntry.TYPE_VOICES, 10000));
        assertEquals(2, last().len);
        JSONObject held = lastHeld(TEACHER, "大一班");
        // Type 2 on the server is the voice entry, and both sides keep the length of 2.
        assertEquals(2, held.getInt("type"));
        assertEquals(2, held.getInt("len"));
    }

    @Test
    public void aRecordingShorterThanASecondIsNotSent() throws Exception {
        signIn(TEACHER, "zhang123");
        openChat("大一班");
        int before = entries().size();
        app.click(R.id.text_voice_switch);
        record(300);
        // 300 ms is under a second, so the app shows its too-short toast and hides the recording
        // panel.
        assertEquals(app.current.getString(R.string.voice_record_too_short), ShadowToast.getTextOfLatestToast());
        assertFalse(app.view(R.id.voice_record_layout).isShown());
        app.run(1000);
        assertEquals(before, entries().size());
        // The server still holds only its one seeded entry, so nothing was uploaded.
        assertEquals(1, held(TEACHER, "大一班").getJSONArray("entries").length());
    }

    @Test
    public void olderEntriesLoadWhenTheChatIsPulledDown() throws Exception {
        String[] texts = new String[35];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = "第" + (i + 1) + "条";
        }
        // 35 new entries follow the one seeded entry, 36 in all.
        ChatRoomApi.send(TEACHER, "阳光幼儿园", texts);
        signIn(HEAD, "yuan2024");
        openChat("阳光幼儿园");
        // a page of the newest 30
        assertEquals(30, entries().size());
        // The newest 30 are entries 6 to 35, so the first one shown is the sixth.
        assertEquals("第6条", entries().get(0).content);
        app.pullDown(R.id.chat_entry_list);
        // Pulling down loads the seeded entry and entries 1 to 5, which makes 36.
        assertTrue(app.runUntil(() -> entries().size() == 36, 10000));
        assertEquals("请各位老师下班前把本周的晨检记录交到保健室。", entries().get(0).content);
        assertEquals("第35条", last().content);
    }

    @Test
    public void anotherUsersMessageArrivesWhileTheChatIsOpen() throws Exception {
        signIn(HEAD, "yuan2024");
        openChat("阳光幼儿园");
        // Sent on the server directly, so the app can show it only by polling.
        ChatRoomApi.send("13900000003", "阳光幼儿园", "收到，下班前交。");
        // the chat looks for new entries every 15 seconds
        app.run(16000);
        // After 16 seconds of run time, the 15-second poll has run at least once.
        assertEquals("收到，下班前交。", last().content);
        assertEquals(id("13900000003"), last().userId);
        app.current.onBackPressed();
        assertTrue(app.follow(5000) instanceof HomeActivity);
        // The list's preview puts the sender's name before the text.
        assertTrue(app.runUntil(() -> ((TextView) row("阳光幼儿园").findViewById(R.id.chat_list_item_content))
                .getText().toString().equals("李静: 收到，下班前交。"), 10000));
        // The entry arrived while the chat was open, so no unread count shows.
        assertEquals("", badge("阳光幼儿园"));
    }

    @Test
    public void startingAChatWithTwoColleaguesMakesAGroupChat() throws Exception {
        signIn(HEAD, "yuan2024");
        // The add row of the chat list opens the contact chooser.
        assertTrue(app.clickRow(app.current.getString(R.string.chat_fragment_add)));
        assertTrue(app.follow(5000) instanceof ChatWithActivity);
        app.run(2000);
        // Tapping the school expands its staff, from which two people are chosen.
        assertTrue(app.clickItem("阳光幼儿园"));
        app.run(1000);
        assertTrue(app.clickItem("张敏"));
        assertTrue(app.clickItem("李静"));
        // The confirm button counts the people chosen.
        assertEquals("确定(2)", ((TextView) app.view(R.id.btn_sure)).getText().toString());
        app.click(R.id.btn_sure);
        assertTrue(app.follow(8000) instanceof ChatEntryActivity);
        assertTrue(app.runUntil(() -> !entries().isEmpty(), 10000));
        // Two people plus the starter make a group, which opens with a system entry naming those
        // invited.
        assertEquals("你邀请李静，张敏加入了群聊", last().getChatEntryContent());
        JSONObject held = held(HEAD, "");
        assertEquals(id(HEAD), held.getString("owner"));
        // The starter is the owner and one of three members.
        assertEquals(3, held.getJSONArray("members").length());
        assertTrue(held.getJSONArray("members").toString().contains(id(TEACHER)));
    }

    @Test
    public void teacherChoosesOneParentOfHerClassAndTheFirstMessageOpensTheirChat() throws Exception {
        signIn(TEACHER, "zhang123");
        assertTrue(app.clickRow(app.current.getString(R.string.chat_fragment_add)));
        assertTrue(app.follow(5000) instanceof ChatWithActivity);
        app.run(1000);
        assertTrue(app.clickItem("大一班"));
        // The class's parents load after the tap, so clickItem is retried until the name shows.
        assertTrue(app.runUntil(() -> app.clickItem("陈静"), 5000));
        app.click(R.id.btn_sure);
        assertTrue(app.follow(5000) instanceof ChatEntryActivity);
        app.run(1000);
        // A one-to-one chat is titled with the other person's name.
        assertEquals("陈静", ((TextView) app.view(R.id.common_title_middle_tv)).getText().toString());
        send("小雨妈妈，明天记得带水杯。");
        assertTrue(app.runUntil(() -> !entries().isEmpty(), 10000));
        assertEquals("小雨妈妈，明天记得带水杯。", last().content);
        JSONObject held = null;
        // Keeps the last chat of type 0 that the parent holds: the one-to-one chat that the first
        // message is expected to have opened.
        for (JSONObject chat : ChatRoomApi.chatsOf(PARENT)) {
            held = chat.getInt("type") == 0 ? chat : held;
        }
        assertEquals(2, held.getJSONArray("members").length());
        // The message is that chat's first entry.
        assertEquals("小雨妈妈，明天记得带水杯。", held.getJSONArray("entries").getJSONObject(0).getString("content"));
    }

    @Test
    public void ownerRenamesTheGroupAndAddsAndRemovesMembers() throws Exception {
        openGroup(HEAD, "yuan2024");
        openSettings();
        // The settings screen's name field; leaving by the title's left button saves the new name.
        app.type(R.id.setting_edit_value, "春游筹备");
        app.click(R.id.common_title_left_clickable);
        assertTrue(app.follow(5000) instanceof ChatEntryActivity);
        app.run(2000);
        assertEquals("春游筹备", ((TextView) app.view(R.id.common_title_middle_tv)).getText().toString());
        // The rename posts a system entry into the chat.
        assertEquals("你把群聊名称改为“春游筹备”", last().getChatEntryContent());

        openSettings();
        // The title counts members: three before the addition.
        assertEquals("聊天信息（3人）", ((TextView) app.view(R.id.common_title_middle_tv)).getText().toString());
        // the owner's "+" and "-"
        List<View> buttons = shown(R.id.ibtn_edit_item);
        // The owner sees two buttons, add first and remove second; the member test sees only one.
        assertEquals(2, buttons.size());
        buttons.get(0).performClick();
        assertTrue(app.follow(5000) instanceof ChatWithActivity);
        app.run(1000);
        assertTrue(app.clickItem("阳光幼儿园"));
        app.run(1000);
        // members already in the chat are not offered
        assertFalse(app.describe().contains("张敏"));
        assertTrue(app.clickItem("赵芳"));
        app.click(R.id.btn_sure);
        assertTrue(app.follow(5000) instanceof ChatSettingActivity);
        app.run(1000);
        assertEquals("聊天信息（4人）", ((TextView) app.view(R.id.common_title_middle_tv)).getText().toString());
        // The added member's id is now among the server's members.
        assertTrue(held(HEAD, "春游筹备").getJSONArray("members").toString().contains(id("13900000004")));

        // The second button puts the member grid into delete mode.
        shown(R.id.ibtn_edit_item).get(1).performClick();
        app.run(500);
        // the first member's delete mark: 李静
        shown(R.id.iv_user_delete).get(0).performClick();
        // Two seconds let the removal reach the server and the title.
        app.run(2000);
        assertEquals("聊天信息（3人）", ((TextView) app.view(R.id.common_title_middle_tv)).getText().toString());
        JSONObject held = held(HEAD, "春游筹备");
        assertFalse(held.getJSONArray("members").toString().contains(id("13900000003")));
        // The name set earlier survives the member changes.
        assertEquals("春游筹备", held.getString("name"));
    }

    @Test
    public void memberQuitsTheGroupAndItLeavesHerList() throws Exception {
        openGroup(TEACHER, "zhang123");
        openSettings();
        // not the owner: "+" but no "-"
        assertEquals(1, shown(R.id.ibtn_edit_item).size());
        // Quitting asks for confirmation, then the app goes back through the chat screen to home.
        app.click(R.id.btn_delete_chat);
        assertTrue(app.clickText(app.current.getString(R.string.common_sure)));
        app.run(2000);
        assertTrue(app.follow(5000) instanceof ChatEntryActivity);
        // Two follows are needed: first to the chat screen, then to home.
        assertTrue(app.follow(5000) instanceof HomeActivity);
        app.run(2000);
        assertNull(row("王丽华，李静，张敏"));
        // The member who quit no longer holds the group; the owner keeps it with two members.
        assertNull(held(TEACHER, ""));
        JSONObject held = held(HEAD, "");
        assertEquals(2, held.getJSONArray("members").length());
        assertEquals(id(HEAD), held.getString("owner"));
    }

    @Test
    public void aMemberTakenOutMeanwhileIsToldSheCannotSend() throws Exception {
        openGroup(TEACHER, "zhang123");
        // Takes the teacher out of the group on the server while her chat is open, so the app's
        // view is out of date.
        ChatRoomApi.remove("", TEACHER);
        send("我来订车。");
        assertEquals(app.current.getString(R.string.chat_entry_send_forbidden), ShadowToast.getTextOfLatestToast());
        // The refused text stays in the input.
        assertEquals("我来订车。", ((TextView) app.view(R.id.message_reply_text_input)).getText().toString());
        // The group's count of two entries shows that the refused message was not added.
        assertEquals(2, held(HEAD, "").getJSONArray("entries").length());
    }

    @Test
    public void aParentReadsTheClassChatButHasNoWayToWrite() throws Exception {
        signIn(PARENT, "chen6666");
        openChat("大一班");
        assertEquals("明天上午有户外写生活动，请给孩子带好水杯和帽子。", last().content);
        // The parent sees the entries, but the reply bar is hidden.
        assertFalse(app.view(R.id.message_reply).isShown());
    }

    @Test
    public void theHeadTurnsClassChatsOffForTheSchool() throws Exception {
        signIn(HEAD, "yuan2024");
        // Tab 3 holds the settings row for chats.
        tab(3);
        assertTrue(app.clickRow(app.current.getString(R.string.settings_chat)));
        assertTrue(app.follow(5000) instanceof SettingChatActivity);
        app.run(2000);
        List<View> boxes = shown(R.id.setting_check_button);
        // The third check box, checked at first, is the switch that the test turns off.
        assertTrue(((CheckBox) boxes.get(2)).isChecked());
        boxes.get(2).performClick();
        // Leaving through the title's left button saves the settings to the server.
        app.click(R.id.common_title_left_clickable);
        assertTrue(app.follow(10000) instanceof HomeActivity);
        // The change is school-wide: a teacher's record now has coEduEnabled 0, while its m value
        // stays 1.
        assertEquals(0, XddServer.user(TEACHER).getJSONObject("doodleSetting").getInt("coEduEnabled"));
        assertEquals(1, XddServer.user(TEACHER).getJSONObject("doodleSetting").getInt("m"));
        tab(1);
        // Only the school chat stays in the list.
        assertTrue(app.runUntil(() -> row("阳光幼儿园") != null, 5000));
        assertNull(row("大一班"));
        assertNull(row("中一班"));
    }
}
