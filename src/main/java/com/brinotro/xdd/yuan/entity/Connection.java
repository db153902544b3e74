/*
 * Records a link from userId to friendId with active and pending flags, each marked with
 * @FieldAnnotation under the type name connection.
 */
package com.brinotro.xdd.yuan.entity;

import com.brinotro.xdd.yuan.annotation.FieldAnnotation;
import com.brinotro.xdd.yuan.annotation.NamedTypeAnnotation;

@NamedTypeAnnotation(name = "connection")
public class Connection extends AbstractEntity {

    @FieldAnnotation
    public String userId;

    @FieldAnnotation
    public String friendId;

    @FieldAnnotation
    public boolean active;

    @FieldAnnotation
    public boolean pending;

    public Connection() {
        //nothing to do.
    }

    /**
     * The Boolean arguments are unboxed into primitive fields, so passing null throws
     * NullPointerException.
     */
    public Connection(String aUserId, String aFriendId, Boolean isActive, Boolean isPending) {
        super();
        this.userId = aUserId;
        this.friendId = aFriendId;
        this.active = isActive;
        this.pending = isPending;
    }

    /**
     * Boxes the primitive flag, so it never returns null.
     */
    public Boolean getPending() {
        return pending;
    }

}
