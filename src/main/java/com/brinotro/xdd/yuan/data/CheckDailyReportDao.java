/*
 * Reads daily check reports for a class on a date and saves one report per user and date. The save
 * does its lookup and its write inside one database transaction, so the existence check and the
 * insert or update happen together.
 */
package com.brinotro.xdd.yuan.data;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.entity.CheckDailyReport;

import java.util.Collections;
import java.util.List;

public final class CheckDailyReportDao extends EntityDao {

    public static List<CheckDailyReport> getDailyReports(String date, String classId) {
        // @formatter:off
        String selection = "date=? and class_id=?";
        String[] selectionArgs = new String[] { String.valueOf(date), String.valueOf(classId) };
        List<CheckDailyReport> list = queryListDetailed(CheckDailyReport.class, false, selection, selectionArgs, null, null, null, null);
        // @formatter:on
        if (list.size() > 0) {
            // The query passes no orderBy, so the rows are sorted in memory with the entity's
            // comparator.
            Collections.sort(list, CheckDailyReport.getComparator());
        }
        return list;
    }

    public static List<CheckDailyReport> getCheckedInReports(String date, String classId) {
        // @formatter:off
        String selection = "date=? and class_id=? and check_in_date <> 0";
        String[] selectionArgs = new String[] { String.valueOf(date), String.valueOf(classId) };
        return queryListDetailed(CheckDailyReport.class, false, selection, selectionArgs, null, null, null, null);
        // @formatter:on
    }

    public static long saveDailyReport(CheckDailyReport report) {
        long id;
        // setTransactionSuccessful is reached only if nothing throws. endTransaction in finally
        // then commits, or rolls back after an exception.
        XddApp.database.beginTransaction();
        try {
            CheckDailyReport existing = queryOneWhere(CheckDailyReport.class, "user_id=? and date=?",
                    new String[] { String.valueOf(report.userId), String.valueOf(report.date) });
            if (existing == null) {
                // A new row returns the id from insert. An existing row returns its stored
                // identity, which is also copied into report so update targets that row.
                id = insert(report);
            } else {
                id = existing.identity;
                report.identity = id;
                update(report);
            }

            XddApp.database.setTransactionSuccessful();
        } finally {
            XddApp.database.endTransaction();
        }
        return id;
    }

}
