/*
 * Builds class-management calls to the school server and mirrors their results into the local
 * database. Each static factory calls one private constructor, which fixes the request type and
 * the HTTP method. getUrl, buildBody and parseStream then switch on that type to form the call and
 * handle the reply. parseStream passes the stream to the parent parser for exactly the five types
 * that handleJson has branches for; handleJson turns that data into ClassEntity rows, preloads the
 * users they name and inserts or updates each row. The other types change local storage directly,
 * and execute wraps several of them to drop a class locally when the server answers 404.
 */
package com.brinotro.xdd.yuan.api;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.ClassDao;
import com.brinotro.xdd.yuan.data.DictionaryDao;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.data.StudentDao;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.entity.AbstractEntity;
import com.brinotro.xdd.yuan.entity.Archived;
import com.brinotro.xdd.yuan.entity.ClassEntity;
import com.brinotro.xdd.yuan.entity.ClassOrder;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.entity.cache.ObjectCache;
import com.brinotro.xdd.yuan.error.AppException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 班级相关操作.
 * 根据不同type构造不同的request, 并发送给server
 */
public final class ClassRequest extends JsonEntityHandler {
    
    /**
     * These type codes pick the URL, the body and the reply handling in every switch below; each
     * constructor sets exactly one of them.
     */
    private static final int GET_CLASS_LIST = 1; // 获取老师的班级列表

    private static final int GET_SCHOOL_CLASS_LIST = 2; // 根据学校id获取班级列表
    
    private static final int CREATE_CLASS = 3; // 创建班级
    
    private static final int GET_STUDENTS = 4; // 获取班级学生
    
    private static final int ADD_STAFFS = 5;//改变职员所带班级
    
    private static final int CHANGE_CLASS_NAME = 6;//更改班级名
    
    private static final int DELETE_CLASS = 7;//删除班级(调用测试时的方法)
    
    private static final int CHANGE_STUDENT_CLASS = 8;//更改学生所在班级
    
    private static final int ARCHIEVED_GRADE = 9;//获取已毕业的年级列表
    
    private static final int ASSIGN_STAFF_TO_CLASSES = 10; //分配职员班级
    
    private static final int CHANGE_ARCHIEVED_STUDENT_CLASS = 11; //从历史年级和某些班级中转出某个学生
    
    private static final int MOVE_STAFF = 12; //转调职员
    
    /**
     * Base path for one year's archived classes; getUrl appends the year as a query parameter, so
     * a year y gives archivedPath + "?year=y&".
     */
    private String archivedPath = "s/y/school/class/archived";
    
    /**
     * The byte argument only selects the ASSIGN_STAFF_TO_CLASSES constructor over the ADD_STAFFS
     * one, which takes the same list and user; its value is never read.
     */
    public static ClassRequest assignClasses(List<String> classIds, String userId) {
    	return new ClassRequest(classIds, userId, (byte) 0);
    }
    
    public static ClassRequest forMyClasses() {
    	return new ClassRequest();
    }
    
    public static ClassRequest forSchool(String schoolId) {
    	return new ClassRequest(schoolId);
    }
    
    /**
     * The new name is passed in the classId slot of the three-argument constructor, which moves it
     * into className when the type is CREATE_CLASS.
     */
    public static ClassRequest createClass(String className) {
    	return new ClassRequest(CREATE_CLASS, className, null);
    }
	
	/**
	 * GET_STUDENTS: the reply's id list is stored on the local class and those users are
	 * preloaded.
	 */
	public static ClassRequest forClassUsers(String classId) {
		return new ClassRequest(GET_STUDENTS, classId);
	}
	
	/**
	 * ADD_STAFFS: the id list is sent as the "staff" body entry to the org URL of userId, and the
	 * reply body is ignored.
	 */
	public static ClassRequest forOrgStaff(List<String> classIds, String userId) {
		return new ClassRequest(classIds, userId);
	}
	
	/**
	 * The server rename is mirrored locally in parseStream, including the user name tied to the
	 * class.
	 */
	public static ClassRequest renameClass(String classId, String className) {
		return new ClassRequest(CHANGE_CLASS_NAME, classId, className);
	}
	
	/**
	 * CHANGE_STUDENT_CLASS: both class ids go into the URL and the body, and the student is
	 * reassigned locally to toClassId.
	 */
	public static ClassRequest transferUser(String fromClassId, String toClassId, String userId) {
		return new ClassRequest(fromClassId, toClassId, userId);
	}
	
