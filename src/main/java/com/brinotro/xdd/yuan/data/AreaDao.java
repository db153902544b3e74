/*
 * Looks up one area by its code column. String.valueOf turns a null code into the text "null"
 * before binding.
 */
package com.brinotro.xdd.yuan.data;

import com.brinotro.xdd.yuan.entity.Area;

public final class AreaDao extends EntityDao {

    public static Area getAreaByCode(String code) {
        String selection = "code=?";
        String[] selectionArgs = new String[] { String.valueOf(code) };
        return queryOneWhere(Area.class, selection, selectionArgs);
    }

}
