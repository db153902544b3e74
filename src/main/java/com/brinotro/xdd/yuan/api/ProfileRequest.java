/*
 * Reads or changes the current user's profile at s/me/profile, with requestType chosen by the
 * factory methods. Type 0 GETs the profile: parseStream hands the body to the base parser, and
 * handleJson builds a Profile, saves it, preloads related users and sends a local broadcast. Types
 * 1 and 2 POST profile fields or notification flags, and type 3 POSTs a cover image URI. For these
 * POST types, parseStream does not read the response and instead writes the request's own values
 * to the local store, or refreshes the user named by reply. When reply is set, it is sent as xrep.
 */
package com.brinotro.xdd.yuan.api;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.api.ApiRequest.HttpMethod;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.util.push.BaiduPushManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ProfileRequest extends JsonEntityHandler {
    
    // 0: fetch, 1: profile update, 2: notification settings, 3: cover
    private int requestType;
    /**
     * This is the input for types 1 and 2, and after a fetch it holds the parsed result.
     */
    private Profile profile;
    private String cover;
    /**
     * Only forCoverWithReply sets this. When it is non-empty, the change is sent with xrep and
     * applied to that user's cached record instead of the current profile.
     */
    private String reply = null;
    
    private ProfileRequest() {
        this.method = HttpMethod.GET;
        requestType = 0;
        profile = null;
    }
    
    private ProfileRequest(int requestType, Profile profile) {
        this.method = HttpMethod.POST;
        
        this.profile = profile;
        this.requestType = requestType;
    }
    
    private ProfileRequest(String cover) {
        this.cover = cover;
        this.requestType = 3;
        this.method = HttpMethod.POST;
    }
    
    /**
     * This chains to the cover constructor, so the request is type 3 sent by POST.
     */
    private ProfileRequest(String cover, String uid) {
        this(cover);
        this.reply = uid;
    }
    
    public static ProfileRequest createEmpty() {
        return new ProfileRequest();
    }
    
    public static ProfileRequest forProfileUpdate(Profile profile) {
        return new ProfileRequest(1, profile);
    }
    
    public static ProfileRequest forNotificationSettings(Profile profile) {
        return new ProfileRequest(2, profile);
    }
    
    public static ProfileRequest forCover(String uri) {
        return new ProfileRequest(uri);
    }
    
    public static ProfileRequest forCoverWithReply(String uri, String uid) {
        return new ProfileRequest(uri, uid);
    }
    
    /**
     * A copy of the current profile with the new email, since buildBody also sends gender, lunar
     * and lbs, and parseStream stores the notification flags.
     */
    public static ProfileRequest forEmailUpdate(String email) {
        Profile p = ProfileStore.getCurrentProfile().copy();
        p.email = email;
        return new ProfileRequest(1, p);
    }
    
    @Override
    protected final void handleJson(JSONObject json) throws Exception {
        // If "data" is absent, the following reads throw a NullPointerException.
        JSONObject data = json.optJSONObject("data");
        Profile user = new Profile();
        user.id = data.optString("id");
        user.name = data.optString("firstName");
        user.doudouNo = data.optString("doudouNo");
        user.gender = data.optInt("gender");
        user.desc = data.optString("desc");
        user.url = data.optString("url");
        user.area = data.optString("area");
        user.version = data.optInt("v");
        user.questionsEnabled = data.optInt("questionsEnabled");
        user.lunar = data.optInt("lunar");
        user.who = data.optInt("who");
        user.clsUserId = data.optString("clsUserId");
        // createAt is in milliseconds; a missing value reads as 0, which is the epoch.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(data.optLong("createAt"));
        user.createdAt = cal;
        user.icon = data.optString("icon");
        user.cover = data.optString("cover");
        user.type = data.optInt("type");
        user.orgType = data.optInt("orgType");
        user.schoolId = data.optString("school");

        // chargeOf is kept both as its raw JSON text and as a parsed list; when absent, both
        // fields keep their defaults.
        JSONArray array = data.optJSONArray("chargeOf");
        if (array != null) {
            user.chargeOfString = array.toString();
            user.chargeOf = JsonEntityHandler.parseStringArray(array);
        }
        
        // pushTagString holds "tag" as text, and only when "tag" is an array is it also parsed
        // into pushTags.
        user.pushTagString = data.optString("tag");
        array = data.optJSONArray("tag");
        if (array != null) {
            user.pushTags = JsonEntityHandler.parseStringList(array);
        }
        
        user.mobile = data.optString("mobile", "");
        user.extMobile = data.optString("extMobile", "");
        
        cal = Calendar.getInstance();
        cal.setTimeInMillis(data.optLong("birthDay", 0));
        user.birthDay = cal;
        
        // Each "3rd" entry is read as a plain string app name; without the array, bind3rd is ""
        // and thirdAccounts is null.
        array = data.optJSONArray("3rd");
        if (array != null) {
            user.bind3rd = array.toString();
            
            List<Profile.ThirdBindAccount> bind3rd = new ArrayList<Profile.ThirdBindAccount>();
            for (int i = 0; i < array.length(); ++i) {
                Profile.ThirdBindAccount acc = new Profile.ThirdBindAccount();
                acc.appName = array.optString(i);
                bind3rd.add(acc);
            }
            user.thirdAccounts = bind3rd;
        }
        else {
            user.bind3rd = "";
            user.thirdAccounts = null;
        }
        
        user.lbs = data.optBoolean("lbs");
        user.email = data.optString("email", "");
        
        // Without a notification object, all four flags are 0, whereas a missing doodleSetting, or
        // any missing key inside it, gives 1.
        JSONObject notifySetting = data.optJSONObject("notification");
        if (notifySetting != null) {
            user.notificationComment = notifySetting.optInt("comment");
            user.notificationEmotion = notifySetting.optInt("emotion");
            user.notificationChat = notifySetting.optInt("chat");
            user.notificationYuan = notifySetting.optInt("fromYuanToYuan");
        }
        else {
            user.notificationYuan = 0;
            user.notificationChat = 0;
            user.notificationEmotion = 0;
            user.notificationComment = 0;
        }
        
        JSONObject chatSetting = data.optJSONObject("doodleSetting");
        if (chatSetting != null) {
            user.chatM = chatSetting.optInt("m", 1);
            user.chatT = chatSetting.optInt("t", 1);
            user.chatC = chatSetting.optInt("coEduEnabled", 1);
        }
        else {
            user.chatM = 1;
            user.chatT = 1;
            user.chatC = 1;
        }
        
        
        user.deleted = data.optBoolean("deleted");
        user.smsType = data.optInt("smsEnabled");
        user.allowSmsAll = data.optInt("allowSmsAll");
        user.smsUtf16Length = data.optInt("smsUtf16Length");
        
        // Only a fromHQ value of exactly 1 counts as true.
        user.isFromHq = data.optInt("fromHQ", 0) == 1;
        
        profile = user;
        
        // When a row with this id already exists, its locally held identity is carried over before
        // saving and syncing, because the response does not supply it; otherwise the profile is
        // inserted.
        Profile prof0 = ProfileStore.queryOneWhere(Profile.class, "id=?", 
                new String[] {String.valueOf(user.id)});
        if (prof0 != null) {
            user.identity = prof0.identity;
            ProfileStore.saveAndSyncUser(user);
        }
        else {
            ProfileStore.insert(user);
        }
        
        BaiduPushManager.removeTags(profile.pushTags);
        
        // The user and every id in chargeOf are preloaded, and school info is synced only when a
        // current school id is non-empty; 20000 is rethrown as 10000, as in the other handlers.
        try {
            Set<String> keys = new HashSet<String>();
            if (user.chargeOf != null && user.chargeOf.size() > 0) {
                for (int i = 0; i < user.chargeOf.size(); ++i) {
                    keys.add(user.chargeOf.get(i));
                }
            }

            keys.add(user.id);
            UserListRequest.preloadUsers(keys, false);
            
            if (user.getCurrentSchoolId() != null && user.getCurrentSchoolId().length() > 0) {
                SchoolSyncRequest.forSchoolInfo().execute();
            }
        }
        catch (AppException ex) {
            if (ex.getErrorCode() == 20000) {
                throw new AppException(10000);
            }
            throw ex;
        }
        
        // The broadcast goes out only after the save and preloads succeed; any exception above
        // skips it.
        Intent broadcast = new Intent("com.brinotro.xdd.yuan.protocol.ProfileProtocol.INTENT_ACTION_PROFILE_UPDATED");
        LocalBroadcastManager.getInstance(XddApp.appContext).sendBroadcast(broadcast);
    }

    @Override
    protected final void parseStream(InputStream stream) throws Exception {
        // Only a fetch reads the response body, and handleJson runs only through this call.
        if (requestType == 0) {
            super.parseStream(stream);
        }
        else if (requestType == 1 || requestType == 2) {
            // For updates, the request's own profile is written locally, unless reply names
            // another user, in which case that user is reloaded.
            if (reply != null && reply.length() > 0) {
                Set<String> keys = new HashSet<String>();
                keys.add(reply);
                UserListRequest.preloadUsers(keys, false);
            }
            else {
                ProfileStore.update(profile);
            }
        }
        else if (requestType == 3) {
            if (reply != null && reply.length() > 0) {
                // If the cached user record cannot be given the new cover, that user is fetched
                // again with the true flag.
                if (UserDao.setCover(reply, cover) == false) {
                    Set<String> keys = new HashSet<String>();
                    keys.add(reply);
                    UserListRequest.preloadUsers(keys, true);
                }
            }
            else {
                ProfileStore.updateCover(cover);
            }
        }
        else {
            // Any other requestType fails here with a RuntimeException.
            throw new RuntimeException("Wrong profile type");
        }
    }

    @Override
    protected final String getUrl() {
        // Every type uses this one path; only the HTTP method and the body differ.
        return XddApp.apiBaseUrl + "s/me/profile";
    }

    @Override
    protected final void buildBody(Map<String, Object> args) {
        // With reply set, only xrep replaces the personal fields. Otherwise gender and lunar are
        // always sent, the name only if non-empty, the email whenever non-null (so "" is sent
        // too), and the birthday as a millisecond string only when it is set and not 0.
        if (requestType == 1) {
            if (reply != null) {
                args.put("xrep", reply);
            }
            else {
                args.put("gender", profile.gender);
                args.put("lunar", profile.lunar);
                if (profile.name != null && profile.name.length() > 0) {
                    args.put("firstName", profile.name);
                }
                if (profile.email != null) {
                    args.put("email", profile.email);
                }
                if (profile.birthDay != null 
                        && profile.birthDay.getTimeInMillis() != 0) {
                    args.put("birthDay", String.valueOf(profile.birthDay.getTimeInMillis()));
                }
            }
            
            // lbs is always sent, as "1" or "0", so type 1 requires a non-null profile.
            if (profile.lbs) {
                args.put("lbs", "1");
            }
            else {
                args.put("lbs", "0");
            }
            
            // area, url, desc and mobile are each sent whenever non-null, including when reply is
            // set.
            if (profile.area != null) {
                args.put("area", profile.area);
            }
            if (profile.url != null) {
                args.put("url", profile.url);
            }
            if (profile.desc != null) {
                args.put("desc", profile.desc);
            }
            if (profile.mobile != null) {
                args.put("mobile", profile.mobile);
            }
        }
        else if (requestType == 3) {
            if (reply != null && reply.length() > 0) {
                args.put("xrep", reply);
            }
            
            args.put("cover", cover);
        }
        else if (requestType == 2) {
            // Type 2 sends only these four flags, under bracketed form keys.
            args.put("notification[comment]", profile.notificationComment);
            args.put("notification[emotion]", profile.notificationEmotion);
            args.put("notification[chat]", profile.notificationChat);
            args.put("notification[fromYuanToYuan]", profile.notificationYuan);
        }
    }
}
