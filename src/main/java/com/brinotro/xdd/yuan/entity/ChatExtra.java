/*
 * Per-account chat side record looked up by chatId in column chat_id, stamped with the account
 * identity by its base class; it stores a type matching TYPE_UNREAD or TYPE_CHAT, a version and an
 * unread count.
 */
package com.brinotro.xdd.yuan.entity;

import com.brinotro.xdd.yuan.annotation.FieldAnnotation;
import com.brinotro.xdd.yuan.annotation.NamedTypeAnnotation;

@NamedTypeAnnotation(name="chat_extra")
public class ChatExtra
        extends AbstractUserSpecEntity {
    
    @FieldAnnotation
    public String    chatId;
    @FieldAnnotation
    public int       type;
    @FieldAnnotation
    public int       version;
    @FieldAnnotation
    public int       unread;

    public static final int TYPE_UNREAD = 1;
    public static final int TYPE_CHAT   = 2;
    
    public Object getId() {
        return this.chatId;
    }

	@Override
	public String getIdColumnName() {
		return "chat_id";
	}
}
