/*
 * Tests the medal and credit screens end to end against XddServer's medal, check and credit APIs.
 * Most tests call those APIs between screen steps, for example to give a medal, take away a
 * teacher's classes, or hide credits, and then check that the open screen shows the change.
 * Helpers reach a screen (signIn, manageTab, open, openMedalGrid), act on it (tapStar, pick,
 * loadMore), and read it back (shows, text, row, doneEnabled). Each step awaits its activity
 * through follow() before reading views.
 */
package com.brinotro.xdd.yuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brinotro.xdd.yuan.ui.activity.ActivityActivity;
import com.brinotro.xdd.yuan.ui.activity.CreditsActivity;
import com.brinotro.xdd.yuan.ui.activity.CreditsDetailsActivity;
import com.brinotro.xdd.yuan.ui.activity.HomeActivity;
import com.brinotro.xdd.yuan.ui.activity.MedalGridActivity;
import com.brinotro.xdd.yuan.ui.activity.MedalingActivity;
import com.brinotro.xdd.yuan.ui.activity.ParentsCreditsActivity;
import com.brinotro.xdd.yuan.ui.activity.ParentsCreditsDetailsActivity;
import com.brinotro.xdd.yuan.ui.activity.StudentSelectActivity;
import com.brinotro.xdd.yuan.ui.activity.WebViewActivity;
import com.brinotro.xdd.yuan.views.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import xddserver.ChecksApi;
import xddserver.CreditsApi;
import xddserver.MedalApi;

