/*
 * Share3rdItem records a note's share to an outside service named by nameOf3rd, with a ready flag;
 * the constants list accepted service names.
 */
package com.brinotro.xdd.yuan.entity;

import com.brinotro.xdd.yuan.annotation.FieldAnnotation;
import com.brinotro.xdd.yuan.annotation.NamedTypeAnnotation;

@NamedTypeAnnotation(name = "share_3rd_item")
public class Share3rdItem extends AbstractEntity {
	
	public static final String SINA_WEIBO = "sina";
	public static final String QQ = "qq";
	public static final String RENREN = "renren";

	@FieldAnnotation
	public String nameOf3rd;

	@FieldAnnotation
	public String noteId;
	
	@FieldAnnotation
	public boolean ready;
	
}
