/*
 * Sorts school list entries. Each entry is a map with a pinyin SegmentResult under
 * "PinyinSort.pinyin", and entries are ordered by that result's text using an English Collator at
 * IDENTICAL strength with canonical decomposition.
 */
package com.brinotro.xdd.yuan.ui.activity;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

import com.brinotro.xdd.yuan.util.PinyinSegmenter.SegmentResult;

/**
 * 学校的拼音比较器
 */
final class PinyinSchoolComparator implements Comparator<Object> {

    final SchoolSwitchActivity.SchoolListAdapter adapter;

    PinyinSchoolComparator(SchoolSwitchActivity.SchoolListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        // If either side is null, the two compare as equal.
        if (null == o1 || null == o2) {
            return 0;
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> t1 = (Map<String, Object>) o1;
        @SuppressWarnings("unchecked")
        Map<String, Object> t2 = (Map<String, Object>) o2;

        // An entry with no segment result sorts as the text "#" with type 1.
        SegmentResult t1Sort = (SegmentResult) t1.get("PinyinSort.pinyin");
        if (null == t1Sort) {
            t1Sort = new SegmentResult();
            t1Sort.text = "#";
            t1Sort.type = 1;
        }

        SegmentResult t2Sort = (SegmentResult) t2.get("PinyinSort.pinyin");
        if (null == t2Sort) {
            t2Sort = new SegmentResult();
            t2Sort.text = "#";
            t2Sort.type = 1;
        }

        Collator instance = Collator.getInstance(Locale.ENGLISH);
        instance.setStrength(Collator.IDENTICAL);
        instance.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
        String t1StrSort = t1Sort.text;
        String t2StrSort = t2Sort.text;
        int res = instance.compare(t1StrSort, t2StrSort);
        // If both texts start with the same character and one entry is type 1 while the other is
        // type 2, the sign is flipped so type 1 comes first. Example: t1 type 2, t2 type 1, res -1
        // becomes 1.
        if ((t1Sort.type == 2 && t2Sort.type == 1
                && res < 0 || t1Sort.type == 1
                && t2Sort.type == 2 && res > 0) && t1StrSort.length() > 0
                && t2StrSort.length() > 0 && t1StrSort.charAt(0) == t2StrSort.charAt(0)) {
            res = 0 - res;
        }
        return res;
    }
}
