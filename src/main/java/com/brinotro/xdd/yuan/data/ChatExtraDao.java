/*
 * Keeps extra records per chat, keyed by chat id and a numeric type that is bound as text.
 * saveChatExtra upserts on chat id, type and account identity, while the get and delete methods
 * match only chat id and type. getUnreadCount sums the unread field over every extra of type 1.
 */
package com.brinotro.xdd.yuan.data;

import com.brinotro.xdd.yuan.entity.ChatExtra;

import java.util.List;

public final class ChatExtraDao extends EntityDao {

    public static boolean saveChatExtra(ChatExtra extra) {
        boolean added = false;
        String objId = extra.chatId;
        int type = extra.type;
        String accountIdentity = extra.accountIdentity;
        QueryBuilder builder = new QueryBuilder();
        // Both values are converted to strings before binding; a null chat id becomes "null".
        builder.whereEquals("chat_id", String.valueOf(objId));
        builder.whereEquals("type", String.valueOf(type));
        // Account identity is part of the upsert key, so the same chat and type saved under
        // different identities produce separate rows.
        builder.whereEquals("account_identity", accountIdentity);
        ChatExtra tmp = queryOne(ChatExtra.class, builder);
        if (tmp == null) {
            insert(extra);
            added = true;
        } else {
            extra.identity = tmp.identity;
            update(extra);
        }
        return added;
    }

    public static ChatExtra getChatExtra(String objId, int type) {
        QueryBuilder builder = new QueryBuilder();
        builder.whereEquals("chat_id", String.valueOf(objId));
        builder.whereEquals("type", String.valueOf(type));
        // No account_identity condition here, so rows saved under any identity can match.
        return queryOne(ChatExtra.class, builder);
    }

    public static List<ChatExtra> getChatExtras(int type) {
        QueryBuilder builder = new QueryBuilder();
        builder.whereEquals("type", String.valueOf(type));
        return queryList(ChatExtra.class, builder);
    }

    public static void deleteChatExtra(String objId, int type) {
        QueryBuilder builder = new QueryBuilder();
        builder.whereEquals("chat_id", String.valueOf(objId));
        builder.whereEquals("type", String.valueOf(type));
        deleteWhere(ChatExtra.class, builder);
    }

    public static void deleteChatExtras(int type) {
        QueryBuilder builder = new QueryBuilder();
        builder.whereEquals("type", String.valueOf(type));
        deleteWhere(ChatExtra.class, builder);
    }

    public static int getUnreadCount() {
        int count = 0;
        List<ChatExtra> extras = getChatExtras(1);
        // For example, unread values of 2, 0 and 5 give 7. With no type-1 extras the result is 0.
        for (ChatExtra extra : extras) {
            count += extra.unread;
        }
        return count;
    }
}
