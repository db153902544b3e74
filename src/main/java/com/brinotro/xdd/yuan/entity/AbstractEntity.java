/*
 * Base type for stored entities: the numeric identity serves as the default key, and subclasses
 * may override buildSubFields to derive extra fields.
 */
package com.brinotro.xdd.yuan.entity;

import java.io.Serializable;

import org.json.JSONException;

import com.brinotro.xdd.yuan.annotation.FieldAnnotation;

public abstract class AbstractEntity
        implements Serializable {

    @FieldAnnotation
    public
    long            identity;

    public Object key() {
        return this.identity;
    }
    
    public void buildSubFields() throws JSONException {
    }
}
