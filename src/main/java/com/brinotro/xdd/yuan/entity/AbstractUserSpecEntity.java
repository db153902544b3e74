/*
 * Base for entities tied to the signed-in user and school: every new instance is stamped in the
 * constructor with an account identity built from the current ids.
 */
package com.brinotro.xdd.yuan.entity;

import com.brinotro.xdd.yuan.annotation.FieldAnnotation;
import com.brinotro.xdd.yuan.data.AccountDao;

/**
 * 抽象的账号相关的Entity
 *
 */
public abstract class AbstractUserSpecEntity
        extends AbstractEntity {

    public static final String ACCOUNT_IDENTITY_COLUMN = "account_identity";

    @FieldAnnotation
    public String    accountIdentity;
    
    public abstract Object getId();
    public abstract String getIdColumnName();
    
    protected AbstractUserSpecEntity() {
        this.accountIdentity = buildAccountIdentity();
    }

    /**
     * Joins the user id and school id with an underscore, e.g. user "u1" at school "s9" gives
     * "u1_s9".
     */
    public static String buildAccountIdentity() {
        return AccountDao.getCurrentUserId() + "_" + AccountDao.getCurrentSchoolId();
    }
}
