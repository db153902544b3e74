/*
 * Summarises one student's month as day counts for signing in, signing out, healthy days,
 * observation days and medicine days, together with a month label in date, each field marked with
 * @FieldAnnotation under the type name monthly_report. A name field, a _pinyinName field, a user
 * id, an int reportId and a classId identify the row. Accessors map straight onto the public
 * fields, and getComparator hands out one shared comparator for sorting.
 */
package com.brinotro.xdd.yuan.entity;

import com.brinotro.xdd.yuan.annotation.FieldAnnotation;
import com.brinotro.xdd.yuan.annotation.NamedTypeAnnotation;

import java.util.Comparator;

/**
 * 月份报表
 * 
 */
@NamedTypeAnnotation(name = "monthly_report")
public class CheckMonthlyReport extends AbstractEntity {

	/**
	 * One instance shared by every caller of getComparator; its order comes from
	 * MonthlyReportNameComparator.
	 */
	private static Comparator<CheckMonthlyReport> comparator = new MonthlyReportNameComparator();

	@FieldAnnotation
	public String stuName;

	@FieldAnnotation
	public String userId;

	/**
	 * The day counts are plain ints that default to 0; nothing here limits them to the length of a
	 * month.
	 */
	@FieldAnnotation
	public int checkInDays;
	
	@FieldAnnotation
	public int checkOutDays;

	@FieldAnnotation
	public int healthDays;

	@FieldAnnotation
	public int observeDays;
	
	@FieldAnnotation
	public int takeMedicineDays;
	
	@FieldAnnotation
	public String date;
	
	/**
	 * Stored beside stuName but never filled from it here; only set_pinyinName or direct
	 * assignment sets it.
	 */
	@FieldAnnotation
	public String _pinyinName;
	
	/**
	 * An int here, unlike the String reportId on CheckDailyReport, so the two report ids are not
	 * interchangeable without conversion.
	 */
	@FieldAnnotation
	public int reportId;
	
	/**
	 * Has no getter or setter, so callers read and write the public field directly.
	 */
	@FieldAnnotation
	public String classId;

	public CheckMonthlyReport() {
	}

	/**
	 * Leaves _pinyinName and classId null and reportId at 0.
	 */
	public CheckMonthlyReport(String stuName, String userId, int checkInDays , int checkOutDays, int healthDays, int observeDays,int takeMedicineDays,String date ) {
		this.stuName = stuName;
		this.userId = userId;
		this.checkInDays = checkInDays;
		this.checkOutDays = checkOutDays;
		this.healthDays = healthDays;
		this.observeDays = observeDays;
		this.takeMedicineDays = takeMedicineDays;
		this.date = date;
	}
	
	public int getHealthDays() {
		return healthDays;
	}

	public void setHealthDays(int healthDays) {
		this.healthDays = healthDays;
	}

	public int getCheckOutDays() {
		return checkOutDays;
	}

	public void setCheckOutDays(int checkOutDays) {
		this.checkOutDays = checkOutDays;
	}

	public int getObserveDays() {
		return observeDays;
	}

	public void setObserveDays(int observeDays) {
		this.observeDays = observeDays;
	}

	public int getTakeMedicineDays() {
		return takeMedicineDays;
	}

	public void setTakeMedicineDays(int takeMedicineDays) {
		this.takeMedicineDays = takeMedicineDays;
	}

	/**
	 * 
	 * @return 报表姓名
	 */
	public String getStuName() {
		return stuName;
	}

	public void setStuName(String stuName) {
		this.stuName = stuName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * 出勤天数
	 * 
	 * @return
	 */
	public int getCheckInDays() {
		return checkInDays;
	}

	public void setCheckInDays(int checkInDays) {
		this.checkInDays = checkInDays;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String get_pinyinName() {
		return _pinyinName;
	}

	public void set_pinyinName(String _pinyinName) {
		this._pinyinName = _pinyinName;
	}

	public int getReportId() {
		return reportId;
	}

	public void setReportId(int reportId) {
		this.reportId = reportId;
	}

	/**
	 * Returns the same static comparator on every call.
	 */
	public static Comparator<CheckMonthlyReport> getComparator() {
		return comparator;
	}
}
