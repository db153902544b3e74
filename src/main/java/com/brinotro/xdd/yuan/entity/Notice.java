/*
 * Notification record with id, account id, text, link, type code and creation time, all annotated.
 * TYPE_TEXT, TYPE_LINK_INTERNAL and TYPE_LINK_OUTSIDE are the codes listed for type.
 * NOTICE_LOAD_SIZE holds the per-fetch maximum of 20.
 */
package com.brinotro.xdd.yuan.entity;

import com.brinotro.xdd.yuan.annotation.NamedTypeAnnotation;
import com.brinotro.xdd.yuan.annotation.FieldAnnotation;

import java.util.Calendar;

@NamedTypeAnnotation(name = "notice")
public class Notice extends AbstractEntity {

    /**
     * 文本类型的提醒
     */
    public static final int TYPE_TEXT = 1;
    /**
     * 应用内链接类型
     */
    public static final int TYPE_LINK_INTERNAL = 2;
    /**
     * 链接到外部的类型
     */
    public static final int TYPE_LINK_OUTSIDE = 3;

    /**
     * 表示每次拉取的最大数量
     */
    public static final int NOTICE_LOAD_SIZE = 20;

    @FieldAnnotation
    public String id;

    @FieldAnnotation
    public String accountId;

    @FieldAnnotation
    public String text; // 文本

    @FieldAnnotation
    public String link; // 链接

    /**
     * Nothing in this class checks that type is 1, 2 or 3.
     */
    @FieldAnnotation
    public int type; // 类型, 1:文本, 2: 应用内链接, 3: 外部链接

    @FieldAnnotation
    public Calendar createAt;
}
