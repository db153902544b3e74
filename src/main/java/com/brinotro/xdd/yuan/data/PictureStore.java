/*
 * Returns every picture row with type 0, with the distinct option set on the query builder.
 */
package com.brinotro.xdd.yuan.data;

import com.brinotro.xdd.yuan.entity.Picture;

import java.util.List;

public final class PictureStore extends EntityDao {
    
    /**
     * @return 去重后type为0的全部图片
     */
    public static List<Picture> findAllPictures() {
        QueryBuilder qb = new QueryBuilder();
        qb.distinct();
        qb.whereEquals("type", 0);
        List<Picture> plist = queryList(Picture.class, qb);
        return plist;
    }
}
