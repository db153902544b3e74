package com.brinotro.xdd.yuan.entity;

import com.brinotro.xdd.yuan.annotation.NamedTypeAnnotation;
import com.brinotro.xdd.yuan.annotation.FieldAnnotation;

/**
 * 地理位置信息
 */
// save to the database
@NamedTypeAnnotation(name = "poi_temp")
public class PointsOfInterest extends AbstractEntity {

    /** 经度 */
    @FieldAnnotation
    public float longitude;

    /** 纬度 */
    @FieldAnnotation
    public float latitude;

    /** 名称 */
    @FieldAnnotation
    public String name;

    /** 地址 */
    @FieldAnnotation
    public String address;
}
