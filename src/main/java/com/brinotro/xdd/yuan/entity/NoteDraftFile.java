/*
 * One file attached to a note draft, registered as "note_draft_file": note id, type, local path,
 * index, length, upload result from the server and picture size, all as annotated fields.
 */
package com.brinotro.xdd.yuan.entity;

import com.brinotro.xdd.yuan.annotation.NamedTypeAnnotation;
import com.brinotro.xdd.yuan.annotation.FieldAnnotation;

@NamedTypeAnnotation(name = "note_draft_file")
public class NoteDraftFile extends com.brinotro.xdd.yuan.entity.AbstractEntity {

    @FieldAnnotation
    public String noteId;

    /**
     * The type constants are chars while fileType is an int. A char widens to int, so assigning a
     * constant to fileType and comparing the two both compile.
     */
    public static final char TYPE_IMAGE = 'i';

    public static final char TYPE_VIDEO = 'v';

    public static final char TYPE_AUDIO = 'a';

    public static final char TYPE_BINARY = 'b';

    @FieldAnnotation
    public int fileType;

    @FieldAnnotation
    public String filePath;

    @FieldAnnotation
    public int fileIndex;

    /** 文件长度 */
    @FieldAnnotation
    public int len;

    /** 上传后服务器返回的结果 */
    @FieldAnnotation
    public String upResult;

    /** 图片宽度 */
    @FieldAnnotation
    public int picWidth;
    /** 图片高度 */
    @FieldAnnotation
    public int picHeight;
}
