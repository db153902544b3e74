/*
 * Sends one message in the background and then fetches entries newer than the latest stored one.
 * The mode picks the payload: 1 is text, 2 is a voice file with its length, 3 is an image and 4 is
 * a video. For a single chat with no chat id yet, the id returned by the send is stored on the
 * activity.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.api.ApiRequests;
import com.brinotro.xdd.yuan.data.ChatDao;
import com.brinotro.xdd.yuan.data.ChatEntryDao;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.entity.ChatEntry;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.task.BackgroundTask;
import com.brinotro.xdd.yuan.util.AppLocationManager;

import java.util.Calendar;

/**
 * Sends message and refreshes chat entries in background.
 */
final class ChatSendTask extends BackgroundTask {
    final ChatEntryActivity activity;
    final int mode;

    ChatSendTask(ChatEntryActivity activity, int mode) {
        super();
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void execute() throws Exception {
        String text = null;
        String filePath = null;
        int fileDuration = 0;
        Profile profile = ProfileStore.getCurrentProfile();
        String place = null;
        // The place is sent only when a current profile exists and its lbs flag is set. Otherwise
        // it stays null.
        if (profile != null) {
            if (profile.lbs) {
                place = AppLocationManager.getInstance().place;
            }
        }
        // chatType is 0 when singleFlag is set and 1 otherwise.
        int chatType = 0;
        if (!activity.singleFlag) {
            chatType = 1;
        }

        // Any mode other than 1 to 4 sends null text, a null file and a duration of 0.
        if (mode == 1) {
            text = activity.messageReplyText.getText().toString();
        } else if (mode == 2) {
            filePath = activity.voiceFilePath;
            fileDuration = activity.voiceRecordSeconds;
        } else if (mode == 3) {
            filePath = activity.imagePath;
        } else if (mode == 4) {
            filePath = activity.videoPath;
        }
        ApiRequests req = ApiRequests.sendEntry(chatType, mode, activity.chatId, text, filePath,
                place, fileDuration, activity.singleUserId);
        req.execute();
        // A single chat that has no chat id before the send takes the id from the response. The
        // chat is then loaded from the local store only when that id is not null.
        if (activity.chatId == null && activity.singleFlag) {
            activity.chatId = req.getChatId();
            if (activity.chatId != null) {
                activity.chat = ChatDao.getChatById(activity.chatId);
            }
        }

        // The newest stored entry's createAt becomes the lower bound of the fetch; with no stored
        // entry it is null. The fetch runs after the send so that ChatSendCallback can reload the
        // sent message locally.
        ChatEntry entry = ChatEntryDao.getLatestChatEntry(activity.chatId);
        Calendar lastTime = entry != null ? entry.createAt : null;

        ApiRequests.getChatEntries(activity.chatId, lastTime, null, false).execute();
    }
}
