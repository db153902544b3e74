/*
 * Topic is a forum topic with its forum, author, text, title and creation time. commentCount is
 * stored as a field, and the loaded comments are held as raw JSON.
 */
package com.brinotro.xdd.yuan.entity;

import com.brinotro.xdd.yuan.annotation.FieldAnnotation;
import com.brinotro.xdd.yuan.annotation.NamedTypeAnnotation;

import java.util.Calendar;

import org.json.JSONArray;

@NamedTypeAnnotation(name = "topic")
public class Topic extends AbstractEntity {

	public static final int TYPE_TEXT_TOPIC = 0;
    
    
    @FieldAnnotation
    public String topicId;

    @FieldAnnotation
    public String forumId;
    
    @FieldAnnotation
    public String userId;
    
    @FieldAnnotation
    public String text;

    @FieldAnnotation
    public String title;
    
    @FieldAnnotation
    public int v;
    
    @FieldAnnotation
    public int type;


    @FieldAnnotation
    public Calendar createAt;
    
    @FieldAnnotation
    public int commentCount;
    
    public JSONArray comments;
}
