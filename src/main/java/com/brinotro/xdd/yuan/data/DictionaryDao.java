/*
 * Stores string settings as dictionary rows keyed by the pair (type, key). Here type is usually
 * one of the KEY_ constants and key the current user id, so most settings are kept per user.
 * setDictionaryValue upserts and stamps updateAt, and the typed getters parse the stored text,
 * falling back to a default. Search bookmarks are saved as a JSON array of {"keyword": ...}
 * objects and parsed back into a list. Branch school names are stored as JSON array text.
 */
package com.brinotro.xdd.yuan.data;

import com.brinotro.xdd.yuan.api.JsonEntityHandler;
import com.brinotro.xdd.yuan.entity.Dictionary;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DictionaryDao extends EntityDao {

    public static void removeDictionary(String type, String key) {
        String selection = "type=? and key=?";
        String[] selectionArgs = new String[] { type, key };
        Dictionary dictionary = queryOneWhere(Dictionary.class, selection, selectionArgs);
        // Nothing is deleted when no row matches.
        if (dictionary != null) {
            delete(dictionary);
        }
    }

    public static void setDictionaryValue(String type, String key, String value) {
        String selection = "type=? and key=?";
        String[] selectionArgs = new String[] { type, key };
        Dictionary dictionary = queryOneWhere(Dictionary.class, selection, selectionArgs);
        // Upsert on (type, key). updateAt is set to now on both the update and insert paths.
        if (dictionary != null) {
            dictionary.value = value;
            dictionary.updateAt = Calendar.getInstance();
            update(dictionary);
        } else {
            dictionary = new Dictionary();
            dictionary.type = type;
            dictionary.key = key;
            dictionary.value = value;
            dictionary.updateAt = Calendar.getInstance();
            insert(dictionary);
        }
    }

    public static String getDictionaryValue(String type, String key, String defaultVal) {
        String selection = "type=? and key=?";
        String[] selectionArgs = new String[] { type, key };
        Dictionary dictionary = queryOneWhere(Dictionary.class, selection, selectionArgs);
        // The default applies only when no row exists; a stored row with a null value returns
        // null.
        return dictionary != null ? dictionary.value : defaultVal;
    }

    /**
     * A missing row or text that is not an integer gives 0. For example, "42" gives 42, while "4x"
     * gives 0 after printing the stack trace.
     */
    public static int getIntValue(String type, String key) {
        String val = getDictionaryValue(type, key, null);
        int result = 0;
        if (val != null) {
            try {
                result = Integer.parseInt(val);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * A missing row gives defaultValue. Any stored text other than "true", ignoring case, reads as
     * false, so "yes" or "1" give false.
     */
    public static boolean getBooleanValue(String type, String key, boolean defaultValue) {
        String val = getDictionaryValue(type, key, null);
        boolean result = defaultValue;
        if (val != null) {
            try {
                result = Boolean.parseBoolean(val);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * These constants fill the type column. ClassDao reads the first two to sort classes.
     */
    public static final String KEY_ALL_CLASSES_ORDER = "com.brinotro.dictionary.key.all_classes_order";
    public static final String KEY_MY_CLASSES_ORDER = "com.brinotro.dictionary.key.my_classes_order";
    public static final String KEY_FIRST_TIME = "com.brinotro.dictionary.key.first_time";
    public static final String KEY_NOTIFY_SOUND_SETTING = "com.brinotro.dictionary.key.notify_sound_setting";
    public static final String KEY_PUBLISH_PROGRESS = "com.brinotro.dictionary.key.publish_progress";
    public static final String KEY_SEARCH_BOOKMARK = "com.brinotro.dictionary.key.search_bookmark";
    public static final String KEY_MSG_UNREAD_COUNT = "com.brinotro.dictionary.unread.service.note.count";
    public static final String KEY_CHAT_UNREAD_COUNT = "com.brinotro.dictionary.unread.service.chat.count";
    public static final String KEY_BRANCH_SCHOOL_NAMES = "com.brinotro.dictionary.unread.branch_school";

    public static void setFirstTime(boolean firstTime) {
        setDictionaryValue(KEY_FIRST_TIME, AccountDao.getCurrentUserId(),
                String.valueOf(firstTime));
    }

    public static void setNoteUnreadCount(int unreadCount) {
        setDictionaryValue(KEY_MSG_UNREAD_COUNT, AccountDao.getCurrentUserId(),
                String.valueOf(unreadCount));
    }

    public static boolean getNotifySound() {
        String userId = AccountDao.getCurrentUserId();
        // Defaults to true when nothing is stored. With no account, getCurrentUserId gives an
        // empty string, which is used as the key.
        return userId != null ? getBooleanValue(KEY_NOTIFY_SOUND_SETTING, userId, true) : false;
    }

    public static int getChatUnreadCount() {
        String userId = AccountDao.getCurrentUserId();
        return userId != null ? getIntValue(KEY_CHAT_UNREAD_COUNT, userId) : 0;
    }

    public static void setPublishProgress(String tag, int progress) {
        // The key is the caller's tag rather than a user id, so this value is not separated per
        // account.
        setDictionaryValue(KEY_PUBLISH_PROGRESS, tag, String.valueOf(progress));
    }

    public static void setSearchBookmarks(List<String> keywords) {
        String jsonStr = bookmarksToJson(keywords);
        setDictionaryValue(KEY_SEARCH_BOOKMARK, AccountDao.getCurrentUserId(),
                String.valueOf(jsonStr));
    }

    /**
     * For example, ["a", "b"] becomes [{"keyword":"a"},{"keyword":"b"}].
     */
    private static String bookmarksToJson(List<String> keywords) {
        int n = keywords.size();
        JSONArray array = new JSONArray();
        for (int i = 0; i < n; i++) {
            JSONObject json = new JSONObject();
            try {
                json.put("keyword", keywords.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(json);
        }
        return array.toString();
    }

    /**
     * Null or malformed text gives an empty list, because the JSONArray constructor throws before
     * anything is added. Non-object elements are skipped, and objects without a keyword give "".
     */
    public static List<String> parseBookmarks(String jsonStr) {
        List<String> result = new ArrayList<String>();
        if (jsonStr != null) {
            try {
                JSONArray array = new JSONArray(jsonStr);
                int n = array.length();
                for (int i = 0; i < n; i++) {
                    JSONObject json = array.optJSONObject(i);
                    if (json != null) {
                        result.add(json.optString("keyword", ""));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static List<String> getBranchSchools() {
        String userId = AccountDao.getCurrentUserId();
        // When nothing is stored, the text "[]" is parsed.
        return userId != null ? JsonEntityHandler.parseStringListText(getDictionaryValue(
                KEY_BRANCH_SCHOOL_NAMES, userId, new JSONArray().toString())) : new ArrayList<String>();
    }

    public static void setBranchSchools(JSONArray list) {
        String userId = AccountDao.getCurrentUserId();
        if (userId != null) {
            setDictionaryValue(KEY_BRANCH_SCHOOL_NAMES, userId, list.toString());
        }
    }
}
