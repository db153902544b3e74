/*
 * Exchanges school and staff data with the server, with a type code from 1 to 7, fixed by the
 * factory methods, deciding HTTP method, URL, body and response handling. School info (1) and
 * school lists (6) are parsed into School records, their referenced users are preloaded through
 * UserListRequest, and each school is inserted or updated by saveSchool. Staff creation (3) stores
 * the returned user, and switching (7) passes the returned user id, token and school to the
 * current account. parseStream skips JSON parsing for types 2 and 4, and getSchool returns a
 * school only for type 1.
 */
package com.brinotro.xdd.yuan.api;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.SchoolDao;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.School;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.error.AppException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SchoolSyncRequest extends JsonEntityHandler {

    /**
     * Shared by all instances and held while type 6 saves its parsed schools, so two list syncs
     * never save schools at the same time.
     */
    public static final Object lock = new Object();

    // type: 1.get school info    2.set school info    3.post staff    4.put school staff    5.send school staff email    6.get school list 7.switch school
    private final int type;

    private School school;
    private String schoolId;
    private String staffId;
    private String email;
    private int staffType;
    private String staffName;

    // type =  3
    private int staffHq;

    /**
     * Used for types 1 and 6, both GET.
     */
    private SchoolSyncRequest(int type) {
        this.method = HttpMethod.GET;
        this.type = type;
    }

    private SchoolSyncRequest(School school) {
        this.method = HttpMethod.POST;
        this.type = 2;
        this.school = school;
    }

    /**
     * Every request built here is a type-3 POST.
     */
    private SchoolSyncRequest(int hq, int staffType, String staffName) {
        this.method = HttpMethod.POST;
        this.type = 3;
        this.staffHq = hq;
        this.staffType = staffType;
        this.staffName = staffName;
    }

    /**
     * Only types 4 (PUT, id is the staff id) and 5 (POST, id is an email) set fields here.
     */
    private SchoolSyncRequest(int type, String schoolId, String id) {
        this.type = type;
        if (this.type == 4) {
            this.method = HttpMethod.PUT;
            this.schoolId = schoolId;
            this.staffId = id;
        } else if (this.type == 5) {
            this.method = HttpMethod.POST;
            this.schoolId = schoolId;
            this.email = id;
        }
    }

    private SchoolSyncRequest(String targetSchool) {
        this.type = 7;
        this.method = HttpMethod.POST;
        this.schoolId = targetSchool;
    }

    public static SchoolSyncRequest forSchool(School school) {
        return new SchoolSyncRequest(school);
    }

    public static SchoolSyncRequest forSchoolInfo() {
        return new SchoolSyncRequest(1);
    }

    /**
     * Both this and forCodeSend build type 3: forCode uses hq 0 and mode as staff type, while
     * forCodeSend sets hq to 1 and uses its hq argument as staff type.
     */
    public static SchoolSyncRequest forCode(int mode, String name) {
        return new SchoolSyncRequest(0, mode, name);
    }

    public static SchoolSyncRequest forCodeSend(int hq, String name) {
        return new SchoolSyncRequest(1, hq, name);
    }

    public static SchoolSyncRequest forStaff(String schoolId, String staffId) {
        return new SchoolSyncRequest(4, schoolId, staffId);
    }

    public static SchoolSyncRequest forStaffEmail(String schoolId, String email) {
        return new SchoolSyncRequest(5, schoolId, email);
    }

    public static SchoolSyncRequest forSchoolList() {
        return new SchoolSyncRequest(6);
    }

    public static SchoolSyncRequest forSwitch(String targetSchool) {
        return new SchoolSyncRequest(targetSchool);
    }

    @Override
    protected final void handleJson(JSONObject json) throws Exception {
        JSONObject data;
        switch (type) {
        case 1:
            data = json.optJSONObject("data");
            School info = parseSchool(data);
            try {
                // 更新联系人
                if (info.master != null && info.master.length() > 0) {
                    Set<String> ids = new HashSet<String>();
                    ids.add(info.master);
                    ids.add(info.userId);
                    UserListRequest.preloadUsers(ids, false);
                }
            } catch (AppException e) {
                if (e.getErrorCode() == 20000) {
                    throw new AppException(10000);
                } else {
                    throw e;
                }
            }
            // Kept so getSchool can return it after execute.
            school = info;
            saveSchool(info);
            break;
        case 3:
            data = json.optJSONObject("data");
            User user = parseUser(data);
            User existedUser = UserDao.findUser(user.id, false);
            if (existedUser == null) {
                UserDao.saveUser(user);
            } else {
                // The stored record's identity is copied onto the parsed user before
                // UserDao.update, as saveSchool does for schools.
                user.identity = existedUser.identity;
                UserDao.update(user);
            }
            break;
        case 6:
            JSONArray ja = json.optJSONArray("data");
            if (ja != null) {
                final int len = ja.length();
                List<School> schools = new ArrayList<School>();
                Set<String> ids = new HashSet<String>();
                // Master and user ids from all schools, skipping null or empty ones, go into one
                // set so a single preload covers the whole list.
                for (int i = 0; i < len; i++) {
                    School school = parseSchool(ja.optJSONObject(i));
                    schools.add(school);
                    if (school.master != null && school.master.length() > 0) {
                        ids.add(school.master);
                    }
                    if (school.userId != null && school.userId.length() > 0) {
                        ids.add(school.userId);
                    }
                }
                try {
                    UserListRequest.preloadUsers(ids, false);
                } catch (AppException e) {
                    if (e.getErrorCode() == 20000) {
                        throw new AppException(10000);
                    } else {
                        throw e;
                    }
                }
                synchronized (lock) {
                    for (School s : schools) {
                        saveSchool(s);
                    }
                }
            }
            break;
        case 7:
            JSONObject j = json.optJSONObject("data");
            String userId = j.optString("userId");
            String token = j.optString("token");
            String targetSchool = j.optString("school");
            // optString gives "" for any missing key, so absent fields reach switchSchool as empty
            // strings.
            AccountDao.getCurrentAccount().switchSchool(userId, token, targetSchool);
            break;
        default:
            break;
        }
    }

    /**
     * Copies an existing record's identity so update hits it, otherwise inserts; a non-empty memo
     * also renames the school's user locally when that user is stored.
     */
    private static void saveSchool(School s) {
        School existedSchool = (School) SchoolDao.findUserEntity(s);
        if (existedSchool != null) {
            s.identity = existedSchool.identity;
            SchoolDao.update(s);
        } else {
            SchoolDao.insert(s);
        }
        if (s.memo != null && s.memo.length() > 0) {
            User user = UserDao.findUser(s.userId, false);
            if (user != null) {
                user.name = s.memo;
                UserDao.update(user);
            }
        }
    }

    @Override
    protected final String getUrl() {
        String path = null;
        switch (type) {
        case 1 :
            path = "s/y/school";
            break;
        case 2 :
            path = "s/y/school";
            break;
        case 3 :
            path = "s/y/staff";
            break;
        case 4 :
            // schoolId "s1" and staffId "u2" give "s/y/school/s1/staff/u2".
            path = String.format("s/y/school/%s/staff/%s", schoolId, staffId);
            break;
        case 5 :
            path = String.format("s/y/school/%s/staff/send", schoolId);
            break;
        case 6 :
            path = "s/y/schools";
            break;
        case 7 :
            path = String.format("s/y/switch/school/%s", schoolId);
            break;
        default :
            break;
        }
        return XddApp.apiBaseUrl + path;
    }

    @Override
    protected final void buildBody(Map<String, Object> body) {
        // Only non-null school fields are sent (area must also be non-empty), so fields left null
        // are not sent; location uses bracketed keys.
        if (type == 2) {
            if (school != null) {
                if (school.area != null && school.area.length() > 0)
                    body.put("area", school.area);
                if (school.longtitude != null)
                    body.put("loc[long]", school.longtitude);
                if (school.latitude != null)
                    body.put("loc[lat]", school.latitude);
                if (school.desc != null)
                    body.put("desc", school.desc);
                if (school.addr != null)
                    body.put("addr", school.addr);
                if (school.tel != null)
                    body.put("tel", school.tel);
                if (school.mobile != null)
                    body.put("mobile", school.mobile);
                if (school.contact != null)
                    body.put("contact", school.contact);
                if (school.url != null)
                    body.put("url", school.url);
            }
        } else if (type == 3) {
            // hq is included only when 1, and gender is always 0.
            if (staffHq == 1)
                body.put("hq", staffHq);
            body.put("name", staffName);
            body.put("type", staffType);
            body.put("gender", 0);
        } else if (type == 5) {
            body.put("email", email);
        }
    }

    @Override
    protected final void parseStream(InputStream inputStream) throws Exception {
        // Type 2 ignores the response body and fetches school info again. Type 4 reloads the staff
        // user, by version, so a user fetched within the hour comes back deleted too. All other
        // types parse JSON in the parent class.
        if (type == 2) {
            SchoolSyncRequest req = SchoolSyncRequest.forSchoolInfo();
            req.execute();
        } else if (type == 4) {
            Set<String> ids = new HashSet<String>();
            ids.add(staffId);
            UserListRequest.preloadUsers(ids, true);
        } else{
            super.parseStream(inputStream);
        }
    }

    public final School getSchool() {
        // Types other than 1 return null, even type 2, whose constructor also sets school.
        return type == 1 ? school : null;
    }
}
