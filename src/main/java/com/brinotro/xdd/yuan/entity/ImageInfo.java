/*
 * Holds an image's path, album name, first image id, picture count and tag text, all annotated.
 * The unannotated tag list is derived from tagString by buildSubFields, after the base class has
 * built its own fields.
 */
package com.brinotro.xdd.yuan.entity;

import com.brinotro.xdd.yuan.annotation.NamedTypeAnnotation;
import com.brinotro.xdd.yuan.annotation.FieldAnnotation;
import com.brinotro.xdd.yuan.api.JsonEntityHandler;

import java.util.List;

import org.json.JSONException;

@NamedTypeAnnotation(name = "imageinfo")
public class ImageInfo extends AbstractEntity {

    @FieldAnnotation
    public String path;

    @FieldAnnotation
    public String tagString;

    /**
     * Stays null until buildSubFields sees a non-empty tagString.
     */
    public List<String> tag;

    @FieldAnnotation
    public String firstImageId;

    @FieldAnnotation
    public String picCount;

    @FieldAnnotation
    public String albumsName;


    @Override
    public void buildSubFields() throws JSONException {
        super.buildSubFields();

        if (tagString != null && tagString.length() > 0) {
            tag = JsonEntityHandler.parseStringListText(tagString);
        }
    }
}
