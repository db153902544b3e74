/*
 * Holds one user's daily check record: sign-in, sign-out and health-check times as Calendar
 * values, plus a status string, a health description and report and class ids, each field marked
 * with @FieldAnnotation under the type name daily_report. Accessors read and write the public
 * fields directly. A single static comparator is handed out by getComparator for sorting lists of
 * these records.
 */
package com.brinotro.xdd.yuan.entity;

import com.brinotro.xdd.yuan.annotation.FieldAnnotation;
import com.brinotro.xdd.yuan.annotation.NamedTypeAnnotation;

import java.util.Calendar;
import java.util.Comparator;

/**
 * 每日报表
 * 
 */
@NamedTypeAnnotation(name = "daily_report")
public class CheckDailyReport extends AbstractEntity {

	/**
	 * Created once and shared by every caller of getComparator; the sort order is whatever
	 * DailyReportUserComparator defines.
	 */
	private static Comparator<CheckDailyReport> comparator = new DailyReportUserComparator();

	@FieldAnnotation
	public String userId;

	@FieldAnnotation
	public String date;

	@FieldAnnotation
	public Calendar checkInDate;

	@FieldAnnotation
	public Calendar checkOutDate;

	@FieldAnnotation
	public Calendar checkHealthDate;

	@FieldAnnotation
	public String status;

	@FieldAnnotation
	public String healthDesc;

	@FieldAnnotation
	public String reportId;
	
	@FieldAnnotation
	public String classId;

	public CheckDailyReport() {
	}

	/**
	 * Fills only the user and the check details; date, reportId and classId stay null until their
	 * setters or fields are assigned.
	 */
	public CheckDailyReport(String userId, Calendar checkInDate, Calendar checkOutDate, Calendar checkHealthDate, String status, String healthDesc) {
		this.userId = userId;
		this.checkInDate = checkInDate;
		this.checkOutDate = checkOutDate;
		this.checkHealthDate = checkHealthDate;
		this.status = status;
		this.healthDesc = healthDesc;
	}

	/**
	 * 
	 * @return 记录对应的用户ID
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * 设置用户ID
	 * 
	 * @param userId
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * 
	 * @return 检查报表中的时间
	 */
	public String getDate() {
		return date;
	}

	/**
	 * 设置检查的日期
	 * 
	 * @param date
	 */
	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * 
	 * @return 签到时间
	 */
	public Calendar getCheckInDate() {
		return checkInDate;
	}

	/**
	 * The parameter name differs, but it writes checkInDate.
	 */
	public void setCheckInDate(Calendar checkDate) {
		this.checkInDate = checkDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getReportId() {
		return reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public Calendar getCheckOutDate() {
		return checkOutDate;
	}

	public void setCheckOutDate(Calendar checkOutDate) {
		this.checkOutDate = checkOutDate;
	}

	public Calendar getCheckHealthDate() {
		return checkHealthDate;
	}

	public void setCheckHealthDate(Calendar checkHealthDate) {
		this.checkHealthDate = checkHealthDate;
	}

	public String getHealthDesc() {
		return healthDesc;
	}

	public void setHealthDesc(String healthDesc) {
		this.healthDesc = healthDesc;
	}

	/**
	 * Returns the same shared instance on every call rather than a new comparator.
	 */
	public static Comparator<CheckDailyReport> getComparator() {
		return comparator;
	}

}
