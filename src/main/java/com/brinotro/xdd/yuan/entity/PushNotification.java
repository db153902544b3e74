/*
 * PushNotification turns an incoming push JSON object into a notification record. It also starts
 * background fetches for the note, user, chat or topic the push refers to when no local copy
 * exists yet. fromJSON rejects pushes without a true "notify" flag and pushes addressed to a
 * different user. A notification's identity is its creation time in millis, which also serves as
 * its id column.
 */
package com.brinotro.xdd.yuan.entity;

import com.brinotro.xdd.yuan.annotation.FieldAnnotation;
import com.brinotro.xdd.yuan.annotation.NamedTypeAnnotation;
import com.brinotro.xdd.yuan.api.ApiRequests;
import com.brinotro.xdd.yuan.api.NoteBatchRequest;
import com.brinotro.xdd.yuan.api.TopicRequest;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.ChatDao;
import com.brinotro.xdd.yuan.data.NoteStore;
import com.brinotro.xdd.yuan.data.TopicDao;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.util.Logger;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

@NamedTypeAnnotation(name = "push_notification")
public class PushNotification extends AbstractUserSpecEntity {
	
	/**
	 * TYPE_START_ID and TYPE_END_ID sit one below TYPE_ACTIVITY and one above TYPE_FORUM.
	 */
	public static final int TYPE_START_ID = -1;
	
	public static final int TYPE_ACTIVITY = 0;
	public static final int TYPE_NOTES = 1;
	public static final int TYPE_USERS = 2;
	public static final int TYPE_DOODLES = 3;
	public static final int TYPE_NOTICES = 4;
	
	public static final int TYPE_CMSGS = 9; // 消息的messages
	public static final int TYPE_CHATS = 10; // 问答的chats
	public static final int TYPE_FORUM = 11; // 论坛的forums
	
	public static final int TYPE_END_ID = 12; // 下次再加不要忘了改这里
	public static final int TYPE_PUSH_TAG_UPDATED = 100;

	@FieldAnnotation
	public String receiverUserId;
	
	@FieldAnnotation
	public String topicId;

	@FieldAnnotation
	public String alert;
	
	@FieldAnnotation
	public String sound;

	@FieldAnnotation
	public int type;

	@FieldAnnotation
	public String noteId;

	@FieldAnnotation
	public String chatId;
	
	@FieldAnnotation
	public String activityId;
	
	@FieldAnnotation
	public String userId;
	
	@FieldAnnotation
	public String sid;
	
	@FieldAnnotation
	public long createTimeInMillis;
	
	@FieldAnnotation
	public boolean isRead;
	
	public static PushNotification fromJSON(JSONObject json) {
		if (json == null || json.length() == 0) {
			return null;
		}
		if (json.has("notify") && json.optBoolean("notify")) {
			PushNotification pn = new PushNotification();
			// The time of parsing becomes the record's identity, so two pushes parsed in the same
			// millisecond count as equal.
			pn.createTimeInMillis = System.currentTimeMillis();
			pn.alert = json.optString("alert", "");
			pn.sound = json.optString("sound", "");
			JSONObject payload = json.optJSONObject("payload");
			if (payload == null) {
				// A missing payload is treated as empty, so every optional lookup below falls back
				// to its default.
				payload = new JSONObject();
			}
			pn.receiverUserId = payload.optString("u", null);
			// A push without a "u" value is accepted, and only an explicit mismatch with the
			// current user is dropped.
			if (pn.receiverUserId != null && !pn.receiverUserId.equals(AccountDao.getCurrentUserId())) {
				Logger.warn("Received another user's push. current is " + AccountDao.getCurrentUserId() + 
						", received is " + pn.receiverUserId);
				return null;
			}
			pn.sid = payload.optString("sid", "");
			// Defaults to TYPE_NOTES when "t" is absent; the chat and topic branches override it.
			pn.type = payload.optInt("t", TYPE_NOTES);
			pn.activityId = payload.optString("a");
			pn.noteId = payload.optString("noteId", "");
			// Only the first non-empty reference among noteId, userId, chatId and topicId is
			// handled, in that order, and its branch returns at once.
			if (pn.noteId.length() > 0) {
				if (!NoteStore.exists(pn.noteId)) {
					Set<String> ids = new HashSet<String>();
					ids.add(pn.noteId);
					// The fetch runs through TaskRunner with no callback, and the notification is
					// returned without waiting for it.
					TaskRunner.run(new NoteBatchRequest(ids), null);
				}
				return pn;
			}
			pn.userId = payload.optString("userId", "");
			if (pn.userId.length() > 0) {
				fetchUserIfNotExist(pn.userId);
				return pn;
			}
			pn.chatId = payload.optString("chatId", "");
			if (pn.chatId.length() > 0) {
				pn.type = TYPE_CHATS;
				if (ChatDao.getChatById(pn.chatId) == null) {
					TaskRunner.run(ApiRequests.getChat(pn.chatId), null);
				}
				return pn;
			}
			pn.topicId = payload.optString("topicId", "");
			if (pn.topicId.length() > 0) {
				pn.type = TYPE_FORUM;
				if (TopicDao.findTopic(pn.topicId) == null) {
					Set<String> ids = new HashSet<String>();
					ids.add(pn.topicId);
					TaskRunner.run(TopicRequest.forTopicBatch(ids, false), null);
				}
			}
			return pn;
		} else {
			Logger.debug("Push got response without notify, return");
		}
		return null;
	}

	private static void fetchUserIfNotExist(String userId) {
		// Runs a UserRefreshTask only when UserDao has no local record for the id.
		User user = UserDao.findUser(userId, false);
		if (user == null) {
			TaskRunner.run(new UserRefreshTask(userId), null);
		}
	}
	
	@Override
	public boolean equals(Object obj) {
		return obj != null && obj instanceof PushNotification 
				&& this.createTimeInMillis == ((PushNotification)obj).createTimeInMillis;
	}
	
	@Override
	public int hashCode() {
		String key = String.valueOf(createTimeInMillis);
		return key.hashCode();
	}

	@Override
	public Object getId() {
		return createTimeInMillis;
	}

	@Override
	public String getIdColumnName() {
		return "create_time_in_millis";
	}
}
