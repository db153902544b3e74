/*
 * Loads user lists and per-user counts from the API and keeps the local UserDao cache in step.
 * requestType configures each instance and picks the URL in getUrl, the body in buildBody and the
 * parsing branch in handleJson; the factories here set types 10 (count filters) and 7 (school
 * staff). The static preloadUsers path is separate: it expands ids, filters them by cache age and
 * splits them into batches. It then runs one BatchUserRequest per batch, which fetches and stores
 * users and preloads their related users in turn. List responses reuse that path to refresh
 * missing users.
 */
package com.brinotro.xdd.yuan.api;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.api.ImageRequest.ImageSize;
import com.brinotro.xdd.yuan.cache.ImageFileCache;
import com.brinotro.xdd.yuan.cache.ImageLoader;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.error.AppException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UserListRequest extends JsonEntityHandler {

	private int requestType;
	private List<User> users;
	private List<String> emails;

    private int countType;
    private int entryType;
	private int entryCount;
	
	String schoolId;
	String userId;
	Boolean secret = false;
	String keyword;
	
	private Boolean includeNote;
	private Boolean includeFriend;
	private Boolean includeStudent;
	private Boolean includeTeacher;
	private Boolean includeClass;

	/**
	 * Largest number of ids sent in one batch request; fetchInBatches slices longer lists at this
	 * size.
	 */
	private static final int BATCH_USER_LIMIT = 150;
	/**
	 * One hour in milliseconds (3,600,000); filterStale refetches cached users older than this.
	 */
	private static final long CACHE_REFRESH = 60*60*1000;
	
	/**
	 * Posts a list of ids to the batch user endpoint, writes each returned user to UserDao and
	 * throws AppException 20000 naming every id that could not be stored. buildBody must run
	 * before handleJson, since it fills stateByUser, which handleJson reads and empties.
	 */
	private static final class BatchUserRequest extends JsonEntityHandler {

		private List<String> userIds;
		private HashMap<String, BatchUserState> stateByUser = new HashMap<String, BatchUserState>();
		private Set<String> failedIds = new HashSet<String>();
		private boolean useVersion;

		public BatchUserRequest(List<String> userIds, boolean useVersion) {
			this.userIds = userIds;
			this.useVersion = useVersion;
			method = HttpMethod.POST;
		}

		/**
		 * Per-id record made in buildBody. version is the cached version sent with the id (0 if
		 * none was sent), and identity is the cached user's identity, or -1 when the id was not
		 * cached.
		 */
		private final class BatchUserState {
			int version = 0;
			long identity = -1;
		}
		
		@Override
		protected final void handleJson(JSONObject response) throws Exception {
			
			JSONArray array = response.optJSONArray("data");
			List<User> users = new ArrayList<User>();
			Set<String> preloadRequests = new HashSet<String>();
			for (int i=0; i<array.length(); i++) {
				JSONObject object = array.optJSONObject(i);
				User user = parseUser(object);
				// A type 2 user whose orgType is not 1 must have its topOrgUserId user cached.
				// Without a topOrgUserId it fails at once; otherwise that id is queued for
				// preloading.
				if (2 == user.type && 1 != user.orgType) {
					if (user.topOrgUserId!=null && user.topOrgUserId.length()>0) {
						preloadRequests.add(user.topOrgUserId);
					} else {
						this.failedIds.add(user.id);
					}
				}
				if (user.isKid()) {
					if (user.momUserId!=null) {
						preloadRequests.add(user.momUserId);
					}
					if (user.dadUserId!=null) {
						preloadRequests.add(user.dadUserId);
					}
				}
				if (user.chargeOf!=null && user.chargeOf.size()>0) {
					 for (String id : user.chargeOf) {
						 preloadRequests.add(id);
					 }
				}
				if (user.icon!=null && user.icon.length()>0) {
					ImageLoader.submit(ImageFileCache.getInstance(), user.icon, ImageSize.THUMBNAIL);
				}
				if (user.cover!=null && user.cover.length()>0) {
					ImageLoader.submit(ImageFileCache.getInstance(), user.cover, ImageSize.MEDIUM);
				}
				users.add(user);
			}

			// Related users are preloaded before saving, so the top organisation check below can
			// find them in UserDao.
			if (0 < preloadRequests.size()) {
				preloadUsers(preloadRequests, false);
			}

			for (User user : users) {
				BatchUserState state = stateByUser.get(user.id);
				// Each user saved here is removed from stateByUser, so whatever is left afterwards
				// was requested but not returned.
				if (2 == user.type 
						&& 1 != user.orgType 
						&& UserDao.findUser(user.topOrgUserId, false) == null) {
					this.failedIds.add(user.id);
				} else {
					Calendar cur = Calendar.getInstance();
					cur.setTimeInMillis(System.currentTimeMillis());
					user.lastModified = cur;
					// A user that was cached keeps its stored identity and counts rather than the
					// values parsed from the response, and is updated in place.
					if (state.identity != -1) {
						
						User existedUser = UserDao.getUser(user.id);
						user.identity = state.identity;
						user.notesCount = existedUser.notesCount;
						user.photosCount = existedUser.photosCount;
						user.friendCount = existedUser.friendCount;
						user.teacherCount = existedUser.teacherCount;
						user.studentCount = existedUser.studentCount;
						
						UserDao.update(user);
					} else {
						UserDao.saveUser(user);
					}
					stateByUser.remove(user.id);
				}
			}
			if (0 < stateByUser.size()) {
				for (String key : stateByUser.keySet()) {
					BatchUserState state = stateByUser.get(key);
					// A missing id counts as failed only if it was sent with version 0. With
					// useVersion true every missing id fails, while a missing id sent with its
					// nonzero cached version is not reported.
					if (state.version == 0) {
						this.failedIds.add(key);
					}
				}
			}
			
			if (0 < this.failedIds.size()) {
				Iterator<String> iter = this.failedIds.iterator();
				String failedPart = "";
				while (iter.hasNext()) {
					failedPart = failedPart + " " + iter.next() + ", ";
				}
				throw new AppException(20000, "Batch User Failed: " + failedPart);
			} 
		}

		@Override
		protected final String getUrl() {
			return String.format("%s%s", XddApp.apiBaseUrl, "s/batch/user");
		}

		@Override
		protected final void buildBody(Map<String, Object> params) {
			List<String> ids = new ArrayList<String>();
			for (String id : this.userIds) {
				User user = UserDao.findUser(id, false);
				BatchUserState state = new BatchUserState();
				if (user != null) {
					// With useVersion true the version stays 0, even for cached users. For
					// example, id abc cached at version 5 is sent as abc.5 when useVersion is
					// false and as abc.0 when it is true.
					if (!this.useVersion) {
						state.version = user.version;
					}
					state.identity = user.identity;
				}
				// each entry is sent as "<id>.<version>"
				ids.add(String.format("%s.%d", id, state.version));
				stateByUser.put(id, state);
			}
			params.put("id", ids);
		}
	}

	private UserListRequest(String userId, Boolean includeNote, Boolean includeFriend, Boolean includeTeacher,
			Boolean includeStudent, Boolean includeClass) {
		this.method = HttpMethod.GET;
		this.requestType = 10;
		this.userId = userId;
		this.includeNote = includeNote;
		this.includeFriend = includeFriend;
		this.includeStudent = includeStudent;
		this.includeTeacher = includeTeacher;
		this.includeClass = includeClass;
	}

	private UserListRequest() {
		this.method = HttpMethod.GET;
		this.requestType = 3;
	}
	private UserListRequest(byte b) {
		this.requestType = 7;
		this.userId = null;
		this.method = HttpMethod.GET;
	}
	private UserListRequest(String schoolId) {
		this.method = HttpMethod.GET;
		this.requestType = 7;
		this.schoolId = schoolId;
	}

	public static UserListRequest withCountFilters(String userId, Boolean includeNote, Boolean includeFriend, 
                                        			Boolean includeTeacher, Boolean includeStudent, Boolean includeClass) {
		return new UserListRequest(userId, includeNote, includeFriend, includeTeacher, includeStudent, includeClass);
	}

	public static UserListRequest create() {
		return new UserListRequest((byte)0);
	}
	
	public static UserListRequest forSchool(String schoolId) {
		return new UserListRequest(schoolId);
	}
	
	/**
	 * Single-id form of preloadUsers. It passes useVersion true, so the user is refetched whatever
	 * its cache age and sent with version 0.
	 */
	public static void preloadUser(String id) throws Exception {
		Set<String> ids = new HashSet<String>();
		ids.add(id);
		preloadUsers(ids, true);
	}
	
	/**
	 * Null, empty and duplicate ids are dropped, and the rest are filtered by cache age unless
	 * useVersion is true, then fetched in batches. An exception from any batch propagates to the
	 * caller, and the batches after it are not sent.
	 */
	public static void preloadUsers(Set<String> ids, boolean useVersion) throws Exception {
    	if (ids==null) return;
        Set<String> batchUserIds = new HashSet<String>();
        for (String userId : ids) {
        	if (userId == null || userId.length() == 0) continue;
            // longer values hold several ids
            if (userId.length() > 24) {
                List<String> list = parseStringListText(userId);
                batchUserIds.addAll(list);
            } else {
                batchUserIds.add(userId);
            }
        }
        if (0 == batchUserIds.size()) return;
        
        List<String> requestIds = filterStale(batchUserIds, useVersion);

        fetchInBatches(requestIds, useVersion);
    }
    
    private static void fetchInBatches(List<String> requestIds, boolean useVersion) throws Exception {
    	
        if (0 == requestIds.size()) return;
    	
        // Worked example with 320 ids: the loop sends ids 0-149 and 150-299 and leaves k at 2, and
        // the remainder sends 300-319. With exactly 300 ids the remainder is empty and only two
        // requests go out; with 149 ids the first branch sends a single request.
        if (requestIds.size() > 0 && requestIds.size() < BATCH_USER_LIMIT) {
	        BatchUserRequest userRequest = new BatchUserRequest(requestIds, useVersion);
	        userRequest.execute();
        } else if (requestIds.size() >= BATCH_USER_LIMIT) {
            int k=0;
            int M = BATCH_USER_LIMIT;
            for (k = 0; k < (requestIds.size() / M); k++) {
                new BatchUserRequest(requestIds.subList(k * M, (k + 1) * M), useVersion).execute();
            }
            // remaining ids after the full batches
            if ((requestIds.size() - k * M) > 0) {
	            new BatchUserRequest(requestIds.subList(
	                    k * M, requestIds.size()), useVersion).execute();
            }
        }
    }
    
    /**
     * An id is stale when it has no cached user or no lastModified time, when forceUpdate is set,
     * or when lastModified is more than CACHE_REFRESH in the past. For instance, a user modified
     * 90 minutes ago is refetched, but one modified 30 minutes ago is not.
     */
    private static List<String> filterStale(Set<String> userIds, boolean forceUpdate) {
        
    	List<String> staleUsers = new ArrayList<String>();
    	
        for (String userId : userIds) {
            
            User user = UserDao.getUser(userId);
            if (user == null || user.lastModified == null) {
	            staleUsers.add(userId);
            } else if (forceUpdate) {
                staleUsers.add(userId);
            } else {
                if (System.currentTimeMillis() - user.lastModified.getTimeInMillis() > CACHE_REFRESH) {
                	staleUsers.add(userId);
                }
            }
        }
        
        return staleUsers;
    }

	@Override
	protected final String getUrl() {
        String append = null;
		switch (this.requestType) {
		case 2:
			String encodedWord = null;
			try {
				// The keyword is URL-encoded as UTF-8; if that charset were unsupported, the raw
				// keyword would be used.
				encodedWord = URLEncoder.encode(keyword,"utf-8");
			} catch (UnsupportedEncodingException e1) {
				encodedWord = keyword;
			}
			String params = String.format("s/search/user?q=%s", encodedWord);
			append = params;
			break;
		case 3:
			append = "s/suggestion/user";
			break;
		case 4:
            append = String.format("s/user/%s", this.userId);
            break;
        case 7:
        	// Without a schoolId the request has no query, and handleJson then uses the current
        	// profile's school when refreshing members.
        	if (this.schoolId != null) {
        		String schoolParams = String.format("schoolId=%s", this.schoolId);
        		append = "s/y/staff?" + schoolParams;
        	} else {
	            append = "s/y/staff";
        	}
            break;
        case 8:
            String photosCountEncoded = String.format("s/user/%s/note/count/%s", this.userId, countType);
            append = photosCountEncoded;
            break;
        case 9:
            String studentEncodedWord = String.format("s/user/%s/students", this.userId);
            append = studentEncodedWord;
            break;
        case 10:
            String countEncodedWord = String.format("s/y/user/%s/count", this.userId);
            // Each selected flag adds item[...]=1&, and deleteCharAt drops the last character.
            // With only note and class set the result is ?item[note]=1&item[class]=1. With no flag
            // set, the lone ? is removed and the URL has no query.
            StringBuffer itemType = new StringBuffer();
            itemType.append("?");
            if (includeNote) {
            	itemType.append("item[note]=1&");
            }
            if (includeFriend) {
            	itemType.append("item[friend]=1&");
            }
            if (includeStudent) {
            	itemType.append("item[student]=1&");
            }
            if (includeTeacher) {
            	itemType.append("item[teacher]=1&");
            }
            if (includeClass) {
            	itemType.append("item[class]=1&");
            }
            itemType.deleteCharAt(itemType.length()-1);
            append = countEncodedWord + itemType.toString();
            break;
        case 11:
        	String entryCountEncodedWord = String.format("s/y/user/%s/notesCount", this.userId);
        	String entryParams = "" + "?entry=" + String.valueOf(this.entryType);
            append = entryCountEncodedWord + entryParams;
            break;
        case 6:
        	append = "s/me/syncContact";
        	break;
        case 5:
            String notesCountEncodedWord = String.format("s/y/user/%s/notesCount", this.userId);
            if (secret) {
            	notesCountEncodedWord += "?secret=1";
            }
            append = notesCountEncodedWord;
            break;
        case 1:
		default:
			append = "11111111";
			break;
		}
		
		return XddApp.apiBaseUrl + append;
	}

	@Override
	protected final void buildBody(Map<String, Object> params) {
		// Only type 6 sends a body: the email list, as an array of objects with an email field,
		// under key c.
		switch (this.requestType) {
		case 6:
			params.put("c", toEmailArray(emails));
			break;
		}
	}

	@Override
	protected final void handleJson(JSONObject response) throws Exception {
		JSONArray array = null;
		JSONObject obj = null;
		
		// Count types 5, 8 and 10 write into the cached user if one exists and otherwise drop the
		// value; type 11 only keeps its count in entryCount.
		if (this.requestType == 5) {
    		obj = response.optJSONObject("data");
    		if (obj!=null) {
    			int notesCount = obj.optInt("count");
                
                User user = UserDao.findUser(this.userId, false);
                if (user!=null) {
                    user.notesCount = notesCount;
                    UserDao.update(user);
                }
            }
    	} else if (this.requestType == 11) {
    		obj = response.optJSONObject("data");
    		if (obj!=null) {
				entryCount = obj.optInt("count");
            }
    	} else if (this.requestType == 8) {
    		obj = response.optJSONObject("data");
    		if (obj!=null) {
    			int photosCount = obj.optInt("count");
                
                User user = UserDao.findUser(this.userId, false);
                if (user!=null) {
                	user.photosCount = photosCount;
                    UserDao.update(user);
                }
            }
    	} else if (this.requestType == 10) {
    		obj = response.optJSONObject("data");
    		if (obj!=null) {
    			User user = UserDao.findUser(this.userId, false);
    			
    			if (user!=null) {
                    // Only requested counts are written, so the others keep their cached values.
                    if (includeTeacher) {
                    	user.teacherCount = obj.optInt("teacher");
                    }
                    if (includeStudent) {
                    	user.studentCount = obj.optInt("student");
                    }
                    if (includeFriend) {
                    	user.friendCount = obj.optInt("friend");
                    }
                    if (includeNote) {
                    	user.notesCount = obj.optInt("note");
                    }
                    if (includeClass) {
                    	user.classCount = obj.optInt("class");
                    }

                    UserDao.update(user);
    			}
            }
    	} else {
    		array = response.optJSONArray("data");
    		// The condition passes for every type other than 6, so all of those types parse the
    		// array.
    		if (array!=null && 
    				(this.requestType == 2 || this.requestType == 3 || this.requestType != 6)) {
                Set<String> orisIds = new HashSet<String>();
    			users = new ArrayList<User>();
    			for (int i=0; i<array.length(); i++) {
    				obj = array.optJSONObject(i);
    				User user = parseUser(obj);
    				if (user.icon!=null && user.icon.length()>0) {
    					ImageLoader.submit(ImageFileCache.getInstance(), user.icon, ImageSize.THUMBNAIL);
    				}
    				if (user.cover!=null && user.cover.length()>0) {
    					ImageLoader.submit(ImageFileCache.getInstance(), user.cover, ImageSize.MEDIUM);
    				}
                    if (this.requestType == 2) {
                    	// Search stops at the first entry once the task is closed.
                    	// Earlier entries are already saved and added to users.
                    	if (isClosed()) {
                    		return;
                    	}
                    }
    				// A new user is saved as parsed; an existing one keeps its cached identity and
    				// counts and is updated with the rest.
    				User existUser = UserDao.findUser(user.id, false);
    				if (existUser==null) {
    					UserDao.saveUser(user);
    				} else {
    					user.identity = existUser.identity;
    					user.notesCount = existUser.notesCount;
    					user.photosCount = existUser.photosCount;
    					user.friendCount = existUser.friendCount;
    					user.teacherCount = existUser.teacherCount;
    					user.studentCount = existUser.studentCount;
    					UserDao.update(user);
    				}
    				users.add(user);
                    orisIds.add(user.id);
    			}
                if (this.requestType == 7) {
                    // cached school members missing from the response get refreshed
                    Set<String> usersNeedCache = new HashSet<String>();
                    List<User> members = null;
                    if (null != this.schoolId) {
                    	members = UserDao.getSchoolMembers(this.schoolId);
                    } else {
                    	members = UserDao.getSchoolMembers(ProfileStore.getCurrentProfile().getCurrentSchoolId());
                    }
                    // orisIds already holds every returned id, so add returns true only for cached
                    // members missing from the response. Those members are preloaded, subject to
                    // the one-hour cache age.
                    for (User user : members) {
                        if (orisIds.add(user.id)) {
                            usersNeedCache.add(user.id);
                        }
                    }

                    preloadUsers(usersNeedCache, false);
                }
    		}
    	} 
	}
	
	/**
	 * Wraps each email in an object with key email. A JSONException on put is printed, and the
	 * object is still appended.
	 */
	private static JSONArray toEmailArray(List<String> emails) {
        int cnt = emails.size();
        JSONObject obj = new JSONObject();
        JSONArray array = new JSONArray();
        for (int i=0; i<cnt; i++) {
        	obj = new JSONObject();
        	try {
				obj.put("email", emails.get(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
        	array.put(obj);
        }
		return array;
	}
}
