/*
 * Store is a named store record pairing a store name with its StoreType, which currently has only
 * a note kind.
 */
package com.brinotro.xdd.yuan.entity;

import com.brinotro.xdd.yuan.annotation.FieldAnnotation;
import com.brinotro.xdd.yuan.annotation.NamedTypeAnnotation;

@NamedTypeAnnotation(name = "store")
public class Store extends AbstractEntity {
	
	public enum StoreType {
		ENUM_ST_NOTE
	}

	@FieldAnnotation
	public StoreType type;
	
	@FieldAnnotation
	public String storeName;
	
}
