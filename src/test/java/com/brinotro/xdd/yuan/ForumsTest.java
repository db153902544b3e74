/*
 * Drives the app's forum screens as the head, teachers and parents, with each test changing and
 * then checking the forum state that XddServer holds. The helpers build on one another: openForums
 * signs in and reaches the forum list, openForum opens the seeded forum's topics, and openTopic,
 * openInfo and openMembers go one screen further. Each step waits for the screen that follow()
 * reports and for its fetched content before going on, so the helpers must be called in that
 * order. Assertions check the screen through AppDriver and the server's JSON through XddServer.
 */
package com.brinotro.xdd.yuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brinotro.xdd.yuan.data.ForumStore;
import com.brinotro.xdd.yuan.ui.activity.ForumAddMembersActivity;
import com.brinotro.xdd.yuan.ui.activity.ForumCreateActivity;
import com.brinotro.xdd.yuan.ui.activity.ForumInfoActivity;
import com.brinotro.xdd.yuan.ui.activity.ForumMembersActivity;
import com.brinotro.xdd.yuan.ui.activity.ForumNewTopicActivity;
import com.brinotro.xdd.yuan.ui.activity.ForumTopicCommentsActivity;
import com.brinotro.xdd.yuan.ui.activity.ForumTopicListActivity;
import com.brinotro.xdd.yuan.ui.activity.HomeActivity;
import com.brinotro.xdd.yuan.ui.activity.ImageChooseActivity;
import com.brinotro.xdd.yuan.ui.activity.MultilineEditorActivity;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import xddserver.XddServer;

