/*
 * Robolectric tests that drive the app through AppDriver: each signs in, taps views, follows the
 * screen each tap opens, and then checks both what is shown and what the xddserver APIs hold.
 * NoteKindsApi and MedalApi act as other users, and NoteEditApi reads back or changes stored
 * notes. Loading is asynchronous, so steps poll with runUntil or wait a fixed time with run. The
 * helpers do the shared work: row scrolls a list to a note's item, eventValue reads its table,
 * menu drives its "more" menu, and save waits for a published note to reach the top of the
 * timeline.
 */
package com.brinotro.xdd.yuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.entity.Note;
import com.brinotro.xdd.yuan.services.PublishService;
import com.brinotro.xdd.yuan.ui.activity.ActivityActivity;
import com.brinotro.xdd.yuan.ui.activity.HomeActivity;
import com.brinotro.xdd.yuan.ui.activity.MeetingMemberActivity;
import com.brinotro.xdd.yuan.ui.activity.NoteDetailsActivity;
import com.brinotro.xdd.yuan.ui.activity.NotificationCenterActivity;
import com.brinotro.xdd.yuan.ui.activity.PublishActivity;
import com.brinotro.xdd.yuan.ui.activity.RepostActivity;
import com.brinotro.xdd.yuan.ui.activity.SearchActivity;
import com.brinotro.xdd.yuan.ui.activity.SurveyChooseClassActivity;
import com.brinotro.xdd.yuan.ui.activity.SurveyOptionNameActivity;
import com.brinotro.xdd.yuan.ui.activity.SurveyResultActivity;
import com.brinotro.xdd.yuan.ui.activity.UserTimelineActivity;
import com.brinotro.xdd.yuan.ui.adapter.NoteListAdapter;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.IntStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import xddserver.MedalApi;
import xddserver.NoteEditApi;
import xddserver.NoteKindsApi;

