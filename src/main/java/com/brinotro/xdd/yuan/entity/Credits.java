/*
 * Holds one user's credit score and rank under the type name credits, keyed by userId through the
 * user_id column.
 */
package com.brinotro.xdd.yuan.entity;

import com.brinotro.xdd.yuan.annotation.FieldAnnotation;
import com.brinotro.xdd.yuan.annotation.NamedTypeAnnotation;

@NamedTypeAnnotation(name = "credits")
public class Credits extends AbstractUserSpecEntity {

    @FieldAnnotation
    public String userId;

    @FieldAnnotation
    public int score;

    @FieldAnnotation
    public int rank;
    
    @Override
    public Object getId() {
        return this.userId;
    }

    /**
     * Pairs with getId: the key value is userId and its column is user_id.
     */
    @Override
    public String getIdColumnName() {
        return "user_id";
    }

}
