/*
 * Requests a verification code for a mobile number, or checks one, either for the signed-in
 * profile or for a password reset, by POST. A null vcode means the code is being requested, and a
 * non-null one means it is being checked. Only a check parses the response and saves the mobile to
 * the profile. Error statuses are mapped to app error codes.
 */
package com.brinotro.xdd.yuan.api;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.error.AppException;

import java.io.InputStream;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

public final class MobileVerifyRequest extends JsonEntityHandler {

    private String vcode, mobile;
    /**
     * Set only by the byte-taking constructor, which does not read the byte value.
     */
    private boolean passwordReset=false;
    
    private MobileVerifyRequest(String mobile, String vcode) {
        this.mobile = mobile;
        this.vcode = vcode;
    }
    
    private MobileVerifyRequest(String mobile,String vcode,byte passwordReset){
        this.mobile=mobile;
        this.passwordReset=true;
        this.vcode=vcode;
    }
    
    /**
     * 请求验证码
     */
    private MobileVerifyRequest(String mobile) {
        this(mobile, null);
    }
    
    public static MobileVerifyRequest requestVcode(String mobile){
        return new MobileVerifyRequest(mobile);
    }
    
    public static MobileVerifyRequest requestResetVcode(String mobile){
        return new MobileVerifyRequest(mobile,null,(byte)0);
    }
    
    public static MobileVerifyRequest verifyMobile(String mobile, String vcode) {
        return new MobileVerifyRequest(mobile, vcode);
    }
    
    public static MobileVerifyRequest verifyResetVcode(String mobile,String vcode){
        return new MobileVerifyRequest(mobile,vcode,(byte)0);
    }
    
    @Override
    protected final void parseStream(InputStream content) throws Exception {
        // Requests for a code leave the body unread.
        if (vcode != null) {
            super.parseStream(content);
        }
    }

    @Override
    protected final void handleJson(JSONObject json) throws Exception {
        if (vcode != null) {
            ProfileStore.updateMobile(this.mobile);
        }
    }

    @Override
    protected final String getUrl() {
        // Example: requestResetVcode gives "reset/password/mobile/vcode", and verifyMobile gives
        // "s/me/mobile".
        String query=null;
        if(vcode==null){
            query=this.passwordReset ? "reset/password/mobile/vcode" : "s/me/vcode";
        }else{
            query=this.passwordReset ? "reset/password/verify/vcode": "s/me/mobile";
        }
        return XddApp.apiBaseUrl + query;
    }

    @Override
    protected final void buildBody(Map<String, Object> formParam) {
        // The method is POST and needsAuth() is true, so this body is sent in every mode.
        formParam.put("mobile", mobile);
        if (vcode != null) {
            formParam.put("vcode", vcode);
        }
    }

    @Override
    protected final boolean onServerError(int httpStatus,int errCode,final String msg) throws Exception {
        // 403 maps to 20010, and any other status except 400 maps to 20009.
        if (httpStatus == HttpStatus.SC_FORBIDDEN) {
            throw new AppException(20010);
        } 
        if(httpStatus != HttpStatus.SC_BAD_REQUEST){
            throw new AppException(20009);
        }else{                        
            // For 400, server codes 21, 22, 23, 11 and 12 map to app codes. Any other code returns
            // true, so ApiRequest throws a plain HttpException(400) without the message.
            switch(errCode){
            case 21:{
                throw new AppException(20012);
            }
            case 22:{
                throw new AppException(20013);
            }
            case 23:{
                throw new AppException(20014);
            }
            case 11:{
                throw new AppException(20011);
            }
            case 12:{
                throw new AppException(20009);
            }
            default:
                return true;
            }
            
        }
        
    }

}
