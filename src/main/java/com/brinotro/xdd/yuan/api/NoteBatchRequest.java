/*
 * Fetches a set of notes in one POST, sending each id with its locally stored version, then saves
 * the returned notes. Before saving, the users who sent them are preloaded and the ids parseNote
 * collects are fetched as medals. getNoteKeys returns one time-and-id key per saved note, in
 * response order.
 */
package com.brinotro.xdd.yuan.api;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.data.NoteStore;
import com.brinotro.xdd.yuan.entity.Note;
import com.brinotro.xdd.yuan.util.NoteIdUtils;
import com.brinotro.xdd.yuan.error.AppException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NoteBatchRequest extends JsonEntityHandler {

    private List<Map<String, String>> combinedNotes;
    private List<String> noteKeys;
    private Set<String> noteIds;
    /**
     * Every constructor sets this to false. When it is set, an empty response raises app error
     * 80000.
     */
    private boolean failOnEmpty;
    private boolean ignoreVersion;
    /**
     * Passed to parseNote for each note.
     */
    private boolean updateVersion = true;

    public NoteBatchRequest(Set<String> noteIds, boolean ignoreVersion, boolean uploadLogs) {
       super();
        this.noteIds = noteIds;
        this.ignoreVersion = ignoreVersion;
        this.method = HttpMethod.POST;
        this.failOnEmpty = false;
        // The uploadLogs argument ends up controlling updateVersion; the two-argument constructor
        // passes true.
        this.updateVersion = uploadLogs;
    }
    
    public NoteBatchRequest(Set<String> ids, boolean ignoreVersion){
        this(ids, ignoreVersion, true);
    }

    public NoteBatchRequest(Set<String> noteIds) {
        this(noteIds, false);
    }

    @Override
    protected final void handleJson(JSONObject json) throws Exception {
        JSONArray data = json.optJSONArray("data");
        // Both lists are reset on each response, so an empty data array leaves them empty rather
        // than null.
        combinedNotes = new ArrayList<Map<String, String>>();
        noteKeys = new ArrayList<String>();
        if (data == null || data.length() == 0) {
            if (failOnEmpty) {
                throw new AppException(80000);
            }
        } else {
            List<Note> noteList = new ArrayList<Note>();
            Set<String> senders = new HashSet<String>();
            // A local set that shadows the field. It collects the ids parseNote reports and is
            // passed to fetchMedalsBatch; it does not hold the ids requested.
            Set<String> noteIds = new HashSet<String>();
            int total = data.length();
            for (int i = 0; i < total; i++) {
                JSONObject e1 = data.optJSONObject(i);
                Note note = parseNote(e1, senders, noteIds, updateVersion);
                noteList.add(note);
            }
            if (noteList.isEmpty() && failOnEmpty) {
                throw new AppException(80000);
            }
            if (senders.size() > 0) {
                UserListRequest.preloadUsers(senders,false);
            }
            if (noteIds.size() > 0) {
                // With skipExisting false, every collected id is fetched, even those already
                // stored.
                MedalRequest.fetchMedalsBatch(noteIds, false);
            }
            for (Note note : noteList) {
                // Notes are saved only after the users and medals they refer to have been fetched.
                Map<String, String> combinedNotes = saveNote(note, false);
                // Only saves that report an oldCombinId are kept in combinedNotes.
                if (combinedNotes.get("oldCombinId") != null) {
                    this.combinedNotes.add(combinedNotes);
                }
                String key = NoteIdUtils.combineIdWithSuffix(note.createAt.getTimeInMillis(), note.id);
                noteKeys.add(key);
            }
        }
    }

    @Override
    protected final String getUrl() {
        return String.format("%s%s", XddApp.apiBaseUrl, "s/batch/note");
    }

    @Override
    protected final void buildBody(Map<String, Object> formParam) {
        List<String> ids = new ArrayList<String>();
        for (String id : noteIds) {
            Note note = NoteStore.findById(id);
            // Example: a stored note "abc" at version 3 is sent as "abc.3". A note absent locally,
            // or any note when ignoreVersion is set, is sent as "abc.0".
            String itemKey = String.format("%s.%d", id, note == null || ignoreVersion ? 0 : note.version);
            ids.add(itemKey);
        }
        formParam.put("id", ids);
    }

    public final List<String> getNoteKeys() {
        return noteKeys;
    }

}
