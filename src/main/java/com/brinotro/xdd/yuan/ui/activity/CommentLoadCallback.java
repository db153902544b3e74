/*
 * Handles the end of a request for older comments on NoteDetailsActivity. It reads the comments
 * stored before beforeTime from the local database and puts them into the comment adapter. After
 * 500 ms it scrolls the list so the rows that were in view stay in view. The request is kept so it
 * can be asked whether more pages remain.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.api.NoteCommentRequest;
import com.brinotro.xdd.yuan.data.EntityDao;
import com.brinotro.xdd.yuan.entity.Comment;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;

import java.util.List;

final class CommentLoadCallback implements TaskRunner.TaskCallback {
    final NoteDetailsActivity activity;
    final long beforeTime;
    final NoteCommentRequest request;

    CommentLoadCallback(NoteDetailsActivity noteDetailsActivity, long j, NoteCommentRequest noteCommentRequest) {
        this.activity = noteDetailsActivity;
        this.beforeTime = j;
        this.request = noteCommentRequest;
    }

    @Override
    public final void onResult(int i, AppException appException) {
        // Cleared first, on every outcome, so a failed load does not block the next one.
        this.activity.loadingMore = false;
        if (i == 0) {
            // Reads this note's rows with create_at strictly between 0 and beforeTime, oldest
            // first, and at most 100 of them.
            List queryListDetailed = EntityDao.queryListDetailed(Comment.class, false, "note_id=? and create_at>? and create_at<?", new String[]{String.valueOf(this.activity.noteId), "0", String.valueOf(this.beforeTime)}, null, null, "create_at asc", "100");
            // While more remain, the first and oldest row is left out; when none remain, the
            // load-more placeholder row is removed instead.
            if (this.request.hasMore()) {
                queryListDetailed.remove(0);
            } else {
                this.activity.commentAdapter.removeLoadMorePlaceholder();
            }
            this.activity.commentAdapter.insertComments(queryListDetailed);
            int firstVisiblePosition = this.activity.commentListView.getFirstVisiblePosition();
            // Scroll target example: 20 inserted rows with first visible position 0 and one header
            // give 0 - 1 <= 0, so the base is 1 and the target is 21.
            if (firstVisiblePosition - this.activity.commentListView.getHeaderViewsCount() <= 0) {
                firstVisiblePosition = 1;
            }
            int size = queryListDetailed.size() + firstVisiblePosition;
            // The target is capped at adapter rows plus headers, so with 15 rows and one header a
            // target of 21 becomes 16.
            if (size > this.activity.commentAdapter.getCount() + this.activity.commentListView.getHeaderViewsCount()) {
                size = this.activity.commentAdapter.getCount() + this.activity.commentListView.getHeaderViewsCount();
            }
            this.activity.uiHandler.postDelayed(new NoteOlderCommentsScrollRunnable(this, size), 500);
        }
        // Runs on every outcome, before the delayed scroll.
        this.activity.commentAdapter.notifyDataSetChanged();
    }
}
