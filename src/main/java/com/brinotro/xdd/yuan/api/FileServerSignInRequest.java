/*
 * Requests file server sign-in with a GET and no body, storing the response's "data" object as the
 * file server config through XddApp.saveFileServerConfig.
 */
package com.brinotro.xdd.yuan.api;

import com.brinotro.xdd.yuan.XddApp;

import java.util.Map;

import org.json.JSONObject;

public final class FileServerSignInRequest extends JsonEntityHandler {
    
    public FileServerSignInRequest() {
        method = HttpMethod.GET;
    }

    @Override
    protected final void handleJson(JSONObject json) {
        // Without a "data" object the stored config is left as it was.
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            XddApp.saveFileServerConfig(data);
        }
    }
    
    @Override
    protected final void buildBody(Map<String, Object> params) {

    }

    @Override
    protected final String getUrl() {
        return XddApp.apiBaseUrl + "s/file/server/signin";
    }

}
