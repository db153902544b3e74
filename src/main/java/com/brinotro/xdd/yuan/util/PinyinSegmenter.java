/*
 * Turns a string into pinyin text by splitting it into tokens: runs of Latin-1 characters, runs of
 * other non-Chinese characters, and single Chinese characters that each carry their pinyin.
 * segment walks the string and asks classifyChar about each non-Latin-1 character. It calls
 * flushToken to close a pending run whenever the kind changes or a space appears. Each token's
 * pinyin is then lowercased and joined with a trailing space, and the result also records the kind
 * of the leading tokens.
 */
package com.brinotro.xdd.yuan.util;

import android.text.TextUtils;

import java.util.ArrayList;

public class PinyinSegmenter {
    private static PinyinSegmenter instance;

    private final boolean enabled;

    /**
     * Must stay sorted ascending for the binary search, and each entry pairs with the pinyinTable
     * row at the same index.
     */
    private static final char polyphoneChars[] = { '\u4E50', '\u4EC7', '\u5355', '\u6734', '\u89E3', };

    /**
     * Each row holds up to six ASCII letters padded with zeros, and reading a row stops at the
     * first zero.
     */
    private static final byte pinyinTable[][] = { { 'Y', 'U', 'E', 0, 0, 0 }, { 'Q', 'I', 'U', 0, 0, 0 },
            { 'S', 'H', 'A', 'N', 0, 0 }, { 'P', 'I', 'A', 'O', 0, 0 }, { 'X', 'I', 'E', 0, 0, 0 }, };

    private PinyinSegmenter() {
        this.enabled = true;
    }

    /**
     * Created lazily under the class lock, so every caller gets the same instance.
     */
    private static PinyinSegmenter getInstance() {
        synchronized (PinyinSegmenter.class) {
            if (instance != null) {
                return instance;
            }
            PinyinSegmenter pinyinSegmenter = new PinyinSegmenter();
            instance = pinyinSegmenter;
            return pinyinSegmenter;
        }
    }

    /**
     * segment calls this only for chars at 256 or above, but it handles Latin-1 too. Chars outside
     * the block 0x4E00 to 0x9FFF become OTHERS with themselves as pinyin.
     */
    private static SegmentToken classifyChar(char c, int position) {
        SegmentToken token = new SegmentToken();
        final String source = Character.toString(c);
        token.source = source;
        final int UNICODE_LATIN1_LEN = 256;
        if (c < UNICODE_LATIN1_LEN) {
            // latin-1
            token.type = SegmentResult.ENGLISH;
            token.pinyin = token.source;
            return token;
        }

        final int NHZ_BEGIN = 0x4e00; // 19968
        final int NHZ_END = 0x9fff; // 40959
        final boolean isChinese = (c >= NHZ_BEGIN && c <= NHZ_END);
        if (!isChinese) {
            token.type = SegmentResult.OTHERS;
            token.pinyin = token.source;
            return token;
        }

        int index = -1;
        // Position is the index in the raw string, so a leading space moves the first Chinese char
        // to position 1 and skips the fixed reading.
        if (position == 0) {
            int l = 0, h = polyphoneChars.length - 1;
            int mid = -1;
            while (l <= h) {
                mid = (l + h) / 2;
                int dir = source.compareTo(Character.toString(polyphoneChars[mid]));
                if (dir == 0) {
                    index = mid;
                    break;
                } else if (dir > 0) {
                    l = mid + 1;
                } else {
                    h = mid - 1;
                }
            }
        }

        // the char is a polyphone only when it's the first char of
        // the string and the char exists in the table
        if (index != -1) {
            token.type = SegmentResult.CHINESE;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < pinyinTable[index].length; ++i) {
                if (pinyinTable[index][i] == 0) {
                    break;
                } else {
                    sb.append((char) pinyinTable[index][i]);
                }
            }
            token.pinyin = sb.toString();
            return token;
        }

