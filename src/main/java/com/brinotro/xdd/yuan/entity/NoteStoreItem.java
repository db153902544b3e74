/*
 * Adds nothing to AbstractStoreItem beyond registering it under the "note_store_item" name.
 */
package com.brinotro.xdd.yuan.entity;

import com.brinotro.xdd.yuan.annotation.NamedTypeAnnotation;

@NamedTypeAnnotation(name = "note_store_item")
public class NoteStoreItem extends AbstractStoreItem {}
