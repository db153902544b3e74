/*
 * Looks up one image info row whose albums_name equals the given name, with no sorting or account
 * filter.
 */
package com.brinotro.xdd.yuan.data;

import com.brinotro.xdd.yuan.entity.ImageInfo;

/**
 * Image album local database queries.
 */
public final class ImageAlbumStore extends EntityDao {

    public static ImageInfo findByAlbumName(String albumName) {
        return queryOneWhere(ImageInfo.class, "albums_name=?", new String[]{albumName});
    }
}