        // standard Chinese char
        {
            // Characters the dictionary has no reading for become OTHERS and keep their own text.
            PinyinDictionary pd = PinyinDictionary.getInstance();
            String py = pd.getPinyin(c);
            if (py != null && py.length() > 0) {
                token.type = SegmentResult.CHINESE;
                token.pinyin = py;
            } else {
                token.type = SegmentResult.OTHERS;
                token.pinyin = token.source;
            }
            return token;
        }
    }

    /**
     * Stores the buffered text as both source and pinyin, then empties the buffer for the next
     * run.
     */
    private static void flushToken(StringBuilder v, ArrayList<SegmentToken> r, int type) {
        String s = v.toString();
        r.add(new SegmentToken(type, s, s));
        v.setLength(0);
    }

    public static SegmentResult segment(String s) {
        PinyinSegmenter instance = PinyinSegmenter.getInstance();
        ArrayList<SegmentToken> tokens = new ArrayList<SegmentToken>();

        if (instance.enabled && !TextUtils.isEmpty(s)) {
            StringBuilder v = new StringBuilder();
            int ts = SegmentResult.ENGLISH;
            int i = 0;
            int sLen = s.length();
            while (i < sLen) {
                char c = s.charAt(i);
                // Only the ASCII space ends a run and is dropped; tabs and other Latin-1
                // whitespace join the English run.
                if (c == 0x20) { // white-space
                    if (v.length() > 0) {
                        flushToken(v, tokens, ts);
                    }
                    ++i;
                    continue;
                }
                if (c < 256) { // latin-1
                    if (ts != SegmentResult.ENGLISH && v.length() > 0) {
                        flushToken(v, tokens, ts);
                    }
                    v.append(c);
                    ts = SegmentResult.ENGLISH;
                } else {
                    // Chinese chars are never buffered: each is added as its own token right after
                    // any pending run is flushed.
                    SegmentToken charToken = classifyChar(c, i);
                    if (charToken.type == SegmentResult.CHINESE) {
                        if (v.length() > 0) { // pending Latin or other chars
                            flushToken(v, tokens, ts);
                        }

                        tokens.add(charToken);
                        ts = SegmentResult.CHINESE;
                    } else {
                        if (ts != charToken.type && v.length() > 0) {
                            flushToken(v, tokens, ts);
                        }
                        ts = charToken.type;
                        v.append(c);
                    }
                }
                ++i;
            }

            if (v.length() > 0) {
                flushToken(v, tokens, ts);
            }
        }

        // join the pinyin and pick the leading token type
        StringBuffer pinyinSB = new StringBuffer();
        // An ENGLISH token sets the type but the scan goes on, a CHINESE token fixes the type, and
        // an OTHERS token fixes it only when it is the first token. Example: tokens ENGLISH,
        // OTHERS, CHINESE give CHINESE, and ENGLISH, OTHERS give ENGLISH. An empty or null string
        // gives -1 with empty text.
        boolean isFirstOther = false;
        int firstType = -1;
        for (int i = 0; i < tokens.size(); ++i) {
            SegmentToken token = tokens.get(i);
            if (!isFirstOther) {
                switch (token.type) {
                case SegmentResult.ENGLISH:
                    firstType = SegmentResult.ENGLISH;
                    break;
                case SegmentResult.CHINESE:
                    firstType = SegmentResult.CHINESE;
                    isFirstOther = true;
                    break;
                case SegmentResult.OTHERS:
                    if (i == 0) {
                        firstType = SegmentResult.OTHERS;
                        isFirstOther = true;
                    }
                    break;
                }
            }
            // Every token adds a trailing space, so "ab" yields "ab ".
            pinyinSB.append(""+token.pinyin.toLowerCase() + " ");
        }
        SegmentResult result = new SegmentResult();
        result.type = firstType;
        result.text = pinyinSB.toString();
        return result;
    }

    public static final class SegmentResult {
        public static final int ENGLISH = 1;
        public static final int CHINESE = 2;
        public static final int OTHERS = 3;

        public int type;
        public String text;
    }

    public static final class SegmentToken {
        public int type;
        public String source;
        public String pinyin;

        public SegmentToken() {
        }

        public SegmentToken(int type, String source, String pinyin) {
            this.type = type;
            this.source = source;
            this.pinyin = pinyin;
        }
    }
}
