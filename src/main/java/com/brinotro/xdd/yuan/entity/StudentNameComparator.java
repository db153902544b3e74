/*
 * Sorts Student objects by the pinyin order of their name field, using StringUtils.comparePinyin.
 */
package com.brinotro.xdd.yuan.entity;

import com.brinotro.xdd.yuan.util.StringUtils;

import java.util.Comparator;

final class StudentNameComparator implements Comparator {

    @Override
    public final int compare(Object o1, Object o2) {
        Student s1 = (Student) o1;
        Student s2 = (Student) o2;
        return StringUtils.comparePinyin(s1.name, s2.name);
    }

}
