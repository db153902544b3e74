/*
 * Builds and handles one of four note calls: publishing a note, reposting one, marking notes as
 * seen, or deleting one, as fixed by the factory used. fromNote copies a Note's fields and picks
 * repost when the note type is 18, otherwise publish; forMarkSeen and forDelete set the other two.
 * getUrl and buildBody switch on submitType to form the endpoint and form fields, and parseStream
 * decides whether the reply is parsed at all. For publish and repost, the returned note is parsed
 * and saved locally, and its users and medals are preloaded. For publish, its id is also exposed
 * through getPublishedId.
 */
package com.brinotro.xdd.yuan.api;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.data.ItemStore;
import com.brinotro.xdd.yuan.data.NoteStore;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.Note;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.util.AppLocationManager;
import com.brinotro.xdd.yuan.util.NotesUpdater;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NoteSubmitRequest extends JsonEntityHandler {
    
    private boolean isSecret = false;
    
    /**
     * JSON text of the data object from the latest publish or repost reply; null before that and
     * for the other types.
     */
    private String rawResponse = null;
    
    /**
     * -1 means no SMS notification type, so smsNotiType is left out of the body.
     */
    private int smsType = -1;
    
    private boolean commentEnabled = true;

    public static final class SubmitType {
        
        public static final int publish = 1;
        
        public static final int delete = 2;

        public static final int markSeen = 3;

        public static final int repost = 4;

        private SubmitType() {
        }
        
        /**
         * Kept private; cloneValues hands out a copy, so callers cannot change the shared array.
         */
        private static final int[] VALUES = new int[] { 
            SubmitType.publish, SubmitType.delete, SubmitType.markSeen, SubmitType.repost
        };
        public static int[] cloneValues() { return VALUES.clone(); }
    }
    
    /**
     * Path templates are joined to XddApp.apiBaseUrl in getUrl; %s takes a note id or a repost id.
     */
    private static String notePath = "s/note";
    private static String noteByIdPath = "s/note/%s";
    private static String batchSeePath = "s/batch/see";
    private static String repostPath = "s/note/%s/repost";
    
    private int submitType;
    
    private int noteType;
    
    private int entry;
    
    private String text;
    
    private String atName;
    
    private float longitude, latitude;
    
    private Calendar userTime;
    
    private int toTarget;
    
    private String xrep;
    
    private List<String> aboutList;
    
    private List<String> withIds;
    
    private String noteId;
    
    private String repostId;
    
    private String responseId;
    
    private List<String> idList;
    
    private int shareType;
    
    private long eventTime;
    
    private List<String> options;
    
    private String attachments;
    
    private String publishedId;

    /**
     * Valid only after a publish reply has been handled; a repost, although also parsed, throws
     * here, and a publish whose reply note did not parse returns null.
     */
    public String getPublishedId() {
        if (submitType != SubmitType.publish) {
            throw new UnsupportedOperationException("Only SubmitType.PUBLISH can get the published id.");    
        } else {
            return publishedId;
        }
    }
    
    /**
     * Copies every field buildBody may send; withIds is kept only when non-empty, so buildBody
     * sees either null or a non-empty list.
     */
    private NoteSubmitRequest(Note n) throws FileNotFoundException {
        noteType = n.noteType;
        entry = n.entry;
        text = n.text;
        atName = n.atName;
        longitude = n.longtitude;
        latitude = n.latitude;
        userTime = n.userTime;
        isSecret = n.isSecret;
        shareType = n.shareType;
        toTarget = n.toTaget;
        xrep = n.xrep;
        aboutList = n.aboutList;
        noteId = n.id;
        repostId = n.repostId;
        smsType = n.smsType;
        eventTime = n.eventTime;
        options = n.optionList;
        attachments = n.attachments;
        commentEnabled = n.isCommentEnabled;
        
        // Type 18 is routed to the repost endpoint, which is keyed by the note's repostId rather
        // than its id.
        if (noteType == 18) {
            submitType = SubmitType.repost;
        } else {    
            submitType = SubmitType.publish;
        }
        if (n.withIds != null) {
        	if (n.withIds.size() > 0) {
        		withIds = n.withIds;
        	}
        }
        this.method = HttpMethod.POST;
    }
    
    /**
     * Mark-seen sends the whole id list in one POST.
     */
    private NoteSubmitRequest(List<String> ids) {
        this.idList = ids;
        this.method = HttpMethod.POST;
        submitType = SubmitType.markSeen;
    }
    
    /**
     * Only delete gets a method here (PUT); any other type keeps the inherited default.
     */
    private NoteSubmitRequest(int reqType, String noteId) {
        submitType = reqType;
        this.noteId = noteId;
        if (submitType == SubmitType.delete) {
            this.method = HttpMethod.PUT;
        }
    }
    
    public static NoteSubmitRequest fromNote(Note note) throws FileNotFoundException {
        return new NoteSubmitRequest(note);
    }
    
    public static NoteSubmitRequest forMarkSeen(List<String> ids) {
        return new NoteSubmitRequest(ids);
    }
    
    public static NoteSubmitRequest forDelete(String noteId) {
        return new NoteSubmitRequest(SubmitType.delete, noteId);
    }
    
    /**
     * Mark-seen ignores the reply body; delete removes the note from NoteStore once a reply
     * arrives, without reading it; publish and repost go on to the inherited parsing.
     */
    @Override
    public final void parseStream(InputStream is) throws Exception {
        switch (submitType) {
        case SubmitType.markSeen:
            break;
        case SubmitType.delete:
            NoteStore.deleteById(noteId);            
            break;
        default:
            super.parseStream(is);
        }
    }
    
    @Override
    protected final void handleJson(JSONObject jobj) throws Exception {
        
        if (submitType == SubmitType.publish || submitType == SubmitType.repost) {
            
            JSONObject jNote = jobj.optJSONObject("data");
            // The raw JSON is kept before parsing, so it is available even when parseNote returns
            // null.
            rawResponse = jNote.toString();
            Set<String> medalIds = new HashSet<String>();
            Set<String> userIds = new HashSet<String>();
            Note n = parseNote(jNote, userIds, medalIds);
            if (n != null) {
                responseId = n.id;
                // The local repost id is copied onto the parsed note before it is saved, so the
                // saved note keeps the link even if the reply lacks it.
                if (submitType == SubmitType.repost) {
                    n.repostId = repostId;
                }
                // saveNote(n, false) returns id keys; an oldCombinId means a draft record was
                // replaced, so the whole map is passed on in the draft-update notification.
                Map<String, String> idMap = saveNote(n, false);
                String oldComId = idMap.get("oldCombinId");
                if ( oldComId != null ) {
                    NotesUpdater.notifyDraftUpdated(idMap, XddApp.appContext);
                }
                publishedId = n.id;
            }

            // Unlike the search request, these preloads run after the note is saved, and an
            // AppException passes through unchanged.
            if (userIds.size() > 0) {
                UserListRequest.preloadUsers(userIds, false);
            }
            if (medalIds.size() > 0) {
                MedalRequest.fetchMedalsBatch(medalIds, false);
            }
        }
    }

    @Override
    protected final String getUrl() {
        String url = null;
        switch (submitType) {
        case SubmitType.publish:
            url = notePath;
            break;
        case SubmitType.delete:
            url = String.format(noteByIdPath, noteId);
            break;
        case SubmitType.markSeen:
            url = batchSeePath;
            break;
        case SubmitType.repost:
            url = String.format(repostPath, repostId);
            break;
        default:
            break;
        }

        // Example: a repost with repostId "r1" gives apiBaseUrl + "s/note/r1/repost"; an unknown
        // type gives null.
        return url == null ? null : XddApp.apiBaseUrl + url;
    }

    @Override
    protected final void buildBody(Map<String, Object> params) {
        switch (submitType) {
        case SubmitType.markSeen:
            params.put("id", idList);
            break;
            
        case SubmitType.publish:
            params.put("type", noteType);
            params.put("entry", entry);
            params.put("to", toTarget);
            if (smsType != -1) {
                params.put("smsNotiType", smsType);
            }
            // Entry 13 adds only eventTime; entry 14 adds eventTime and, when non-empty, the
            // options as one JSON array string, so the list A, B is sent as the text ["A","B"].
            if (entry == 13) {
                params.put("eventTime", eventTime);
            } else if (entry == 14) {
                params.put("eventTime", eventTime);
                if (options != null && options.size() > 0) {
                    params.put("options", new JSONArray(options).toString());
                }
            }
            // cmtDisabled is sent only when the current profile allows it: 1 when comments are
            // turned off, 0 when they are on.
            if (ProfileStore.getCurrentProfile().canDisableComment()) {
                params.put("cmtDisabled", !commentEnabled ? 1 : 0);
            }
            
            if (xrep != null) params.put("xrep", xrep);
            
            if (aboutList != null && aboutList.size() > 0) {   
                params.put("about", aboutList);    
            }
            
            // Types 1, 2, 10 and 17 carry the note's content fields; types 3 and 4 take the device
            // location instead; any other type sends only the common fields above.
            if (noteType == 1 || noteType == 2 || noteType == 10 || noteType == 17) {
                if (attachments != null && attachments.length() > 0) {
                    params.put("attachments", attachments);
                }
                if (userTime != null) {
                    params.put("userTime", userTime.getTimeInMillis());
                }
                if (text != null && text.length() != 0) {
                    params.put("text", text);
                }
                if (withIds != null && withIds.size() != 0) {
                	params.put("with", buildWithArray(withIds));
                }
                
                // Coordinates are sent only together with a place name, so a note without atName
                // sends no location even when longitude and latitude are set.
                if (atName != null && atName.length() != 0) {
                    params.put("at[name]", atName);
                    params.put("at[long]", longitude);
                    params.put("at[lat]", latitude); 
                }
                // secret is 1 for a secret note, 2 for a non-secret note with a non-zero share
                // type, and absent otherwise.
                if (isSecret) {
                    params.put("secret", 1);   
                } else {
                    if (shareType != 0) {
                        params.put("secret", 2);
                    }
                }
            } else if (noteType == 3 || noteType == 4) {
                // Location is added only when a profile exists with lbs set and the location
                // manager has place, latitude and longitude all non-null; otherwise the fields are
                // left out.
                Profile profile = ProfileStore.getCurrentProfile();
                if (profile != null) {
                    if (profile.lbs) {
                        String place = AppLocationManager.getInstance().place;
                        Float lat = AppLocationManager.getInstance().latitude;
                        Float lon = AppLocationManager.getInstance().longitude;
                        if (place != null && lat != null && lon != null) {
                            params.put("at[long]", lon);
                            params.put("at[lat]", lat);
                            params.put("at[name]", place);
                        }
                    }
                }
            }
                        
            break;
        // Repost sends a subset of the publish fields: no type, entry, attachments, with list or
        // location.
        case SubmitType.repost:
            if (smsType != -1) {
                params.put("smsNotiType", smsType);
            }
            
            params.put("to", toTarget);

            if (xrep != null) params.put("xrep", xrep);
            
            if (userTime != null) {
                params.put("userTime", userTime.getTimeInMillis());    
            }
            
            if (aboutList != null && aboutList.size() > 0) {
                params.put("about", aboutList);    
            }
            
            if (text != null && text.length() > 0) {
                params.put("text", text);
            }
            if (ProfileStore.getCurrentProfile().canDisableComment()) {
                params.put("cmtDisabled", !commentEnabled ? 1 : 0);
            }
            
            break;
        default:
            break;
        }
    }

    // Known users are sent by id, everything else by name
    private static JSONArray buildWithArray(List<String> placeHolders) {
    	// Example: ["u1", "Ann"], where only u1 is found by UserDao, gives
    	// [{"userId":"u1"},{"name":"Ann"}]; the output order follows the input list.
    	int count = placeHolders.size();
    	JSONObject with = null;
    	JSONArray withArray = new JSONArray();
        User found;
    	for (int i = 0; i < count; i++) {
    		with = new JSONObject();
    		try {
	    		found = UserDao.findUser(placeHolders.get(i), false);
	    		if (found != null) {
	    			with.put("userId", placeHolders.get(i));
	    		} else {
	    			with.put("name", placeHolders.get(i));
	    		}
    		} catch (JSONException e) {
				// When put fails, the object is still added as it stands, so each input entry
				// yields one array element.
				e.printStackTrace();
			}
    		
    		withArray.put(with);
    	}
    	
		return withArray;
	}
    
    @Override
    protected final void saveNoteRecord(Note note, Map<String, String> idMap, String combineId) {
        // Saves the note and, for entry 5, adds it to the home and my item stores inside one
        // transaction. The notification is sent after success is marked. endTransaction sits in
        // finally, so the transaction is closed even when a save or an insert throws.
        try {
            XddApp.database.beginTransaction();
            NoteStore.save(note);
            if (note.entry == 5) {
                ItemStore.homeStore().insertItem(idMap, 2);
                ItemStore.myStore().insertItem(idMap, 2);
            }
            XddApp.database.setTransactionSuccessful();
            NotesUpdater.notifySleepNoteAdded(combineId, XddApp.appContext);
        } finally {
            XddApp.database.endTransaction();
        }  
    }
}
