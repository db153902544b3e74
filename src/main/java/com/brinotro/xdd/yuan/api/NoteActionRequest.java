/*
 * Sends single actions on a note: cancelling an event or a survey, topping, and shielding.
 * actionType picks the URL and how the result is applied locally. Cancel and shield update
 * NoteStore without reading the body, while topping saves the note the server returns. Every
 * action sends an empty form body.
 */
package com.brinotro.xdd.yuan.api;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.data.NoteStore;
import com.brinotro.xdd.yuan.error.AppException;

import java.io.InputStream;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

public final class NoteActionRequest extends JsonEntityHandler {

    private int actionType;
    private int topIndex;
    private String noteId;

    private NoteActionRequest(int actionType, String noteId) {
        this.actionType = actionType;
        this.method = HttpMethod.POST;
        this.noteId = noteId;
    }

    private NoteActionRequest(String noteId, int top_int) {
        this.actionType = 3;
        this.noteId = noteId;
        this.topIndex = top_int;
        this.method = HttpMethod.POST;
    }

    private NoteActionRequest(String noteId, boolean shielded) {
        this.actionType = 4;
        // The shield action posts when the flag is false and uses PUT when it is true.
        this.method = shielded ? HttpMethod.PUT : HttpMethod.POST;
        this.noteId = noteId;
    }

    public static NoteActionRequest cancelEvent(String eventId) {
        return new NoteActionRequest(1, eventId);
    }

    public static NoteActionRequest cancelSurvey(String surveyId) {
        return new NoteActionRequest(2, surveyId);
    }

    public static NoteActionRequest topNote(String noteId, boolean topped) {
        // Example: topNote("n1", true) builds "s/note/n1/top/0", and false builds
        // "s/note/n1/top/1".
        int top_int = topped ? 0 : 1;
        return new NoteActionRequest(noteId, top_int);
    }

    public static NoteActionRequest shieldNote(String id, boolean toShielded) {
        return new NoteActionRequest(id, toShielded);
    }

    @Override
    protected final String getUrl() {
        String query;
        switch (actionType) {
        case 1:
            query = String.format("s/note/%s/cancel/event", noteId);
            break;
        case 2:
            query = String.format("s/note/%s/cancel/survey", noteId);
            break;
        case 3:
            query = String.format("s/note/%s/top/%d", noteId, topIndex);
            break;
        case 4:
            query = String.format("s/shield/note/%s", noteId);
            break;
        default:
            // Returning null makes execute() fail with HttpException 10002; the constructors set
            // only types 1 to 4.
            return null;
        }
        return XddApp.apiBaseUrl + query;
    }

    @Override
    protected final void buildBody(Map<String, Object> formParam) {
    }

    @Override
    protected final boolean onServerError(int httpStatus, int errCode, final String msg) throws Exception {
        // A 403 on topping with server code 20 becomes app error 20028. Any other 403 on topping
        // returns true, which gives a plain HttpException without the message.
        if (actionType == 3 && httpStatus == HttpStatus.SC_FORBIDDEN) {
            if (errCode == 20) {
                throw new AppException(20028);
            } else {
                return true;
            }
        }
        // Every other case returns false, so ApiRequest throws an HttpException carrying the
        // server message.
        return false;
    }

    @Override
    protected final void parseStream(InputStream content) throws Exception {
        // Local changes happen only after a success status, because parseStream is not reached
        // otherwise.
        if (actionType == 1 || actionType == 2) {
            NoteStore.updateEventCancelled(noteId, true);
        } else if (actionType == 4) {
            // Stores shielded as true exactly when the request went by POST.
            NoteStore.updateShielded(noteId, this.method == HttpMethod.POST);
        } else {
            super.parseStream(content);
        }
    }

    @Override
    protected final void handleJson(JSONObject json) throws Exception {
        if (actionType == 3) {
            // The data object is required. It is saved through parseNote with no sender or id
            // sets.
            NoteStore.save(parseNote(json.optJSONObject("data"), null, null));
        }
    }
}
