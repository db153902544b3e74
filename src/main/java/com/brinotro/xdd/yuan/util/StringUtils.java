/*
 * String helpers: pinyin-aware comparison, trailing-whitespace trimming, asset default keys,
 * fixed-offset prefix replacement and minute-second duration text. comparePinyin segments both
 * strings with PinyinSegmenter and collates the results through one shared comparator instance.
 */
package com.brinotro.xdd.yuan.util;

import java.text.Collator;
import java.util.Comparator;
import java.util.Formatter;
import java.util.Locale;

public final class StringUtils {

    private static final class PinyinKeyComparator implements Comparator {
        public final int compare(Object obj, Object obj1) {
            return comparePinyinKeys((String) obj, (String) obj1);
        }

        /**
         * Collates the segmented texts with an English collator at IDENTICAL strength. It then
         * flips the sign when the texts share a first character and one is type 1 and the other
         * type 2, so the type 1 text comes first.
         */
        public static int comparePinyinKeys(String s, String s1) {
            PinyinSegmenter.SegmentResult segmentresult = PinyinSegmenter.segment(s);
            PinyinSegmenter.SegmentResult segmentresult1 = PinyinSegmenter.segment(s1);
            Collator collator = Collator.getInstance(Locale.ENGLISH);
            collator.setStrength(Collator.IDENTICAL);
            collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
            String s2 = segmentresult.text;
            String s3 = segmentresult1.text;
            int i = collator.compare(s2, s3);
            if ((segmentresult.type == 2 && segmentresult1.type == 1 && i < 0
                    || segmentresult.type == 1 && segmentresult1.type == 2 && i > 0)
                    && s2.charAt(0) == s3.charAt(0)) {
                return -i;
            }
            return i;
        }
    }

    private static PinyinKeyComparator pinyinComparator = new PinyinKeyComparator();

    public static String trimTrailing(String source) {
        // Only the end is trimmed: "  ab  " becomes "  ab", and an empty or all-whitespace string
        // becomes "". Any char up to ' ' counts as whitespace.
        char[] chars = source.toCharArray();
        int left = 0;
        int right = chars.length - 1;
        while (left <= right && chars[left] <= ' ') {
            left++;
        }
        if (left == right + 1) {
            return "";
        }
        int newLen = 0;
        int i = left;
        while (i <= right) {
            if (chars[i] > ' ') {
                newLen = i;
            }
            i++;
        }
        newLen++;
        return source.substring(0, newLen);
    }

    public static int comparePinyin(String s, String s1) {
	return pinyinComparator.compare(s, s1);
    }

    public static String defaultKeyFor(String asset) {
        // "img/icons/a.png" gives "DEFAULT_a.png"; "/" splits into no tokens and gives "DEFAULT_".
        String[] tokens = asset.split("/");
        if (tokens != null && tokens.length > 0) {
            return "DEFAULT_" + tokens[tokens.length - 1];
        }
        return "DEFAULT_";
    }

    public static String replacePrefix(String source, String prefix) {
        // Overwrites characters from index 3 on with prefix: "abcdefg" with "XY" gives "abcXYfg".
        // Sources of length 3 or less, or an empty prefix, come back unchanged.
        if (prefix.length() > 0 && 3 < source.length()) {
            StringBuilder buf = new StringBuilder(source);
            buf.replace(3, prefix.length() + 3, prefix);
            return buf.toString();
        }
        return source;
    }

    public static String formatDuration(int duration) {
        // Hours are dropped: 125 gives " 2'05''", 45 gives "45''" and 3725 also gives " 2'05''".
        int sec = duration % 60;
        int min = (duration / 60) % 60;
        StringBuilder sb = new StringBuilder();
        Formatter formatter = new Formatter(sb, Locale.getDefault());
        sb.setLength(0);

        if (min > 0) {
            return formatter
                    .format("%2d'%02d''", min, sec)
                    .toString();
        } else {
            return formatter
                    .format("%2d''", sec)
                    .toString();
        }
    }
}
