/*
 * Fetches activity records from the server, either the unread feed or a paged history, and turns
 * each JSON item into an ActivityEntity. In paged history each entity is inserted or updated in
 * the local activity table, which can first be wiped. The unread feed is only tracked in memory.
 * While parsing, the ids of users, notes and medals that activities refer to are gathered and
 * fetched in batches after the loop. The newest activity and the unread count are kept for callers
 * to read afterwards.
 */
package com.brinotro.xdd.yuan.api;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.data.ActivityDao;
import com.brinotro.xdd.yuan.db.TableMapper;
import com.brinotro.xdd.yuan.entity.ActivityEntity;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.util.Logger;
import com.brinotro.xdd.yuan.util.NotificationUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ActivitiesRequest extends JsonEntityHandler {

	/**
	 * Sent as "since" only when not -1; the paging constructor sets it to -1, so history requests
	 * omit it.
	 */
	private long since;
	private long until;
	private int count;
	private int mode;
	private ActivityEntity latest;
	private int unreadCount = 0;
	private int itemCount;
	private int filterType = 0;
	private String category = null;
	private Boolean clearExisting = false;

	/** The unread activities (mode 0), which the server does not mark read. */
	public ActivitiesRequest() {
		this.mode = 0;
		this.latest = null;
		this.method = ApiRequest.HttpMethod.GET;
	}

	/**
	 * Builds a paged history request (mode 1) that reads backward: the since argument is stored as
	 * the until bound, and a count of -1 is replaced by 25. isNewPull makes handleJson empty the
	 * local activity table first.
	 */
	public ActivitiesRequest(final long since, final int count, final int filter, final String category, final Boolean isNewPull) {
		super();
		this.since = -1;
		this.until = since;
		this.count = count;
		if(this.count == -1){
			this.count = 25;
		}

		this.filterType = filter;
		this.category = category;
		this.clearExisting = isNewPull;
		this.mode = 1;
		this.method = ApiRequest.HttpMethod.GET;
	}

	@Override
	protected final boolean needsAuth() {
		return false;
	}

	@Override
	protected final String getUrl() {
		String path = null;
		if (this.mode == 1) {
			path = "s/activities";
		} else if (this.mode == 0) {
			path = "s/activities/unread";
		} else {
			return null;
		}
		return XddApp.apiBaseUrl + path;
	}

	@Override
	protected final void buildBody(final Map<String, Object> args) {
		// Unread requests (mode 0) carry no query arguments.
		if (this.mode != 1) {
			return;
		}
		if (this.since != -1) {
			args.put("since", this.since);
		}
		if (this.until != -1) {
			args.put("until", this.until);
		}
		if (this.count != -1) {
			args.put("count", this.count);
		}
		if(this.category != null){
			args.put("category", this.category);
		}
	}

	@Override
	protected final void handleJson(final JSONObject json) throws Exception {
		// The delete runs before any parsing, so a failure later in the loop leaves the table
		// empty or only partly refilled.
		if(this.clearExisting){
			XddApp.database.execSQL("delete from " + TableMapper.getTableName(ActivityEntity.class));
		}
		JSONArray data = json.optJSONArray("data");
		final List<String> userIds = new ArrayList<String>();
		final List<String> noteIds = new ArrayList<String>();
		// 勋章ID
		final Set<String> medalIds = new HashSet<String>();
		List<String> topicIds = new ArrayList<String>();
		this.itemCount = data.length();
		for (int i = 0; i < this.itemCount; i++) {
			JSONObject ar = data.optJSONObject(i);
			ActivityEntity act = new ActivityEntity();
			act.id = ar.optString("id");
			act.type = ar.optInt("type");
			act.filterType = this.filterType;
			act.category = ar.optString("category");
			act.senderId = ar.optString("sender");
			userIds.add(act.senderId);
			act.replyUserId = ar.optString("replyUserId");
			if(act.replyUserId != null && act.replyUserId.length() > 0){
				userIds.add(act.replyUserId);
			}
			act.targetId = ar.optString("target", null);
			act.ext2 = ar.optString("ext2", "");
			// collect the user, note, medal and topic ids referenced by each activity type
			switch (act.type) {
			case 1:
			case 2:
			case 3:
			{
				noteIds.add(act.targetId);
				break;
			}
			case 6:
			case 7:
			case 8:
			{
				userIds.add(act.targetId);
				break;
			}
			// Medal activities carry a JSON medal list; every medal id goes into a set so each
			// medal is fetched once.
			case 9:{
				userIds.add(act.targetId);
				act.medalString = ar.optString("medals", "[]");
				act.medalInfos = parseMedalsText(act.medalString);
				for(final ActivityEntity.MedalInfo mi : act.medalInfos){
					medalIds.add(mi.id);
				}
				break;
			}
			// For type 12, ext2 is parsed into a list of extra user ids to preload.
			case 12:
			{
				List<String> users = parseStringListText(act.ext2);
				if (users.size() != 0) {
					userIds.addAll(users);
				}
				break;
			}
			case 16:
			{
				noteIds.add(act.targetId);
				break;
			}
			case 20:
			{
				noteIds.add(act.targetId);
				break;
			}
			// Topic activities fetch their topic right away, one request per activity, inside the
			// parsing loop rather than in the batch step below.
			case 23:
			{
				act.buildSubFields();
				final Set<String> topicIdSet = new HashSet<String>();
				topicIdSet.add(act.topicId);
				TopicRequest tr = TopicRequest.forTopicBatch(topicIdSet,false);
				tr.execute();
				break;
			}
			}
			act.ext = ar.optString("ext", "");
			act.place = ar.optString("place", "");
			act.createAt = Calendar.getInstance();
			act.createAt.setTimeInMillis(ar.optLong("createAt"));
			act.accountIdentity = this.accountIdentity;
			// Only paged history is stored: when findUserEntity finds a matching local row its
			// identity is copied so update overwrites that row; otherwise a new row is inserted.
			if(this.mode == 1){
				ActivityEntity localActivity = (ActivityEntity) ActivityDao.findUserEntity(act);
				if(localActivity == null){
					ActivityDao.insert(act);
				}else{
					act.identity = localActivity.identity;
					ActivityDao.update(act);
				}

				// latest keeps the item with the greatest createAt; on a tie the earlier item in
				// the array stays, because after() is strict.
				if (this.latest == null) {
					this.latest = act;
				} else if (act.createAt.after(this.latest.createAt)) {
					this.latest = act;
				}
			}else if(this.mode == 0){
				if (this.latest == null) {
					this.latest = act;
				} else if (act.createAt.after(this.latest.createAt)) {
					this.latest = act;
				}
			}else{
				Logger.error("Activity", "error type....activity + " + i + " " + act.id);
			}
		}
		// Mode 0 is answered the unread activities themselves.
		this.unreadCount = this.mode == 1 ? json.optInt("unread") : this.itemCount;
		// The id lists may hold duplicates, so they are turned into sets before the batch fetches.
		try{
			if (userIds.size() > 0) {
				UserListRequest.preloadUsers(
						new HashSet<String>(userIds), false);
			}
			if (noteIds.size() > 0) {
				final Set<String> noteIdsSet = new HashSet<String>(noteIds);
				NoteBatchRequest nbr = new NoteBatchRequest(noteIdsSet);
				nbr.execute();
			}
			if(medalIds.size() > 0){
				MedalRequest.fetchMedalsBatch(medalIds, true);
			}
		}catch(final AppException e){
			// Error code 20000 from any batch fetch reaches the caller as code 10000; other errors
			// pass through unchanged.
			if(e.getErrorCode() == 20000){
				throw new AppException(10000);
			}else{
				throw e;
			}
		}
		// Reached only when parsing and all batch fetches have succeeded.
		NotificationUtil.cancelPushNotification();
	}

	public final int getUnreadCount() {
		return this.unreadCount;
	}
}
