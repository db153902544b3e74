/*
 * Marks a note as a user's favourite under the type name favorite, keyed by noteId through the
 * note_id column.
 */
package com.brinotro.xdd.yuan.entity;

import com.brinotro.xdd.yuan.annotation.FieldAnnotation;
import com.brinotro.xdd.yuan.annotation.NamedTypeAnnotation;

@NamedTypeAnnotation(name = "favorite")
public class Favorite extends AbstractUserSpecEntity {

    @FieldAnnotation
    public String noteId;

    @Override
    public Object getId() {
        return this.noteId;
    }

    @Override
    public String getIdColumnName() {
        return "note_id";
    }

}
