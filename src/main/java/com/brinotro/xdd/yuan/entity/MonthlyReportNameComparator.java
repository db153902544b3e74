/*
 * Sorts CheckMonthlyReport items by the pinyin order of their stuName field, so monthly reports
 * list by student name.
 */
package com.brinotro.xdd.yuan.entity;

import com.brinotro.xdd.yuan.util.StringUtils;

import java.util.Comparator;

final class MonthlyReportNameComparator implements Comparator {

    @Override
    public final int compare(Object o1, Object o2) {
        CheckMonthlyReport c1 = (CheckMonthlyReport) o1;
        CheckMonthlyReport c2 = (CheckMonthlyReport) o2;
        return StringUtils.comparePinyin(c1.stuName, c2.stuName);
    }

}
