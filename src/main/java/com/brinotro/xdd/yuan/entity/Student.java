/*
 * Student is a student record with class, user and parent ids. Parents are kept as ids only, and
 * one shared name comparator is exposed for sorting.
 */
package com.brinotro.xdd.yuan.entity;

import com.brinotro.xdd.yuan.annotation.FieldAnnotation;
import com.brinotro.xdd.yuan.annotation.NamedTypeAnnotation;

import java.util.Comparator;

@NamedTypeAnnotation(name = "student")
public class Student extends AbstractEntity {

	@FieldAnnotation
	public String name;

	@FieldAnnotation
	public String classId;
	
	@FieldAnnotation
	public String userId;
	
	/**
	 * 只记录id，需要的时候再获取
	 */
	@FieldAnnotation
	public String dadUserId;
	
	/**
	 * @see Student#dadUserId
	 */
	@FieldAnnotation
	public String momUserId;
	
	/**
	 * One StudentNameComparator instance is created once and handed to every caller of
	 * getComparator.
	 */
	private static Comparator<Student> comparator = new StudentNameComparator();

	public static Comparator<Student> getComparator() {
		return comparator;
	}

}
