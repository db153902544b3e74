/*
 * Reads a note's comments in three ways: the one at an exact creation time, all of them oldest
 * first, or the two newest, returned oldest first.
 */
package com.brinotro.xdd.yuan.data;

import com.brinotro.xdd.yuan.entity.Comment;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public final class CommentDao extends EntityDao {

    public static Comment getCommentAt(String noteId, Calendar createAt) {
        String selection = "note_id=? and create_at=?";
        // The Calendar is compared as its epoch-millisecond value, by exact equality.
        String[] selectionArgs = new String[] { noteId,
                String.valueOf(createAt.getTimeInMillis()) };
        return queryOneWhere(Comment.class, selection, selectionArgs);
    }

    public static List<Comment> getComments(String noteId) {
        String[] selectionArgs = new String[] { String.valueOf(noteId) };
        String selection = "note_id=?";
        String orderBy = "create_at asc";
        List<Comment> comments = queryListDetailed(Comment.class, false, selection, selectionArgs,
                null, null, orderBy, null);
        return comments;
    }

    public static List<Comment> getRecentComments(String noteId) {
        QueryBuilder builder = new QueryBuilder()
                .whereEquals("note_id", noteId)
                .setLimit(2)
                .orderByDesc("create_at");
        List<Comment> comments = queryList(Comment.class, builder);
        // The query returns the two newest in descending order. Reversing puts them oldest first:
        // for example, times [9, 5] become [5, 9].
        Collections.reverse(comments);
        return comments;
    }

}
