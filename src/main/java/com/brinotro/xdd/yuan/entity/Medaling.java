/*
 * One award of a medal: it links medalId to the receiving userId, with sender name, class user id,
 * star level, description and creation time, all annotated.
 */
package com.brinotro.xdd.yuan.entity;

import com.brinotro.xdd.yuan.annotation.NamedTypeAnnotation;
import com.brinotro.xdd.yuan.annotation.FieldAnnotation;

import java.util.Calendar;

@NamedTypeAnnotation(name = "medalings")
public class Medaling extends AbstractUserSpecEntity {

    /** 颁勋章的id */
    @FieldAnnotation
    public String id;
    /** 勋章的id */
    @FieldAnnotation
    public String medalId;
    /** 用户的user id */
    @FieldAnnotation
    public String userId;
    @FieldAnnotation
    public Calendar createAt;
    /** 颁发勋章的老师/家长的姓名 */
    @FieldAnnotation
    public String senderName;
    @FieldAnnotation
    public String classUserId;
    /** 星级 */
    @FieldAnnotation
    public int star;
    @FieldAnnotation
    public String desc; // 描述

    /**
     * Records are identified by the award's own id through the "id" column, not by medalId.
     */
    @Override
    public String getIdColumnName() {
        return "id";
    }

    @Override
    public Object getId() {
        return id;
    }
}
