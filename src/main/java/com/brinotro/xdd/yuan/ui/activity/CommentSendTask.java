/*
 * Sends a comment on the note shown in NoteDetailsActivity, reading text or voice input straight
 * from the activity's fields. A place from the location manager is attached only when a current
 * profile exists with lbs set; otherwise it is null. commentType 0 sends text and 1 sends recorded
 * voice. noteUpdated is set only after a request has executed without throwing.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.api.NoteCommentRequest;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.task.BackgroundTask;
import com.brinotro.xdd.yuan.util.AppLocationManager;

final class CommentSendTask extends BackgroundTask {
    final NoteDetailsActivity activity;
    final int commentType;

    CommentSendTask(NoteDetailsActivity noteDetailsActivity, int i) {
        this.activity = noteDetailsActivity;
        this.commentType = i;
    }

    @Override
    public final void execute() throws Exception {
        String str = null;
        Profile currentProfile = ProfileStore.getCurrentProfile();
        if (currentProfile != null && currentProfile.lbs) {
            str = AppLocationManager.getInstance().place;
        }
        if (this.commentType == 0) {
            // The editor text is sent as it stands, together with replyToUserId, which is null
            // when not replying to a user.
            String trim = this.activity.replyEditor.getText().toString();
            NoteCommentRequest noteCommentRequest = new NoteCommentRequest(this.activity.noteId, trim, str, this.activity.replyToUserId);
            noteCommentRequest.execute();
        } else {
            // Voice needs type 1, a non-empty file path and at least one recorded second;
            // otherwise, and for any other type, the task returns without sending or setting
            // noteUpdated.
            if (this.commentType != 1 || this.activity.voiceFilePath == null || this.activity.voiceFilePath.length() <= 0 || this.activity.recordSeconds <= 0) {
                return;
            }
            new NoteCommentRequest(this.activity.noteId, this.activity.voiceFilePath, this.activity.recordSeconds, str, this.activity.replyToUserId).execute();
        }
        this.activity.noteUpdated = true;
    }
}