	/**
	 * A null year asks for the list of archived years; a non-null year asks for the archived
	 * classes of that year.
	 */
	public static ClassRequest forArchivedYear(String year){
	    return new ClassRequest(ARCHIEVED_GRADE,year);
	}

    /**
     * CHANGE_ARCHIEVED_STUDENT_CLASS: schoolId is stored, but the URL uses only the two class ids
     * and the body only the user id.
     */
    public static ClassRequest transferClassUser(String userId,String schoolId,String currentClassId, String newClassId) {
        return new ClassRequest(userId,schoolId,currentClassId,newClassId);
    }
    
    /**
     * who is a role value: buildBody maps it to a type code from 0 to 4, and parseStream writes it
     * to the stored user when it is positive.
     */
    public static ClassRequest moveStaff(String userId,String schoolId,int who) {
        return new ClassRequest(userId,schoolId,who);
    }
	
	private int type;
	
	private String schoolId;
	
	private String classId;
	
	private String className;
	
	private String userId;
	
	private String fromClassId;
	
	private String toClassId;
	
	private List<String> ids;
    
    private String year;
    
    /**
     * Role value used only by MOVE_STAFF.
     */
    private int who;
	
	private ClassRequest(){
		type = GET_CLASS_LIST;
		method = HttpMethod.GET;
	}
	
	/**
	 * Shared by the types that take one string. For ARCHIEVED_GRADE the string is the year;
	 * otherwise it is the class id. Of these, only DELETE_CLASS uses PUT and the others use GET.
	 */
	private ClassRequest(int type, String classId) {
	    if(ARCHIEVED_GRADE == type){
	        this.year = classId;
	        this.type = type;
	        method = HttpMethod.GET;
	    }else{
	        this.classId = classId;
	        this.type = type;
	        if (DELETE_CLASS == type) {
	            method = HttpMethod.PUT;
	        }else{
	            method = HttpMethod.GET;
	        }
	    }
	}
	
	/**
	 * Every type built through this constructor posts. For CREATE_CLASS the first argument is the
	 * new name; for CHANGE_CLASS_NAME it is the class id and the second argument is the name.
	 */
	private ClassRequest(int type, String classId, String className) {
		this.type = type;
		if (CREATE_CLASS == type) {
			this.className = classId;
		}else if(CHANGE_CLASS_NAME == type){
            this.classId = classId;
            this.className = className;
		}
		method = HttpMethod.POST;
	}
	
	private ClassRequest(String schoolId) {
		this.type = GET_SCHOOL_CLASS_LIST;
		method = HttpMethod.GET;
		this.schoolId = schoolId;
	}
	
	private ClassRequest(String userId,String schoolId,int who) {
	    this.type = MOVE_STAFF;
	    this.schoolId = schoolId;
	    this.who = who;
	    this.userId = userId; 
	    method = HttpMethod.POST;
	}
	
	private ClassRequest(String fromClassId, String toClassId, String userId) {
		this.type = CHANGE_STUDENT_CLASS;
		if (type == CHANGE_STUDENT_CLASS) {
			method = HttpMethod.POST;
			this.fromClassId = fromClassId;
			this.toClassId = toClassId;
			this.userId = userId;
		}
	}
	
	private ClassRequest(String userId,String schoolId,String currentClassId, String newClassId) {
        this.type = CHANGE_ARCHIEVED_STUDENT_CLASS;
        this.schoolId = schoolId;
        this.fromClassId = currentClassId;
        this.toClassId = newClassId;
        this.userId = userId;
        method = HttpMethod.POST;
    }
	
	private ClassRequest(List<String> ids, String userId) {
		this.type = ADD_STAFFS;
		method = HttpMethod.POST;
		this.ids = ids;
		this.userId = userId;
	}
	
	private ClassRequest(List<String> ids, String userId,byte any) {
	    this.type = ASSIGN_STAFF_TO_CLASSES;
	    method = HttpMethod.POST;
	    this.ids = ids;
	    this.userId = userId;
	}
	