/**
 * Medals and credits: a teacher gives medals to a child of her class and reads their history, the
 * child's parents find them in their activities, and the scoreboards of teachers and of a class's
 * parents with their records, by type and page, through the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MedalsTest {

    /**
     * A fresh driver per test method, through which every helper acts.
     */
    @Rule
    public final AppDriver app = new AppDriver();

    /** Signs in; the home screen opens on its first tab. */
    private void signIn(String account, String password) throws Exception {
        // The half-second run lets the home screen's first tab load before a test clicks its rows.
        assertTrue(app.signIn(account, password) instanceof HomeActivity);
        app.run(500);
    }

    private void manageTab(String account, String password) throws Exception {
        signIn(account, password);
        // Tab 3 is the manage tab, which holds the medal and credit entries used here.
        app.tab(3);
        app.run(1000);
    }

    /**
     * Clicks the view and returns the activity it started within 5 seconds, or whatever follow
     * reports if none was started.
     */
    private Activity open(int id) throws Exception {
        app.click(id);
        return app.follow(5000);
    }

    private boolean shows(String text) throws InterruptedException {
        // Waits up to 5 seconds for any view showing exactly this text to be found.
        return app.runUntil(() -> app.find(text) != null, 5000);
    }

    private String text(int id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    /** A text of the scoreboard's row. */
    private String row(int position, int id) {
        // getChildAt counts visible children, so the position is relative to the first row on
        // screen; these tests read it with the list at its top.
        return ((TextView) ((ListView) app.view(R.id.lv_credits)).getChildAt(position).findViewById(id)).getText().toString();
    }

    /** Taps a star of the medal's rating bar, as a finger on the grid's overlay over it would. */
    private void tapStar(String medal, int star) throws InterruptedException {
        // Climbs from the medal's label until it reaches the grid cell that holds the overlay.
        View cell = app.find(medal);
        while (cell.findViewById(R.id.medal_item_rating_bar_overlay) == null) {
            cell = (View) cell.getParent();
        }
        View overlay = cell.findViewById(R.id.medal_item_rating_bar_overlay);
        RatingBar bar = cell.findViewById(R.id.rating_bar);
        // Aims at the middle of the chosen star. For example, with 5 stars across 250 px, star 3
        // gives left + 250 × 2.5 / 5 = left + 125, the centre of the third star.
        float x = bar.getLeft() + bar.getWidth() * (star - 0.5f) / bar.getNumStars();
        long now = SystemClock.uptimeMillis();
        // The touch goes to the overlay, not to the bar, because the overlay is what receives a
        // finger on the grid. The down and up events are 50 ms apart, the pair making one tap.
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 5, 0));
        // Lets the overlay's handling update the rating and Done before the next check.
        app.run(100);
    }

    private boolean doneEnabled() {
        return app.view(R.id.common_title_right_clickable).isEnabled();
    }

    /** Picks a type in the title bar's menu. */
    private void pick(String type) throws InterruptedException {
        // The title bar's middle control opens the type menu; each short run lets the menu open,
        // or the list reload, before the next step.
        app.click(R.id.common_title_middle_clickable);
        app.run(300);
        assertTrue(app.clickItem(type));
        app.run(300);
    }

    /** Scrolls the list to its end and taps the footer that loads more; returns whether it was there. */
    private boolean loadMore(int listId) throws InterruptedException {
        ListView list = app.view(listId);
        // Selecting the last row brings the load-more footer into view so that clickRow can find
        // it.
        list.setSelection(list.getCount() - 1);
        app.run(300);
        // False when no footer text is shown, which is how a test sees that no pages are left.
        boolean tapped = app.clickRow(app.current.getString(R.string.refresh_footer_more));
        // Gives the next page time to arrive before the caller counts rows.
        app.run(1500);
        return tapped;
    }

    /** The teacher's medal grid for 刘小雨, from the manage tab's medal row; her one class opens at once. */
    private void openMedalGrid() throws Exception {
        manageTab("13900000002", "zhang123");
        // The student picker lists the teacher's class at once, so the child is clicked directly.
        assertTrue(open(R.id.item_medal_layout) instanceof StudentSelectActivity);
        assertTrue(shows("刘小雨"));
        assertTrue(app.clickItem("刘小雨"));
        assertTrue(app.follow(5000) instanceof MedalGridActivity);
        assertTrue(shows("勇敢"));
        assertEquals("请选择颁发给刘小雨的勋章", text(R.id.medal_grid_description));
    }

    @Test
    public void teacherGivesMedalsAndReadsTheirHistory() throws Exception {
        openMedalGrid();
        // Done stays disabled until at least one medal has a rating.
        assertFalse(doneEnabled());
        tapStar("讲卫生", 3);
        tapStar("勇敢", 5);
        assertTrue(doneEnabled());
        app.click(R.id.common_title_right_clickable);
        assertTrue(app.runUntil(() -> "勋章已颁发".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // After a successful give, the grid closes back to the student picker.
        assertTrue(app.follow(3000) instanceof StudentSelectActivity);

        // the class's medals, as the server counts them now
        assertTrue(open(R.id.common_title_right_clickable) instanceof MedalGridActivity);
        // Grid labels carry the medal name and its count on two lines.
        assertTrue(shows("勇敢\n(1)"));
        assertEquals("大一班获得的勋章", text(R.id.medal_grid_description));
        assertTrue(app.find("爱劳动\n(0)") != null);
        assertTrue(app.clickRow("勇敢\n(1)"));
        assertTrue(app.follow(3000) instanceof MedalGridActivity);
        assertTrue(shows("刘小雨\n(1)"));
        assertTrue(app.clickRow("刘小雨\n(1)"));
        assertTrue(app.follow(3000) instanceof MedalingActivity);
        assertTrue(shows("颁发人：张敏"));
        assertEquals("班级：大一班", text(R.id.item_class));
        // The history shows the 5 stars given to this medal.
        assertEquals(5, (int) ((RatingBar) app.view(R.id.item_rating_bar)).getRating());
    }

    @Test
    public void parentFindsTheMedalsGivenToTheirChild() throws Exception {
        // The medal is given on the server before the parent signs in, so it is already listed
        // among the parent's activities.
        MedalApi.give("13900000002", "刘小雨", "讲卫生", 3);
        signIn("13900000011", "chen6666");
        assertTrue(app.clickRow("动态"));
        assertTrue(app.follow(3000) instanceof ActivityActivity);
        assertTrue(shows("张敏给刘小雨颁发了 3星讲卫生 勋章"));
        assertTrue(app.clickItem("张敏给刘小雨颁发了 3星讲卫生 勋章"));
        assertTrue(app.follow(3000) instanceof MedalGridActivity);
        assertTrue(shows("讲卫生\n(1)"));
        assertEquals("刘小雨获得的勋章", text(R.id.medal_grid_description));
        assertTrue(app.find("勇敢\n(0)") != null);
        assertTrue(app.clickRow("讲卫生\n(1)"));
        assertTrue(app.follow(3000) instanceof MedalingActivity);
        assertTrue(shows("颁发人：张敏"));
        assertEquals(3, (int) ((RatingBar) app.view(R.id.item_rating_bar)).getRating());
    }

    @Test
    public void aMedalGivenMeanwhileShowsAfterAPullDownThoughOlderOnesAreAskedForAtOnce() throws Exception {
        MedalApi.give("13900000002", "刘小雨", "讲卫生", 3);
        signIn("13900000011", "chen6666");
        assertTrue(app.clickRow("动态"));
        assertTrue(app.follow(3000) instanceof ActivityActivity);
        assertTrue(app.clickItem("张敏给刘小雨颁发了 3星讲卫生 勋章"));
        assertTrue(app.follow(3000) instanceof MedalGridActivity);
        assertTrue(app.clickRow("讲卫生\n(1)"));
        assertTrue(app.follow(3000) instanceof MedalingActivity);
        assertTrue(shows("颁发人：张敏"));
        // A second medal is given on the server after the history page has loaded.
        MedalApi.give("13900000002", "刘小雨", "讲卫生", 2);
        // pulled down, and pulled up for older medals before the new page is back
        PullToRefreshListView list = app.view(R.id.medaling_list);
        // The refresh and the load-more are called back to back; the list must end with exactly
        // the two medals, none missing and none listed twice.
        list.onRefreshListener.onRefresh();
        list.onRefreshListener.onLoadMore();
        assertTrue(app.runUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount()
                - list.getFooterViewsCount() == 2, 5000));
    }

    @Test
    public void medalsTheServerRefusesShowItsErrorAndStayUngiven() throws Exception {
        openMedalGrid();
        // a star tapped again is taken back, and with no medal rated Done is off again
        tapStar("讲卫生", 1);
        assertTrue(doneEnabled());
        tapStar("讲卫生", 1);
        assertFalse(doneEnabled());
        tapStar("讲卫生", 2);
        // Once the teacher's classes are taken away on the server, the give below is refused.
        ChecksApi.takeOffClasses("13900000002");
        app.click(R.id.common_title_right_clickable);
        assertTrue(app.runUntil(() -> "只有孩子的老师可以颁发勋章".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The refusal leaves the grid open, so the ratings are not lost.
        assertFalse(app.current.isFinishing());
        app.current.onBackPressed();
        assertTrue(app.follow(3000) instanceof StudentSelectActivity);
        assertTrue(open(R.id.common_title_right_clickable) instanceof MedalGridActivity);
        // The class grid shows no medal of this kind, so nothing was given.
        assertTrue(shows("讲卫生\n(0)"));
    }

    @Test
    public void headReadsTheTeachersScoreboardAndATeachersCredits() throws Exception {
        manageTab("13900000001", "yuan2024");
        assertTrue(open(R.id.teacher_credits) instanceof CreditsActivity);
        assertTrue(shows("张敏"));
        assertEquals("总积分榜", text(R.id.common_title_middle_tv));
        assertEquals("张敏", row(0, R.id.credits_tv_user_name));
        // The score is kept as text and compared after parsing.
        String points = row(0, R.id.credits_tv_score);

        // a medal she gives meanwhile counts at once
        MedalApi.give("13900000002", "刘小雨", "爱劳动", 2);
        pick("总积分榜");
        // The 2-star medal raises her total by one, so a score of 12 must read 13. Picking the
        // same type reloads the board.
        assertTrue(app.runUntil(() -> row(0, R.id.credits_tv_score).equals(String.valueOf(Integer.parseInt(points) + 1)), 5000));
        pick("日积分榜");
        assertEquals("日积分榜", text(R.id.common_title_middle_tv));
        assertTrue(app.clickItem("张敏"));
        assertTrue(app.follow(5000) instanceof CreditsDetailsActivity);
        assertTrue(shows("颁发勋章"));
        assertEquals("按天", text(R.id.common_title_middle_tv));
        assertEquals("张敏", text(R.id.point_detail_user_name));
        // Today's month and day, zero-padded, in the pattern of the date heading.
        assertEquals(new java.text.SimpleDateFormat("MM月dd日").format(new java.util.Date()), text(R.id.tv_month_and_day));

        // the rules page, from the server
        assertTrue(open(R.id.common_title_right_clickable) instanceof WebViewActivity);
        assertEquals("积分规则", text(R.id.common_title_middle_tv));
        // The rules page's address is the one the WebView shadow last loaded.
        assertEquals("https://service.example/2/app/parents-points-rule.htm",
                shadowOf((WebView) app.view(R.id.web_page)).getLastLoadedUrl());
    }

    @Test
    public void parentsScoreboardOfAClassPagesAChildsParentsCredits() throws Exception {
        manageTab("13900000001", "yuan2024");
        app.click(R.id.parent_credits);
        app.run(300);
        assertTrue(app.clickItem("大一班"));
        assertTrue(app.follow(5000) instanceof ParentsCreditsActivity);
        assertTrue(shows("孙浩然"));
        assertEquals("刘小雨", row(0, R.id.credits_tv_user_name));
        assertEquals("孙浩然", row(1, R.id.credits_tv_user_name));
        // The second child has no credits, so the board lists 刘小雨 before 孙浩然.
        assertEquals("0", row(1, R.id.credits_tv_score));
        assertTrue(app.clickItem("刘小雨"));
        assertTrue(app.follow(5000) instanceof ParentsCreditsDetailsActivity);
        assertTrue(shows("参加家长会"));
        assertEquals("刘伟", text(R.id.point_detail_user_name_dad));
        assertEquals("陈静", text(R.id.point_detail_user_name_mom));

        // by day: ten records a page, then the rest, and no more to load
        pick("按天");
        ListView records = app.view(R.id.point_details_list);
        // The adapter's count, less 2, reaches 10, one full page of records.
        assertTrue(app.runUntil(() -> records.getAdapter().getCount() - 2 == 10, 5000));
        assertTrue(loadMore(R.id.point_details_list));
        int all = records.getAdapter().getCount() - 2;
        // The second page adds some records but fewer than a full page, so the total is between 11
        // and 19, and the footer is gone afterwards.
        assertTrue(String.valueOf(all), all > 10 && all < 20);
        // Without the footer, loadMore finds nothing to click and returns false.
        assertFalse(loadMore(R.id.point_details_list));
        assertTrue(records.isShown());
        // With records loaded, the no-record view stays hidden.
        assertFalse(app.view(R.id.point_detail_none_record).isShown());
    }

    @Test
    public void parentSeesOnlyTheParentsScoreboardOfTheirChildsClass() throws Exception {
        manageTab("13900000011", "chen6666");
        // A parent sees neither the teacher nor the class scoreboard entry.
        assertFalse(app.view(R.id.teacher_credits).isShown());
        assertFalse(app.view(R.id.class_credits).isShown());
        assertTrue(open(R.id.parent_credits) instanceof ParentsCreditsActivity);
        assertTrue(shows("孙浩然"));
        // the two children of 大一班, 吴悦 of 中一班 not among them
        assertEquals(2, ((ListView) app.view(R.id.lv_credits)).getAdapter().getCount());
    }

    @Test
    public void creditsTheSchoolHidesMeanwhileAreRefused() throws Exception {
        manageTab("13900000001", "yuan2024");
        // Hides the credits on the server after the manage tab has loaded, so the next request is
        // refused.
        CreditsApi.hideFrom("tpvs", 11);
        assertTrue(open(R.id.teacher_credits) instanceof CreditsActivity);
        assertTrue(app.runUntil(() -> "没有权限查看积分记录".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // After the permission toast, the credits screen closes back to the home screen.
        assertTrue(app.follow(3000) instanceof HomeActivity);
    }
}
