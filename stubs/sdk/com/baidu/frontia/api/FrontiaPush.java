/*
 * Stand-in for the Baidu push SDK's service calls (the SDK's push manager), which are not served:
 * there is no push server. Each call answers at once by the broadcast the real service would send
 * to the app's FrontiaPushMessageReceiver (ACTION_RECEIVE, to this package). The tags live in the
 * app's preferences file "frontia_push", with the user and channel ids: random numbers made on
 * the first bind and kept.
 */
package com.baidu.frontia.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public final class FrontiaPush {

    /** The error code of a bind without an api key. */
    public static final int ERROR_NO_API_KEY = 10001;

    private static final String PREFS = "frontia_push";
    private static final AtomicLong requests = new AtomicLong(System.currentTimeMillis());

    private FrontiaPush() {
    }

    /** Binds this app to the push service; answers through onBind with the user and channel ids. */
    public static void start(Context context, String apiKey) {
        Intent answer = answer(FrontiaPushMessageReceiver.METHOD_BIND);
        if (apiKey == null || apiKey.length() == 0) {
            answer.putExtra(FrontiaPushMessageReceiver.EXTRA_ERROR_CODE, ERROR_NO_API_KEY);
        } else {
            SharedPreferences prefs = prefs(context);
            String userId = prefs.getString("user_id", null);
            String channelId = prefs.getString("channel_id", null);
            if (userId == null || channelId == null) {
                SecureRandom random = new SecureRandom();
                userId = String.valueOf(Math.abs(random.nextLong() % 1000000000000000000L));
                channelId = String.valueOf(Math.abs(random.nextLong() % 10000000000000000L));
            }
            prefs.edit().putString("user_id", userId).putString("channel_id", channelId).apply();
            answer.putExtra(FrontiaPushMessageReceiver.EXTRA_APP_ID, apiKey)
                    .putExtra(FrontiaPushMessageReceiver.EXTRA_USER_ID, userId)
                    .putExtra(FrontiaPushMessageReceiver.EXTRA_CHANNEL_ID, channelId);
        }
        send(context, answer);
    }

    /** Unbinds; answers through onUnbind. */
    public static void stop(Context context) {
        send(context, answer(FrontiaPushMessageReceiver.METHOD_UNBIND));
    }

    /** Adds tags; answers through onSetTags. */
    public static void setTags(Context context, List<String> tags) {
        Set<String> stored = new HashSet<String>(prefs(context).getStringSet("tags", new HashSet<String>()));
        stored.addAll(tags);
        prefs(context).edit().putStringSet("tags", stored).apply();
        send(context, answer(FrontiaPushMessageReceiver.METHOD_SET_TAGS).putStringArrayListExtra(
                FrontiaPushMessageReceiver.EXTRA_SUCCESS_TAGS, new ArrayList<String>(tags)));
    }

    /** Removes tags; answers through onDelTags, tags that were not set failing. */
    public static void deleteTags(Context context, List<String> tags) {
        Set<String> stored = new HashSet<String>(prefs(context).getStringSet("tags", new HashSet<String>()));
        ArrayList<String> removed = new ArrayList<String>();
        ArrayList<String> failed = new ArrayList<String>();
        for (String tag : tags) {
            if (stored.remove(tag)) {
                removed.add(tag);
            } else {
                failed.add(tag);
            }
        }
        prefs(context).edit().putStringSet("tags", stored).apply();
        send(context, answer(FrontiaPushMessageReceiver.METHOD_DEL_TAGS)
                .putStringArrayListExtra(FrontiaPushMessageReceiver.EXTRA_SUCCESS_TAGS, removed)
                .putStringArrayListExtra(FrontiaPushMessageReceiver.EXTRA_FAIL_TAGS, failed));
    }

    private static Intent answer(String method) {
        return new Intent(FrontiaPushMessageReceiver.ACTION_RECEIVE)
                .putExtra(FrontiaPushMessageReceiver.EXTRA_METHOD, method)
                .putExtra(FrontiaPushMessageReceiver.EXTRA_ERROR_CODE, 0)
                .putExtra(FrontiaPushMessageReceiver.EXTRA_REQUEST_ID,
                        String.valueOf(requests.incrementAndGet()));
    }

    private static void send(Context context, Intent answer) {
        answer.setPackage(context.getPackageName());
        context.sendBroadcast(answer);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
