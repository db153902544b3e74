/*
 * Stand-in for the app's school server: the signed-in user's profile (api/ProfileRequest: read,
 * saved, notification settings, cover), users by id (UserListRequest's s/batch/user), and new
 * cover and icon pictures (api/ImageUploadRequest: s/change/cover, s/change/icon).
 */
package xddserver;

import org.json.JSONArray;
import org.json.JSONObject;

final class ProfileApi {

    private final State state;

    ProfileApi(State state) {
        this.state = state;
    }

    void register(Router router) {
        router.add("GET", "s/me/profile", this::profile);
        router.add("POST", "s/me/profile", this::saveProfile);
        router.add("POST", "s/batch/user", this::batchUser);
        router.add("POST", "s/change/cover", ex -> changePicture(ex, "cover"));
        router.add("POST", "s/change/icon", ex -> changePicture(ex, "icon"));
    }

    private void profile(Exchange ex) throws Exception {
        ex.data(state.profileJson(ex.user));
    }

    /** The profile form, the notification form and the cover; "xrep" names another user to change. */
    private void saveProfile(Exchange ex) throws Exception {
        JSONObject target = ex.user;
        String xrep = ex.param("xrep");
        if (xrep != null && !xrep.isEmpty()) {
            target = state.users.get(xrep);
            if (target == null) {
                throw new ApiError(404, 0, "没有这个用户：" + xrep);
            }
        }
        if (!state.mayEdit(ex.user, target)) {
            throw new ApiError(403, 0, "没有权限修改这个用户");
        }
        String name = ex.param("firstName");
        if (name != null && name.trim().isEmpty()) {
            throw new ApiError(400, 0, "名字不能为空");
        }
        String mobile = ex.param("mobile");
        State.Login login = state.logins.get(target.getString("id"));
        if (mobile != null && !mobile.isEmpty() && !mobile.equals(target.optString("mobile"))) {
            String owner = state.userIdForLogin(mobile);
            if (owner != null && !owner.equals(target.getString("id"))) {
                throw new ApiError(400, 0, "这个手机号码已绑定其他账号");
            }
            if (login != null) {
                login.names.remove(target.optString("mobile"));
                login.names.add(mobile);
            }
        }
        String email = ex.param("email") != null ? ex.param("email").trim() : null;
        if (email != null && !email.equals(target.optString("email"))) {
            if (!ManageApi.EMAIL.matcher(email).matches()) {
                throw new ApiError(400, 0, "邮箱格式不正确");
            }
            String owner = state.userIdForLogin(email);
            if (owner != null && !owner.equals(target.getString("id"))) {
                throw new ApiError(403, 0, "这个邮箱已绑定其他账号");
            }
            if (login != null) {
                login.names.remove(target.optString("email"));
                login.names.add(email);
            }
        }
        if (ex.param("cover") != null && !ex.param("cover").equals(target.optString("cover"))) {
            state.addAlbumPhoto(target.getString("id"), "cover", ex.param("cover"));
        }
        for (String k : new String[] { "firstName", "email", "area", "url", "desc", "mobile", "cover" }) {
            if (ex.param(k) != null) {
                target.put(k, ex.param(k).trim());
            }
        }
        for (String k : new String[] { "gender", "lunar", "birthDay" }) {
            if (ex.param(k) != null) {
                target.put(k, ex.longParam(k, 0));
            }
        }
        if (ex.param("lbs") != null) {
            target.put("lbs", ex.param("lbs").equals("1"));
        }
        JSONObject notification = target.getJSONObject("notification");
        for (String k : new String[] { "comment", "emotion", "chat", "fromYuanToYuan" }) {
            String param = "notification[" + k + "]";
            if (ex.param(param) != null) {
                notification.put(k, ex.longParam(param, 0));
            }
        }
        target.put("v", target.getInt("v") + 1);
        ex.data(state.profileJson(target));
    }

    /** Each "id" is "<userId>.<version>"; a user comes back unless the app already holds that version. */
    private void batchUser(Exchange ex) throws Exception {
        JSONArray data = new JSONArray();
        for (String entry : ex.paramList("id")) {
            int dot = entry.lastIndexOf('.');
            String id = dot >= 0 ? entry.substring(0, dot) : entry;
            int version = 0;
            try {
                version = dot >= 0 ? Integer.parseInt(entry.substring(dot + 1)) : 0;
            } catch (NumberFormatException e) {
                throw new ApiError(400, 0, "id 有误：" + entry);
            }
            JSONObject u = state.users.get(id);
            if (u != null && (version == 0 || version != u.getInt("v"))) {
                data.put(state.userJson(u, ex.user));
            }
        }
        ex.data(data);
    }

    /**
     * A new picture in "pic"; "xrep" names another user whose picture it replaces (ImageUploadRequest
     * then sets that user's record, UserDao.setCover/setIcon by id), one the caller may change.
     */
    private void changePicture(Exchange ex, String field) throws Exception {
        Exchange.Part pic = ex.files.get("pic");
        if (pic == null || pic.data.length == 0) {
            throw new ApiError(400, 0, "请选择图片");
        }
        JSONObject target = ex.user;
        String xrep = ex.param("xrep");
        if (xrep != null && !xrep.isEmpty()) {
            target = state.users.get(xrep);
            if (target == null) {
                throw new ApiError(404, 0, "没有这个用户：" + xrep);
            }
            if (!state.mayEdit(ex.user, target)) {
                throw new ApiError(403, 0, "没有权限修改这个用户");
            }
        }
        String url = state.fileUrl(state.storeFile('i', pic.data, ex.user.getString("id")));
        target.put(field, url);
        state.addAlbumPhoto(target.getString("id"), field, url);
        target.put("v", target.getInt("v") + 1);
        JSONObject data = new JSONObject();
        data.put("url", url);
        ex.data(data);
    }
}
