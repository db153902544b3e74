/*
 * Sends a POST asking the server to reset one account's password, with the account in the URL
 * path, an empty body and the response ignored.
 */
package com.brinotro.xdd.yuan.api;

import com.brinotro.xdd.yuan.XddApp;

import java.util.Map;

import org.json.JSONObject;

public final class PasswordResetRequest extends JsonEntityHandler {

    private String account;

    private PasswordResetRequest(String account) {
        this.account = account;
        this.method = HttpMethod.POST;
    }

    public static PasswordResetRequest forAccount(String account) {
        return new PasswordResetRequest(account);
    }

    @Override
    protected final String getUrl() {
        StringBuffer tmpbuf = new StringBuffer();
        String path = null;
        if (account != null) {
            // For account "a1" the URL is apiBaseUrl followed by "s/y/user/a1/password/reset".
            path = String.format("s/y/user/%s/password/reset", account);
        }
        return XddApp.apiBaseUrl + path;
    }
    @Override
    protected final void buildBody(Map<String, Object> body) {
    }

    @Override
    protected final void handleJson(JSONObject json) throws Exception {
    }
}
