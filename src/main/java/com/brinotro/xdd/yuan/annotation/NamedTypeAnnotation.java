/*
 * Runtime-retained annotation for classes that carries one required name string, readable by
 * reflection while the app runs.
 */
package com.brinotro.xdd.yuan.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 为实体类映射的数据库表注解
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NamedTypeAnnotation {

    String name();
}
