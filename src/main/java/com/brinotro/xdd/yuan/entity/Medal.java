/*
 * Medal with id, name, description, icon, creation time and last award time as annotated fields,
 * identified through the "id" column. count is not annotated, so it holds only what a caller sets
 * (0 by default).
 */
package com.brinotro.xdd.yuan.entity;

import com.brinotro.xdd.yuan.annotation.NamedTypeAnnotation;
import com.brinotro.xdd.yuan.annotation.FieldAnnotation;

import java.util.Calendar;

// 勋章
@NamedTypeAnnotation(name = "medal")
public class Medal extends AbstractUserSpecEntity {

    /**
     * 勋章的id
     */
    @FieldAnnotation
    public String id;

    /**
     * 勋章名称
     */
    @FieldAnnotation
    public String name;

    /**
     * 勋章描述
     */
    @FieldAnnotation
    public String desc;

    /**
     * 创建日期
     */
    @FieldAnnotation
    public Calendar createAt;

    /**
     * 最后一次颁发勋章的时间
     */
    @FieldAnnotation
    public Calendar lastMedalingTime;

    @FieldAnnotation
    public String icon;

    /**
     * 总计颁发勋章的数量
     */
    public int count;

    /**
     * Paired with getId, which supplies the id field as the value for this column.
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