	/**
	 * Collects the class entities and the user ids they reference for the current type, preloads
	 * those users, then upserts each entity by looking it up with ClassDao.findUserEntity.
	 */
	@Override
	protected final void handleJson(JSONObject jo) throws Exception {
		Set<String> userIds = new HashSet<String>();
		List<AbstractEntity> entities = new ArrayList<AbstractEntity>();
		if (type == GET_CLASS_LIST || type == GET_SCHOOL_CLASS_LIST) {
			boolean myClass = type == GET_CLASS_LIST;
    		// Starts from the class ids stored locally for this list. Each id the server returns
    		// is removed below, so what remains are classes the server no longer lists.
    		List<String> oldClassesId = ClassDao.getClassIds(myClass,schoolId);
    		ClassOrder classOrder = null;
    		// The two lists are kept apart by the order object, whose type field chooses the
    		// dictionary key when the order is saved.
    		if(type == GET_CLASS_LIST){
    		    classOrder = new ClassOrder(2);
    		}else{
    		    classOrder = new ClassOrder(1);
    		}
    		JSONArray classesJSON = jo.optJSONArray("data");
    		int l = classesJSON.length();
    		
    		for (int i = 0; i < l; i++) {
    			JSONObject classJSON = classesJSON.optJSONObject(i);
    			ClassEntity classEntity = ClassEntity.fromJSON(classJSON);
    			if(classEntity != null){
    			    classEntity.isInCharge = myClass;
    			    classEntity.accountIdentity = accountIdentity;
    			    entities.add(classEntity);
    			    // The order recorded is the order of the server's array, keyed by each class's
    			    // userId.
    			    classOrder.put(classEntity.userId);
    			    oldClassesId.remove(classEntity.id);
                    // Only non-empty user ids are gathered, both for preloading and for the
                    // teacher's chargeOf list.
                    if(classEntity.userId != null && classEntity.userId.length() > 0){
                        userIds.add(classEntity.userId);
                    }
    			}
    		}
    		// The ordering is saved under the current user's id, so the school list and the
    		// teacher's own list keep separate orders.
    		DictionaryDao.setDictionaryValue(
                    (classOrder.type == 1) ? 
                    "com.brinotro.dictionary.key.all_classes_order" : "com.brinotro.dictionary.key.my_classes_order",
                            AccountDao.getCurrentUserId(), classOrder.getOrderString());
    		// For the school list, stale classes are deleted locally; for the teacher's own list
    		// they are kept but no longer marked as in charge.
    		if(oldClassesId.size() > 0){
    		    if(type == GET_SCHOOL_CLASS_LIST){
    		        for(String classId : oldClassesId){
    		            ClassDao.deleteClass(classId);
    		        }
    		    }else{
    		        for(String classId : oldClassesId){
    		            ClassDao.removeInCharge(classId);
    		        }
    		    }
    		}
    		// When the profile is not in managing mode, chargeOf is replaced by the user ids of
    		// the teacher's classes, and chargeOfString holds the same ids as a JSON array string.
    		if (type == GET_CLASS_LIST) {
    			Profile profile = ProfileStore.getCurrentProfile();
    			if (profile != null && !profile.isManagingClasses()) {
    				if (profile.chargeOf != null) {
    					profile.chargeOf.clear();
    				} else {
    					profile.chargeOf = new ArrayList<String>();
    				}
    				profile.chargeOf.addAll(userIds);
    				profile.chargeOfString = new JSONArray(profile.chargeOf).toString();
    			}
    		}
		} else if (type == CREATE_CLASS) {
			// The created class joins the upsert list, and its userId is queued for preloading.
			ClassEntity entity = ClassEntity.fromJSON(jo.optJSONObject("data"));
			if (entity != null) {
				entities.add(entity);
				userIds.add(entity.userId);
			}
		} else if (type == GET_STUDENTS) {
			// The reply is an array of user ids. A missing array counts as empty, so the stored
			// class then gets "[]" as its parentIdsString.
			JSONArray ids = jo.optJSONArray("data");
			if (ids == null) {
				ids = new JSONArray();
			}
			// If the class is not stored locally, nothing is upserted, but the listed users are
			// still preloaded.
			ClassEntity entity = ClassDao.getClassById(classId);
			if (entity != null) {
				entity.parentIdsString = ids.toString();
				entities.add(entity);
			}
			int length = ids.length();
			for (int i = 0; i < length; i++) {
				userIds.add(ids.getString(i));
			}
		} else if (type == ARCHIEVED_GRADE) {
		     // Without a year, each element is a year and is stored as an Archived row unless one
		     // already exists. With a year, each element is a class object and joins the upsert
		     // list.
		     JSONArray classesJSON = jo.optJSONArray("data");
	         if (null != classesJSON) {
	             int len = classesJSON.length();
	             for (int i = 0; i < len; i++) {
	                 if (null == year) {// we get archived year
	                     if (null == ClassDao.getArchivedYear(String.valueOf(classesJSON
	                             .get(i)))) {
	                         String archivedYear = String.valueOf(classesJSON.get(i));
	                         Archived archived = new Archived();
	                         archived.year = archivedYear;
	                         ClassDao.insert(archived);
	                     }
	                 } else {
	                     // The element is re-parsed from its string form into a JSONObject before
	                     // it is converted.
	                     ClassEntity classEntity = ClassEntity.fromJSON(new JSONObject(classesJSON
	                             .get(i).toString()));
	                     if (classEntity != null) {
	                         entities.add(classEntity);
	                         userIds.add(classEntity.userId);
	                     }
	                 }
	             }
	         }
		}
		
		// Users are preloaded before any entity is stored. Error code 20000 from that load is
		// rethrown as 10000; other errors pass through unchanged.
		try {
			if (userIds.size() > 0)
				UserListRequest.preloadUsers(userIds, false);
		} catch (AppException e) {
			if (e.getErrorCode() == 20000) {
				throw new AppException(10000);
			} else {
				throw e;
			}
		}
		// New classes are inserted. Existing ones keep their local identity and keep the stored
		// parentIdsString when the new one is empty. For the school list they also keep the local
		// isInCharge flag, because that list sets the flag to false on every class.
		int len = entities.size();
		for (int i = 0; i < len; i++) {
			ClassEntity entity = (ClassEntity)entities.get(i);
			ClassEntity existedClass = (ClassEntity)ClassDao.findUserEntity(entity);
            if (existedClass == null) {
                ClassDao.insert(entity);
            } else {
                entity.identity = existedClass.identity;
                if (entity.parentIdsString == null
                        || entity.parentIdsString.length() <= 0) {
                    entity.parentIdsString = existedClass.parentIdsString;
                }
                if (type == GET_SCHOOL_CLASS_LIST) {
                    entity.isInCharge = existedClass.isInCharge;
                }
                ClassDao.update(entity);
            }
		}
	}

