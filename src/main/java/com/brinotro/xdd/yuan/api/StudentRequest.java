/*
 * Builds one of seven class membership calls, selected by the mode each factory sets, and mirrors
 * the result in local tables. Creating an invite, sending an e-mail invite, deleting a student and
 * renaming a student or staff member are handled in parseStream without reading the reply. Listing
 * a class, and the import mode, parse the student array and preload every student, dad and mom
 * user. They then replace the class's rows in the student table, keeping earlier identities.
 * execute adds 404 handling that clears local state for some modes.
 */
package com.brinotro.xdd.yuan.api;

import android.content.ContentValues;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.data.ClassDao;
import com.brinotro.xdd.yuan.data.StudentDao;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.db.TableMapper;
import com.brinotro.xdd.yuan.entity.Student;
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

public final class StudentRequest extends JsonEntityHandler {
    
    /**
     * Templates filled with a class id or a user id in getUrl.
     */
    private static String studentPath = "s/y/student/%s";

    private static String classStudentsPath = "s/y/class/%s/student";
    
    private static String classSendPath = "s/y/class/%s/student/send";
    
    private static String classImportPath = "s/y/class/%s/student/import";
    
    private static String classUpdatePath = "s/y/class/%s/student/update";
    
    private static String staffPath = "s/y/staff/%s";
    
    // 1: create, 2: delete, 3: class list, 4: e-mail invite, 5: import,
    // 6: class member update, 7: staff update
    private int mode = 0;
    
    private String personName;
    
    private String mobile;
    
    private String classId;
    
    private String email;
    
    private List<String> names;
    
    private String userId;
    
    private String name;
    
    /**
     * Used only for modes 2 and 3: delete uses PUT with userId, and the class list uses GET with
     * classId.
     */
    private StudentRequest(int m, String id) {
        mode = m;
        if (m == 3) {
            classId = id;
            this.method = HttpMethod.GET;
        } else if (m == 2) {
            userId = id;
            this.method = HttpMethod.PUT;
        }
    }
    
    /**
     * Used for modes 6 and 7; the staff update passes a null cid, leaving classId null, since
     * staffPath needs only the user id.
     */
    private StudentRequest(int m, String cid, String id, String n) {
        mode = m;
        userId = id;
        if (cid != null) classId = cid;
        name = n;
        this.method = HttpMethod.POST;
    }
    
    private StudentRequest(String cid, String em) {
        mode = 4;
        email = em;
        classId = cid;
        this.method = HttpMethod.POST;
    }

    /**
     * Mode 1 shares its path with mode 3; this POST method, against GET for the list, tells them
     * apart.
     */
    private StudentRequest(String name, String mob, String clsId) {
        mode = 1;
        this.personName = name;
        this.mobile = mob;
        this.method = HttpMethod.POST;
        classId = clsId;
    }
    
    public static StudentRequest createInvite(String name, String mob, String clsId) {
        return new StudentRequest(name, mob, clsId);   
    }
    
    public static StudentRequest createDelete(String userId) {
        return new StudentRequest(2, userId);
    }
    
    public static StudentRequest createClassList(String classId) {
        return new StudentRequest(3, classId);
    }
    
    public static StudentRequest createEmailInvite(String classId, String email) {
        return new StudentRequest(classId, email);
    }
    
    public static StudentRequest createUpdate(String cid, String userId, String name) {
        return new StudentRequest(6, cid, userId, name);
    }
    
    public static StudentRequest createStaffUpdate(String userId, String name) {
        return new StudentRequest(7, null, userId, name);
    }

