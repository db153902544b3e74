/*
 * Handles push notification rows. It returns the 30 newest by creation time and counts unread
 * rows. save replaces earlier notifications for the same note or chat.
 */
package com.brinotro.xdd.yuan.data;

import com.brinotro.xdd.yuan.entity.PushNotification;

import java.util.List;

/**
 * Push notification local database operations.
 * Provides a data access layer for the presentation code to query/insert/delete PushNotification entities.
 */
public final class PushNotificationStore extends EntityDao
{
    
    public static List<PushNotification> findRecent() {
        QueryBuilder qb = new QueryBuilder().orderByDesc("create_time_in_millis");
        qb.setLimit(30);
        List<PushNotification> notes = queryList(PushNotification.class, qb);
        return notes;
    }
    
    public static int countUnread() {
        QueryBuilder qb = new QueryBuilder().whereEquals("is_read", false);
        return count(PushNotification.class, qb);
    }
    
    private static void deleteByField(String fieldName, String value) {
        QueryBuilder qb = new QueryBuilder().whereEquals(fieldName, value);
        deleteWhere(PushNotification.class, qb);
    }
    
    public static boolean save(PushNotification notification) {
        if (notification == null) {
            return false;
        }
        // A note id takes precedence over a chat id; with neither set, nothing is deleted and the
        // notification is simply added.
        if (notification.noteId != null && notification.noteId.length() > 0) {
            deleteByField("note_id", notification.noteId);
        }
        else if (notification.chatId != null && notification.chatId.length() > 0) {
            deleteByField("chat_id", notification.chatId);
        }
        insert(notification);
        // Returns true for every non-null notification once it is inserted; only a null argument
        // yields false.
        return true;
    }

}