    /**
     * Appends a path for the type to XddApp.apiBaseUrl; for example, GET_STUDENTS for class c
     * gives apiBaseUrl + "s/y/class/c/user".
     */
    @Override
    protected final String getUrl() {
		String url = null;
		switch (type) {
		case GET_CLASS_LIST:
			url = "s/y/class";
			break;
		case GET_SCHOOL_CLASS_LIST:
			url = String.format("s/y/school/%s/class", new Object[] { 
					schoolId });
			break;
		case GET_STUDENTS:
			url = String.format("s/y/class/%s/user", new Object[] { classId });
			break;
		case CREATE_CLASS:
			url = "s/y/class"; // POST
			break;
		case ADD_STAFFS:
			url = String.format("s/y/mgr/org/%s", new Object[] {userId});
			break;
        case CHANGE_CLASS_NAME:
            url = String.format("s/y/class/%s", new Object[] {classId});
            break;
        case DELETE_CLASS:
            url = String.format("s/y/class/%s/for/testcase", new Object[] {classId});
            break;
        case CHANGE_STUDENT_CLASS:
            // %1$s and %2$s take the source and target class ids, in that order.
            url = String.format("s/y/transfer/class/%1$s/%2$s", new Object[] {fromClassId,toClassId});
            break;
        case ARCHIEVED_GRADE:
            // A null year fetches the year list; otherwise the year goes into the query string of
            // archivedPath.
            url = (year == null) ? "s/y/school/class/archived/year" : (archivedPath + "?year=" + year + "&");
            break;
        case ASSIGN_STAFF_TO_CLASSES:
            url = String.format("s/y/staff/%s/assign/class", userId);
            break;
        case CHANGE_ARCHIEVED_STUDENT_CLASS:
            url = String.format("s/y/transfer/class/%s/%s", fromClassId,toClassId);
            break;
        case MOVE_STAFF:
            url = String.format("s/y/move/staff/%s/to/%s", userId,schoolId);
            break;
		}

		return XddApp.apiBaseUrl + url; 
    }

