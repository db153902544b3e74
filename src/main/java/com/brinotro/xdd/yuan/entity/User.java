/*
 * Holds one user or organization record: its fields marked with FieldAnnotation plus role, type,
 * org-type and gender codes. buildSubFields parses chargeOfString, a JSON array, into the chargeOf
 * id list. The role predicates test the who code. The charge checks combine that role with
 * chargeOf, or with the target's org type looked up through UserDao. The school comes from
 * getCurrentSchoolId, which reads AccountDao for the logged-in user and schoolId otherwise, and
 * getSchool then loads it once through SchoolDao.
 */
package com.brinotro.xdd.yuan.entity;

import android.util.SparseIntArray;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.annotation.FieldAnnotation;
import com.brinotro.xdd.yuan.annotation.NamedTypeAnnotation;
import com.brinotro.xdd.yuan.api.JsonEntityHandler;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.data.SchoolDao;
import com.brinotro.xdd.yuan.data.UserDao;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

@NamedTypeAnnotation(name = "user")
public class User extends AbstractEntity {

    /**
     * isKid requires TYPE_COMMON, and isChargeOf branches on orgType only for TYPE_ORG targets.
     */
    public static final int TYPE_COMMON = 1;
    public static final int TYPE_ORG = 2;

    /**
     * isChargeOf treats ORG_TYPE_SCHOOL separately and handles every other org type, grade or
     * class, the same way.
     */
    public static final int ORG_TYPE_SCHOOL = 1;
    public static final int ORG_TYPE_GRADE = 2;
    public static final int ORG_TYPE_CLASS = 3;

    /**
     * Parents use codes 1 and 2 and staff roles use 10 to 14, while a kid is WHO_KID combined with
     * TYPE_COMMON.
     */
    public static final int WHO_KID = 0;
    public static final int WHO_DAD = 1;
    public static final int WHO_MOM = 2;
    public static final int WHO_TEACHER = 10;
    public static final int WHO_MASTER = 11;
    public static final int WHO_ADMIN = 12;
    public static final int WHO_FORM_MASTER = 13;
    public static final int WHO_DOCTOR = 14;

    public static final int GENDER_UNKNOWN = 0;
    public static final int GENDER_FEMALE = 1;
    public static final int GENDER_MALE = 2;

    /**
     * Read only by isRoleGreater, where master and admin share the top weight 40, so neither
     * outranks the other.
     */
    private static final int USER_ROLE_WEIGHT_MASTER = 40;
    private static final int USER_ROLE_WEIGHT_ADMIN = 40;
    private static final int USER_ROLE_WEIGHT_FORM_MASTER = 30;
    private static final int USER_ROLE_WEIGHT_TEACHER = 20;
    private static final int USER_ROLE_WEIGHT_DOCTOR = 10;

    /**
     * Built on the first isRoleGreater call and shared by all instances afterwards.
     */
    private static SparseIntArray mRoleWeightMap = null;

    public static boolean isMaster(int who) {
        return who == WHO_MASTER;
    }

    public static boolean isAdmin(int who) {
        return who == WHO_ADMIN;
    }

    public static boolean isFormMaster(int who) {
        return who == WHO_FORM_MASTER;
    }

    public static boolean isDoctor(int who) {
        return who == WHO_DOCTOR;
    }

    public static boolean isTeacher(int who) {
        return who == WHO_TEACHER;
    }

    public static boolean isParent(int who) {
        return who == WHO_DAD || who == WHO_MOM;
    }

    public static int getWhoMaster() {
        return WHO_MASTER;
    }

    public static int getWhoAdmin() {
        return WHO_ADMIN;
    }

    public static int getWhoFormMaster() {
        return WHO_FORM_MASTER;
    }

    public static int getWhoDoctor() {
        return WHO_DOCTOR;
    }

    public static int getWhoTeacher() {
        return WHO_TEACHER;
    }

    /**
     * Filled by getSchool on first use and kept afterwards, even if getCurrentSchoolId later
     * returns another id.
     */
    private School school; // 瞬时变量

    @FieldAnnotation
    public String id;

    @FieldAnnotation
    public int version;

