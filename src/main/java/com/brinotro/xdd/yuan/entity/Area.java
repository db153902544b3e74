/*
 * Region record stored under the name arealocal, holding a type, code, name and pcode; the TYPE
 * constants give the values 0 to 2 for province, city and area.
 */
package com.brinotro.xdd.yuan.entity;

import com.brinotro.xdd.yuan.annotation.FieldAnnotation;
import com.brinotro.xdd.yuan.annotation.NamedTypeAnnotation;

@NamedTypeAnnotation(name="arealocal")
public class Area
    extends AbstractEntity {
    @FieldAnnotation
    public int     type;
    @FieldAnnotation
    public String  code;
    @FieldAnnotation
    public String  name;
    @FieldAnnotation
    public String  pcode;
    
    public static final int TYPE_PROVINCE = 0;
    public static final int TYPE_CITY = 1;
    public static final int TYPE_AREA = 2;

}
