/*
 * Stand-in for the app's school server: signing in and out (api/AuthRequest). A sign-in answers
 * {"data": {"userId", "token", "school", "firstSignIn"}}; refusals are 401 with the codes
 * AuthRequest.onServerError maps: 23 for an unknown account, 25 for a deleted one, and any
 * other code (24 here) for a wrong password, which the app shows as 20024. The device's push
 * channel is registered for the signed-in user (util/push/BaiduPushManager's s/me/push). A head
 * office's head or admin switches to a school of its head office (api/SchoolSyncRequest's
 * s/y/switch/school/<id>): a new token that acts in that school, answered as a sign-in is.
 */
package xddserver;

import org.json.JSONObject;

final class AccountApi {

    private final State state;

    AccountApi(State state) {
        this.state = state;
    }

    void register(Router router) {
        router.add("POST", "signin", this::signIn);
        router.add("POST", "s/signout", this::signOut);
        router.add("POST", "s/me/push", this::push);
        router.add("POST", "s/y/switch/school/{}", this::switchSchool);
    }

    private void signIn(Exchange ex) throws Exception {
        String name = ex.param("loginName", "").trim();
        String password = ex.param("passwd");
        if (name.isEmpty() || password == null) {
            throw new ApiError(400, 0, "请填写账号和密码");
        }
        String userId = state.userIdForLogin(name);
        if (userId == null) {
            throw new ApiError(401, 23, "账号不存在：" + name);
        }
        JSONObject user = state.users.get(userId);
        if (user.optBoolean("deleted")) {
            throw new ApiError(401, 25, "账号已被删除：" + name);
        }
        State.Login login = state.logins.get(userId);
        if (!login.password.equals(password)) {
            throw new ApiError(401, 24, "密码错误");
        }
        String token = state.newToken();
        state.tokens.put(token, userId);
        JSONObject data = new JSONObject();
        data.put("userId", userId);
        data.put("token", token);
        data.put("school", user.getString("school"));
        data.put("firstSignIn", !login.signedInBefore);
        login.signedInBefore = true;
        ex.data(data);
    }

    private void switchSchool(Exchange ex) throws Exception {
        if (!state.managesForHq(ex.user, ex.groups[0])) {
            throw new ApiError(403, 0, "只有总部的园长和管理员可以切换到本总部的学校");
        }
        String token = state.newToken();
        state.tokens.put(token, ex.user.getString("id"));
        state.tokenSchools.put(token, ex.groups[0]);
        ex.data(new JSONObject().put("userId", ex.user.getString("id")).put("token", token)
                .put("school", ex.groups[0]));
    }

    private void signOut(Exchange ex) throws Exception {
        state.tokens.remove(ex.token);
        ex.data(new JSONObject());
    }

    /** channelId and the push service's userId; a channel reaches one account, the last to register it. */
    private void push(Exchange ex) throws Exception {
        String channelId = ex.param("channelId", "").trim();
        String pushUserId = ex.param("userId", "").trim();
        if (channelId.isEmpty() || pushUserId.isEmpty()) {
            throw new ApiError(400, 0, "缺少 channelId 或 userId");
        }
        for (JSONObject u : state.users.values()) {
            if (channelId.equals(u.optString("pushChannelId"))) {
                u.remove("pushChannelId");
                u.remove("pushUserId");
            }
        }
        ex.user.put("pushChannelId", channelId);
        ex.user.put("pushUserId", pushUserId);
        ex.data(new JSONObject());
    }
}
