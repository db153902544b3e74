/*
 * Drives the app's home timeline through AppDriver and checks each result twice: once on screen,
 * and once in what NoteEditApi holds on the server. Each test signs in as one account and works
 * through the timeline's rows, the composer, the note details screen or a note's menu. The private
 * helpers share the timeline. row scrolls a note into view and finds its item by matching the
 * header's tag to the note's id, and menu is built on row. compose records the newest note's id so
 * that sent can wait for a different, non-draft newest note, so compose must run before sent
 * within a test.
 */
package com.brinotro.xdd.yuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.NoteStore;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.Note;
import com.brinotro.xdd.yuan.services.PublishService;
import com.brinotro.xdd.yuan.ui.activity.HomeActivity;
import com.brinotro.xdd.yuan.ui.activity.NoteDetailsActivity;
import com.brinotro.xdd.yuan.ui.activity.PlaceActivity;
import com.brinotro.xdd.yuan.ui.activity.PublishActivity;
import com.brinotro.xdd.yuan.ui.activity.PublishPlaceActivity;
import com.brinotro.xdd.yuan.ui.activity.PublishProgressActivity;
import com.brinotro.xdd.yuan.ui.activity.PublishRangeActivity;
import com.brinotro.xdd.yuan.util.NotesUpdater;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import xddserver.ChecksApi;
import xddserver.NoteEditApi;
import xddserver.XddServer;

