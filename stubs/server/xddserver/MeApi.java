/*
 * Stand-in for the app's school server: the account's own security and the ways into an account.
 * Security questions and passwords (api/SecurityRequest), verification codes for binding a mobile
 * and for a password reset by mobile (api/MobileVerifyRequest), a password reset by email
 * (AuthRequest's "reset"), registering a new kindergarten (SchoolQueryRequest, ReverseGeocodeRequest,
 * AuthRequest's "register/school") and signing in on the web by the QR code the web page shows
 * (api/QrCodeRequest; the web page's own calls are "qrcode" and "qrcode/<uuid>"). Codes and reset
 * passwords are not sent by SMS or mail: they are put in State.outbox.
 */
package xddserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class MeApi {

    /** How long a verification code holds. */
    static final long CODE_LIFETIME = 10 * 60 * 1000L;

    /** A verification code sent to a mobile number for one purpose. */
    private static final class Code {
        final String code;
        final long sentAt = System.currentTimeMillis();

        Code(String code) {
            this.code = code;
        }
    }

    /** A sign-in on the web: 0 shown, 2 scanned by "user", 3 confirmed (then "token"), 4 cancelled. */
    private static final class WebSignIn {
        final String domain;
        int state;
        String user;
        String token;

        WebSignIn(String domain) {
            this.domain = domain;
        }
    }

    private final State state;
    private final SecureRandom random = new SecureRandom();
    /** Codes by purpose and mobile ("bind 139...", "reset 139...", "register 139..."). */
    private final Map<String, Code> codes = new HashMap<>();
    /** Each user's security questions and answers, "question\nanswer". */
    private final Map<String, List<String>> answers = new HashMap<>();
    private final Map<String, WebSignIn> webSignIns = new HashMap<>();

    MeApi(State state) {
        this.state = state;
    }

    void register(Router router) {
        router.add("GET", "security/questions", this::questions);
        router.add("POST", "s/security/me/questions", this::myQuestions);
        router.add("POST", "s/security/me/questions/change", this::changeQuestions);
        router.add("POST", "s/security/me/password/change", this::changePassword);
        router.add("GET", "security/user/questions", this::userQuestions);
        router.add("POST", "security/questions/verify", this::verifyAnswers);
        router.add("POST", "security/questions/password/reset", this::resetByAnswers);
        router.add("POST", "s/me/vcode", ex -> sendCode(ex, "bind"));
        router.add("POST", "s/me/mobile", this::bindMobile);
        router.add("POST", "reset/password/mobile/vcode", ex -> sendCode(ex, "reset"));
        router.add("POST", "reset/password/verify/vcode", this::verifyResetCode);
        router.add("POST", "mobile/reset/password", this::resetByMobile);
        router.add("POST", "reset", this::resetByEmail);
        router.add("GET", "geocoder", this::geocoder);
        router.add("GET", "near/schools", this::nearSchools);
        router.add("POST", "register/school/vcode", ex -> sendCode(ex, "register"));
        router.add("POST", "register/school", this::registerSchool);
        router.add("POST", "qrcode", this::webQrCode);
        router.add("GET", "qrcode/{}", this::webQrState);
        router.add("POST", "s/qrcode/scan", this::scan);
        router.add("GET", "s/qrcode/pull", ex -> ex.data(new JSONObject().put("state", String.valueOf(scanned(ex).state))));
        router.add("POST", "s/qrcode/confirm", this::confirmWeb);
        router.add("POST", "s/qrcode/cancel", this::cancelWeb);
    }

    // ---- passwords and security questions ----

    private State.Login login(JSONObject user) {
        State.Login login = state.logins.get(user.optString("id"));
        if (login == null) {
            throw new ApiError(403, 0, "这个用户没有登录账号");
        }
        return login;
    }

    /** Checks the signed-in user's password, given in the parameter; 403 if wrong. */
    private State.Login checkPassword(Exchange ex, String param) {
        State.Login login = login(ex.user);
        if (!login.password.equals(ex.param(param))) {
            throw new ApiError(403, 0, "密码错误");
        }
        return login;
    }

    private static String newPassword(Exchange ex) {
        String password = ex.param("password", "");
        if (!password.matches("[0-9a-zA-Z_]{6,30}")) {
            throw new ApiError(400, 0, "密码须为 6 到 30 位字母、数字或下划线");
        }
        return password;
    }

    /** The user an account name (mobile, email or 豆豆号) signs in, or 403. */
    private JSONObject account(String name) {
        String id = name == null ? null : state.userIdForLogin(name.trim());
        if (id == null || state.users.get(id).optBoolean("deleted")) {
            throw new ApiError(403, 0, "账号不存在：" + name);
        }
        return state.users.get(id);
    }

    /** Three "question\nanswer" entries with distinct questions and an answer each; else 400. */
    private static List<String> answersOf(Exchange ex) {
        List<String> qa = new ArrayList<>();
        for (String entry : ex.paramList("qa")) {
            String[] parts = entry.split("\n", 2);
            if (parts.length < 2 || parts[0].trim().isEmpty() || parts[1].trim().isEmpty()) {
                throw new ApiError(400, 0, "每个密保问题都要有答案");
            }
            String question = parts[0].trim();
            for (String other : qa) {
                if (other.startsWith(question + "\n")) {
                    throw new ApiError(400, 0, "密保问题重复：" + question);
                }
            }
            qa.add(question + "\n" + parts[1].trim());
        }
        if (qa.size() != 3) {
            throw new ApiError(400, 0, "需要设置三个密保问题");
        }
        return qa;
    }

    /** Whether the answers match the user's saved ones, question by question. */
    private boolean answersMatch(JSONObject user, List<String> given) {
        List<String> saved = answers.get(user.optString("id"));
        return saved != null && saved.size() == given.size() && saved.containsAll(given);
    }

    private void questions(Exchange ex) {
        ex.data(new JSONArray(state.securityQuestions));
    }

    private void myQuestions(Exchange ex) throws Exception {
        checkPassword(ex, "password");
        JSONArray data = new JSONArray();
        for (String entry : answers.getOrDefault(ex.user.optString("id"), new ArrayList<>())) {
            String[] parts = entry.split("\n", 2);
            data.put(new JSONObject().put("q", parts[0]).put("a", parts[1]));
        }
        ex.data(data);
    }

    private void changeQuestions(Exchange ex) throws Exception {
        checkPassword(ex, "password");
        answers.put(ex.user.getString("id"), answersOf(ex));
        ex.user.put("questionsEnabled", 1);
        ex.user.put("v", ex.user.getInt("v") + 1);
        ex.data(new JSONObject());
    }

    private void changePassword(Exchange ex) {
        State.Login login = checkPassword(ex, "oldPassword");
        login.password = newPassword(ex);
        ex.data(new JSONObject());
    }

    /** The questions (without answers) an account set, for a reset; 400 without a name. */
    private void userQuestions(Exchange ex) {
        String name = ex.param("loginName", "").trim();
        if (name.isEmpty()) {
            throw new ApiError(400, 0, "请填写账号");
        }
        JSONArray data = new JSONArray();
        for (String entry : answers.getOrDefault(account(name).optString("id"), new ArrayList<>())) {
            data.put(entry.split("\n", 2)[0]);
        }
        ex.data(data);
    }

    private JSONObject checkAnswers(Exchange ex) {
        JSONObject user = account(ex.param("loginName"));
        if (!answersMatch(user, answersOf(ex))) {
            throw new ApiError(403, 0, "密保答案不正确");
        }
        return user;
    }

    private void verifyAnswers(Exchange ex) {
        checkAnswers(ex);
        ex.data(new JSONObject());
    }

    private void resetByAnswers(Exchange ex) throws Exception {
        JSONObject user = checkAnswers(ex);
        login(user).password = newPassword(ex);
        signIn(ex, user);
    }

    /** Answers {"data": {"userId", "token"}} for a new sign-in of the user, as after a reset. */
    private void signIn(Exchange ex, JSONObject user) throws Exception {
        String token = state.newToken();
        state.tokens.put(token, user.getString("id"));
        login(user).signedInBefore = true;
        ex.data(new JSONObject().put("userId", user.getString("id")).put("token", token)
                .put("school", user.optString("school")));
    }

    /** A password reset by email: a new password is mailed to the address; 404 if no account has it. */
    private void resetByEmail(Exchange ex) throws Exception {
        String email = ex.param("email", "").trim();
        String id = email.isEmpty() ? null : state.userIdForLogin(email);
        if (id == null || !email.equals(state.users.get(id).optString("email"))) {
            throw new ApiError(404, 0, "没有账号绑定这个邮箱：" + email);
        }
        String password = String.format("%08d", random.nextInt(100000000));
        login(state.users.get(id)).password = password;
        state.send(email, "您的新密码是 " + password + "，请登录后修改。");
        ex.data(new JSONObject());
    }

    // ---- verification codes ----

    /** The "mobile" parameter: 400 with code 11 when missing, 12 when not a mobile number. */
    private static String mobileParam(Exchange ex) {
        String mobile = ex.param("mobile", "").trim();
        if (mobile.isEmpty()) {
            throw new ApiError(400, 11, "请填写手机号码");
        }
        if (!mobile.matches("1[0-9]{10}")) {
            throw new ApiError(400, 12, "手机号码格式不正确：" + mobile);
        }
        return mobile;
    }

    /**
     * Sends a code to a mobile: to bind it to the signed-in user (403 when another account has
     * it), to reset the password of the account that has it (404 when none), or to register a
     * kindergarten with it (400 code 2 when an account has it).
     */
    private void sendCode(Exchange ex, String purpose) throws Exception {
        String mobile = mobileParam(ex);
        String owner = state.userIdForLogin(mobile);
        if (purpose.equals("bind") && owner != null && !owner.equals(ex.user.optString("id"))) {
            throw new ApiError(403, 0, "这个手机号码已绑定其他账号");
        } else if (purpose.equals("reset") && owner == null) {
            throw new ApiError(404, 0, "没有账号绑定这个手机号码");
        } else if (purpose.equals("register") && owner != null) {
            throw new ApiError(400, 2, "这个手机号码已注册");
        }
        Code code = new Code(String.format("%06d", random.nextInt(1000000)));
        codes.put(purpose + " " + mobile, code);
        state.send(mobile, "验证码 " + code.code + "，10分钟内有效。");
        ex.data(new JSONObject());
    }

    /**
     * Checks "vcode" against the code sent to the mobile for the purpose: 400 with code 21 when
     * missing, 22 when wrong (or none was sent), 23 when expired. A used code is dropped.
     */
    private void checkCode(Exchange ex, String purpose, String mobile, boolean use) {
        String vcode = ex.param("vcode", "").trim();
        if (vcode.isEmpty()) {
            throw new ApiError(400, 21, "请填写验证码");
        }
        Code code = codes.get(purpose + " " + mobile);
        if (code == null || !code.code.equals(vcode)) {
            throw new ApiError(400, 22, "验证码错误");
        }
        if (System.currentTimeMillis() - code.sentAt > CODE_LIFETIME) {
            codes.remove(purpose + " " + mobile);
            throw new ApiError(400, 23, "验证码已过期");
        }
        if (use) {
            codes.remove(purpose + " " + mobile);
        }
    }

    private void bindMobile(Exchange ex) throws Exception {
        String mobile = mobileParam(ex);
        checkCode(ex, "bind", mobile, true);
        String owner = state.userIdForLogin(mobile);
        if (owner != null && !owner.equals(ex.user.optString("id"))) {
            throw new ApiError(403, 0, "这个手机号码已绑定其他账号");
        }
        State.Login login = state.logins.get(ex.user.getString("id"));
        if (login != null) {
            login.names.remove(ex.user.optString("mobile"));
            login.names.add(mobile);
        }
        ex.user.put("mobile", mobile);
        ex.user.put("v", ex.user.getInt("v") + 1);
        ex.data(new JSONObject());
    }

    private void verifyResetCode(Exchange ex) {
        checkCode(ex, "reset", mobileParam(ex), false);
        ex.data(new JSONObject());
    }

    private void resetByMobile(Exchange ex) throws Exception {
        String mobile = mobileParam(ex);
        checkCode(ex, "reset", mobile, false);
        JSONObject user = account(mobile);
        login(user).password = newPassword(ex);
        codes.remove("reset " + mobile);
        signIn(ex, user);
    }

    // ---- registering a kindergarten ----

    /** The {province, city} names of an area code, or of the area a school names (by code or by names); null if unknown. */
    private String[] areaNames(String area) {
        JSONArray provinces = state.provinces != null ? state.provinces : new JSONArray();
        for (int i = 0; area != null && i < provinces.length(); i++) {
            JSONObject province = provinces.optJSONObject(i);
            JSONArray cities = province.optJSONArray("cities");
            for (int k = 0; cities != null && k < cities.length(); k++) {
                JSONObject city = cities.optJSONObject(k);
                if (area.equals(city.optString("code")) || area.equals(province.optString("name") + city.optString("name"))) {
                    return new String[] { province.optString("name"), city.optString("name") };
                }
            }
        }
        return null;
    }

    /**
     * The address at a point, in the shape the map service answers: the province and city (or
     * district) whose centre ("at" in the seed) is nearest, within about 50 km; none elsewhere.
     */
    private void geocoder(Exchange ex) throws Exception {
        double lng = Double.parseDouble(ex.param("lng", "1000"));
        double lat = Double.parseDouble(ex.param("lat", "1000"));
        JSONObject address = new JSONObject();
        double best = 0.5;
        JSONArray provinces = state.provinces != null ? state.provinces : new JSONArray();
        for (int i = 0; i < provinces.length(); i++) {
            JSONArray cities = provinces.getJSONObject(i).optJSONArray("cities");
            for (int k = 0; cities != null && k < cities.length(); k++) {
                JSONArray at = cities.getJSONObject(k).optJSONArray("at");
                if (at != null && Math.hypot(at.getDouble(0) - lng, at.getDouble(1) - lat) < best) {
                    best = Math.hypot(at.getDouble(0) - lng, at.getDouble(1) - lat);
                    String city = cities.getJSONObject(k).getString("name");
                    address = new JSONObject().put("province", provinces.getJSONObject(i).getString("name"))
                            .put("city", city).put("district", city);
                }
            }
        }
        ex.json(new JSONObject().put("addressComponent", address));
    }

    /** The kindergartens (not head offices) in the area of "area" (a city code); 400 without one. */
    private void nearSchools(Exchange ex) throws Exception {
        String code = ex.param("area", "");
        if (areaNames(code) == null) {
            throw new ApiError(400, 0, "请选择地区");
        }
        JSONArray data = new JSONArray();
        for (JSONObject school : state.schools.values()) {
            if (Arrays.equals(areaNames(school.optString("area")), areaNames(code)) && school.optInt("isHQ") == 0) {
                data.put(new JSONObject().put("name", school.optString("name")).put("area", code));
            }
        }
        ex.data(data);
    }

    /**
     * A new kindergarten with its head, who signs in with the mobile and password; answered at the
     * top level, {"userId", "token", "school"}. 400 with code 3 for a missing name or area.
     */
    private void registerSchool(Exchange ex) throws Exception {
        String mobile = mobileParam(ex);
        String name = ex.param("name", "").trim();
        String area = ex.param("area", "").trim();
        if (name.isEmpty() || areaNames(area) == null) {
            throw new ApiError(400, 3, "请填写园所名称并选择地区");
        }
        if (state.userIdForLogin(mobile) != null) {
            throw new ApiError(400, 2, "这个手机号码已注册");
        }
        String password = ex.param("passwd", "");
        if (password.length() < 6) {
            throw new ApiError(400, 0, "密码太短");
        }
        checkCode(ex, "register", mobile, true);
        JSONObject head = state.addSchool(name, area, mobile, password);
        String token = state.newToken();
        state.tokens.put(token, head.getString("id"));
        JSONObject json = new JSONObject();
        json.put("userId", head.getString("id"));
        json.put("token", token);
        json.put("school", head.getString("school"));
        ex.json(json);
    }

    // ---- signing in on the web by QR code ----

    /** The web page's sign-in: a new code for the site at "domain", with what its QR code shows. */
    private void webQrCode(Exchange ex) throws Exception {
        String domain = ex.param("domain", "").trim();
        if (domain.isEmpty()) {
            throw new ApiError(400, 0, "缺少网站域名");
        }
        String uuid = state.newToken();
        webSignIns.put(uuid, new WebSignIn(domain));
        JSONObject text = new JSONObject().put("uuid", uuid).put("domain", domain);
        ex.data(new JSONObject().put("uuid", uuid).put("text", text.toString()));
    }

    /** What the web page polls: the state, and once confirmed the user and token it signs in with. */
    private void webQrState(Exchange ex) throws Exception {
        WebSignIn web = webSignIns.get(ex.groups[0]);
        if (web == null) {
            throw new ApiError(404, 0, "二维码不存在");
        }
        JSONObject data = new JSONObject().put("state", web.state);
        if (web.state == 3) {
            data.put("userId", web.user).put("token", web.token);
        }
        ex.data(data);
    }

    private WebSignIn webSignIn(Exchange ex) {
        WebSignIn web = webSignIns.get(ex.param("uuid", ""));
        if (web == null) {
            throw new ApiError(404, 0, "二维码不存在");
        }
        return web;
    }

    /** The sign-in this user scanned; 403 for one scanned by another. */
    private WebSignIn scanned(Exchange ex) {
        WebSignIn web = webSignIn(ex);
        if (web.state != 0 && !ex.user.optString("id").equals(web.user)) {
            throw new ApiError(403, 0, "二维码已被其他用户扫描");
        }
        return web;
    }

    private void scan(Exchange ex) {
        WebSignIn web = scanned(ex);
        if (!web.domain.equals(ex.param("domain"))) {
            throw new ApiError(400, 0, "二维码与网站不符：" + ex.param("domain"));
        }
        if (web.state != 0) {
            throw new ApiError(409, 0, "二维码已被使用");
        }
        web.state = 2;
        web.user = ex.user.optString("id");
        ex.data(new JSONObject());
    }

    private void confirmWeb(Exchange ex) {
        WebSignIn web = scanned(ex);
        if (web.state != 2) {
            throw new ApiError(409, 0, "二维码未在等待确认");
        }
        web.state = 3;
        web.token = state.newToken();
        state.tokens.put(web.token, web.user);
        ex.data(new JSONObject());
    }

    private void cancelWeb(Exchange ex) {
        WebSignIn web = scanned(ex);
        if (web.state != 3) {
            web.state = 4;
        }
        ex.data(new JSONObject());
    }
}
