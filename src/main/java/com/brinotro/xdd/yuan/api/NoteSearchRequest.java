/*
 * Sends one of two note search calls, picked by the constructor used, and turns the JSON reply
 * into local data. The hint mode posts a partial keyword and keeps the returned suggestions in
 * memory for getKeywords. The search mode posts a page request and reads the total match count. It
 * then preloads the users and medals the notes refer to, saves each note, and records their
 * combined ids in the search item store in reply order. getUrl, buildBody and handleJson all
 * branch on the same mode field, so it must stay 1 or 2.
 */
package com.brinotro.xdd.yuan.api;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.data.ItemStore;
import com.brinotro.xdd.yuan.entity.Keyword;
import com.brinotro.xdd.yuan.entity.Note;
import com.brinotro.xdd.yuan.error.AppException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NoteSearchRequest extends JsonEntityHandler {
    
    // 1: keyword hints, 2: note search
    private int mode;
    
    private int page;
    
    private int pageSize;
    
    private String keyword;
    
    private List<Keyword> keywords;
    
    /**
     * Total matches reported by a search reply; stays 0 for hints or when the reply has no data
     * object.
     */
    private int total;

    public int getTotal() {
        return total;
    }

    /**
     * Hint constructor: page and pageSize stay 0, which is harmless because buildBody sends them
     * only in search mode.
     */
    private NoteSearchRequest(String keyword) {
        this.keyword = keyword;
        this.method = HttpMethod.POST;
        this.mode = 1;
    }
    
    public static NoteSearchRequest forKeyword(String keyword) {
        return new NoteSearchRequest(keyword);
    }
    
    /**
     * Search constructor with the page size fixed at 20; the request method is not set here, so it
     * stays at whatever the superclass sets.
     */
    public NoteSearchRequest(String keyword, int page) {
        this.keyword = keyword;
        this.page = page;
        this.pageSize = 20;
        this.mode = 2;
    }

    @Override
    protected final void handleJson(JSONObject jobj) throws Exception {
        
        if (mode == 1) {
            JSONArray jarray = jobj.optJSONArray("data");
            if (jarray != null) {
                // The list is replaced only when data is an array; otherwise getKeywords keeps its
                // previous value, which is null on a fresh request.
                keywords = new ArrayList<Keyword>();
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject jj = jarray.getJSONObject(i);
                    
                    Keyword o = new Keyword();
                    o.id = jj.optString("id");
                    o.icon = jj.optString("icon");
                    o.keyword = jj.optString("keyword");
                    o.cat = jj.optInt("cat");
                    // entry and noteType default to 0 when the reply omits them.
                    o.entry = jj.optInt("entry", 0);
                    o.noteType = jj.optInt("noteType", 0);
                    o.indexedKeyword = jj.optString("indexedKeyword");
                    keywords.add(o);
                }
            }
        } else if (mode == 2) {
            JSONObject jData = jobj.optJSONObject("data");
            if (jData != null) {
                total = jData.optInt("total", 0); 
                JSONArray jarray = jData.optJSONArray("notes");
                // A missing or empty notes array leaves total as the only result of the reply.
                if (jarray != null && jarray.length() > 0) {
                    Set<String> idUsers = new HashSet<String>();
                    Set<String> medalIds = new HashSet<String>();
                    List<Note> notes = new ArrayList<Note>();
                    List<String> idIndexes = new ArrayList<String>();
                    for (int i = 0; i < jarray.length(); i++) {
                        // parseNote fills the two sets with the user and medal ids the note refers
                        // to; a null result is skipped.
                        Note n = parseNote(jarray.optJSONObject(i), idUsers, medalIds);
                        if (n != null) {
                            notes.add(n);
                        }
                    }

                    // Users and medals are fetched before any note is saved, so a failure here
                    // leaves local storage unchanged; error code 20000 is rethrown as 10000 and
                    // any other code passes through unchanged.
                    try {
                        if (idUsers.size() > 0) {
                            UserListRequest.preloadUsers(idUsers, false);
                        }
                        if (medalIds.size() > 0) {
                            MedalRequest.fetchMedalsBatch(medalIds, false);
                        }
                    } catch (AppException e) {
                        if (e.getErrorCode() == 20000) {
                            throw new AppException(10000);
                        } else {
                            throw e;
                        }
                    }
                    
                    if (!notes.isEmpty()) {
                        for (Note n : notes) {
                            // The map returned by saveNote supplies the combinId key that the
                            // search store indexes.
                            Map<String, String> idMap = saveNote(n, true);
                            idIndexes.add(idMap.get("combinId"));
                        }
                        // All combined ids go to the search store in one call, in the order the
                        // reply listed the notes; a false result becomes AppException 20002.
                        if (!ItemStore.searchStore().insertAll(idIndexes)) {
                            throw new AppException(20002, "Database access error");
                        } 
                    }
                }
            }
        }
    }

    @Override
    protected final String getUrl() {
        if (mode == 1) {
            return XddApp.apiBaseUrl + "s/search/note/hint";
        } else if (mode == 2) {
            return XddApp.apiBaseUrl + "s/search/note";
        }
        
        // Any mode other than 1 or 2 yields no URL.
        return null;
    }

    @Override
    protected final void buildBody(Map<String, Object> params) {
        if (mode == 1) {
            // A null or empty keyword is left out of the hint body rather than sent empty.
            if (keyword != null && keyword.length() > 0) {
                params.put("keyword", keyword);
            }    
        } else if (mode == 2) {
            // Example: new NoteSearchRequest("tea", 2) sends page=2, pageSize=20, keyword=tea;
            // here the keyword is sent even when null.
            params.put("page", page);
            params.put("pageSize", pageSize);
            params.put("keyword", keyword);
        }
    }

    /**
     * Null until a hint reply with a data array has been handled.
     */
    public final List<Keyword> getKeywords() {
        return keywords;
    }
}
