/*
 * Stand-in for the app's school server: signing in and out (api/AuthRequest). A sign-in answers
 * {"data": {"userId", "token", "school", "firstSignIn"}}; refusals are 401 with the codes
 * AuthRequest.onServerError maps: 23 for an unknown account, 25 for a deleted one, and any
 * other code (24 here) for a wrong password, which the app shows as 20024.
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
    }

    private void signIn(Exchange ex) throws Exception {
        String name = ex.param("loginName", "").trim();
        String password = ex.param("passwd");
        if (name.isEmpty() || password == null) {
            throw new ApiError(400, 0, "loginName and passwd are required");
        }
        String userId = state.userIdForLogin(name);
        if (userId == null) {
            throw new ApiError(401, 23, "no such account: " + name);
        }
        JSONObject user = state.users.get(userId);
        if (user.optBoolean("deleted")) {
            throw new ApiError(401, 25, "account removed: " + name);
        }
        State.Login login = state.logins.get(userId);
        if (!login.password.equals(password)) {
            throw new ApiError(401, 24, "wrong password");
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

    private void signOut(Exchange ex) throws Exception {
        state.tokens.remove(ex.token);
        ex.data(new JSONObject());
    }
}
