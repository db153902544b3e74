package com.brinotro.xdd.yuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;

import com.brinotro.xdd.yuan.ui.activity.ActivityActivity;
import com.brinotro.xdd.yuan.ui.activity.UserProfileActivity;
import com.brinotro.xdd.yuan.ui.activity.UserTimelineActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/**
 * Friends through the server stand-in: a parent asks a parent of another class on his timeline,
 * who finds the request in 消息提醒 and accepts or refuses it on her timeline.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FriendsTest {

    @Rule
    public final AppDriver app = new AppDriver();

    /** 陈静 opens 吴强's timeline from her contacts (中一班, not her class), taps 加为好友 and waits. */
    private void chenJingAsksWuQiang() throws Exception {
        app.signInToNotes("13900000011", "chen6666");
        app.tab(1);
        app.run(1500);
        app.swipeToEnd(R.id.commu_pager);
        ExpandableListView contacts = app.view(R.id.contacts_list);
        assertTrue(app.runUntil(() -> contacts.getExpandableListAdapter().getGroupCount() > 6, 10000));
        contacts.expandGroup(6);
        contacts.setSelectedGroup(6);
        app.run(1000);
        int at = contacts.getFlatListPosition(ExpandableListView.getPackedPositionForChild(6, 0));
        contacts.performItemClick(contacts.getChildAt(at - contacts.getFirstVisiblePosition()), at, 0);
        assertTrue(app.follow(3000) instanceof UserProfileActivity);
        app.click(R.id.view_timeline);
        assertTrue(app.follow(3000) instanceof UserTimelineActivity);
        assertTrue(app.runUntil(() -> app.find("加为好友") != null, 5000));
        assertTrue(app.clickText("加为好友"));
        assertTrue(app.runUntil(() -> app.find("等待对方验证") != null, 5000));
    }

    /** Signs in and opens 消息提醒. */
    private void activities(String account, String password) throws Exception {
        app.signInToNotes(account, password);
        app.tap(app.view(R.id.timeline_activity_entry));
        assertTrue(app.follow(3000) instanceof ActivityActivity);
        app.run(2000);
    }

    /** 吴强 opens the page of 陈静 from her request in 消息提醒, where he may accept or refuse it. */
    private void wuQiangOpensTheRequest() throws Exception {
        activities("13900000014", "wu2468");
        assertTrue(app.clickItem("陈静邀请你成为好友"));
        assertTrue(app.follow(3000) instanceof UserTimelineActivity);
        assertTrue(app.runUntil(() -> app.find("接受") != null && app.find("拒绝") != null, 5000));
    }

    @Test
    public void aParentAcceptsAStrangersRequestAndSeesHerNotes() throws Exception {
        chenJingAsksWuQiang();
        wuQiangOpensTheRequest();
        assertEquals(0, app.timeline().getCount());
        assertTrue(app.clickText("接受"));
        assertTrue(app.runUntil(() -> app.timeline().getCount() > 0, 10000));
        assertEquals("小雨回家唱了新学的儿歌，谢谢张老师！", app.timeline().getNote(0).text);

        activities("13900000011", "chen6666");
        assertTrue(app.describe().contains("你和吴强已经是好友了"));
    }

    @Test
    public void aRefusedRequestIsGoneAndMayBeMadeAgain() throws Exception {
        chenJingAsksWuQiang();
        wuQiangOpensTheRequest();
        assertTrue(app.clickText("拒绝"));
        assertTrue(app.follow(3000) instanceof ActivityActivity);
        // her page of him offers 加为好友 again
        chenJingAsksWuQiang();
    }
}
