/*
 * Stores and removes chats scoped to the current user: every lookup and delete matches both
 * account_id, taken from AccountDao, and the chat id. saveChat upserts on that pair and returns
 * true only when a new row was inserted.
 */
package com.brinotro.xdd.yuan.data;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.db.TableMapper;
import com.brinotro.xdd.yuan.entity.Chat;

public final class ChatDao extends EntityDao {

    public static boolean saveChat(Chat chat) {
        boolean added = false;
        Chat tmp = getChatById(chat.id);
        if (tmp == null) {
            insert(chat);
            added = true;
        } else {
            // Reusing the stored identity makes update overwrite the existing row.
            chat.identity = tmp.identity;
            update(chat);
        }
        return added;
    }

    public static Chat getChatById(String groupId) {
        String selection = "account_id=? and id=?";
        // Because of the account scope, the same chat id under another signed-in user is a
        // separate row.
        String[] selectionArgs = new String[] { String.valueOf(AccountDao.getCurrentUserId()),
                String.valueOf(groupId) };
        return queryOneWhere(Chat.class, selection, selectionArgs);
    }

    public static void deleteChat(String id) {
        String where = "account_id=? and id=?";
        String[] whereArgs = new String[] { String.valueOf(AccountDao.getCurrentUserId()),
                String.valueOf(id) };
        String sql = "delete from " + TableMapper.getTableName(Chat.class) + " where " + where;
        XddApp.database.execSQL(sql, whereArgs);
    }

}
