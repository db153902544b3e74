/*
 * Loads a table mapping characters to pinyin readings from an app asset into a Properties object
 * and answers lookups for single characters. The one instance is held through a SoftReference, so
 * the system may drop it under memory pressure. The next getInstance call then reloads the table
 * from the asset.
 */
package com.brinotro.xdd.yuan.util;

import com.brinotro.xdd.yuan.XddApp;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Properties;

public class PinyinDictionary { 

    private Properties properties = null;

    /**
     * A failed load is only logged and leaves the properties empty, so every lookup returns null.
     */
    private PinyinDictionary() {
        InputStream in = null;
        try {
            properties = new Properties();
            in = openResource("pinyindb/unicode_to_hanyu_pinyin.txt");
            properties.load(in);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The asset stream replaces the class resource stream when the asset opens; if opening the
     * asset fails, the class resource stream is the one wrapped.
     */
    private static BufferedInputStream openResource(String path){
        InputStream is = PinyinDictionary.class.getResourceAsStream(path);
        try {
            is = XddApp.appContext.getAssets().open(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new BufferedInputStream(is);
    }

    /**
     * Keys are the uppercase hex of the char code, so 0x4e00 gives "4E00". Only values wrapped in
     * parentheses count, and the text between the first '(' and the last ')' is returned. The
     * "(none0)" marker and absent keys give null.
     */
    public final String getPinyin(char c) {
        String pinyin = null;
        String key = Integer.toHexString(c).toUpperCase();
        String value = properties.getProperty(key);
        if (value != null && !value.equals("(none0)")) {
            if (value.startsWith("(") && value.endsWith(")"))
                pinyin = value;
        }
        if (pinyin != null) {
            int leftParaIndex = pinyin.indexOf("(");
            int rightParaIndex = pinyin.lastIndexOf(")");
            pinyin = pinyin.substring(leftParaIndex + 1, rightParaIndex);
        }
        return pinyin;
    }
    
    private static final class InstanceHolder {
        static SoftReference<PinyinDictionary> instance = new SoftReference<PinyinDictionary>(
                new PinyinDictionary());

        static PinyinDictionary getInstance() {
            PinyinDictionary dict = instance.get();
            if (dict == null) {
                dict = new PinyinDictionary();
                instance = new SoftReference<PinyinDictionary>(dict);
            }
            return dict;
        }
    }

    public static PinyinDictionary getInstance(){
        return InstanceHolder.getInstance();
    }
}