    /**
     * List entries are left out when the list is null or empty. The GET types and DELETE_CLASS add
     * nothing.
     */
    @Override
    protected final void buildBody(Map<String, Object> map) {
		if (type == CREATE_CLASS) {
			map.put("name", className);
		} else if (type == ADD_STAFFS) {
			if (ids != null && ids.size() > 0) {
				map.put("staff", ids);
			}
		} else if (type == ASSIGN_STAFF_TO_CLASSES) {
		    if (ids != null && ids.size() > 0) {
                map.put("classId", ids);
            }
        } else if (type == CHANGE_CLASS_NAME) {
            map.put("name", className);
        }else if (type == CHANGE_STUDENT_CLASS) {
            map.put("userId", userId);
            map.put("classId", fromClassId);
            map.put("newClassId", toClassId);
        }else if (type == CHANGE_ARCHIEVED_STUDENT_CLASS) {
            map.put("userId", userId);
        }else if (type == MOVE_STAFF){
            // The role checks run in this fixed order, so a who value that passes several checks
            // gets the code of the first. A value that passes none sends no "type" entry.
            if(User.isMaster(who)){
                map.put("type", 0);
            }else if(User.isTeacher(who)){
                map.put("type", 1);
            }else if(User.isAdmin(who)){
                map.put("type", 2);
            }else if(User.isFormMaster(who)){
                map.put("type", 3);
            }else if(User.isDoctor(who)){
                map.put("type", 4);
            }
        }
	}

    /**
     * The five JSON-reply types go to the parent parser and the two staff-list types ignore the
     * reply. The others apply the change to local storage without reading the stream.
     */
    @Override
    protected final void parseStream(InputStream connectionStream) throws Exception {
        switch (type) {
            case GET_CLASS_LIST:
            case GET_SCHOOL_CLASS_LIST:
            case CREATE_CLASS:
            case GET_STUDENTS:
            case ARCHIEVED_GRADE:
                super.parseStream(connectionStream);
                break;
            case ADD_STAFFS:
            case ASSIGN_STAFF_TO_CLASSES:
                break;
            case CHANGE_CLASS_NAME:
                // The rename is copied into the user table under the class's userId, using the
                // name that the re-read entity reports, so the class name and the user name stay
                // in step.
                ClassDao.renameClass(classId, className);
                ClassEntity classEntity = ClassDao.getClassById(classId);
                UserDao.setUserName(classEntity.userId, classEntity.getUserName());
                break;
            case DELETE_CLASS:
                ClassDao.deleteClass(classId);
                break;
            case CHANGE_STUDENT_CLASS:
                // The student is reassigned locally to the target class and that user is reloaded.
                StudentDao.assignClass(userId, toClassId);
                UserListRequest.preloadUser(userId);
                break;
            case MOVE_STAFF:
                
                // The stored user takes the new school when it is non-empty and the role when it
                // is positive, and its in-charge list is reset to an empty JSON array. The object
                // cache is then refreshed so that cached copies match the database.
                String userId = this.userId;
                String shoolId = this.schoolId;
                int who = this.who;
                User u = UserDao.findUser(userId, false);
                if (u != null) {
                    if(shoolId != null && shoolId.length() > 0){
                        u.schoolId = shoolId;
                    }
                    if(who > 0){
                        u.who = who;
                    }
                    u.chargeOfString = "[]";
                    u.chargeOf = null;
                    UserDao.update(u);
                    ObjectCache.getInstance().set(User.class, userId, u);
                }
                
                break;
            case CHANGE_ARCHIEVED_STUDENT_CLASS:
               StudentDao.assignClass(this.userId, toClassId);
               UserListRequest.preloadUser(this.userId);
                break;
            // Every type constant has a case above, so only a type value outside those constants
            // reaches this branch.
            default:
                throw new RuntimeException("not handle response");
        }
    }

    /**
     * For rename, delete, staff-list, archived-transfer and move-staff requests, a 404 removes the
     * class locally. The 404 is still rethrown, except for DELETE_CLASS, where the local delete
     * counts as success. Other errors pass through.
     */
    @Override
    public final void execute() throws Exception {
        if(type == CHANGE_CLASS_NAME || type == DELETE_CLASS || type == ADD_STAFFS ||
                type == CHANGE_ARCHIEVED_STUDENT_CLASS||type == MOVE_STAFF) {
            try{
                super.execute();
            } catch (AppException ex){
                if (ex.getErrorCode() == 404) {
                    // Without a class id, the class owned by userId is used; if there is none
                    // either, nothing is deleted.
                    if (classId == null || classId.length() == 0) {
                        ClassEntity classEntity = ClassDao.getClassByUserId(userId);
                        if (classEntity != null) {
                            classId = classEntity.id;
                        }
                    }
                    if (classId != null) {
                        ClassDao.deleteClass(classId);
                    }
                    if (type != DELETE_CLASS) {//do not report the unhandled exception
                        throw ex;
                    }
                } else {
                    throw ex;
                }
            }
        } else {
            super.execute();
        }
    }
}
