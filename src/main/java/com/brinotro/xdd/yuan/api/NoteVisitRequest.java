/*
 * Fetches one page of a note's visitors or emotion reactions with an unauthenticated GET and turns
 * the response into VisitEntry items. kind, fixed by the factory used, picks the URL and the array
 * that handleJson reads. The user ids found are passed to UserListRequest.preloadUsers so their
 * profiles get cached. Callers read getEntries and hasMore after execution.
 */
package com.brinotro.xdd.yuan.api;

import com.brinotro.xdd.yuan.XddApp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NoteVisitRequest extends JsonEntityHandler {

	/**
	 * One row of the result: a user id and an emotion value, which is -1 for plain visits or when
	 * the emotion field is missing.
	 */
	public final static class VisitEntry {
		public VisitEntry(String userId, int type) {
			this.userId = userId;
			this.emotion = type;
		}
		public String userId;
		public int emotion;
	}

	private String noteId;
	private List<VisitEntry> entries;
    private int kind; // 1: visits, 2: emotions
    private boolean moreAvailable = false;
    private int page; // if pagination

	@Override
    protected final boolean needsAuth() {
		return false;
	}

    private NoteVisitRequest(String noteId, int page, boolean isEmotion) {
        // entries stays null until a response with a data object arrives, so getEntries returns
        // null when that object is missing.
        this.entries = null;
        this.noteId = noteId;
        this.page = page;
        this.method = HttpMethod.GET;
        this.kind = isEmotion ? 2 : 1;
    }

    public static NoteVisitRequest ofVisits(String noteId, int page) {
        return new NoteVisitRequest(noteId, page, false);
    }

    public static NoteVisitRequest ofEmotions(String noteId, int page) {
        return new NoteVisitRequest(noteId, page, true);
    }

	@Override
	protected final void handleJson(JSONObject response) throws Exception {
		JSONObject data = response.optJSONObject("data");
		if (null != data) {
			entries = new ArrayList<VisitEntry>();
			
	        // Any nonzero hasMore counts as true; a missing field reads as 0, so false.
	        if (data.optInt("hasMore") == 0) {
	        	this.moreAvailable = false;
	        } else {
	        	this.moreAvailable = true;
	        }

			if (kind == 1) {
	            // Visits come as a plain array of user id strings.
	            JSONArray userIdArray = data.optJSONArray("visits");
	            int len = null != userIdArray ? userIdArray.length() : 0;
	            if (null != userIdArray && len > 0) {
	                // The set drops duplicate ids before preloading, while entries keeps every row
	                // in response order.
	                Set<String> orisIds = new HashSet<String>();
	                for (int i = 0; i < len; i++) {
	                	String userId = userIdArray.optString(i);
	                    VisitEntry entry = new VisitEntry(userId, -1);
	                    
	                    orisIds.add(userId);
	                    entries.add(entry);
	                }
	                if (0 < orisIds.size()) {
	                	// With useVersion false, preloadUsers skips users cached within the last
	                	// hour.
	                	UserListRequest.preloadUsers(orisIds, false);
	                }
	            }
	        } else if (kind == 2) {
	            JSONArray visitDataArray = data.optJSONArray("emotions");
	            int len = null != visitDataArray ? visitDataArray.length() : 0;
	            if (null != visitDataArray && len > 0) {
	                Set<String> orisIds = new HashSet<String>();
	                for (int i = 0; i < len; i++) {
	                    JSONObject emotionsData = visitDataArray.optJSONObject(i);
	                    VisitEntry entry = new VisitEntry(emotionsData.optString("userId"), emotionsData.optInt("emotion", -1));
	                    
	                    orisIds.add(entry.userId);
	                    entries.add(entry);
	                }
	                if (0 < orisIds.size()) {
	                	UserListRequest.preloadUsers(orisIds, false);
	                }
	            }
	         }
		}
	}

	@Override
	protected final String getUrl() {
        String append = null;
        if (this.kind == 2) {
            append = String.format("s/note/%s/emotions", this.noteId);
        } else if (this.kind == 1) {
            append = String.format("s/note/%s/visits/ex", this.noteId);
        } else {
        	return null;
        }
        
		return XddApp.apiBaseUrl + append;
	}

	@Override
	protected final void buildBody(Map<String, Object> params) {
        // Zero or negative pages leave the parameter out, so only positive pages are requested
        // explicitly.
        if (page > 0) {
            params.put("page", page);
        }
	}
	
	public final boolean hasMore() {
		return moreAvailable;
	}

	public final List<VisitEntry> getEntries() {
		return entries;
	}
}
