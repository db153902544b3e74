/*
 * Loads the class view in the background. It fetches the class statistics and hands them to the UI
 * thread for display. For the offline kids it then builds a name-sorted ID list and preloads both
 * the kids and their parents. The sorted list is published to activity.userIds, which
 * ViewClassResultCallback reads to decide what to show.
 */
package com.brinotro.xdd.yuan.ui.activity;

import com.brinotro.xdd.yuan.api.ClassReportRequest;
import com.brinotro.xdd.yuan.api.ClassReportRequest.ClassStatistics;
import com.brinotro.xdd.yuan.api.UserListRequest;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.task.BackgroundTask;
import com.brinotro.xdd.yuan.util.PinyinSegmenter;
import com.brinotro.xdd.yuan.util.PinyinSorter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ViewClassLoadTask extends BackgroundTask {
	
	final ViewClassActivity activity;
	
	ViewClassLoadTask(ViewClassActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void execute() throws Exception {
		final String classId = activity.classEntity.id;
		final ClassReportRequest req = ClassReportRequest.create(classId);
		req.execute();
		final ClassStatistics stat = req.getStatistics();
		// Posted before the null check below, so showStats can receive null statistics.
		activity.runOnUiThread(new ViewClassUpdateRunnable(this, stat));
		// With no offline kids, activity.userIds keeps whatever value it had before.
		if(stat != null && stat.offlineKidIds != null && stat.offlineKidIds.size() > 0) {
			final Set<String> uids = new HashSet<String>(stat.offlineKidIds);
			UserListRequest.preloadUsers(uids, false);
			uids.clear();
			final List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
			for(final String uid : stat.offlineKidIds) {
				final User user = UserDao.getUser(uid);
				final Map<String, Object> m = new HashMap<String, Object>();
				m.put("user", uid);
				// Kids still missing from UserDao after the preload are sorted by their raw ID
				// instead of a name.
				m.put("pinyin", PinyinSegmenter.segment(user != null ? user.getFullName() : uid));
				users.add(m);
			}
			// A single entry skips sorting; otherwise entries are ordered with PinyinComparator
			// and then passed through moveNonLetterKeysToEnd.
			if(users.size() > 1) {
				Collections.sort(users, new PinyinSorter.PinyinComparator());
				PinyinSorter.moveNonLetterKeysToEnd(users);
			}
			final ArrayList<String> userIds = new ArrayList<String>();
			for(final Map<String, Object> u : users) {
				final Object uid = u.get("user");
				if(uid != null && uid instanceof String) {
					final String xuid = (String) uid;
					if(!ViewClassActivity.isEmpty(xuid)) {
						userIds.add(xuid);
					}
				}
			}
			uids.clear();
			// collect the parents of the listed kids
			for(final String uid : userIds) {
				if(ViewClassActivity.isEmpty(uid)) {
					continue;
				}
				final User user = UserDao.getUser(uid);
				if(user != null) {
					if(!ViewClassActivity.isEmpty(user.dadUserId)) {
						uids.add(user.dadUserId);
					}
					if(!ViewClassActivity.isEmpty(user.momUserId)) {
						uids.add(user.momUserId);
					}
				}
			}
			UserListRequest.preloadUsers(uids, false);
			activity.userIds = userIds;
		}
	}
}
