/*
 * Persists chat entries per current user, keyed by account_id plus entry id, and reads the newest
 * entry of a chat by create_at. addChatEntry writes one marker entry with a fixed id and type 101,
 * timed at the chat's latest entry, and skips the insert when that id already exists for the user.
 * deleteChatEntries removes every entry of one chat for the current user.
 */
package com.brinotro.xdd.yuan.data;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.db.TableMapper;
import com.brinotro.xdd.yuan.entity.ChatEntry;

import java.util.List;

public final class ChatEntryDao extends EntityDao {

    public static boolean saveChatEntry(ChatEntry entry) {
        boolean added = false;
        // The lookup is by entry id within the current account. The method returns true only on
        // insert.
        ChatEntry tmp = getChatEntryById(entry.id);
        if (tmp == null) {
            insert(entry);
            added = true;
        } else {
            entry.identity = tmp.identity;
            update(entry);
        }
        return added;
    }

    public static ChatEntry getLatestChatEntry(String chatId) {
        String[] selectionArgs = new String[] { String.valueOf(AccountDao.getCurrentUserId()),
                String.valueOf(chatId) };
        String selection = "account_id=? and chat_id=?";
        String orderBy = "create_at desc";
        String limit = "1";
        // Descending create_at with limit "1" yields the newest entry. The result is null when the
        // chat has no entries.
        List<ChatEntry> entries = queryListDetailed(ChatEntry.class, false, selection,
                selectionArgs, null, null, orderBy, limit);
        return entries != null && entries.size() > 0 ? entries.get(0) : null;
    }

    private static ChatEntry getChatEntryById(String id) {
        String selection = "account_id=? and id=?";
        String[] selectionArgs = new String[] { String.valueOf(AccountDao.getCurrentUserId()),
                String.valueOf(id) };
        return queryOneWhere(ChatEntry.class, selection, selectionArgs);
    }

    public static void deleteChatEntries(String chatId) {
        String where = "chat_id=? and account_id=?";
        String[] whereArgs = new String[] { String.valueOf(chatId),
                String.valueOf(AccountDao.getCurrentUserId()) };
        String sql = "delete from " + TableMapper.getTableName(ChatEntry.class) + " where " + where;
        XddApp.database.execSQL(sql, whereArgs);
    }

    public static void addChatEntry(String chatId, String userId) {
        // Fetched before the new entry is built so createAt can copy the latest entry's timestamp.
        // With no entries, createAt keeps the ChatEntry default.
        ChatEntry tip = getLatestChatEntry(chatId);
        ChatEntry entry = new ChatEntry();
        entry.id = "0@@@@0";
        entry.type = 101;
        entry.userId = userId;
        // The current user id is wrapped in square brackets, for example "u1" becomes "[u1]".
        entry.extUserId = "[" + AccountDao.getCurrentUserId() + "]";
        entry.chatId = chatId;
        entry.accountId = AccountDao.getCurrentUserId();
        if (tip != null) {
            entry.createAt = tip.createAt;
        }
        // The existence check matches account and id but not chat. Once this fixed id is stored
        // for the current user, later calls for any chat insert nothing.
        if (getChatEntryById(entry.id) == null) {
            insert(entry);
        }
    }

}
