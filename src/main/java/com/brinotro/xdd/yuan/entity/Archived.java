/*
 * Stored entity named archived that records only a year string beside the inherited identity.
 */
package com.brinotro.xdd.yuan.entity;

import com.brinotro.xdd.yuan.annotation.FieldAnnotation;
import com.brinotro.xdd.yuan.annotation.NamedTypeAnnotation;

@NamedTypeAnnotation(name="archived")
public class Archived
	extends AbstractEntity {

    @FieldAnnotation
    public String year;
}
