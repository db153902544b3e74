/*
 * Sends one unauthenticated step of a QR-code exchange identified by a uuid. Each factory fixes an
 * action code from 0 to 3, and the HTTP method, getUrl and buildBody all branch on it. handleJson
 * records a numeric state only for action 3, which getState then returns.
 */
package com.brinotro.xdd.yuan.api;

import com.brinotro.xdd.yuan.XddApp;

import java.util.Map;

import org.json.JSONObject;

public final class QrCodeRequest extends JsonEntityHandler {

    private String uuid;
    private String domain;

    private String scanPath = "s/qrcode/scan";
    private String pullPath = "s/qrcode/pull";
    private String confirmPath = "s/qrcode/confirm";
    private String cancelPath = "s/qrcode/cancel";

    /**
     * Stays 0 unless an action-3 response has been parsed.
     */
    private int state = 0;
    private int action;

    private QrCodeRequest(String uuid, String domain, int action) {
        this.uuid = uuid;
        this.domain = domain;
        this.action = action;
        // Action 3 uses GET and every other action POST.
        if (this.action == 3)
            this.method = HttpMethod.GET;
        else
            this.method = HttpMethod.POST;
    }

    public static QrCodeRequest createScan(String uuid, String domain) {
        return new QrCodeRequest(uuid, domain, 0);
    }

    public static QrCodeRequest createPull(String uuid) {
        return new QrCodeRequest(uuid, "", 1);
    }

    public static QrCodeRequest createConfirm(String uuid) {
        return new QrCodeRequest(uuid, "", 2);
    }

    public static QrCodeRequest createCancel(String uuid) {
        return new QrCodeRequest(uuid, "", 3);
    }

    @Override
    protected final String getUrl() {
        String path = "";
        if (action == 0){
            path = scanPath;
        } else if (action == 1) {
            path = confirmPath;
        } else if (action == 2) {
            path = cancelPath;
        } else if (action == 3) {
            path = pullPath;
        }
        return XddApp.apiBaseUrl + path;
    }

    @Override
    protected final boolean needsAuth() {
        return false;
    }

    @Override
    protected final void buildBody(Map<String, Object> body) {
        // domain is sent only for action 0, uuid for every action.
        if (action == 0){
            body.put("domain", domain);
        }
        body.put("uuid", uuid);
    }

    @Override
    protected final void handleJson(JSONObject json) throws Exception {
        JSONObject data = json.optJSONObject("data");
        if (action == 3){
            // The state arrives as text and is parsed to int; a missing data object or non-numeric
            // state throws.
            state = Integer.parseInt(data.getString("state"));
        }
    }
    
    public final int getState(){
        return state;
    }
}
