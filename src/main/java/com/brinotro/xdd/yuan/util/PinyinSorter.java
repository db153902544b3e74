/*
 * Orders lists of maps by the PinyinSegmenter.SegmentResult stored under their "pinyin" key.
 * PinyinComparator compares those texts with an English collator at IDENTICAL strength.
 * moveNonLetterKeysToEnd then shifts entries whose text does not start with a lowercase a to z to
 * the end of the list, keeping their order.
 */
package com.brinotro.xdd.yuan.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class PinyinSorter {
    public static final class PinyinComparator implements Comparator {
        public final int compare(Object obj, Object obj1) {
            int i = 0;
            Map map = (Map) obj;
            Map map1 = (Map) obj1;
            // With either map null the result stays 0.
            if (map != null && map1 != null) {
                PinyinSegmenter.SegmentResult segmentresult = (PinyinSegmenter.SegmentResult) map.get("pinyin");
                PinyinSegmenter.SegmentResult segmentresult1 = (PinyinSegmenter.SegmentResult) map1.get("pinyin");
                if (segmentresult == null) {
                    segmentresult = new PinyinSegmenter.SegmentResult();
                    segmentresult.text = new String("#");
                    segmentresult.type = 1;
                }
                if (segmentresult1 == null) {
                    segmentresult1 = new PinyinSegmenter.SegmentResult();
                    segmentresult1.text = new String("#");
                    segmentresult1.type = 1;
                }
	            java.text.Collator collator = java.text.Collator.getInstance(java.util.Locale.ENGLISH);
	            collator.setStrength(java.text.Collator.IDENTICAL);
	            collator.setDecomposition(java.text.Collator.CANONICAL_DECOMPOSITION);
	            String s = segmentresult.text;
	            String s1 = segmentresult1.text;
	            i = collator.compare(s, s1);
	            // When the two texts share a first character and their types are 2 and 1, the sign
	            // is flipped so the type 1 entry sorts first: a type 2 "ba" collated before a type
	            // 1 "bb" ends up after it.
	            if ((segmentresult.type == 2 && segmentresult1.type == 1 && i < 0
		            || segmentresult.type == 1 && segmentresult1.type == 2 && i > 0)
		            && s.length() > 0
		            && s1.length() > 0
		            && s.charAt(0) == s1.charAt(0)){
			    i = -i;
	            }
            }
            return i;
        }
    }

    public static void moveNonLetterKeysToEnd(List<Map<String, Object>> list) {
        List list1 = new ArrayList();
        List list2 = new ArrayList();
        // Works in place: records the indexes of non-letter entries, copies those maps out,
        // removes each by equality, then appends them, so texts ["b","#x","a","1"] become
        // ["b","a","#x","1"].
        if (list != null && list.size() > 0) {
            for (int j = 0; j < list.size(); j++) {
                Map map = (Map) list.get(j);
                String s = ((PinyinSegmenter.SegmentResult) map.get("pinyin")).text;
                // Null or empty text is treated as "#", which counts as a non-letter.
                if (s == null || s.length() == 0) {
		    s = "#";
                }
                char c = s.charAt(0);
                if (c < 'a' || c > 'z') {
                    list2.add(Integer.valueOf(j));
                }
            }

            for (Iterator iterator = list2.iterator(); iterator.hasNext(); ) {
                Integer integer = (Integer) iterator.next();
                Map map1 = (Map) list.get(integer.intValue()) ;
                list1.add(map1);
            }

            Iterator iterator1 = list1.iterator();
            while (iterator1.hasNext()) {
                Map map2 = (Map) iterator1.next() ;
                list.remove(map2);
            }

            int k = list.size();
            if (list1.size() > 0) {
                list.addAll(k, list1);
            }
        }
    }
}
