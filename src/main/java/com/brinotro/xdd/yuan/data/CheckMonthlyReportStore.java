/*
 * Reads and writes monthly check report rows. One query returns the reports for a date and class,
 * sorted by the entity's comparator. save upserts a report keyed by user and date inside one
 * database transaction.
 */
package com.brinotro.xdd.yuan.data;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.entity.CheckMonthlyReport;

import java.util.Collections;
import java.util.List;

/**
 * Check monthly report local database operations.
 * Provides a data access layer for the presentation code to query/insert/update CheckMonthlyReport entities.
 */
public final class CheckMonthlyReportStore extends EntityDao {

    public static List<CheckMonthlyReport> findSortedByDateAndClass(final String dateStr, final String classId) {
        // String.valueOf turns a null argument into the text "null", which is bound as an ordinary
        // string rather than SQL NULL.
        List<CheckMonthlyReport> entries = queryListDetailed(CheckMonthlyReport.class, false, "date=? and class_id=?", new String[] {String
            .valueOf(dateStr), String.valueOf(classId)}, null, null, null, null);
        // An empty result is returned unsorted; the list is dereferenced here, so the query must
        // not return null.
        if (entries.size() > 0) {
            Collections.sort(entries, CheckMonthlyReport.getComparator());
        }
        return entries;
    }

    public static long save(final CheckMonthlyReport entity) {
        XddApp.database.beginTransaction();
        long identity;
        try {
            CheckMonthlyReport existing = queryOneWhere(CheckMonthlyReport.class, "user_id=? and date=?", new String[] {
                String.valueOf(entity.userId), String.valueOf(entity.date)});
            if (existing == null) {
                identity = insert(entity);
            } else {
                // The stored row's identity is copied onto the incoming entity before update and
                // returned, so the caller gets an identity whether the row was new or existing.
                identity = entity.identity = existing.identity;
                update(entity);
            }
            XddApp.database.setTransactionSuccessful();
        } finally {
            XddApp.database.endTransaction();
        }
        return identity;
    }

}
