/*
 * Stores 120 comments for topic t1, one second apart, then reads two pages through
 * TopicCommentDao.listPage. A bound of -1 gives the newest page; passing the creation time of the
 * oldest comment on that page gives the page before it, so paging walks back by feeding each
 * page's first time into the next call.
 */
package com.brinotro.xdd.yuan.data;

import static org.junit.Assert.assertEquals;

import com.brinotro.xdd.yuan.entity.TopicComment;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A topic's stored comments are read back a page at a time, from the newest towards the oldest. */
@RunWith(RobolectricTestRunner.class)
public class TopicCommentDaoTest {

    @Test
    public void eachPageHoldsTheFiftyCommentsNearestItsBoundOldestFirst() {
        for (int i = 1; i <= 120; i++) {
            TopicComment comment = new TopicComment();
            comment.topicId = "t1";
            comment.userId = "u1";
            comment.text = "第" + i + "条";
            comment.createAt = Calendar.getInstance();
            // Comment i is created i seconds after the epoch, so time order matches i and no two
            // comments share a time.
            comment.createAt.setTimeInMillis(i * 1000L);
            TopicCommentDao.saveComment(comment);
        }
        List<TopicComment> newest = TopicCommentDao.listPage("t1", -1L);
        assertEquals(50, newest.size());
        // The newest fifty of 120 are numbers 71 to 120, listed in ascending time.
        assertEquals("第71条", newest.get(0).text);
        assertEquals("第120条", newest.get(49).text);

        // the page before the oldest comment shown
        List<TopicComment> older = TopicCommentDao.listPage("t1", newest.get(0).createAt.getTimeInMillis());
        assertEquals(50, older.size());
        // The bound is comment 71's time and 71 is not repeated, so the bound itself is excluded
        // and the next fifty run from 21 to 70.
        assertEquals("第21条", older.get(0).text);
        assertEquals("第70条", older.get(49).text);
    }
}
