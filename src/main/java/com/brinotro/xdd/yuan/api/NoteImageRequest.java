/*
 * Sets a note's image with a PUT whose only input is the image URL, sent encoded in the query
 * string; there is no body and nothing is read from the reply.
 */
package com.brinotro.xdd.yuan.api;

import com.brinotro.xdd.yuan.XddApp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public final class NoteImageRequest extends JsonEntityHandler {
    String noteId;
    String imageUrl;

    private NoteImageRequest(String noteId, String imageUrl) {
        this.noteId = noteId;
        this.imageUrl = imageUrl;
        this.method = HttpMethod.PUT;
    }
    
    public static NoteImageRequest of(String noteId, String imageUrl) {
        return new NoteImageRequest(noteId, imageUrl);
    }
    
    @Override
    protected final void handleJson(JSONObject json) throws Exception {
        
    }
    
    @Override
    protected final void buildBody(Map<String, Object> params) {
        
    }

    @Override
    protected final String getUrl() {
        // Only the image URL is encoded: "a b/c" becomes "a+b%2Fc", so its own slashes and spaces
        // stay inside the url value; noteId goes in as given.
        String path = String.format("s/note/%s/image", noteId) + "?"  + String.format("url=%s", encodeQueryValue(imageUrl));
        return XddApp.apiBaseUrl + path;
    }

    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

}