/**
 * The other kinds of notes and the ways to find notes, through the server stand-in: surveys and
 * events (publishing, answers and replies, their members and results, cancelling), reposts,
 * search, favourites, notifications, the activities on one's notes, and the timeline of a class.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoteKindsTest {

    /**
     * A new driver per test as a JUnit rule, so no signed-in account or open screen carries over;
     * it also tracks the current activity that follow moves along.
     */
    @Rule
    public final AppDriver app = new AppDriver();

    /** Scrolls the screen's notes to the one whose text starts with this and returns its shown item. */
    private View row(int listId, String text) throws Exception {
        ListView list = app.view(listId);
        // The list carries header views, so its adapter wraps NoteListAdapter; positions in the
        // wrapped adapter leave out the headers.
        NoteListAdapter notes = (NoteListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // the server's notes may come after those kept on the phone
        app.runUntil(() -> IntStream.range(0, notes.getCount()).anyMatch(p -> startsWith(notes.getNote(p), text)), 5000);
        // The first note whose text matches and whose item is actually laid out wins; a match that
        // gets no view is skipped in favour of later ones.
        for (int position = 0; position < notes.getCount(); position++) {
            Note note = notes.getNote(position);
            if (startsWith(note, text)) {
                // Adds the header count, because setSelection takes list positions while the loop
                // counts positions in the wrapped adapter.
                list.setSelection(position + list.getHeaderViewsCount());
                // Lets the list lay out around the new selection before its children are read.
                app.run(200);
                for (int i = 0; i < list.getChildCount(); i++) {
                    View header = list.getChildAt(i).findViewById(R.id.note_item_header);
                    // Children are recycled and getChildAt counts only what is on screen, so an
                    // item is matched by the note id kept as its header's tag, not by its index.
                    if (header != null && note.id.equals(header.getTag())) {
                        return list.getChildAt(i);
                    }
                }
            }
        }
        // Reached when no note matches within the 5 s wait (runUntil's result is not checked) or
        // when no matching note gets a laid-out item.
        throw new AssertionError("not shown: " + text);
    }

    private static boolean startsWith(Note note, String text) {
        // A null note or text never matches, so gaps in the adapter are passed over.
        return note != null && note.text != null && note.text.startsWith(text);
    }

    private View row(String text) throws Exception {
        // The home timeline's list, used by most tests.
        return row(R.id.timeline_list_view, text);
    }

    /** Asserts that no note of the screen's timeline starts with this text. */
    private void assertNotListed(String text) {
        // Reads the notes from app.timeline() rather than from the views, so notes scrolled off
        // screen are checked too.
        for (int i = 0; i < app.timeline().getCount(); i++) {
            // String.valueOf turns a null text into "null", so a note without text is compared
            // instead of throwing.
            assertFalse(String.valueOf(app.timeline().getNote(i).text).startsWith(text));
        }
    }

    /** The value of the row with this label in the note's survey or event table. */
    private static String eventValue(View row, String label) {
        // Each child of the table is one row holding a row_label and a row_value.
        ViewGroup table = row.findViewById(R.id.note_item_event_table);
        for (int i = 0; i < table.getChildCount(); i++) {
            View r = table.getChildAt(i);
            // contentEquals compares the CharSequence from getText without copying it to a String
            // first.
            if (label.contentEquals(((TextView) r.findViewById(R.id.row_label)).getText())) {
                return ((TextView) r.findViewById(R.id.row_value)).getText().toString();
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** Lets the app run until the note's table shows this value in the row with this label; returns whether it did. */
    private boolean eventShows(String note, String label, String value, long millis) throws InterruptedException {
        // The item is looked up again on every poll, because refreshing rebuilds the list's items.
        return app.runUntil(() -> {
            try {
                return value.equals(eventValue(row(note), label));
            } catch (Exception e) {
                // A checked exception counts as "not shown yet", so the poll goes on until the
                // time runs out.
                return false;
            }
        }, millis);
    }

    private void tab(int index) throws Exception {
        app.tab(index);
        // Half a second lets the tab's screen load before the caller reads it.
        app.run(500);
    }

    /** Taps the publish screen's row with this label and sets the time its picker offers. */
    private void pickTime(String label) throws Exception {
        // The row must exist, or the publish screen is not showing the expected kind of note.
        assertTrue(app.clickRow(label));
        app.run(300);
        // Confirms the picker with the time it starts on; the survey test later checks that the
        // stored time lies in the future.
        assertTrue(app.clickText("设置"));
        app.run(300);
    }

    /** Names the survey's option in the row with this id on SurveyOptionNameActivity. */
    private void option(int rowId, String name) throws Exception {
        app.view(rowId).performClick();
        // Each option row opens its own naming screen, and confirming there returns to the publish
        // screen.
        assertTrue(app.follow(3000) instanceof SurveyOptionNameActivity);
        app.type(R.id.survey_option_name, name);
        app.click(R.id.common_title_right_clickable);
        assertTrue(app.follow(3000) instanceof PublishActivity);
    }

    /** Saves the note on the publish screen and waits for the server's note on the timeline. */
    private void save(String text) throws Exception {
        app.click(R.id.common_title_right_clickable);
        // Saving leaves the publish screen for the home screen before the note is sent.
        assertTrue(app.follow(5000) instanceof HomeActivity);
        // The top note must be the server's copy, not a draft, and its text must match exactly; up
        // to 20 s are allowed for the send to finish.
        assertTrue(app.runUntil(() -> app.timeline().getNote(0) != null && !app.timeline().getNote(0).isDraft()
                && text.equals(app.timeline().getNote(0).text), 20000));
    }

    /** The teacher signed in, and her event with this text published to her class. */
    private void teacherEvent(String text) throws Exception {
        // The teacher's account has one class, so the event goes to that class without a chooser.
        app.signInToNotes("13900000002", "zhang123");
        assertTrue(app.compose("活动") instanceof PublishActivity);
        app.type(R.id.note_edit, text);
        pickTime("活动时间");
        save(text);
    }

    /** Taps the note's "more" and the menu item with this label; returns whether the menu had it. */
    private boolean menu(String note, String item) throws Exception {
        // The menu belongs to the note's item, so the note must be on screen; row scrolls to it
        // first.
        row(note).findViewById(R.id.note_item_op_more_container).performClick();
        app.run(300);
        boolean found = app.clickItem(item);
        // Dismisses the open menu when the item is missing, so it does not block later taps.
        if (!found) {
            app.clickItem("返回");
        }
        app.run(300);
        // Lets a test assert that an item is not offered, as for parents or after an event is
        // cancelled.
        return found;
    }

    /** Signs in and opens the repost of 陈静's note about the song, from its menu. */
    private void openRepost(String account, String password) throws Exception {
        app.signInToNotes(account, password);
        // The repost screen is reached only from the "more" menu of the source note.
        assertTrue(menu("小雨回家唱了新学的儿歌", "转发"));
        assertTrue(app.follow(3000) instanceof RepostActivity);
        // Gives the repost screen time to load its source note before typing.
        app.run(1000);
    }

    private void back(Class<? extends Activity> to) throws Exception {
        // Goes back from whatever activity the driver tracks, then asserts which activity takes
        // its place within 5 s.
        app.current.onBackPressed();
        assertTrue(to.isInstance(app.follow(5000)));
    }

    private String shownText(int id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    private void screenshot(String name) {
        // One PNG per call under target/notekinds, named after the step; an existing file of the
        // same name is written over.
        app.screenshot(new File("target/notekinds/" + name + ".png"));
    }

    @Test
    public void headSurveysAClassAndSeesItsAnswers() throws Exception {
        app.signInToNotes("13900000001", "yuan2024");
        assertTrue(app.compose("调查") instanceof PublishActivity);
        app.type(R.id.note_edit, "下周春游去哪里？");
        assertTrue(app.clickRow("调查范围"));
        assertTrue(app.follow(3000) instanceof SurveyChooseClassActivity);
        assertTrue(app.clickItem("大一班"));
        app.click(R.id.common_title_right_clickable);
        assertTrue(app.follow(3000) instanceof PublishActivity);
        pickTime("截止时间");
        option(R.id.public_oneoption, "公园");
        option(R.id.public_twooption, "动物园");
        screenshot("survey-form");
        save("下周春游去哪里？");
        // Reads the stored survey back from the server by its text, to check what was sent, not
        // just what is shown.
        JSONObject held = NoteEditApi.note("下周春游去哪里？");
        assertEquals(14, held.getInt("entry"));
        // Options are stored in the order their rows were filled, one then two.
        assertEquals(new JSONArray().put("公园").put("动物园").toString(), held.getJSONArray("options").toString());
        // The deadline from the picker must be later than now.
        assertTrue(held.getLong("eventTime") > System.currentTimeMillis());
        // 大一班's three parents are asked
        assertEquals("3", eventValue(row("下周春游"), "调查人数"));
        assertEquals("0", eventValue(row("下周春游"), "已回答"));

        // 刘小雨's mother answers on the survey's page; the head refreshes
        NoteKindsApi.answer("13900000011", "下周春游", 1);
        // The cover's refresh reloads the timeline from the server.
        app.click(R.id.cover_refresh);
        assertTrue(eventShows("下周春游", "已回答", "1", 10000));
        screenshot("survey-note");

        row("下周春游").findViewById(R.id.note_item_event_container).performClick();
        assertTrue(app.follow(3000) instanceof SurveyResultActivity);
        WebView page = app.view(R.id.wv_survey_detail);
        // The result page is a web page addressed by the survey's stored id.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/2/service/survey/" + held.getString("id")));
        // The page gets the session as a cookie made of the current user id and the account's
        // token joined by "-".
        assertEquals("sessionid=" + AccountDao.getCurrentUserId() + "-" + AccountDao.getCurrentAccount().token,
                shadowOf(page).getLastAdditionalHttpHeaders().get("Cookie"));
    }

    @Test
    public void aSurveyWithTwoSameOptionsIsNotSent() throws Exception {
        // a teacher of one class surveys that class, with no chooser
        app.signInToNotes("13900000002", "zhang123");
        assertTrue(app.compose("调查") instanceof PublishActivity);
        // With a single class the survey's range is filled in as that class.
        assertEquals("@大一班", ((TextView) app.view(R.id.public_class).findViewById(R.id.publish_survey_content))
                .getText().toString());
        app.type(R.id.note_edit, "本周五穿什么颜色的园服？");
        pickTime("截止时间");
        option(R.id.public_oneoption, "红色");
        // The second name differs only by a trailing space, and the app still rejects the pair as
        // the same.
        option(R.id.public_twooption, "红色 ");
        app.click(R.id.common_title_right_clickable);
        app.run(1000);
        // The rejection is a toast, and the screen stays on the form.
        assertEquals(app.current.getString(R.string.survey_option_name_same_error), ShadowToast.getTextOfLatestToast());
        assertTrue(app.current instanceof PublishActivity);
        // Nothing reached the server.
        assertNull(NoteEditApi.note("本周五穿什么颜色的园服？"));
    }

    @Test
    public void teacherSeesWhoJoinsHerEventAndCancelsIt() throws Exception {
        teacherEvent("周六上午亲子运动会，请家长报名。");
        // 大一班's two children
        assertEquals("2", eventValue(row("周六上午"), "未回复"));

        // One reply says yes and one says no, so each group on the member screen holds one name.
        NoteKindsApi.reply("13900000011", "周六上午", true);
        NoteKindsApi.reply("13900000013", "周六上午", false);
        app.click(R.id.cover_refresh);
        // Waits for the refreshed table to count the yes.
        assertTrue(eventShows("周六上午", "参加", "1", 10000));
        row("周六上午").findViewById(R.id.note_item_event_container).performClick();
        assertTrue(app.follow(3000) instanceof MeetingMemberActivity);
        // Gives the member list time to load before its rows are read.
        app.run(1000);
        assertEquals("陈静", memberAfter("参加(1)"));
        assertEquals("周婷", memberAfter("不参加(1)"));
        screenshot("event-members");
        back(HomeActivity.class);

        // Cancelling asks for confirmation before anything is sent.
        assertTrue(menu("周六上午", "取消活动"));
        assertTrue(app.clickText("确定"));
        // The cancelled event stays on the timeline with its state shown as cancelled in its
        // table.
        assertTrue(eventShows("周六上午", "活动", "已取消", 5000));
        assertEquals(1, NoteEditApi.note("周六上午").getInt("eventCancelled"));
        // Once cancelled, the menu no longer offers cancelling.
        assertFalse(menu("周六上午", "取消活动"));
    }

    @Test
    public void headRepostsAParentsNoteToTheSchool() throws Exception {
        openRepost("13900000001", "yuan2024");
        app.type(R.id.note_edit, "大家听听小雨的儿歌");
        // Widens the repost to all teachers and students; the shared item below then names the
        // school instead of a class.
        app.click(R.id.choose_all_teacher_and_student);
        // The title's button reads 转发 on this screen.
        assertEquals("转发", shownText(R.id.common_title_right_button));
        screenshot("repost");
        app.click(R.id.common_title_right_clickable);
        assertTrue(app.follow(5000) instanceof HomeActivity);
        JSONObject source = NoteEditApi.note("小雨回家唱了新学的儿歌");
        JSONObject held = NoteEditApi.note("大家听听小雨的儿歌");
        // The repost is stored as a note of its own that points to its source by id.
        assertEquals(18, held.getInt("type"));
        assertEquals(source.getString("id"), held.getString("repost"));
        // The top note becomes the repost once the server's copy replaces the draft.
        assertTrue(app.runUntil(() -> app.timeline().getNote(0).isRepost(), 10000));
        // The repost's item is found by the source's text and shows the repost's own words in a
        // separate view.
        View item = row("小雨回家唱了新学的儿歌");
        assertEquals("阳光幼儿园", ((TextView) item.findViewById(R.id.note_item_class)).getText().toString());
        assertTrue(((TextView) item.findViewById(R.id.note_item_content_repost_text)).getText().toString()
                .startsWith("大家听听小雨的儿歌"));
    }

    @Test
    public void aRepostOfANoteDeletedMeanwhileWaitsAsFailed() throws Exception {
        openRepost("13900000002", "zhang123");
        // its writer deletes it from her phone meanwhile
        NoteEditApi.delete("小雨回家唱了新学的儿歌");
        app.type(R.id.note_edit, "转给大家看看");
        app.click(R.id.common_title_right_clickable);
        assertTrue(app.follow(5000) instanceof HomeActivity);
        // The send fails and the repost stays at the top as a draft that PublishService marks as
        // failed.
        assertTrue(app.runUntil(() -> app.timeline().getNote(0).isDraft() && PublishService.isFailed(app.timeline().getNote(0).id), 10000));
        // The failed repost never reached the server.
        assertNull(NoteEditApi.note("转给大家看看"));
    }

    @Test
    public void parentsAreNotOfferedToRepost() throws Exception {
        app.signInToNotes("13900000011", "chen6666");
        // The parent's menu on a teacher's note lacks 转发.
        assertFalse(menu("本周五下午三点", "转发"));
    }

    @Test
    public void searchFindsNotesByAPersonsHintAndSaysWhenNoneMatch() throws Exception {
        app.signInToNotes("13900000001", "yuan2024");
        app.tap(app.view(R.id.search_view));
        assertTrue(app.follow(3000) instanceof SearchActivity);
        // A single character brings up hints for matching people.
        app.type(R.id.search_input, "陈");
        app.run(1500);
        // Picking a person fills the input with the full name and runs the search.
        assertTrue(app.clickRow("陈静"));
        app.run(2000);
        screenshot("search");
        assertEquals("陈静", shownText(R.id.search_input));
        ListView found = app.view(R.id.search_result_list);
        // Waits until the results hold more than the list's header views.
        assertTrue(app.runUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() > found.getHeaderViewsCount(), 5000));
        row(R.id.search_result_list, "小雨回家唱了新学的儿歌");

        // more matches than a page: scrolled to its end, the list goes on with the next page
        String[] menus = new String[25];
        for (int i = 0; i < menus.length; i++) {
            menus[i] = "第" + (i + 1) + "周食谱已更新。";
        }
        // Twenty-five notes from another account, more than one page of results.
        NoteEditApi.publish("13900000004", menus);
        app.type(R.id.search_input, "食谱");
        app.click(R.id.search_submit);
        // The same list is reused for the new search, so its wrapped adapter is read again.
        NoteListAdapter notes = (NoteListAdapter) ((HeaderViewListAdapter) found.getAdapter()).getWrappedAdapter();
        assertTrue(app.runUntil(() -> {
            // Each poll scrolls to the last item, which makes the list ask for the next page.
            found.setSelection(found.getCount() - 1);
            return notes.getCount() >= 25;
        }, 10000));
        Set<String> texts = new HashSet<>();
        for (int i = 0; i < notes.getCount(); i++) {
            texts.add(notes.getNote(i).text);
        }
        // A set keeps one copy of each text, so exactly 25 entries means all menus arrived and no
        // page repeated another.
        assertEquals(25, texts.size());

        app.type(R.id.search_input, "运动会");
        app.click(R.id.search_submit);
        app.run(2000);
        // A search with no match shows the empty view instead of an empty list.
        assertTrue(app.view(R.id.search_empty).isShown());
    }

    @Test
    public void favouritesAreListedOnTheMeTabUntilRemoved() throws Exception {
        app.signInToNotes("13900000001", "yuan2024");
        // Marking a favourite goes through the same "more" menu as reposting.
        assertTrue(menu("中一班今天的户外活动", "收藏"));
        openFavourites();
        screenshot("favourites");
        // Tapping the text opens the note's details, where the favourite is removed.
        row("中一班今天的户外活动").findViewById(R.id.note_item_content_text).performClick();
        assertTrue(app.follow(3000) instanceof NoteDetailsActivity);
        app.run(1000);
        app.click(R.id.note_item_op_more_container);
        app.run(300);
        assertTrue(app.clickItem("取消收藏"));
        app.run(1500);
        // The server's list of users who favourited the note is empty again.
        assertEquals("[]", NoteEditApi.note("中一班今天的户外活动").getJSONArray("favoritedBy").toString());
        back(UserTimelineActivity.class);
        app.run(500);
        // Back on the favourites list, the note is gone.
        assertNotListed("中一班今天的户外活动");
    }

    @Test
    public void aFavouriteRemovedFromTheListLeavesIt() throws Exception {
        app.signInToNotes("13900000001", "yuan2024");
        assertTrue(menu("中一班今天的户外活动", "收藏"));
        assertTrue(menu("小雨回家唱了新学的儿歌", "收藏"));
        openFavourites();
        // the older of the two, listed last
        String older = app.timeline().getNote(1).text;
        assertTrue(menu(older, "取消收藏"));
        // Removing it from the list's own menu takes it off the list at once.
        assertNotListed(older);
    }

    /** The me tab's 我的收藏, once the favourites just made are held. */
    private void openFavourites() throws Exception {
        // Lets the favourite requests finish before the list is opened.
        app.run(1000);
        // Index 4 is the me tab.
        tab(4);
        assertTrue(app.clickRow("我的收藏"));
        assertTrue(app.follow(3000) instanceof UserTimelineActivity);
        app.run(2000);
    }

    /** A message from the push service, naming a note, for the signed-in user. */
    private void push(String alert, String noteId) throws Exception {
        // The payload names the signed-in user and the note; the note id may be null, as for a
        // medal.
        JSONObject payload = new JSONObject().put("u", AccountDao.getCurrentUserId()).put("noteId", noteId);
        String message = new JSONObject().put("notify", true).put("alert", alert).put("payload", payload).toString();
        // The push service's message action, limited to the app's own package, so only its
        // receiver gets it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("message", message));
        // Gives the receiver time to show its notification or update the badge.
        app.run(1000);
    }

    @Test
    public void aNoticeReceivedOnAnotherScreenWaitsInTheNotificationCentre() throws Exception {
        app.signInToNotes("13900000001", "yuan2024");
        app.tap(app.view(R.id.search_view));
        assertTrue(app.follow(3000) instanceof SearchActivity);
        // Arrives while the search screen is open, not the home screen.
        push("陈静发布了新记录", NoteEditApi.note("小雨回家唱了新学的儿歌").getString("id"));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Away from home the message becomes one system notification.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        back(HomeActivity.class);

        // The home title's right button opens the notification centre.
        app.click(R.id.common_title_right_clickable);
        assertTrue(app.follow(3000) instanceof NotificationCenterActivity);
        app.run(500);
        screenshot("notifications");
        // The waiting notice opens the note it names.
        assertTrue(app.clickItem("陈静发布了新记录"));
        assertTrue(app.follow(3000) instanceof NoteDetailsActivity);
        app.run(1000);
        assertEquals("陈静", shownText(R.id.note_item_sender));
        // the centre is emptied as it closes
        back(NotificationCenterActivity.class);
        back(HomeActivity.class);
        app.click(R.id.common_title_right_clickable);
        assertTrue(app.follow(3000) instanceof NotificationCenterActivity);
        app.run(500);
        assertTrue(app.view(R.id.push_list_empty_text).isShown());
    }

    @Test
    public void headSeesCommentsAndLikesOnHerNotes() throws Exception {
        // A parent likes and comments, so the head has two activities on her note.
        app.signInToNotes("13900000011", "chen6666");
        row("本周五下午三点").findViewById(R.id.note_item_op_like_container).performClick();
        app.run(1500);
        row("本周五下午三点").findViewById(R.id.note_item_op_comment_container).performClick();
        assertTrue(app.follow(3000) instanceof NoteDetailsActivity);
        app.type(R.id.reply_bar_text_editor, "收到，一定准时到。");
        app.click(R.id.reply_bar_button_send);
        app.run(2000);

        // Signing in as the head replaces the parent's session.
        app.signInToNotes("13900000001", "yuan2024");
        app.tap(app.view(R.id.timeline_activity_entry));
        assertTrue(app.follow(3000) instanceof ActivityActivity);
        app.run(2000);
        screenshot("activities");
        // describe gives the screen's text, so the like must be listed under all activities.
        assertTrue(app.describe().contains("陈静赞了你的动态"));
        app.click(R.id.common_title_right_clickable); // 筛选
        // Filtering to comments hides the like.
        assertTrue(app.clickText("评论"));
        app.run(2000);
        assertFalse(app.describe().contains("陈静赞了你的动态"));
        // Tapping the comment opens the note it was left on.
        assertTrue(app.clickItem("陈静: 收到，一定准时到。"));
        assertTrue(app.follow(3000) instanceof NoteDetailsActivity);
        app.run(1000);
        assertTrue(shownText(R.id.note_item_content_text).startsWith("本周五下午三点"));
    }

    /** The count on the home tab's entry to 消息提醒, or "" while it shows none. */
    private String unreadBadge() {
        TextView badge = app.view(R.id.timeline_activity_unread);
        // A hidden badge counts as no badge, whatever text it still holds.
        return badge.isShown() ? badge.getText().toString() : "";
    }

    @Test
    public void theHomeTabCountsUnreadActivitiesUntilTheyAreListed() throws Exception {
        // A medal for the parent's child gives that parent one unread activity.
        MedalApi.give("13900000002", "刘小雨", "讲卫生", 3);
        app.signInToNotes("13900000011", "chen6666");
        assertTrue(app.runUntil(() -> "1".equals(unreadBadge()), 10000));
        // still unread after a look at 通知中心
        app.click(R.id.common_title_right_clickable);
        assertTrue(app.follow(3000) instanceof NotificationCenterActivity);
        // Looking at the notification centre does not mark the activity read.
        back(HomeActivity.class);
        app.run(2000);
        assertEquals("1", unreadBadge());
        // read once 消息提醒 lists it
        app.tap(app.view(R.id.timeline_activity_entry));
        assertTrue(app.follow(3000) instanceof ActivityActivity);
        app.run(2000);
        // Only listing it on the activity screen clears the count, checked after returning home.
        back(HomeActivity.class);
        assertTrue(app.runUntil(() -> unreadBadge().isEmpty(), 5000));
        // a new one is counted when its push comes to the home screen
        MedalApi.give("13900000002", "刘小雨", "爱劳动", 2);
        // No note is named; the push alone makes the home screen count the new activity.
        push("张敏给刘小雨颁发了 2星爱劳动 勋章", null);
        assertTrue(app.runUntil(() -> "1".equals(unreadBadge()), 5000));
    }

    @Test
    public void aClassLabelOpensTheClassTimeline() throws Exception {
        // The teacher's event goes out as her class, so its label names that class.
        teacherEvent("下周一带孩子去看升旗。");
        // sent as the class, which its label names
        row("下周一带孩子去看升旗").findViewById(R.id.note_item_class).performClick();
        assertTrue(app.follow(3000) instanceof UserTimelineActivity);
        app.run(2000);
        screenshot("class-timeline");
        // The class timeline's title is the class name.
        assertEquals("大一班", shownText(R.id.common_title_middle_tv));
        row("下周一带孩子去看升旗");
        // Notes of that class are listed, both the new one and an older one.
        row("今天大一班的小朋友们");
        // Another class's note is not listed.
        assertNotListed("中一班今天的户外活动");
    }

    /** The name of the member listed right after this header on MeetingMemberActivity. */
    private String memberAfter(String header) {
        // Headers are items showing a visible sigle_text; the member listed after a header is the
        // next child.
        ListView list = app.view(R.id.meeting_member_list);
        // Stops one short of the last child, so child i + 1 always exists; only children on screen
        // are searched.
        for (int i = 0; i < list.getChildCount() - 1; i++) {
            TextView sign = list.getChildAt(i).findViewById(R.id.sigle_text);
            if (sign != null && sign.isShown() && header.contentEquals(sign.getText())) {
                return ((TextView) list.getChildAt(i + 1).findViewById(R.id.item_user_name)).getText().toString();
            }
        }
        // The header is missing or is not on screen.
        throw new AssertionError("no header " + header);
    }
}
