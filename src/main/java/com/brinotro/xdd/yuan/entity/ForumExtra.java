/*
 * Per-forum extra record with a version, an int type and an unread count, identified by forumId
 * through the "forum_id" column.
 */
package com.brinotro.xdd.yuan.entity;

import com.brinotro.xdd.yuan.annotation.NamedTypeAnnotation;
import com.brinotro.xdd.yuan.annotation.FieldAnnotation;

@NamedTypeAnnotation(name = "forum_extra")
public class ForumExtra extends AbstractUserSpecEntity {

    /**
     * TYPE_UNREAD and TYPE_FORUM are the two type codes defined here; the class never checks that
     * type holds one of them.
     */
    public static final int TYPE_UNREAD = 1;

    public static final int TYPE_FORUM = 2;

    @FieldAnnotation
    public String forumId;

    /**
     * 版本
     */
    @FieldAnnotation
    public int version;

    /**
     * 类型
     */
    @FieldAnnotation
    public int type;

    /**
     * 未读
     */
    @FieldAnnotation
    public int unread;

    @Override
    public String getIdColumnName() {
        return "forum_id";
    }

    @Override
    public Object getId() {
        return forumId;
    }
}
