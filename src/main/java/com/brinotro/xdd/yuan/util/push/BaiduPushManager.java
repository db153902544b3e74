package com.brinotro.xdd.yuan.util.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.baidu.frontia.api.FrontiaPush;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.api.ApiRequest;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.task.async.TaskRunner;
import com.brinotro.xdd.yuan.util.Logger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The app's side of Baidu push. startWork binds to the push service; MyPushMessageReceiver hands
 * the channel it answers with to startSignIn, which sends it to the server for the signed-in
 * user. The push tags of the user's profile are kept set on the service. The push-enabled flag,
 * the user the channel was sent for and the tags set live in the preferences file
 * "com.brinotro.xdd.push", so they hold across restarts and in every process of the app.
 */
public final class BaiduPushManager {

    private static final String PREFS = "com.brinotro.xdd.push";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_USER = "user";
    private static final String KEY_TAGS = "tags";

    private static SharedPreferences preferences;

    private BaiduPushManager() {
    }

    /**
     * Runs first in XddApp.onCreate, in every process.
     */
    public static void init() {
        preferences = XddApp.appContext.getSharedPreferences(PREFS, Context.MODE_MULTI_PROCESS);
    }

    /**
     * True from a successful bind whose channel went to the server until an unbind or a failed
     * sign-in.
     */
    public static boolean isPushEnabled() {
        return prefs().getBoolean(KEY_ENABLED, false);
    }

    public static void setPushEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_ENABLED, enabled).commit();
    }

    /**
     * Binds to the push service with the manifest's "api_key" meta-data; the answer reaches
     * MyPushMessageReceiver.onBind.
     */
    public static void startWork() {
        String apiKey = null;
        try {
            ApplicationInfo appInfo = XddApp.appContext.getPackageManager().getApplicationInfo(
                    XddApp.appContext.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                apiKey = appInfo.metaData.getString("api_key");
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        FrontiaPush.start(XddApp.appContext, apiKey);
    }

    /**
     * Sends the channel and push user id to the server for accountUserId. On success that user is
     * the current push user and the profile's tags are set; a failure clears the enabled flag so
     * the next bind tries again. callback, if not null, then gets the result.
     */
    public static void startSignIn(String channelId, String pushUserId, String accountUserId,
            TaskRunner.TaskCallback callback) {
        // No one is signed in: there is no one to send the channel for.
        if (accountUserId == null || accountUserId.length() == 0) {
            setPushEnabled(false);
            return;
        }
        TaskRunner.run(new SignInRequest(channelId, pushUserId),
                new SignInCallback(accountUserId, callback));
    }

    /**
     * "" when no one is signed in. A change to "" unbinds the channel and removes the tags set for
     * the user before.
     */
    public static synchronized void setCurrentUser(String userId) {
        String old = prefs().getString(KEY_USER, "");
        if (old.equals(userId)) {
            return;
        }
        prefs().edit().putString(KEY_USER, userId).commit();
        if (userId.length() == 0) {
            Set<String> tags = getStoredTags();
            if (tags.size() > 0) {
                prefs().edit().remove(KEY_TAGS).commit();
                FrontiaPush.deleteTags(XddApp.appContext, new ArrayList<String>(tags));
            }
            FrontiaPush.stop(XddApp.appContext);
        }
    }

    /**
     * Records tags the push service has set.
     */
    public static synchronized void setTags(List<String> tags) {
        Set<String> stored = getStoredTags();
        stored.addAll(tags);
        prefs().edit().putStringSet(KEY_TAGS, stored).commit();
    }

    /**
     * Given the tags a freshly loaded profile carries (null for none), removes from the push
     * service those set before that it no longer carries; the answer then syncs the tags. With
     * nothing to remove the tags are synced at once.
     */
    public static synchronized void removeTags(List<String> profileTags) {
        Set<String> stale = getStoredTags();
        if (profileTags != null) {
            stale.removeAll(profileTags);
        }
        if (stale.size() > 0) {
            Set<String> kept = getStoredTags();
            kept.removeAll(stale);
            prefs().edit().putStringSet(KEY_TAGS, kept).commit();
            FrontiaPush.deleteTags(XddApp.appContext, new ArrayList<String>(stale));
        } else {
            syncTags();
        }
    }

    /**
     * Sets on the push service the current profile's tags that are not set yet.
     */
    public static synchronized void syncTags() {
        Profile profile = ProfileStore.getCurrentProfile();
        if (profile == null || profile.pushTags == null) {
            return;
        }
        Set<String> missing = new HashSet<String>(profile.pushTags);
        missing.removeAll(getStoredTags());
        if (missing.size() > 0) {
            FrontiaPush.setTags(XddApp.appContext, new ArrayList<String>(missing));
        }
    }

    /** A copy, safe to change. */
    private static Set<String> getStoredTags() {
        return new HashSet<String>(prefs().getStringSet(KEY_TAGS, new HashSet<String>()));
    }

    /** Fetched again on each use so writes from the app's other processes are seen. */
    private static SharedPreferences prefs() {
        preferences = XddApp.appContext.getSharedPreferences(PREFS, Context.MODE_MULTI_PROCESS);
        return preferences;
    }

    /**
     * Registers the device's push channel with the server for the account signed in.
     */
    private static final class SignInRequest extends ApiRequest {
        private final String channelId;
        private final String pushUserId;

        SignInRequest(String channelId, String pushUserId) {
            this.channelId = channelId;
            this.pushUserId = pushUserId;
            this.method = HttpMethod.POST;
        }

        @Override
        protected final String getUrl() {
            return XddApp.apiBaseUrl + "s/me/push";
        }

        @Override
        protected final void buildBody(Map<String, Object> params) {
            params.put("channelId", channelId);
            params.put("userId", pushUserId);
        }

        @Override
        protected final void parseStream(InputStream body) {
        }
    }

    private static final class SignInCallback implements TaskRunner.TaskCallback {
        private final String accountUserId;
        private final TaskRunner.TaskCallback callback;

        SignInCallback(String accountUserId, TaskRunner.TaskCallback callback) {
            this.accountUserId = accountUserId;
            this.callback = callback;
        }

        @Override
        public final void onResult(int result, AppException e) {
            if (result == 0) {
                setCurrentUser(accountUserId);
                syncTags();
            } else {
                Logger.warn("Push sign-in failed: " + result);
                setPushEnabled(false);
            }
            if (callback != null) {
                callback.onResult(result, e);
            }
        }
    }
}
