/*
 * Image URL with an int type; TYPE_COVER = 0 is the only type listed. equals and hashCode both use
 * only the URL, ignoring type and letter case, so pictures that differ only in those collapse to
 * one entry in hash-based sets.
 */
package com.brinotro.xdd.yuan.entity;

import com.brinotro.xdd.yuan.annotation.NamedTypeAnnotation;
import com.brinotro.xdd.yuan.annotation.FieldAnnotation;

/**
 * 图片
 */
@NamedTypeAnnotation(name = "picture")
public class Picture extends AbstractEntity {

    /**
     * 封面
     */
    public static final int TYPE_COVER = 0;

    /**
     * 图片的服务器URI
     */
    @FieldAnnotation
    public String url;

    /**
     * 图片的类型
     */
    @FieldAnnotation
    public int type;

    public Picture() {
    }

    public Picture(int type, String url) {
        this.type = type;
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        // Any non-null argument is cast to Picture, so an object of another class throws
        // ClassCastException rather than returning false.
        if (o == null)
            return false;

        Picture p = ((Picture) o);
        // "A.JPG" and "a.jpg" compare equal; a null URL equals only another null URL.
        return p.url == null ? this.url == null : p.url.equalsIgnoreCase(this.url);
    }

    @Override
    public int hashCode() {
        // Lower-casing before hashing gives URLs that equalsIgnoreCase matches the same hash, as
        // the equals contract requires; a null URL hashes to 0.
        return this.url == null ? 0 : this.url.toLowerCase().hashCode();
    }
}
