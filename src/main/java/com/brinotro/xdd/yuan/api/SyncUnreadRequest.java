package com.brinotro.xdd.yuan.api;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.data.ChatExtraDao;
import com.brinotro.xdd.yuan.data.ForumExtraStore;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the unread counts of the current user's chats and forums, which the tab badge and the
 * chat and forum lists read, then reloads the home chat list, which carries each chat's count
 * over from here.
 */
public final class SyncUnreadRequest extends JsonEntityHandler {

    public SyncUnreadRequest() {
        this.method = HttpMethod.GET;
    }

    @Override
    public final void execute() throws Exception {
        super.execute();
        checkCancelled();
        // No ids: the whole home list, which also drops chats that are gone.
        ApiRequests.homeChats(new ArrayList<String>()).execute();
    }

    @Override
    protected final String getUrl() {
        return XddApp.apiBaseUrl + "s/unread";
    }

    @Override
    protected final void buildBody(Map<String, Object> params) {
    }

    /**
     * The counts replace the stored ones, so a chat or forum the answer leaves out has none.
     */
    @Override
    protected final void handleJson(JSONObject json) throws Exception {
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            return;
        }
        JSONArray chats = data.optJSONArray("chats");
        JSONArray forums = data.optJSONArray("forums");
        try {
            XddApp.database.beginTransaction();
            ChatExtraDao.deleteChatExtras(1);
            if (chats != null) {
                for (int i = 0; i < chats.length(); i++) {
                    ChatExtraDao.saveChatExtra(parseChatExtra(chats.optJSONObject(i)));
                }
            }
            ForumExtraStore.deleteAll();
            if (forums != null) {
                for (int i = 0; i < forums.length(); i++) {
                    ForumExtraStore.saveOrUpdate(parseForumExtra(forums.optJSONObject(i)));
                }
            }
            XddApp.database.setTransactionSuccessful();
        } finally {
            XddApp.database.endTransaction();
        }
    }
}
