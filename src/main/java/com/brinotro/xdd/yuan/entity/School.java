/*
 * School is a school or branch record. Its raw text fields tpvsString, cpvsString and ppvsString
 * are parsed in buildSubFields into role lists that the credit-visibility checks search. The
 * parent school is loaded lazily through SchoolDao and cached. A non-empty memo takes priority as
 * the display name, and the abbreviation derived from it is also the pinyin sort key.
 */
package com.brinotro.xdd.yuan.entity;

import com.brinotro.xdd.yuan.annotation.FieldAnnotation;
import com.brinotro.xdd.yuan.annotation.NamedTypeAnnotation;
import com.brinotro.xdd.yuan.api.JsonEntityHandler;
import com.brinotro.xdd.yuan.data.SchoolDao;
import com.brinotro.xdd.yuan.util.FieldCopier;

import java.util.Calendar;
import java.util.List;

import org.json.JSONException;

@NamedTypeAnnotation(name = "school")
public class School extends AbstractUserSpecEntity implements IPinyinSort {

	@FieldAnnotation
	public String id;
	@FieldAnnotation
	public String userId;
	@FieldAnnotation
	public String name;
	@FieldAnnotation
	public String abbrName;
	@FieldAnnotation
	public String master;
	@FieldAnnotation
	public String contact;
	@FieldAnnotation
	public String mobile;
	@FieldAnnotation
	public String url;
	@FieldAnnotation
	public String desc;
	@FieldAnnotation
	public String area;
	@FieldAnnotation
	public String memo;
	
	@FieldAnnotation
	public boolean isSchoolNameOnTitle;

	@FieldAnnotation
	public Calendar createAt;
	@FieldAnnotation
	public String tel;
	@FieldAnnotation
	public String addr;
	@FieldAnnotation
	public Float latitude;
	@FieldAnnotation
	public Float longtitude;
	@FieldAnnotation
	public String parentSchoolId;
	/**
	 * 总公司独自有的属性，子公司为false
	 */
	@FieldAnnotation
	public boolean isHq; // 总公司：1，子公司：0
	
	@FieldAnnotation
	public String tpvsString;
	@FieldAnnotation
	public String cpvsString;
	@FieldAnnotation
	public String ppvsString;
	
	public List<Integer> teacherPointVisits; // 老师积分可查看人
	public List<Integer> classPointVisits; // 班级积分可查看人
	public List<Integer> parentPointVisits; // 家长积分可查看人

	/**
	 * A null list means no role may view, and that is the state when the matching string was
	 * empty.
	 */
	public boolean canViewTeacherCredits(int role) {
		return teacherPointVisits != null && teacherPointVisits.contains(role);
	}
	
	public boolean canViewClassCredits(int role) {
		return classPointVisits != null && classPointVisits.contains(role);
	}
	
	public boolean canViewParentsCredits(int role) {
		return parentPointVisits != null && parentPointVisits.contains(role);
	}
	
	public boolean isHqSchool() {
		// True for the HQ itself and also for any branch that records a parent school id.
		return isHq || (parentSchoolId != null && parentSchoolId.length() > 0);
	}
	
	public School getParentSchool() {
		// The lookup result is cached. A null result is not remembered, so the DAO is queried
		// again on the next call.
		if (parentSchool == null && parentSchoolId != null && parentSchoolId.length() > 0) {
			parentSchool = SchoolDao.getSchoolById(parentSchoolId);
		}
		return parentSchool;
	}
	
	public void setParentSchool(School school) {
		// The id and the cached object are set together so getParentSchool returns this school
		// without a lookup.
		parentSchoolId = school.id;
		parentSchool = school;
	}
	
	private School parentSchool;
	
	@Override
	public void buildSubFields() throws JSONException {
		super.buildSubFields();
		if (tpvsString != null && tpvsString.length() > 0) {
			teacherPointVisits = JsonEntityHandler.parseIntListText(tpvsString);
		}
		if (cpvsString != null && cpvsString.length() > 0) {
			classPointVisits = JsonEntityHandler.parseIntListText(cpvsString);
		}
		if (ppvsString != null && ppvsString.length() > 0) {
			parentPointVisits = JsonEntityHandler.parseIntListText(ppvsString);
		}
	}

	public School copy() {
		School clonied = new School();
		FieldCopier.copyFields(this, clonied);
		return clonied;
	}

	@Override
	public Object getId() {
		return id;
	}

	@Override
	public String getIdColumnName() {
		return "id";
	}
	
	public String getAbbrName() {
		if (abbrName != null && abbrName.length() > 0) {
			return abbrName;
		}
		String fullName = getName();
		// Without an abbreviation, the display name is cut to four characters. For example,
		// "Sunrise Kindergarten" becomes "Sunr", while "Oak" stays as it is.
		return fullName.length() > 4 ? fullName.substring(0, 4) : fullName;
	}
	
	public String getName() {
		if (memo != null && memo.length() > 0) {
			return memo;
		}
		return name;
	}

	@Override
	public String getPinyinKey() {
		return getAbbrName();
	}
	
}
