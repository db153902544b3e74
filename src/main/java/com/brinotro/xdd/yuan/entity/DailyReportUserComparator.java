/*
 * Sorts CheckDailyReport items by the pinyin order of each report user's full name. Each
 * comparison looks both users up through UserDao.getUser by userId.
 */
package com.brinotro.xdd.yuan.entity;

import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.util.StringUtils;

import java.util.Comparator;

final class DailyReportUserComparator implements Comparator {

    @Override
    public final int compare(Object o1, Object o2) {
        CheckDailyReport c1 = (CheckDailyReport) o1;
        CheckDailyReport c2 = (CheckDailyReport) o2;
        User u1 = UserDao.getUser(c1.userId);
        User u2 = UserDao.getUser(c2.userId);
        return StringUtils.comparePinyin(u1.getFullName(), u2.getFullName());
    }

}
