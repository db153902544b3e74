/*
 * Bare note identity with id, version and creation time; none of its fields is annotated.
 */
package com.brinotro.xdd.yuan.entity;

import java.util.Calendar;

public class NoteLite extends AbstractEntity {

    public String id;

    public int version;

    public Calendar createAt;
}
