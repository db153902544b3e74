/*
 * Store item record with annotated id strings, a store id, an item type, five float properties and
 * a fracture flag; description gives a short text summary.
 */
package com.brinotro.xdd.yuan.entity;

import com.brinotro.xdd.yuan.annotation.FieldAnnotation;

public class AbstractStoreItem extends AbstractEntity {
    
    @FieldAnnotation
    public String combinId;
    @FieldAnnotation
    public String extId;
    @FieldAnnotation
    public long storeId;
    @FieldAnnotation
    public int itemType;
    @FieldAnnotation
    public float prop0;
    @FieldAnnotation
    public float prop1;
    @FieldAnnotation
    public float prop2;
    @FieldAnnotation
    public float prop3;
    @FieldAnnotation
    public float prop4;
    @FieldAnnotation
    public boolean isFractureItem;
    
    /**
     * Only combinId, itemType and isFractureItem are printed, and a null combinId appears as
     * "null", e.g. "combinId: null itemType: 2 isFracture: false".
     */
    public String description() {
        StringBuilder builder = new StringBuilder();
        builder.append("combinId: ");
        builder.append(combinId);
        builder.append(" itemType: ");
        builder.append(itemType);
        builder.append(" isFracture: ");
        builder.append(isFractureItem);
        return builder.toString();
    }
    
}