/**
 * The forums of the communicate tab, through the server stand-in: the forum list and its unread
 * topics, creating a forum with members, its details, icon, members and deletion, topics, their
 * comments and replies.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ForumsTest {

    /** The seeded forum of 大一班, its members and its one topic, by 陈静. */
    private static final String FORUM = "大一班家长交流";
    /**
     * openForum waits until this title is on screen, so it can only open a forum that holds this
     * topic: the seeded forum, or that forum after a rename.
     */
    private static final String TOPIC = "推荐几本适合大班孩子的绘本";

    /**
     * JUnit creates a new test instance for each test method, so every test gets its own driver,
     * and all the helpers below act through it.
     */
    @Rule
    public final AppDriver app = new AppDriver();

    /**
     * Signs in (leaving the app and signing out first; the stand-in keeps what was done) and opens
     * the forum page of the communicate tab, once its list is fetched.
     */
    private void openForums(String account, String password) throws Exception {
        // signIn returns the activity it lands on; anything other than the home screen fails the
        // test here.
        assertTrue(app.signIn(account, password) instanceof HomeActivity);
        // The short run lets the tab lay out, so that the forum title text exists before clickText
        // looks for it.
        app.tab(1);
        app.run(300);
        assertTrue(app.clickText(app.current.getString(R.string.forum_title)));
        // The search starts from the forum list's parent, so the progress bar found is the one
        // beside this list and not some other progress_bar of the home screen.
        View progress = ((View) app.view(R.id.forum_list).getParent()).findViewById(R.id.progress_bar);
        // runUntil returns false if the bar is still shown after 20 seconds, and the assertion
        // then fails.
        assertTrue(app.runUntil(() -> !progress.isShown(), 20000));
    }

    /** Opens the forum's topic list from its row, once the topics are fetched. */
    private void openForum(String name) throws Exception {
        assertTrue(app.clickItem(name));
        // follow returns the activity that was started within 5 seconds; settle then lets its
        // start-up work run before the topics are awaited.
        assertTrue(app.follow(5000) instanceof ForumTopicListActivity);
        app.settle();
        assertTrue(app.runUntil(() -> shows(TOPIC), 20000));
    }

    /** Opens the topic from the forum's list, once it is fetched. */
    private void openTopic(String title) throws Exception {
        assertTrue(app.clickItem(title));
        // The same follow-then-settle order as openForum; callers that need the comments wait for
        // them on their own.
        assertTrue(app.follow(5000) instanceof ForumTopicCommentsActivity);
        app.settle();
    }

    /** Opens the forum's details from the topic list's title bar. */
    private void openInfo() throws Exception {
        // On the topic list, the title bar's right control opens the forum's details.
        app.tap(app.view(R.id.common_title_right_clickable));
        assertTrue(app.follow(5000) instanceof ForumInfoActivity);
    }

    /** The head signed in, on the details of the seeded forum. */
    private void headOnInfo() throws Exception {
        // The head's account, which is allowed to rename, re-icon, re-member and delete the forum.
        openForums("13900000001", "yuan2024");
        openForum(FORUM);
        openInfo();
    }

    /** Opens the forum's members from its details, once they are fetched. */
    private void openMembers() throws Exception {
        app.click(R.id.forum_member_count);
        // The member count row on the details screen opens the member list.
        assertTrue(app.follow(5000) instanceof ForumMembersActivity);
        app.settle();
    }

    /** 陈静 opens a new topic in the seeded forum. */
    private void parentOpensANewTopic() throws Exception {
        // This parent wrote the seeded topic; parentOpensANewTopic uses her account to post a new
        // one.
        openForums("13900000011", "chen6666");
        openForum(FORUM);
        app.click(R.id.forum_topic_list_new_topic);
        assertTrue(app.follow(5000) instanceof ForumNewTopicActivity);
    }

    /** Lets the screen's task run until its progress dialog is gone. */
    private boolean shows(String text) {
        // Returns at once without waiting. The text is searched for between double quotes, so it
        // must appear in app.describe() as a whole quoted string. Callers that need to wait wrap
        // this in runUntil.
        return app.describe().contains("\"" + text + "\"");
    }

    private String title() {
        // The title bar's middle text, which the member list sets to counts such as 成员（5/5）.
        return ((TextView) app.view(R.id.common_title_middle_tv)).getText().toString();
    }

    /** Taps the round check of the picker's row with this text. */
    private void check(String text) throws Exception {
        // Climbs from the view that shows the text, one parent at a time, until it reaches an
        // ancestor holding the check wrapper. The tap then goes to that wrapper, not to the text.
        View row = app.find(text);
        while (row.findViewById(R.id.item_check_button_wrapper) == null) {
            row = (View) row.getParent();
        }
        app.tap(row.findViewById(R.id.item_check_button_wrapper));
    }

    /** Types the comment and sends it, once it is shown in the list. */
    private void comment(String text) throws Exception {
        // Sends whatever the input holds when send is tapped. Callers arm a reply first, and the
        // same path posts it.
        app.type(R.id.forum_topic_comments_input, text);
        app.tap(app.view(R.id.forum_topic_comments_send));
        app.settle();
        assertTrue(app.runUntil(() -> shows(text), 20000));
    }

    /** Opens the topic as a notice of it does (NotificationCenterActivity). */
    private void openNotice(String topicId) throws Exception {
        // The topic id goes in under the extra key that ForumTopicCommentsActivity reads. The
        // activity is started from the current one, as a notice would start it.
        app.current.startActivity(new Intent(app.current, ForumTopicCommentsActivity.class)
                .putExtra("com.brinotro.xdd.yuan.String", topicId));
        assertTrue(app.follow(5000) instanceof ForumTopicCommentsActivity);
    }

    private static JSONObject topic(String title) throws Exception {
        // Scans the seeded forum's topics on the server and returns the first whose title matches,
        // or null if none does. The forum itself must still exist under FORUM.
        JSONArray topics = XddServer.forum(FORUM).getJSONArray("topics");
        for (int i = 0; i < topics.length(); i++) {
            if (topics.getJSONObject(i).getString("title").equals(title)) {
                return topics.getJSONObject(i);
            }
        }
        return null;
    }

    private static String userId(String account) throws Exception {
        // The server-side id of the account; member lists, owners, authors and readAt are keyed by
        // it.
        return XddServer.user(account).getString("id");
    }

    @Test
    public void unreadTopicIsMarkedUntilTheForumIsOpened() throws Exception {
        openForums("13900000002", "zhang123");
        // the counts come with the unread sync that the communicate tab starts beside the list
        assertTrue(app.runUntil(() -> app.view(R.id.tv_forum_unread).isShown(), 20000));
        // The seeded topic is the one unread topic for this teacher.
        assertEquals("1", ((TextView) app.view(R.id.tv_forum_unread)).getText().toString());
        openForum(FORUM);
        // Opening the forum's topics records a read time on the server under this user's id.
        assertTrue(XddServer.forum(FORUM).getJSONObject("readAt").has(userId("13900000002")));
        app.current.onBackPressed();
        assertTrue(app.follow(5000) instanceof HomeActivity);
        // Back on the home screen, the badge hides once the unread sync sees the read time.
        assertTrue(app.runUntil(() -> !app.view(R.id.tv_forum_unread).isShown(), 20000));
    }

    @Test
    public void headCreatesAForumOfAllStaff() throws Exception {
        openForums("13900000001", "yuan2024");
        app.click(R.id.forum_add);
        assertTrue(app.follow(5000) instanceof ForumCreateActivity);
        View done = app.view(R.id.common_title_right_clickable);
        // Done stays disabled while the new forum has no name and no members.
        assertFalse(done.isEnabled());
        app.type(R.id.setting_edit_value, "教研组");
        app.click(R.id.forum_desc);
        assertTrue(app.follow(5000) instanceof MultilineEditorActivity);
        app.type(R.id.multiline_editor, "老师们交流教学经验");
        app.tap(app.view(R.id.common_title_right_clickable));
        assertTrue(app.follow(5000) instanceof ForumCreateActivity);
        // The description typed in the multiline editor comes back to the create screen and is
        // shown there.
        assertTrue(shows("老师们交流教学经验"));
        app.click(R.id.forum_member_count);
        assertTrue(app.follow(5000) instanceof ForumAddMembersActivity);
        app.settle();
        // Checks the whole-staff group as one row rather than picking people one by one.
        check("全体教职工");
        app.tap(app.view(R.id.common_title_right_clickable));
        assertTrue(app.follow(5000) instanceof ForumCreateActivity);
        assertTrue(shows("全体教职工"));
        // With a name and members chosen, Done becomes enabled; the same view object is checked
        // again after the round trips.
        assertTrue(done.isEnabled());
        app.tap(done);
        // After creation the app returns to the home screen, where the new forum appears in the
        // list.
        assertTrue(app.follow(20000) instanceof HomeActivity);
        assertTrue(app.runUntil(() -> shows("教研组"), 20000));
        JSONObject forum = XddServer.forum("教研组");
        assertEquals(userId("13900000001"), forum.getString("owner"));
        assertEquals("老师们交流教学经验", forum.getString("desc"));
        // the head, both teachers and the doctor
        assertEquals(4, forum.getJSONArray("members").length());
        // The list row shows the member count stored on the server.
        assertTrue(shows("4人"));
    }

    @Test
    public void headRenamesTheForum() throws Exception {
        headOnInfo();
        app.type(R.id.setting_edit_value, "大一班家长群");
        app.tap(app.view(R.id.common_title_right_clickable));
        assertTrue(app.follow(20000) instanceof ForumTopicListActivity);
        assertEquals("大一班家长群", title());
        // The rename changes the existing forum in place: no forum is left under the old name.
        assertNull(XddServer.forum(FORUM));
        assertNotNull(XddServer.forum("大一班家长群"));
    }

    @Test
    public void headGivesTheForumAnIconFromThePhone() throws Exception {
        headOnInfo();
        app.click(R.id.forum_icon);
        assertTrue(app.follow(5000) instanceof ImageChooseActivity);
        // pictureInCache writes a one-colour picture into the cache, and pickAndCrop returns it
        // through the chooser and its crop.
        app.pickAndCrop(AppDriver.pictureInCache("forum-icon.png", 0xFF3366CC));
        assertTrue(app.follow(5000) instanceof ForumInfoActivity);
        app.tap(app.view(R.id.common_title_right_clickable));
        assertTrue(app.follow(20000) instanceof ForumTopicListActivity);
        String icon = XddServer.forum(FORUM).getString("icon");
        // The icon is stored as an uploaded URL. It is passed as the assertion message, so a
        // failure shows the value.
        assertTrue(icon, icon.startsWith("http://"));
        // The local ForumStore entry for the forum holds the same URL as the server.
        assertEquals(icon, ForumStore.findByForumId(XddServer.forum(FORUM).getString("id")).icon);
    }

    @Test
    public void headRemovesAParentFromTheForum() throws Exception {
        headOnInfo();
        openMembers();
        // Five members before the removal; after it, the title drops to 4/4.
        assertEquals("成员（5/5）", title());
        // A long press on the member's row opens a menu whose delete item removes that member.
        app.longPress(app.find("陈静"));
        assertTrue(app.clickItem(app.current.getString(R.string.common_delete)));
        assertTrue(app.runUntil(() -> "成员（4/4）".equals(title()), 20000));
        assertFalse(shows("陈静"));
        // The removed parent's user id no longer appears in the members JSON.
        assertFalse(XddServer.forum(FORUM).getJSONArray("members").toString().contains(userId("13900000011")));
    }

    @Test
    public void headAddsAParentOfAnotherClass() throws Exception {
        headOnInfo();
        openMembers();
        app.tap(app.view(R.id.common_title_right_clickable));
        assertTrue(app.follow(5000) instanceof ForumAddMembersActivity);
        app.settle();
        // Opening a class row starts another member picker, one level down, for that class's
        // people.
        assertTrue(app.clickRow("中一班"));
        assertTrue(app.follow(5000) instanceof ForumAddMembersActivity);
        app.settle();
        assertTrue(app.clickRow("吴强"));
        // Confirming the inner picker returns to the outer one, which now lists the chosen parent.
        app.tap(app.view(R.id.common_title_right_clickable));
        assertTrue(app.follow(5000) instanceof ForumAddMembersActivity);
        assertTrue(shows("吴强"));
        // Confirming the outer picker saves the new members and returns to the member list.
        app.tap(app.view(R.id.common_title_right_clickable));
        assertTrue(app.follow(20000) instanceof ForumMembersActivity);
        app.settle();
        assertEquals("成员（6/6）", title());
        assertTrue(shows("吴强"));
        assertTrue(XddServer.forum(FORUM).getJSONArray("members").toString().contains(userId("13900000014")));
    }

    @Test
    public void headDeletesTheForum() throws Exception {
        headOnInfo();
        app.click(R.id.btn_delete);
        // Delete first asks for confirmation; nothing is removed until OK is clicked.
        assertTrue(shows(app.current.getString(R.string.forum_delete_confirm)));
        assertTrue(app.clickText(app.current.getString(R.string.common_ok)));
        app.settle();
        // Two screens close in turn: the details return to the topic list, which then returns to
        // the home screen.
        assertTrue(app.follow(5000) instanceof ForumTopicListActivity);
        assertTrue(app.follow(5000) instanceof HomeActivity);
        // The empty-list view shows, because the deleted forum was the only one in the head's
        // list.
        assertTrue(app.runUntil(() -> app.view(R.id.no_forum_toast).isShown(), 20000));
        assertFalse(shows(FORUM));
        assertNull(XddServer.forum(FORUM));
    }

    @Test
    public void parentPostsANewTopic() throws Exception {
        parentOpensANewTopic();
        View release = app.view(R.id.common_title_right_clickable);
        // Release stays disabled until both the title and the content are filled.
        assertFalse(release.isEnabled());
        app.type(R.id.forum_topic_name, "周末亲子活动");
        app.type(R.id.forum_topic_content, "这周六上午在公园集合，欢迎大家带孩子来。");
        assertTrue(release.isEnabled());
        app.tap(release);
        assertTrue(app.follow(20000) instanceof ForumTopicListActivity);
        // The success toast is checked on the topic list, after the new-topic screen has closed.
        assertEquals(app.current.getString(R.string.forum_new_topic_success), ShadowToast.getTextOfLatestToast());
        assertTrue(app.runUntil(() -> shows("周末亲子活动"), 20000));
        // The new topic's author on the server is the parent who posted it.
        assertEquals(userId("13900000011"), topic("周末亲子活动").getString("user"));
    }

    @Test
    public void clearingTheContentDisablesReleaseAgain() throws Exception {
        parentOpensANewTopic();
        View release = app.view(R.id.common_title_right_clickable);
        app.type(R.id.forum_topic_name, "周末亲子活动");
        app.type(R.id.forum_topic_content, "这周六上午在公园集合。");
        assertTrue(release.isEnabled());
        // Emptying the content alone is enough to disable Release again.
        app.type(R.id.forum_topic_content, "");
        assertFalse(release.isEnabled());
        // A tap on the disabled Release posts nothing, as the null lookup below confirms.
        app.tap(release);
        assertNull(topic("周末亲子活动"));
    }

    @Test
    public void memberCommentsOnATopicAndDeletesTheComment() throws Exception {
        openForums("13900000002", "zhang123");
        openForum(FORUM);
        openTopic(TOPIC);
        comment("推荐《好饿的毛毛虫》");
        JSONArray comments = topic(TOPIC).getJSONArray("comments");
        // Exactly one comment after one post, so the seeded topic starts this test with no
        // comments.
        assertEquals(1, comments.length());
        assertEquals(userId("13900000002"), comments.getJSONObject(0).getString("user"));
        assertTrue(app.runUntil(() -> "1".equals(((TextView) app.view(R.id.comment_count)).getText().toString()), 20000));
        // one's own comment can only be deleted (its row is shown again once the topic is bound)
        assertTrue(app.runUntil(() -> app.clickRow("推荐《好饿的毛毛虫》"), 20000));
        // Gives the row's menu time to appear before its items are read.
        app.run(300);
        // The menu of one's own comment has no reply item.
        assertFalse(shows(app.current.getString(R.string.comment_reply)));
        assertTrue(app.clickItem(app.current.getString(R.string.common_delete)));
        assertTrue(app.runUntil(() -> !shows("推荐《好饿的毛毛虫》"), 20000));
        // the topic is bound again once the server has deleted it
        TextView count = app.view(R.id.comment_count);
        assertTrue(app.runUntil(() -> "0".equals(count.getText().toString()), 20000));
        assertEquals(0, topic(TOPIC).getJSONArray("comments").length());
    }

    @Test
    public void topicAuthorRepliesToAComment() throws Exception {
        openForums("13900000002", "zhang123");
        openForum(FORUM);
        openTopic(TOPIC);
        comment("《猜猜我有多爱你》大家都喜欢");
        // Signing in as the topic's author keeps the teacher's comment, because the server keeps
        // its state.
        openForums("13900000011", "chen6666");
        openForum(FORUM);
        openTopic(TOPIC);
        assertTrue(app.runUntil(() -> shows("《猜猜我有多爱你》大家都喜欢"), 20000));
        // the topic's author may delete others' comments, so a menu offers the reply first
        assertTrue(app.clickRow("《猜猜我有多爱你》大家都喜欢"));
        app.run(300);
        assertTrue(app.clickItem(app.current.getString(R.string.comment_reply)));
        // Choosing reply shows the reply panel, naming the user being replied to.
        assertTrue(app.view(R.id.forum_topic_comments_reply_panel).isShown());
        assertEquals(app.current.getString(R.string.comment_reply_user_name_format, "张敏"),
                ((TextView) app.view(R.id.forum_topic_comments_reply_name)).getText().toString());
        comment("谢谢张老师，我们也去借一本");
        // Once the reply is sent, the panel hides.
        assertFalse(app.view(R.id.forum_topic_comments_reply_panel).isShown());
        // Index 1: the reply follows the teacher's comment in the topic's comment list.
        JSONObject reply = topic(TOPIC).getJSONArray("comments").getJSONObject(1);
        assertEquals(userId("13900000011"), reply.getString("user"));
        assertEquals(userId("13900000002"), reply.getString("replyUserId"));
    }

    @Test
    public void topicAuthorDeletesTheTopic() throws Exception {
        openForums("13900000011", "chen6666");
        openForum(FORUM);
        openTopic(TOPIC);
        // For the topic's author, the title bar's right control offers deleting the topic.
        app.tap(app.view(R.id.common_title_right_clickable));
        assertTrue(shows(app.current.getString(R.string.forum_topic_comments_activity_delete_confirm)));
        assertTrue(app.clickText(app.current.getString(R.string.common_delete)));
        app.settle();
        // After the deletion the comments page closes back to the topic list.
        assertTrue(app.follow(5000) instanceof ForumTopicListActivity);
        assertFalse(shows(TOPIC));
        assertNull(topic(TOPIC));
    }

    @Test
    public void teacherMayNeitherCreateNorManageForumsNorDeleteOthersTopics() throws Exception {
        openForums("13900000002", "zhang123");
        // A teacher has no add-forum control.
        assertFalse(app.view(R.id.forum_add).isShown());
        openForum(FORUM);
        openTopic(TOPIC);
        // A teacher gets no delete control on a topic she did not write.
        assertFalse(app.view(R.id.common_title_right_clickable).isShown());
        app.current.onBackPressed();
        assertTrue(app.follow(5000) instanceof ForumTopicListActivity);
        openInfo();
        // On the details screen the name field is read-only, and both delete and save are hidden.
        assertFalse(app.view(R.id.setting_edit_value).isEnabled());
        assertFalse(app.view(R.id.btn_delete).isShown());
        assertFalse(app.view(R.id.common_title_right_clickable).isShown());
        openMembers();
        // A teacher may still view the members, with the same 5/5 count, but gets no add control.
        assertEquals("成员（5/5）", title());
        assertFalse(app.view(R.id.common_title_right_clickable).isShown());
    }

    @Test
    public void parentOfAnotherClassSeesNoForumAndIsRefusedItsTopic() throws Exception {
        openForums("13900000014", "wu2468");
        // This parent's list is empty, because no forum includes him.
        assertTrue(app.view(R.id.no_forum_toast).isShown());
        // The topic id is read from the server, since this parent's screens never show the topic.
        String topicId = XddServer.forum(FORUM).getJSONArray("topics").getJSONObject(0).getString("id");
        openNotice(topicId);
        String refused = app.current.getString(R.string.forum_error_not_forum_member);
        assertTrue(app.runUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast()), 20000));
        // After the refusal toast, the topic page closes back to the home screen.
        assertTrue(app.follow(5000) instanceof HomeActivity);
    }

    @Test
    public void forumNameOfAnotherForumIsRefused() throws Exception {
        openForums("13900000001", "yuan2024");
        app.click(R.id.forum_add);
        assertTrue(app.follow(5000) instanceof ForumCreateActivity);
        app.type(R.id.setting_edit_value, FORUM);
        app.tap(app.view(R.id.common_title_right_clickable));
        app.settle();
        // The server rejects a name that another forum already uses, and the app shows the
        // matching toast.
        assertEquals(app.current.getString(R.string.Forum_Error_Name_Duplicate), ShadowToast.getTextOfLatestToast());
        // A null from follow means no other screen was started within the second, so the create
        // screen stays open.
        assertNull(app.follow(1000));
        assertTrue(app.current instanceof ForumCreateActivity);
    }

    @Test
    public void noticeOfATopicThatIsGoneClosesItsPage() throws Exception {
        openForums("13900000002", "zhang123");
        // An id the server finds no topic for, as the not-found toast awaited below shows.
        openNotice("5f00000000000000000000ff");
        String gone = app.current.getString(R.string.forum_error_not_fount);
        assertTrue(app.runUntil(() -> gone.equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertTrue(app.follow(5000) instanceof HomeActivity);
    }
}
