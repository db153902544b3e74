/*
 * Drives a forum's member endpoint in three kinds chosen by factory: forPage lists members with
 * GET and paging, forUser sends a user id with PUT, and withData POSTs a payload string. All three
 * use the URL s/forum/{id}/member. buildBody, parseStream and handleJson branch on requestType,
 * and the getters return results only for the kinds that produce them. buildSelectionBody is a
 * separate helper that turns a member selection map into a JSON body.
 */
package com.brinotro.xdd.yuan.api;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.data.ForumStore;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.Forum;
import com.brinotro.xdd.yuan.entity.User;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ForumMemberRequest extends JsonEntityHandler {

    private int requestType = 1;
    private String forumId;
    private int page;
    private int pageSize;
    private List<User> members = null;
    private boolean hasMore = false;
    private int memberCount = 0;
    private String userId;
    private String payload;

    /**
     * Type 3 takes arg as the POST payload; any other type takes it as a user id for a PUT.
     */
    private ForumMemberRequest(int type, String forumId, String arg) {
        this.requestType = type;
        this.forumId = forumId;
        if (type == 3) {
            this.method = HttpMethod.POST;
            payload = arg;
        } else {
            this.method = HttpMethod.PUT;
            userId = arg;
        }
    }

    /**
     * A negative page becomes 0 and a non-positive pageSize becomes 25; requestType keeps its
     * initial 1.
     */
    private ForumMemberRequest(String forumId, int page, int pageSize) {
        this.method = HttpMethod.GET;
        this.forumId = forumId;
        if (page < 0) {
            page = 0;
        }
        this.page = page;
        if (pageSize <= 0) {
            pageSize = 25;
        }
        this.pageSize = pageSize;
    }

    public static ForumMemberRequest forPage(String forumId, int page, int pageSize) {
        return new ForumMemberRequest(forumId, page, pageSize);
    }

    public static ForumMemberRequest forUser(String forumId, String userId) {
        return new ForumMemberRequest(2, forumId, userId);
    }

    public static ForumMemberRequest withData(String forumId, String data) {
        return new ForumMemberRequest(3, forumId, data);
    }

    /**
     * Keys are class ids mapped to selected user ids, plus the special keys allStaff and allClass.
     * An empty list means the whole group: empty allStaff sets allStaff true, and an empty class
     * goes to classUserIds; non-empty lists add to userIds. allClass drops the remaining classes.
     * Example: {allStaff:[], c1:[], c2:[u1]} gives allStaff true, allClass false, classUserIds
     * [c1], userIds [u1]. Returns null for null input or on a JSON error.
     */
    public static JSONObject buildSelectionBody(Map<String, List<String>> forumMembers) {
        if (forumMembers == null) {
            return null;
        }
        try {
            JSONObject body = new JSONObject();
            // Copied so removing and clearing keys leaves the caller's map unchanged.
            Map<String, List<String>> collection = new HashMap<String, List<String>>(forumMembers);
            List<String> userIds = new ArrayList<String>();
            List<String> classIds = new ArrayList<String>();

            if (collection.containsKey("allStaff")) {
                List<String> allStaffIds = collection.get("allStaff");
                if (allStaffIds.size() <= 0) {
                    body.put("allStaff", true);
                } else {
                    body.put("allStaff", false);
                    userIds.addAll(allStaffIds);
                }
                collection.remove("allStaff");
            } else {
                body.put("allStaff", false);
            }
            if (collection.containsKey("allClass")) {
                body.put("allClass", true);
                collection.clear();
            } else {
                body.put("allClass", false);
            }
            for (String classId : collection.keySet()) {
                List<String> selectedUserIds = collection.get(classId);
                if (selectedUserIds.size() <= 0) {
                    classIds.add(classId);
                } else {
                    userIds.addAll(selectedUserIds);
                }
            }

            JSONArray filledClassArray = new JSONArray(classIds);
            JSONArray userIdArray = new JSONArray(userIds);
            body.put("classUserIds", filledClassArray);
            body.put("userIds", userIdArray);
            return body;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected boolean needsAuth() {
        return false;
    }

    @Override
    protected void parseStream(InputStream is) throws Exception {
        // The reply to the PUT kind is not parsed.
        if (requestType != 2) {
            super.parseStream(is);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void handleJson(JSONObject json) throws Exception {
        if (requestType == 1) {
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                members = new ArrayList<User>();
                memberCount = data.optInt("memberCount", 0);
                hasMore = data.optBoolean("hasMore", false);
                JSONArray jsonIds = data.optJSONArray("members");
                final int len = jsonIds.length();
                ArrayList<String> userIds = new ArrayList<String>();
                for (int i = 0; i < len; ++i) {
                    userIds.add(jsonIds.optString(i));
                }
                // 先把用户拉下来
                UserListRequest.preloadUsers(new HashSet(userIds), false);

                // Ids that are still missing from UserDao after the preload are skipped, so
                // members can be shorter than the id list; the server order is kept.
                for (String uid : userIds) {
                    User user = UserDao.getUser(uid);
                    if (user != null) {
                        members.add(user);
                    }
                }
            }
        } else if (requestType == 3) {
            // The withData reply holds the updated forum; it is stored locally and gives the new
            // member count.
            Forum forum = parseForum(json.optJSONObject("data"));
            ForumStore.save(forum);
            memberCount = forum.memberCount;
        }
    }

    @Override
    protected String getUrl() {
        if (requestType == 1 || requestType == 2 || requestType == 3) {
            String urlSuffix = String.format("s/forum/%s/member", forumId);
            return XddApp.apiBaseUrl + urlSuffix;
        }
        return null;
    }

    @Override
    protected void buildBody(Map<String, Object> requestData) {
        if (requestType == 1) {
            requestData.put("page", page);
            requestData.put("pageSize", pageSize);
        } else if (requestType == 2) {
            requestData.put("userId", userId);
        } else if (requestType == 3) {
            requestData.put("data", payload);
        }
    }

    /**
     * Results exist only for the listing kind; otherwise the getters return null, false and -1.
     */
    public List<User> getMembers() {
        return requestType == 1 ? members : null;
    }

    public boolean hasMoreMembers() {
        return requestType == 1 ? hasMore : false;
    }

    public int getMemberCount() {
        return (requestType == 1 || requestType == 3) ? memberCount : -1;
    }
}
