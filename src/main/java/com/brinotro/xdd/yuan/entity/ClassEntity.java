/*
 * Represents a class of students stored under the type name classes and keyed by its id column.
 * fromJSON turns a server object into an entity, rejecting objects without a user id. loadParent
 * expands the JSON id list in parentIdsString into User objects fetched through UserDao.
 * ClassOrderComparator sorts classes by the positions held in a ClassOrder.
 */
package com.brinotro.xdd.yuan.entity;

import com.brinotro.xdd.yuan.annotation.FieldAnnotation;
import com.brinotro.xdd.yuan.annotation.NamedTypeAnnotation;
import com.brinotro.xdd.yuan.api.JsonEntityHandler;
import com.brinotro.xdd.yuan.data.UserDao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

@NamedTypeAnnotation(name = "classes")
public class ClassEntity extends AbstractUserSpecEntity {

	public static final int NAME_MAX_LENGTH = 50;

	@FieldAnnotation
    public String id;
	
	@FieldAnnotation
	public String name;

	@FieldAnnotation
	public boolean isInCharge;

	@FieldAnnotation
	public boolean archived;

	@FieldAnnotation
	public String archivedYear;

	@FieldAnnotation
	public Calendar createAt;

	@FieldAnnotation
	public String userId;

	@FieldAnnotation
	public String schoolId;

	@FieldAnnotation
	public String parentIdsString;

	/**
	 * Not annotated; it stays empty until loadParent fills it.
	 */
	public List<User> parents;
	
	/**
	 * org.json optString yields "" for a missing key, so it is the length check that rejects
	 * input: {"id":"7","name":"A"} with no userId returns null.
	 */
	public static ClassEntity fromJSON(JSONObject json) {
		ClassEntity ce = new ClassEntity();
		ce.id = json.optString("id");
		ce.schoolId = json.optString("school");
		ce.name = json.optString("name");
		ce.userId = json.optString("userId");
		if (ce.userId != null && ce.userId.length() > 0) {
			ce.createAt = Calendar.getInstance();
			// A missing createAt key makes optLong return 0, giving a time at the epoch.
			ce.createAt.setTimeInMillis(json.optLong("createAt"));
			ce.archived = json.optBoolean("archived");
			// The JSON key year feeds archivedYear.
			ce.archivedYear = json.optString("year");
			return ce;
		} else {
			return null;
		}
	}

	/**
	 * Returns the class name, not a person's name.
	 */
	public String getUserName() {
		return this.name;
	}
	
	/**
	 * Does nothing when parentIdsString is null; otherwise it replaces parents with a new list
	 * holding, in id order, whatever UserDao.getUser returns for each id.
	 */
	public void loadParent() {
		if (parentIdsString != null) {
			parents = new ArrayList<User>();
			List<String> ids = JsonEntityHandler.parseStringListText(parentIdsString);
			for(String id : ids){
				User user = UserDao.getUser(id);
				parents.add(user);
			}
		}
	}
	
	public static final class ClassOrderComparator implements Comparator {

        private ClassOrder order = null;

        public ClassOrderComparator(ClassOrder order) {
            this.order = order;
        }

        @Override
        public final int compare(Object obj1, Object obj2) {
            // Sorts by each class's userId, not its id. With an order built from ["b","a"], b
            // ranks 0 and a ranks 1, and any id absent from the order gets -1 and sorts ahead of
            // both.
            return order.getOrder(((ClassEntity)obj1).userId) - order.getOrder(((ClassEntity)obj2).userId);
        }

    }

    /**
     * Builds a new comparator around the given order on each call.
     */
    public static ClassOrderComparator getComparator(ClassOrder order) {
        return new ClassOrderComparator(order);
    }

	@Override
	public Object getId() {
		return this.id;
	}

	@Override
	public String getIdColumnName() {
		return "id";
	}

}
