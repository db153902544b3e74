/*
 * Account record holding user id, token, school id and status, with methods that move the app
 * between signed-in and signed-out states. activate marks this account active, saves it through
 * AccountDao and starts the app services. deactivate clears the push user, deactivates all stored
 * accounts, stops the publish service and clears push notifications. logoff runs deactivate, then
 * deletes the current account and resets the publish service.
 */
package com.brinotro.xdd.yuan.entity;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.annotation.FieldAnnotation;
import com.brinotro.xdd.yuan.annotation.NamedTypeAnnotation;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.services.PublishService;
import com.brinotro.xdd.yuan.util.NotificationUtil;
import com.brinotro.xdd.yuan.util.push.BaiduPushManager;

@NamedTypeAnnotation(name="account")
public class Account
        extends AbstractEntity{

    /**
     * status holds one of these two values; the three-argument constructor starts an account at
     * STATUS_UNACTIVE.
     */
    public static final int  STATUS_UNACTIVE = 0;
    public static final int  STATUS_ACTIVE = 1;

    @FieldAnnotation
    public String    userid = "";
    @FieldAnnotation
    public String    token = "";
    @FieldAnnotation
    public String    schoolId;
    @FieldAnnotation
    public String    accountString;
    @FieldAnnotation
    public int       status;

    public Account() {
    }

    public Account(final String userid, final String token) {
        super();
        this.userid = userid;
        this.token = token;
    }

    public Account(final String userid, final String token, final String accountString) {
        super();
        this.userid = userid;
        this.token = token;
        this.accountString = accountString;
        this.status = STATUS_UNACTIVE;
    }
    
    public boolean isDemo() {
        return false;
    }
    
    public static void logoff() {
        // deactivate() drops the current account, so its user id is taken first.
        String userid = AccountDao.getCurrentUserId();
    	deactivate();
        AccountDao.deleteAccount(userid);
        PublishService.reset();
    }
    
    public static void deactivate(){
    	BaiduPushManager.setCurrentUser("");
        AccountDao.deactivateAllAccounts();
        XddApp.stopPublishService();
        NotificationUtil.clearPushNotification();
    }

    public void activate(){
        this.status = STATUS_ACTIVE;
        AccountDao.saveAccount(this);
        XddApp.startServices();
    }

    /**
     * Rewrites credentials and school in place and saves them; the publish service is stopped here
     * and not restarted by this method.
     */
    public void switchSchool(final String userid, final String token,
            final String schoolId) {
        this.userid = userid;
        this.token = token;
        this.schoolId = schoolId;
        XddApp.stopPublishService();
        AccountDao.saveAccount(this);
    }

}
