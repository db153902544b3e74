package com.brinotro.xdd.yuan.api;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.error.AppException;

import java.util.Map;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

public abstract class AuthorizedRequest extends JsonEntityHandler {

    @Override
    public final void execute() throws Exception {
        // no file server yet (a sign-in clears it): sign in to it first, as after a 401
        if (XddApp.getFileServerHost() == null) {
            new FileServerSignInRequest().execute();
        }
        try {
            super.execute();
        } catch (AppException e) {
            if (e.getErrorCode() == HttpStatus.SC_UNAUTHORIZED) {
                //unauthorized: reset the file server config and sign in to the file server again
                XddApp.clearFileServerConfig();
                new FileServerSignInRequest().execute();
                throw new AppException(10008);
            } else {
                throw e;
            }
        }
    }

    @Override
    protected abstract void buildBody(Map<String, Object> params);

    @Override
    protected abstract void handleJson(JSONObject json) throws Exception;

    @Override
    protected abstract String getUrl();
    
    protected static String getBaseUrl() {
        return "http://" + XddApp.getFileServerHost() + "/2/";
    }

}
