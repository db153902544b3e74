/*
 * One album photo, registered as "photo", with its album id, server URL, photo id, owner, and
 * creation and last-modified times, all as annotated fields.
 */
package com.brinotro.xdd.yuan.entity;

import com.brinotro.xdd.yuan.annotation.NamedTypeAnnotation;
import com.brinotro.xdd.yuan.annotation.FieldAnnotation;

import java.util.Calendar;

/**
 * 相册中的一张照片
 */
@NamedTypeAnnotation(name = "photo")
public class Photo extends AbstractEntity {

    /**
     * 相册ID
     */
    @FieldAnnotation
    public String albumId;

    /**
     * 图片对应的URI, 服务器端
     */
    @FieldAnnotation
    public String url;

    /**
     * 照片id
     */
    @FieldAnnotation
    public String id;

    /**
     * 图片所有者的id
     */
    @FieldAnnotation
    public String owner;

    @FieldAnnotation
    public Calendar createAt;

    @FieldAnnotation
    public Calendar lastModified;

}