    @FieldAnnotation
    public String name;

    @FieldAnnotation
    public String initialPasswd;

    @FieldAnnotation
    public int type;

    @FieldAnnotation
    public int orgType;

    @FieldAnnotation
    public String desc;

    @FieldAnnotation
    public String url;

    @FieldAnnotation
    public String icon;

    @FieldAnnotation
    public String cover;

    @FieldAnnotation
    public int who;

    @FieldAnnotation
    public int gender;

    @FieldAnnotation
    public String area;

    @FieldAnnotation
    public boolean deleted;

    @FieldAnnotation
    public String clsUserId;

    @FieldAnnotation
    public String dadUserId;

    @FieldAnnotation
    public String momUserId;

    @FieldAnnotation
    public String schoolId;

    @FieldAnnotation
    public String snsFrom;

    @FieldAnnotation
    public String doudouNo;

    @FieldAnnotation
    public String topOrgUserId;

    @FieldAnnotation
    public int friendCount;

    @FieldAnnotation
    public int studentCount;

    @FieldAnnotation
    public int teacherCount;

    @FieldAnnotation
    public int classCount;

    @FieldAnnotation
    public int notesCount;

    @FieldAnnotation
    public int photosCount;

    @FieldAnnotation
    public Calendar createdAt;

    @FieldAnnotation
    public Calendar lastModified;

    @FieldAnnotation
    public String mobile;

    @FieldAnnotation
    public String extMobile;

    @FieldAnnotation
    public boolean isFromHq;

    /**
     * Text of a JSON array of managed user ids, which buildSubFields turns into chargeOf for
     * isChargeOf and hasChargeOf.
     */
    @FieldAnnotation
    public String chargeOfString;

    // 分析chargeOfString后得到的，用于保存管理的用户列表
    public List<String> chargeOf;

    /**
     * Compares weights of this user's who and otherWho, with unmapped roles such as kids and
     * parents counting as 0. Ties return true: admin versus master gives 40 >= 40, and parent
     * versus kid gives 0 >= 0. Teacher versus doctor gives 20 >= 10, so it returns true.
     */
    protected boolean isRoleGreater(int otherWho) {
        if (mRoleWeightMap == null) {
            mRoleWeightMap = new SparseIntArray();
            mRoleWeightMap.put(WHO_ADMIN, USER_ROLE_WEIGHT_ADMIN);
            mRoleWeightMap.put(WHO_MASTER, USER_ROLE_WEIGHT_MASTER);
            mRoleWeightMap.put(WHO_FORM_MASTER, USER_ROLE_WEIGHT_FORM_MASTER);
            mRoleWeightMap.put(WHO_TEACHER, USER_ROLE_WEIGHT_TEACHER);
            mRoleWeightMap.put(WHO_DOCTOR, USER_ROLE_WEIGHT_DOCTOR);
        }

        return mRoleWeightMap.get(who, 0) >= mRoleWeightMap.get(otherWho, 0);
    }

    @Override
    public void buildSubFields() throws JSONException {
        super.buildSubFields();

        // parse chargeOfString to chargeOf
        if (chargeOfString != null && chargeOfString.length() > 0) {
            JSONArray array = new JSONArray(chargeOfString);
            chargeOf = JsonEntityHandler.parseStringArray(array);
        }
    }

    /**
     * Returns null when the current school id is null or empty. A null result from SchoolDao
     * leaves school null, so the lookup runs again on the next call.
     */
    public School getSchool() {
        if (getCurrentSchoolId() != null && getCurrentSchoolId().length() > 0) {
            if (school == null) {
                school = SchoolDao.getSchoolById(getCurrentSchoolId());
            }
            return school;
        } else {
            return null;
        }
    }

    /**
     * All three name getters return the same name field.
     */
    public String getFullNameAndMemoName() {
        return name;
    }

    public String getFullName() {
        return name;
    }

    public String getMemoName() {
        return name;
    }

    @Override
    public Object key() {
        return this.id;
    }

    /**
     * Uses id alone, so id must be non-null whenever the object is hashed, and it matches key().
     */
    @Override
    public int hashCode() {
        return id.hashCode();
    }