    @Override
    protected final void handleJson(JSONObject jobj) throws Exception {
        // Only modes 3 and 5 act on the reply; for every other mode the switch does nothing.
        JSONArray array = jobj.optJSONArray("data");
        
        Set<String> userIds = new HashSet<String>();
        List<Student> studentList = new ArrayList<Student>();
        
        switch (mode) {
        case 3:
        case 5:
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jo = array.optJSONObject(i);
                    Student s = new Student();
                    s.name = jo.optString("name");
                    s.userId = jo.optString("userId");
                    s.dadUserId = jo.optString("dadUserId");
                    s.momUserId = jo.optString("momUserId");
                    // The class id comes from the request, not the reply.
                    s.classId = classId;
                    studentList.add(s);
                    // The set merges repeated ids, so a parent shared by two students is preloaded
                    // once.
                    userIds.add(s.userId);
                    userIds.add(s.dadUserId);
                    userIds.add(s.momUserId);
                }
                if (userIds.size() > 0) {
                    try {
                        // Preloading runs before any local row changes; error code 20000 is
                        // rethrown as 10000, other codes unchanged, and the second argument is
                        // true only for the class list mode.
                        UserListRequest.preloadUsers(userIds, mode == 3);
                    } catch (AppException e) {
                        if (e.getErrorCode() == 20000) {
                            throw new AppException(10000);
                        } else {
                            throw e;
                        }
                    }
                }
                // delete class member
                checkCancelled();
                List<Student> oldList = new ArrayList<Student>();
                for (int i = 0; i < studentList.size(); i++) {
                    // oldList stays index-aligned with studentList and holds null where no record
                    // exists for that user.
                    oldList.add(StudentDao.findByUser(studentList.get(i).userId));
                }
                String rawSql = "class_id=?";
                String[] args = new String[] { classId };
                // Every row of this class is removed, so students missing from the reply disappear
                // locally.
                XddApp.database.delete(TableMapper.getTableName(Student.class), rawSql, args);
                for (int i = 0; i < studentList.size(); i++) {
                    Student s = studentList.get(i);
                    // The lookup is by user id alone and was made before the delete. When an
                    // earlier record is found, its identity is carried over because the response
                    // does not contain it; a record the delete removed is written back under it.
                    Student old = oldList.get(i);
                    if (old != null) {
                        s.identity = old.identity;
                        if (StudentDao.update(s) == 0) {
                            ContentValues values = new ContentValues();
                            TableMapper.fillContentValues(s, values);
                            values.put("identity", s.identity);
                            XddApp.database.insertOrThrow(TableMapper.getTableName(Student.class), null, values);
                        }
                    } else {
                        // Students with no earlier record get a new row through StudentDao.insert.
                        StudentDao.insert(s);
                    }
                }
            }
            break;

        default:
            break;
        }
    }

    @Override
    protected final String getUrl() {
        String postfix = null;
        switch (mode) {
        // Example: mode 4 with classId "c1" gives apiBaseUrl + "s/y/class/c1/student/send"; mode 0
        // or any unlisted mode gives null.
        case 1:
        case 3:
            postfix = String.format(classStudentsPath, classId);
            break;
        case 2:
            postfix = String.format(studentPath, userId);
            break;
        case 4:
            postfix = String.format(classSendPath, classId);
            break;
        case 5:
            postfix = String.format(classImportPath, classId);
            break;
        case 6:
            postfix = String.format(classUpdatePath, classId);
            break;
        case 7:
            postfix = String.format(staffPath, userId);
            break;
        default:
            break;    
        }

        return postfix == null ? null : XddApp.apiBaseUrl + postfix;
    }

    @Override
    protected final void buildBody(Map<String, Object> params) {
        // Mode 2 has no case and sends an empty body; mode 7 sends only the name because the user
        // id is already in the URL.
        switch (mode) {
        case 1:
            params.put("name", personName);
            params.put("mobile", mobile);
            break;
        case 3:
            params.put("class", classId);
            break;
        case 4:
            params.put("email", email);
            break;
        case 5:
            params.put("class", classId);
            params.put("name", names);
            break;
        case 6:
            params.put("name", name);
            params.put("userId", userId);
            break;
        case 7:
            params.put("name", name);
            break;
        }
    }
    
    @Override
    protected final void parseStream(InputStream is) throws Exception {
        // Modes 1 and 4 skip the reply; modes 2, 6 and 7 apply the change locally without reading
        // it; only modes 3 and 5 reach the inherited parsing.
        switch (mode) {
        case 1:
        case 4:
            break;
        case 2:
            StudentDao.deleteByUser(userId);
            break;
        case 6:
            // The user's own name is set first, then the student row; each parent's name becomes
            // the student name followed by a localized suffix from the app resources.
            String mongoId = userId;
            UserDao.setUserName(mongoId, name);
            Student s = StudentDao.findByUser(mongoId);
            s.name = name;
            StudentDao.update(s);
            User dadUser = UserDao.getUser(s.dadUserId);
            User momUser = UserDao.getUser(s.momUserId);
            dadUser.name = s.name + XddApp.appContext.getResources().getString(R.string.dad_name_modify);
            momUser.name = s.name + XddApp.appContext.getResources().getString(R.string.mom_name_modify);
            UserDao.update(dadUser);
            UserDao.update(momUser);
            break;
        case 7:
            UserDao.setUserName(userId, name);
            break;
        default:
            super.parseStream(is);
            break;
        }
    }

    @Override
    public final void execute() throws Exception {
        try {
            super.execute();
        } catch (AppException e) {
            // On 404, a delete is treated as done and its local row removed; invite, list and
            // e-mail modes drop the local class and rethrow; other modes let the 404 pass without
            // error; any other error is rethrown.
            if (e.getErrorCode() == 404) {
                switch (mode) {
                case 2:
                    StudentDao.deleteByUser(userId);
                    break;
                case 1:
                case 3:
                case 4:
                    ClassDao.deleteClass(classId);
                    throw e;
                default:
                    ;
                }
            } else {
                throw e;
            }
        }
    }
}
