/*
 * Loads one page of notes for one of six list sources, selected by listType 0 to 5, and records
 * them in the matching local ItemStore. getUrl builds the endpoint and query from listType, since,
 * until and count. handleJson parses each note, preloads the authors and badges collected while
 * parsing, saves each note, and replaces the store's ids for the tag. The saved forms collect in
 * notePages for getNotePages. An unknown listType makes both getUrl and handleJson throw
 * AppException 30000.
 */
package com.brinotro.xdd.yuan.api;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.api.ApiRequest.HttpMethod;
import com.brinotro.xdd.yuan.data.ItemStore;
import com.brinotro.xdd.yuan.entity.Note;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.util.NotificationUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NoteListRequest extends JsonEntityHandler {
    
    /**
     * since and until are paging cursors in which 0 means "not set"; both 0 marks a first-page
     * load.
     */
    private long since;
    private long until;
    private int count;
    private String tag;
    /**
     * handleJson appends one map per saved note, in response order, so the list grows if the same
     * request is handled more than once.
     */
    private List<Map<String, String>> notePages = new ArrayList<Map<String, String>>();
    private int listType;
    private String userId;
    
    /**
     * from becomes listType, and the page size is fixed at 25 whatever the caller wants.
     */
    public NoteListRequest(long since, long until, int from, String userId, String tag) {
        this.since = since;
        this.until = until;
        this.count = 25;
        this.listType = from;
        this.userId = userId;
        this.tag = tag;
        method = HttpMethod.GET;
    }
    
    @Override
    protected final void handleJson(JSONObject json) throws Exception {
        
        JSONArray data = json.optJSONArray("data");
        if (data != null  && data.length() > 0) {
            Set<String> authorIds = new HashSet<String>();
            Set<String> badgeIds = new HashSet<String>();
            List<Note> notes = new ArrayList<Note>();
            List<String> ids = new ArrayList<String>();
            for (int i = 0; i < data.length(); ++i) {
                JSONObject noteJson = data.optJSONObject(i);
                // parseNote adds the ids it finds to authorIds and badgeIds as it goes; entries
                // for which it returns null are dropped.
                Note note = parseNote(noteJson, authorIds, badgeIds);
                if (note != null) {
                    notes.add(note);
                }
            }
            
            // Authors and medals are loaded before any note is saved; error 20000 from either load
            // is rethrown as 10000, and every other AppException is rethrown unchanged.
            try {
                if (authorIds.size() > 0) {
                    UserListRequest.preloadUsers(authorIds, false);
                }
                if (badgeIds.size() > 0) {
                    MedalRequest.fetchMedalsBatch(badgeIds, false);
                }
            }
            catch (AppException ex) {
                if (ex.getErrorCode() == 20000) {
                    throw new AppException(10000);
                }
                throw ex;
            }
            
            // When no entry parsed into a note, the store is left untouched.
            if (notes.isEmpty() == false) {
                for (Note note : notes) {
                    Map<String, String> form = saveNote(note, false);
                    notePages.add(form);
                    // Each saved form's combinId becomes the new id list, in the order the server
                    // returned the notes.
                    ids.add(form.get("combinId"));
                }
                
                // pick the local list that matches where the notes come from
                ItemStore store;
                switch (listType) {
                case 0:
                    store = ItemStore.homeStore();
                    break;
                case 1:
                    store = ItemStore.myStore();
                    break;
                case 2:
                    store = ItemStore.privateStore();
                    break;
                case 3:
                    store = ItemStore.userStore(userId);
                    break;
                case 4:
                    store = ItemStore.demoStore();
                    break;
                case 5:
                    store = ItemStore.userPostStore(userId);
                    break;
                default:
                    throw new AppException(30000, "Unknown from value");
                }
                
                store.setPageSize(count);
                // On a first-page load, non-draft items are cleared before replaceIds, so the
                // fresh page replaces the cached list while drafts stay; the empty since == 0
                // branch does nothing, so every other page keeps the existing items.
                if (since == 0 && until == 0) {
                    store.clearNonDraft();
                }
                else if (since == 0) {
                } 
                // A failed id replacement is reported as AppException 20002.
                if (store.replaceIds(ids, tag) == false) {
                    throw new AppException(20002, "Database access error");
                }
            }
        }
        
        // Loading the home list cancels the push notification, even when the response held no
        // notes.
        if (listType == 0) {
            NotificationUtil.cancelPushNotification();
        }
    }
    
    @Override
    protected final String getUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(XddApp.apiBaseUrl);
        
        // Lists 0 and 4 share the home endpoint, 1 and 2 share the user's own notes, and 3 and 5
        // share another user's notes.
        switch (listType) {
        case 0:
        case 4:
            sb.append("s/y/me/home");
            break;
        case 1:
        case 2:
            sb.append("s/y/me/notes");
            break;
        case 3:
        case 5:
            sb.append(String.format("s/y/user/%s/notes", userId));
            break;
        default:
            throw new AppException(30000, "Unknown from value");
        }
        
        // Because count is always 25, the query always ends with '&'. For example, since=0,
        // until=100 and listType 0 give s/y/me/home?until=100&count=25 once that '&' is removed,
        // and listType 2 gives ...count=25&secret=1.
        sb.append("?");
        if (since != 0) {
            sb.append(String.format("since=%d&", since));
        }
        if (until != 0) {
            sb.append(String.format("until=%d&", until));
        }
        
        if (count != 0) {
            sb.append(String.format("count=%d&", count));
        }
        
        // drop the trailing '&' unless another parameter follows
        if (listType == 2) {
            sb.append("secret=1");
        }
        else {
            sb.deleteCharAt(sb.length() - 1);
        }
        
        switch (listType) {
        case 5:
            // Only list 5 gets the extra entry=6 parameter, appended after the other query
            // parameters.
            sb.append(String.format("&entry=%d", 6));
            break;
        default:
            break;
        }
        
        return sb.toString();
    }

    @Override
    protected final void buildBody(Map<String, Object> args) {
        // do nothing
    }
    
    /**
     * This returns the internal list itself, so changes the caller makes show up here.
     */
    public final List<Map<String, String>> getNotePages() {
        return notePages;
    }

}