/**
 * Notes on the home timeline, through the server stand-in: publishing from the composer (text,
 * voice; PhotosTest publishes gallery photos) to the school, a class or a child, and the publish
 * queue; opening a note to comment, reply and like; the note's menu (favourite, delete, top,
 * shield); the timeline's refresh and load-more.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class NotesTest {

    /**
     * JUnit makes a new instance of this class for each test, so each test gets its own AppDriver
     * through this field.
     */
    @Rule
    public final AppDriver app = new AppDriver();

    /**
     * Looked up on each call rather than kept in a field, so no helper holds a view from a screen
     * that an earlier sign-in or back press replaced.
     */
    private ListView list() {
        return app.view(R.id.timeline_list_view);
    }

    /** The texts of the timeline's notes, newest first. */
    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < app.timeline().getCount(); i++) {
            Note note = app.timeline().getNote(i);
            // A null note still adds a null entry, so each index here matches the timeline
            // position, and texts().get(i) corresponds to getNote(i).
            texts.add(note != null ? note.text : null);
        }
        return texts;
    }

    /** Scrolls the timeline to the note whose text starts with this and returns its shown item. */
    private View row(String text) throws Exception {
        // Loops over timeline positions, not list children, because a ListView only has child
        // views for rows on screen; setSelection has to bring the matching row into being first.
        for (int position = 0; position < app.timeline().getCount(); position++) {
            Note note = app.timeline().getNote(position);
            if (note != null && note.text != null && note.text.startsWith(text)) {
                // ListView positions count header views before the adapter's items. For example,
                // with one header, the note at timeline position 3 is list position 4.
                list().setSelection(position + list().getHeaderViewsCount());
                // Lets the list lay out after the jump so that getChildAt sees the newly shown
                // rows.
                app.run(200);
                for (int i = 0; i < list().getChildCount(); i++) {
                    View header = list().getChildAt(i).findViewById(R.id.note_item_header);
                    // The selected row need not be the first child, so children are matched by the
                    // header's tag against the note id. If no child matches, the loop goes on to
                    // later notes that share the prefix.
                    if (header != null && note.id.equals(header.getTag())) {
                        return list().getChildAt(i);
                    }
                }
            }
        }
        // Reached when no note's text starts with the prefix, or when no matching note's row was
        // among the shown children.
        throw new AssertionError("not shown: " + text);
    }

    /** Taps the note's "more" and the menu item with this label. */
    private void menu(String note, String item) throws Exception {
        // row throws if the note is not shown. The item label doubles as the assertion message, so
        // a missing menu entry names itself.
        row(note).findViewById(R.id.note_item_op_more_container).performClick();
        app.run(300);
        assertTrue(item, app.clickItem(item));
        // The long wait lets the menu action's server call and the timeline's update finish before
        // callers check toasts or NoteEditApi.
        app.run(2000);
    }

    /** The id of the timeline's newest note when the composer was opened. */
    private String newestBefore;

    /** Opens the composer's entry with this label from the home timeline, noting its newest note. */
    private Activity compose(String entry) throws Exception {
        // Needs a non-empty timeline, since getNote(0) is dereferenced. The id kept here is what
        // sent compares against.
        newestBefore = app.timeline().getNote(0).id;
        return app.compose(entry);
    }

    /** Taps the publish screen's save; the timeline shows the note soon after, as sent or as a draft. */
    private void save() throws Exception {
        app.click(R.id.common_title_right_clickable);
        // Saving must return to the home screen; the note itself is checked later by sent.
        assertTrue(app.follow(5000) instanceof HomeActivity);
    }

    /** Waits until the newest note is a new one of the server's, and returns it. */
    private Note sent() throws Exception {
        // Holds out for up to 20000 for a newest note that is not a draft and whose id differs
        // from the one recorded by compose. This way, neither a draft left on top by save nor the
        // old newest note counts as sent.
        assertTrue(app.runUntil(() -> {
            Note newest = app.timeline().getNote(0);
            return newest != null && !newest.isDraft() && !newest.id.equals(newestBefore);
        }, 20000));
        return app.timeline().getNote(0);
    }

    /** The text of the note details' comment at this place, scrolled to (shown at the next frame), or null. */
    private String commentText(int index) {
        ListView comments = app.view(R.id.lv_notedetails);
        // setSelection only asks for a scroll, so the children may still be the old rows on this
        // call. That is why callers poll this helper with runUntil instead of calling it once.
        comments.setSelection(comments.getHeaderViewsCount() + index);
        for (int i = 0; i < comments.getChildCount(); i++) {
            View item = comments.getChildAt(i);
            // Compares adapter positions, which include the headers, so the right comment is found
            // whichever child index it landed at.
            if (comments.getPositionForView(item) == comments.getHeaderViewsCount() + index) {
                return ((TextView) item.findViewById(R.id.comment_content_text)).getText().toString();
            }
        }
        return null;
    }

    private String shownText(int id) {
        // Casts, so the id must name a TextView on the current screen.
        return ((TextView) app.view(id)).getText().toString();
    }

    @Test
    public void headPublishesToTheSchoolAndParentsSeeIt() throws Exception {
        // The head's account publishes a notice with the all-teachers-and-students choice; a
        // parent of another class must then see it.
        app.signInToNotes("13900000001", "yuan2024");
        assertTrue(compose("通知") instanceof PublishActivity);
        app.type(R.id.note_edit, "明天下午两点全园消防演练。");
        app.click(R.id.choose_all_teacher_and_student);
        save();
        Note note = sent();
        assertEquals("明天下午两点全园消防演练。", note.text);
        // The row's class label shows the school's name rather than a class, since the note went
        // to everyone.
        assertEquals("阳光幼儿园", ((TextView) row(note.text).findViewById(R.id.note_item_class)).getText().toString());
        JSONObject held = NoteEditApi.note("明天下午两点全园消防演练。");
        // The server's copy carries the same id the timeline shows, and its operator is the
        // account signed in at this point, read before the later sign-in changes the current user.
        assertEquals(note.id, held.getString("id"));
        assertEquals(AccountDao.getCurrentUserId(), held.getString("operator"));

        app.signInToNotes("13900000014", "wu2468");
        // After switching to the parent, the school-wide note is the newest on their timeline.
        assertEquals("明天下午两点全园消防演练。", texts().get(0));
    }

    @Test
    public void teacherPublishesAboutOneChildAndOtherClassesDoNotSeeIt() throws Exception {
        app.signInToNotes("13900000002", "zhang123");
        assertTrue(compose("班级动态") instanceof PublishActivity);
        // The range starts as the teacher's own class, prefixed with @.
        assertEquals("@大一班", ((TextView) app.view(R.id.publish_set_range_container)
                .findViewById(R.id.publish_survey_content)).getText().toString());
        app.type(R.id.note_edit, "小雨今天画了一幅全家福。");
        app.click(R.id.publish_set_target_container);
        assertTrue(app.follow(3000) instanceof PublishRangeActivity);
        // The range screen loads the children from the server, so this wait comes before any item
        // can be tapped.
        app.run(2500); // the class's children, from the server
        // the whole class comes chosen: clear it, then choose one child
        assertTrue(app.clickItem("全班"));
        app.run(300);
        assertTrue(app.clickItem("刘小雨"));
        // Confirming returns to the composer, whose target row now names only the chosen child.
        app.click(R.id.common_title_right_clickable);
        assertTrue(app.follow(3000) instanceof PublishActivity);
        assertEquals("刘小雨", ((TextView) app.view(R.id.publish_set_target_container)
                .findViewById(R.id.publish_survey_content)).getText().toString());
        save();
        assertEquals("小雨今天画了一幅全家福。", sent().text);
        JSONObject held = NoteEditApi.note("小雨今天画了一幅全家福。");
        // The sender is compared as a one-element JSON array string, so the teacher's chargeOf
        // must hold exactly her one class.
        assertEquals(XddServer.user("13900000002").getString("chargeOf"), new JSONArray().put(held.getString("sender")).toString());
        JSONArray about = held.getJSONArray("about");
        // about holds exactly the chosen child, resolved back to a name through UserDao.
        assertEquals(1, about.length());
        assertEquals("刘小雨", UserDao.getUser(about.getString(0)).getFullName());

        // 吴悦's father, of the other class
        app.signInToNotes("13900000014", "wu2468");
        assertFalse(texts().contains("小雨今天画了一幅全家福。"));
    }

    @Test
    public void teacherPublishesAVoiceNoteToHerClass() throws Exception {
        app.signInToNotes("13900000003", "lijing88");
        assertTrue(compose("通知") instanceof PublishActivity);
        // Switches the composer from text to voice input, which shows the record button.
        app.click(R.id.voice_or_text_input);
        View record = app.view(R.id.press_to_record);
        long down = SystemClock.uptimeMillis();
        // The down event starts recording. The up event reuses the same downTime so the view
        // treats both as one gesture.
        record.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // two seconds of speaking, by the recording's own clock
        assertTrue(app.runUntil(() -> shownText(R.id.voice_time).contains("2"), 30000));
        // Ends the press 2000 after it began, after the shown time has reached 2.
        record.dispatchTouchEvent(MotionEvent.obtain(down, down + 2000, MotionEvent.ACTION_UP, 10, 10, 0));
        app.run(500);
        save();
        Note note = sent();
        assertTrue(note.hasVoice());
        // The row shows the length as " 2''", with a leading space and two quote marks.
        assertEquals(" 2''", ((TextView) row(note.text).findViewById(R.id.voice_len)).getText().toString());
        JSONObject held = NoteEditApi.note(note.text);
        assertEquals(17, held.getInt("type"));
        // The held len of 2 agrees with the two seconds shown.
        assertEquals(2, held.getInt("len"));
        // The voice note's about is the teacher's class, the first entry of her chargeOf.
        assertEquals(XddServer.user("13900000003").getJSONArray("chargeOf").getString(0),
                held.getJSONArray("about").getString(0));
    }

    @Test
    public void aPlaceFoundByNameGoesWithTheNoteAndShowsOnItsMap() throws Exception {
        app.signInToNotes("13900000002", "zhang123");
        assertTrue(compose("班级动态") instanceof PublishActivity);
        app.type(R.id.note_edit, "今天带孩子们去看了大熊猫。");
        app.click(R.id.publish_set_location_container);
        assertTrue(app.follow(3000) instanceof PublishPlaceActivity);
        app.type(R.id.publish_place_search_input, "动物园");
        // Search results arrive asynchronously, so the test waits for the place's row before
        // tapping it.
        assertTrue(app.runUntil(() -> app.find("北京动物园") != null, 5000));
        assertTrue(app.clickItem("北京动物园"));
        assertTrue(app.follow(3000) instanceof PublishActivity);
        save();
        Note note = sent();
        JSONObject at = NoteEditApi.note("今天带孩子们去看了大熊猫。").getJSONObject("at");
        assertEquals("北京动物园", at.getString("name"));
        // The second element of location is compared to within 0.001.
        assertEquals(39.943, at.getJSONArray("location").getDouble(1), 0.001);

        // the note's place, on its map
        row(note.text).findViewById(R.id.note_item_content_location).performClick();
        assertTrue(app.follow(3000) instanceof PlaceActivity);
        app.run(2000);
        // The map screen must stay open and put an image in its view, rather than finish itself.
        assertFalse(app.current.isFinishing());
        assertNotNull(((ImageView) app.view(R.id.map_imageview)).getDrawable());
    }

    @Test
    public void aRefusedNoteWaitsInThePublishQueueUntilCancelled() throws Exception {
        app.signInToNotes("13900000002", "zhang123");
        assertTrue(compose("作业") instanceof PublishActivity);
        app.type(R.id.note_edit, "请和孩子一起观察月亮。");
        // meanwhile the head takes her off her class
        ChecksApi.takeOffClasses("13900000002");
        save();
        // Waits until PublishService marks the newest note's id as failed; that note is the local
        // draft, not a server note.
        assertTrue(app.runUntil(() -> PublishService.isFailed(app.timeline().getNote(0).id), 20000));
        Note draft = app.timeline().getNote(0);
        assertTrue(draft.isDraft());
        // Nothing of that text reached the server.
        assertNull(NoteEditApi.note("请和孩子一起观察月亮。"));

        // the queue, left as it was
        row("请和孩子一起观察月亮。").findViewById(R.id.note_item_content_text).performClick();
        assertTrue(app.follow(3000) instanceof PublishProgressActivity);
        app.run(500);
        // The queue shows the draft's button. Going back leaves the same draft on top of the
        // timeline, as checked at 259.
        assertTrue(app.view(R.id.item_draft_button).isShown());
        app.current.onBackPressed();
        assertTrue(app.follow(3000) instanceof HomeActivity);
        assertEquals(draft.id, app.timeline().getNote(0).id);

        row("请和孩子一起观察月亮。").findViewById(R.id.note_item_content_text).performClick();
        assertTrue(app.follow(3000) instanceof PublishProgressActivity);
        app.run(500);
        // Tapping the queued item opens its options, and the cancel option removes it.
        assertTrue(app.clickItem("请和孩子一起观察月亮。"));
        app.run(300);
        assertTrue(app.clickItem("取消发送"));
        app.current.onBackPressed();
        assertTrue(app.follow(3000) instanceof HomeActivity);
        app.run(500);
        assertFalse(texts().contains("请和孩子一起观察月亮。"));
        // Cancelling removes the draft from both the timeline and NoteStore.
        assertNull(NoteStore.findById(draft.id));
    }

    @Test
    public void commentsLikesAndRepliesOnANote() throws Exception {
        app.signInToNotes("13900000001", "yuan2024");
        // The comment button opens the note's details.
        row("小雨回家唱了新学的儿歌").findViewById(R.id.note_item_op_comment_container).performClick();
        assertTrue(app.follow(3000) instanceof NoteDetailsActivity);
        app.run(500);
        app.type(R.id.reply_bar_text_editor, "唱得真好！");
        app.click(R.id.reply_bar_button_send);
        assertTrue(app.runUntil(() -> "唱得真好！".equals(commentText(0)), 5000));
        // Likes the note from the details screen, whose like text must turn to the liked state.
        app.click(R.id.note_item_op_like_container);
        app.run(2000);
        assertEquals("已赞", shownText(R.id.note_item_op_like_text));
        JSONObject held = NoteEditApi.note("小雨回家唱了新学的儿歌");
        // Read before the second sign-in, which changes the current user.
        String head = AccountDao.getCurrentUserId();
        assertEquals("唱得真好！", held.getJSONArray("comments").getJSONObject(0).getString("text"));
        assertEquals(head, held.getJSONArray("emotions").getJSONObject(0).getString("userId"));

        // the note's writer answers the head
        app.signInToNotes("13900000011", "chen6666");
        row("小雨回家唱了新学的儿歌").findViewById(R.id.note_item_content_text).performClick();
        assertTrue(app.follow(3000) instanceof NoteDetailsActivity);
        app.run(1000);
        // The writer sees the head's name among the likers.
        assertEquals("王丽华", shownText(R.id.note_item_liked_users));
        // Tapping the head's comment opens a reply to it rather than a new comment.
        assertTrue(app.clickRow("唱得真好！"));
        app.run(300);
        assertTrue(app.view(R.id.comment_reply_container).isShown());
        app.type(R.id.reply_bar_text_editor, "谢谢园长！");
        app.click(R.id.reply_bar_button_send);
        // The reply shows as the second comment with a reply prefix naming the head, while the
        // server keeps the bare text and the head's id as replyUserId.
        assertTrue(app.runUntil(() -> "回复王丽华：谢谢园长！".equals(commentText(1)), 5000));
        JSONObject reply = NoteEditApi.note("小雨回家唱了新学的儿歌").getJSONArray("comments").getJSONObject(1);
        assertEquals("谢谢园长！", reply.getString("text"));
        assertEquals(head, reply.getString("replyUserId"));
    }

    @Test
    public void aCommentOnANoteDeletedMeanwhileClosesIt() throws Exception {
        app.signInToNotes("13900000012", "liu8888");
        row("小雨今天午饭吃得很好").findViewById(R.id.note_item_op_comment_container).performClick();
        assertTrue(app.follow(3000) instanceof NoteDetailsActivity);
        // The server deletes the note while its details are open, so the next comment is sent for
        // a note that no longer exists.
        NoteEditApi.delete("小雨今天午饭吃得很好");
        app.type(R.id.reply_bar_text_editor, "谢谢老师！");
        app.click(R.id.reply_bar_button_send);
        // The app leaves the details for the home screen with the note-not-exist toast, and the
        // note drops out of the timeline.
        assertTrue(app.follow(5000) instanceof HomeActivity);
        assertEquals(app.current.getString(R.string.note_detail_note_not_exist), ShadowToast.getTextOfLatestToast());
        app.run(500);
        assertFalse(texts().contains("小雨今天午饭吃得很好，还帮老师整理了图书角。"));
    }

    @Test
    public void noteMenuFavouritesAndDeletes() throws Exception {
        app.signInToNotes("13900000001", "yuan2024");
        menu("小雨回家唱了新学的儿歌", "收藏");
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
        // favoritedBy must hold exactly one id, the head's.
        assertEquals(new JSONArray().put(AccountDao.getCurrentUserId()).toString(),
                NoteEditApi.note("小雨回家唱了新学的儿歌").getJSONArray("favoritedBy").toString());

        menu("各位老师：明天上午九点教研会", "删除");
        assertFalse(texts().contains("各位老师：明天上午九点教研会，请准备本月的教学总结。"));
        // The server still returns the deleted note, now flagged as deleted.
        assertTrue(NoteEditApi.note("各位老师：明天上午九点教研会").getBoolean("deleted"));
    }

    @Test
    public void headPutsAtMostThreeNotesOnTop() throws Exception {
        app.signInToNotes("13900000001", "yuan2024");
        menu("本周五下午三点在多功能厅召开家长会", "置顶");
        assertEquals("本周五下午三点在多功能厅召开家长会，请各位家长准时参加。", texts().get(0));
        assertTrue(row("本周五下午三点").findViewById(R.id.note_item_flag_top).isShown());
        // Putting a note on top gives it a positive realCreateAt on the server.
        assertTrue(NoteEditApi.note("本周五下午三点").getLong("realCreateAt") > 0);
        menu("近期流感高发", "置顶");
        menu("今天大一班的小朋友们", "置顶");
        // After three tops, the most recently topped note heads the timeline.
        assertEquals("今天大一班的小朋友们学习了《小蝌蚪找妈妈》，大家都听得很认真！", texts().get(0));

        menu("中一班今天的户外活动", "置顶");
        // A fourth top is refused with the note_top_exceed toast. The note gets no flag on screen
        // and no realCreateAt on the server.
        assertEquals(app.current.getString(R.string.note_top_exceed), ShadowToast.getTextOfLatestToast());
        assertFalse(row("中一班今天的户外活动").findViewById(R.id.note_item_flag_top).isShown());
        assertFalse(NoteEditApi.note("中一班今天的户外活动").has("realCreateAt"));
    }

    @Test
    public void teacherShieldsAParentsNoteFromOtherParents() throws Exception {
        app.signInToNotes("13900000002", "zhang123");
        // the head's note is hers to manage, not the teacher's
        row("本周五下午三点在多功能厅召开家长会").findViewById(R.id.note_item_op_more_container).performClick();
        app.run(300);
        // clickItem returns false when the label is not in the menu, so the teacher's menu for the
        // head's note lacks delete and top.
        assertFalse(app.clickItem("删除"));
        assertFalse(app.clickItem("置顶"));
        // Closes the menu before the next one is opened.
        assertTrue(app.clickItem("返回"));

        menu("小雨回家唱了新学的儿歌", "屏蔽");
        assertEquals("已屏蔽", ShadowToast.getTextOfLatestToast());
        assertTrue(row("小雨回家唱了新学的儿歌").findViewById(R.id.note_item_flag_shield).isShown());
        // Shielding is held on the server as shielded equal to 1 and shown by the row's shield
        // flag.
        assertEquals(1, NoteEditApi.note("小雨回家唱了新学的儿歌").getInt("shielded"));

        // 刘小雨's father
        app.signInToNotes("13900000012", "liu8888");
        // The other parent no longer sees the shielded note at all.
        assertFalse(texts().contains("小雨回家唱了新学的儿歌，谢谢张老师！"));
    }

    @Test
    public void refreshShowsWhatOthersPublishedMeanwhile() throws Exception {
        app.signInToNotes("13900000012", "liu8888");
        // a refresh cut short by opening a note still ends, and lets the next one run
        View note = row("小雨回家唱了新学的儿歌").findViewById(R.id.note_item_content_text);
        // Starts a refresh and opens a note at once, before the refresh can end.
        app.click(R.id.cover_refresh);
        note.performClick();
        assertTrue(app.follow(3000) instanceof NoteDetailsActivity);
        app.current.onBackPressed();
        assertTrue(app.follow(3000) instanceof HomeActivity);
        // NotesUpdater.updating must clear on its own, or the refresh at 385 would not run.
        assertTrue(app.runUntil(() -> !NotesUpdater.updating, 10000));

        // Published on the server by another account, so only a refresh can bring it in.
        NoteEditApi.publish("13900000004", "下周一开始秋季体检，请家长配合。");
        app.click(R.id.cover_refresh);
        assertTrue(app.runUntil(() -> "下周一开始秋季体检，请家长配合。".equals(texts().get(0)), 10000));
    }

    @Test
    public void pullingUpAtTheEndLoadsOlderNotes() throws Exception {
        // Twenty-five notes, newest first, so week 25 heads the timeline and fills the first page
        // exactly.
        String[] menus = new String[25];
        for (int i = 0; i < menus.length; i++) {
            menus[i] = "第" + (i + 1) + "周食谱已更新。";
        }
        NoteEditApi.publish("13900000004", menus);
        app.signInToNotes("13900000001", "yuan2024");
        assertEquals(25, app.timeline().getCount());
        assertEquals("第25周食谱已更新。", texts().get(0));

        // the list's end, and a finger pulling it up
        list().setSelection(list().getCount() - 1);
        app.run(300);
        long down = SystemClock.uptimeMillis();
        // A down, a move and an up whose y falls from 300 to 240 to 150, dragging the list's end
        // upward by 150 pixels in all.
        list().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 300, 0));
        list().dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, 100, 240, 0));
        list().dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, 100, 150, 0));
        // Loading older notes adds 7 more, for 32 in all, and the oldest is the notice at index
        // 31.
        assertTrue(app.runUntil(() -> app.timeline().getCount() == 32, 10000));
        assertEquals("本周五下午三点在多功能厅召开家长会，请各位家长准时参加。", texts().get(31));
    }
}
