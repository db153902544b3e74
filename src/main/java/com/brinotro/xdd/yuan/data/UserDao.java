/*
 * Reads and writes users, with single-user lookups going through the shared ObjectCache. findUser
 * checks the cache, then the user table, and caches any row it finds; on a miss it can return a
 * fake user built from the id instead of null. Other queries select users by a list of ids, by
 * class charge, by school role codes or by grade. saveUser does its lookup and write in one
 * transaction and updates only when the incoming version is higher.
 */
package com.brinotro.xdd.yuan.data;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.entity.ClassEntity;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.entity.cache.ObjectCache;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class UserDao extends EntityDao {

    public static User getUser(String uid) {
        // A null uid gives null. Otherwise the result is never null, because needCreate is true.
        return uid == null ? null : findUser(uid, true);
    }

    public static User findUser(String uid, boolean needCreate) {
        ObjectCache cache = ObjectCache.getInstance();
        User user = (User) cache.get(User.class, uid);
        if (user == null) {
            user = queryOneWhere(User.class, "id=?", new String[] { uid });
            if (user == null) {
                // Fake users are not cached, so the next lookup for this uid queries the table
                // again.
                user = needCreate ? User.getFakeUser(uid) : null;
            } else {
                cache.set(User.class, uid, user);
            }
        }
        return user;
    }

    public static List<User> getUsersByIds(List<String> uids) {
        List<User> users = null;
        // A null or empty list returns null, not an empty list.
        if (uids != null && uids.size() != 0) {
            int count = uids.size();
            String paramsString = "";
            String[] selectionArgs = new String[count];
            for (int i = 0; i < count; i++) {
                if (i == 0) {
                    paramsString += "(";
                }
                paramsString += "?";
                selectionArgs[i] = uids.get(i);
                if (i == count - 1) {
                    paramsString += ")";
                } else {
                    paramsString += ",";
                }
            }
            // For example, three ids give "id in(?,?,?)", with the ids bound in list order.
            String selection = "id in" + paramsString;
            users = queryListDetailed(User.class, false, selection, selectionArgs, null, null,
                    null, null);
        }
        return users;
    }

    public static String getUserFullName(String uid) {
        User user = findUser(uid, true);
        // findUser with needCreate true returns either a stored or a fake user, so getFullName is
        // always called on an object.
        return user.getFullName();
    }

    public static void setUserName(String uid, String name) {
        User user = findUser(uid, false);
        if (user != null) {
            user.name = name;
            update(user);
            ObjectCache cache = ObjectCache.getInstance();
            // The cache is refreshed so later findUser calls see the new name.
            cache.set(User.class, uid, user);
        }
    }

    public static List<User> findUsersByCharge(String classId) {
        String selection = "charge_of_string LIKE ?";
        // This is a substring match: class id "c1" also matches charge text containing "c12". Any
        // % or _ inside classId also acts as a LIKE wildcard.
        String[] selectionArgs = new String[] { "%" + classId + "%" };
        List<User> users = queryListDetailed(User.class, false, selection, selectionArgs, null,
                null, null, null);
        return users;
    }

    public static List<User> getSchoolMembers(String schoolId) {
        String selection = "school_id=? and (who=? or who=? or who=? or who=? or who=?) and deleted=?";
        // Matches five role codes in who and deleted equal to "0", all bound as text. Results are
        // sorted by created_at, newest first.
        String[] selectionArgs = new String[] { schoolId, "11", "10", "12", "14", "13", "0" };
        String orderBy = "created_at desc";
        List<User> users = queryListDetailed(User.class, false, selection, selectionArgs, null,
                null, orderBy, null);
        return users;
    }

    public static List<User> getSchoolTeachers() {
        Profile profile = ProfileStore.getCurrentProfile();
        // Needs a current profile, since profile.id is read without a null check. It returns null
        // when the user or their school id is missing.
        User user = findUser(profile.id, false);
        if (user == null) {
            return null;
        }
        String schoolId = user.getCurrentSchoolId();
        if (schoolId == null || schoolId.length() <= 0) {
            return null;
        }
        String selection = "school_id=? and who=? and deleted=?";
        String[] selectionArgs = new String[] { schoolId, "10", "0" };
        return queryListDetailed(User.class, false, selection, selectionArgs, null, null, null,
                null);
    }

    public static List<User> getUsersOfGrade(String gradeUid) {
        String selection = "grade_user_id=?";
        String[] selectionArgs = new String[] { gradeUid };
        List<ClassEntity> classes = queryListDetailed(ClassEntity.class, false, selection,
                selectionArgs, null, null, null, null);
        // Gathers the users in charge of the grade itself, plus those in charge of each class
        // whose grade_user_id matches. The HashSet drops users found more than once, according to
        // User's equals and hashCode, so the order of the returned list is not defined.
        Set<User> users = new HashSet<User>();
        List<User> feeders = findUsersByCharge(gradeUid);
        users.addAll(feeders);
        for (ClassEntity entity : classes) {
            feeders = findUsersByCharge(entity.userId);
            users.addAll(feeders);
        }
        return new ArrayList<User>(users);
    }

    public static boolean setCover(String uid, String url) {
        // Returns false and writes nothing when no stored user exists. setIcon behaves the same
        // way.
        User user = findUser(uid, false);
        if (user != null) {
            user.cover = url;
            update(user);
            return true;

        }
        return false;
    }

    public static boolean setIcon(String uid, String url) {
        User user = findUser(uid, false);
        if (user != null) {
            user.icon = url;
            update(user);
            return true;
        }
        return false;
    }

    public static long saveUser(User user) {
        long id;
        XddApp.database.beginTransaction();
        try {
            User tmp = findUser(user.id, false);
            if (tmp == null) {
                id = insert(user);
            } else {
                // The identity is copied into the passed user on every existing-row path, even
                // when no update follows.
                user.identity = tmp.identity;
                id = user.identity;
                // An equal or lower version leaves the stored row untouched but still returns its
                // identity. ObjectCache is not written here.
                if (user.version > tmp.version) {
                    update(user);
                }
            }
            XddApp.database.setTransactionSuccessful();
        } finally {
            XddApp.database.endTransaction();
        }
        return id;
    }

}