    /**
     * Placeholder for an id with no known record: a dad of unknown gender with the localized
     * placeholder name. XddApp.appContext must already be set.
     */
    public static User getFakeUser(String id) {
        User u = new User();
        u.version = 0;
        u.createdAt = Calendar.getInstance();
        u.id = id;
        u.name = XddApp.appContext.getResources().getString(R.string.common_fake_user_name);
        u.type = TYPE_COMMON;
        u.icon = "";
        u.who = WHO_DAD;
        u.gender = GENDER_UNKNOWN;
        u.area = "";
        u.deleted = false;
        return u;
    }

    /**
     * Matches against ProfileStore's current profile and returns false when there is no profile or
     * it has no id. isSelf instead uses AccountDao.
     */
    public boolean isAccountSelf() {
        Profile currentProfile = ProfileStore.getCurrentProfile();
        return currentProfile != null && currentProfile.id != null && currentProfile.id.equals(id);
    }

    /**
     * forumId is not consulted, so the result is the same as isManagingSchool.
     */
    public boolean canManageForum(String forumId) {
        if (isManagingSchool()) {
            return true;
        }

        return false;
    }

    public boolean isParent() {
        return who == WHO_DAD || who == WHO_MOM;
    }

    /**
     * An organization record whose who is 0 is therefore not a kid.
     */
    public boolean isKid() {
        return type == TYPE_COMMON && who == WHO_KID;
    }

    public boolean isMaster() {
        return who == WHO_MASTER;
    }

    public boolean isDoctor() {
        return who == WHO_DOCTOR;
    }

    public boolean isFormMaster() {
        return who == WHO_FORM_MASTER;
    }

    public boolean isAdmin() {
        return who == WHO_ADMIN;
    }

    public boolean isTeacher() {
        return who == WHO_TEACHER;
    }

    /**
     * Calls equals on this user's id, so a null id throws here rather than returning false.
     */
    public boolean isSelf() {
        return id.equals(AccountDao.getCurrentUserId());
    }

    /**
     * 是否是园区或学校的职员
     */
    public boolean isStaff() {
        return isMaster() || isAdmin() || isFormMaster() || isTeacher() || isDoctor();
    }

    /**
     * 判断是否是管理员
     */
    public boolean isManagingSchool() {
        return isMaster() || isAdmin();
    }

    public boolean isHqStaff() {
        return isFromHq && isStaff();
    }

    public boolean isManagingHq() {
        return isFromHq && isManagingSchool();
    }

    /**
     * Requires the master role plus a loaded school whose master field equals this id, so it is
     * false without a school.
     */
    public boolean isMainMaster() {
        School school = getSchool();
        return isMaster() && school != null && id.equals(school.master);
    }

    public boolean isManagingClasses() {
        return isFormMaster() || isTeacher();
    }

    /**
     * Teachers and form masters are checked only against chargeOf, and are false when it was never
     * parsed. Other roles look the target up and answer only for organizations. A school org needs
     * master or admin, and any other org type needs doctor, so an admin on a class org gets false.
     * Unknown or non-org targets give false.
     */
    public boolean isChargeOf(String userId) {
        if (isTeacher() || isFormMaster()) {
            return chargeOf != null && chargeOf.contains(userId);
        } else {
            User u = UserDao.getUser(userId);
            if (u != null && u.type == TYPE_ORG) {
                if (u.orgType == ORG_TYPE_SCHOOL) {
                    return isMaster() || isAdmin();
                } else {
                    return isDoctor();
                }
            }
        }

        return false;
    }

    /**
     * Master, admin and doctor roles always count. A teacher or form master with an empty or
     * unparsed chargeOf gets false.
     */
    public boolean hasChargeOf() {
        return isMaster() || isAdmin() || isDoctor() || (chargeOf != null && chargeOf.size() > 0);
    }

    /**
     * The logged-in user follows the account's current school, while other users report their
     * stored schoolId. getSchool builds on this.
     */
    public String getCurrentSchoolId() {
        return isSelf() ? AccountDao.getCurrentSchoolId() : schoolId;
    }

}
