/*
 * Either marks or unmarks a note as a favorite (mode 1) or fetches one page of favorite notes
 * (mode 2) and stores them locally. In mode 1 the response body is never parsed; once the response
 * stream arrives, the local favorite flag is updated through FavoriteDao. In mode 2 the notes are
 * parsed, the users and medals they refer to are preloaded, each note is saved, and the combined
 * ids go into the favorite store in one batch.
 */
package com.brinotro.xdd.yuan.api;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.data.FavoriteDao;
import com.brinotro.xdd.yuan.data.ItemStore;
import com.brinotro.xdd.yuan.entity.Note;
import com.brinotro.xdd.yuan.error.AppException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FavoriteNoteRequest extends JsonEntityHandler {
    
    private String noteId;
    private int page, pageSize;
    
    private boolean favorite;
    
    private int mode; // 1 : add or remove favorite, 2 : get favorites
    
    /**
     * Both directions hit the same URL; POST adds the favorite and PUT removes it.
     */
    private FavoriteNoteRequest(String noteId, boolean favorite) {
        this.noteId = noteId;
        this.favorite = favorite;
        if (favorite) {
            this.method = HttpMethod.POST;
        } else {
            this.method = HttpMethod.PUT;
        }
        this.mode = 1;
    }
    
    public static FavoriteNoteRequest of(String noteId, boolean favorite) {
        return new FavoriteNoteRequest(noteId, favorite);
    }
    
    public FavoriteNoteRequest(int page) {
        this.page = page;
        this.pageSize = 25;
        this.method = HttpMethod.GET;
        this.mode = 2;
    }
    
    /**
     * Mode 1 bypasses super.parseStream, so the favorite DAO changes as soon as this method is
     * reached, without looking at the body.
     */
    @Override
    protected final void parseStream(InputStream content) throws Exception {
        switch (mode) {
            case 1:
                if (favorite) {
                    FavoriteDao.addFavorite(noteId);
                } else {
                    FavoriteDao.removeFavorite(noteId);
                }
                break;
            default:
                super.parseStream(content);
        }
    }
    
    @Override
    protected final void handleJson(JSONObject json) throws Exception {
        if (mode == 2) {
            JSONArray array = json.optJSONArray("data");
            // A missing or empty page returns early, leaving the local store unchanged.
            if (array == null || array.length() <= 0) {
                return;
            }
            Set<String> userIds = new HashSet<String>();
            Set<String> medalIds = new HashSet<String>();
            List combinIds = new ArrayList();
            List<Note> notes = new ArrayList<Note>();
            for (int i = 0, len = array.length(); i < len; i++) {
                Note note = parseNote(array.optJSONObject(i), userIds, medalIds);
                if (note != null) {
                    notes.add(note);
                }
            }
            // The two sets start empty and are handed to parseNote; each preload runs only when
            // its set is non-empty. Error 20000 from either is rethrown as 10000, other errors
            // unchanged.
            try {
                if (userIds.size() > 0) {
                    UserListRequest.preloadUsers(userIds, false);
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
            // Notes are saved only after the preloads succeed; each save yields a combinId, and
            // all are inserted in one call, where a false result becomes error 20002.
            if (!notes.isEmpty()) {
                for (Note note : notes) {
                    Map<String, String> paramMap = saveNote(note, false);
                    combinIds.add(paramMap.get("combinId"));
                }
                if (!ItemStore.favoriteStore().insertAll(combinIds)) {
                    throw new AppException(20002, "Database access error");
                }
            }
        }
    }
    
    @Override
    protected final String getUrl() {
        String url = null;
        if (mode == 1) {
            url = XddApp.apiBaseUrl + String.format("s/note/%s/favorite", noteId);
        } else if (mode == 2) {
            StringBuffer sb = new StringBuffer();
            sb.append(XddApp.apiBaseUrl + "s/me/note/favorites");
            sb.append("?");
            // A zero page or page size is left out. For example, page 2 gives
            // ".../s/me/note/favorites?page=2&pageSize=25&", trailing ampersand included.
            if (page != 0) {
                sb.append(String.format("page=%d&", page));
            }
            if (pageSize != 0) {
                sb.append(String.format("pageSize=%d&", pageSize));
            }
            url = sb.toString();
        }
        
        return url;
    }

    @Override
    protected final void buildBody(Map<String, Object> params) {
        
    }
    
}
