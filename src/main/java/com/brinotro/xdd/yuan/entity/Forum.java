/*
 * Describes a forum whose @FieldAnnotation fields carry its name, id, version, owner, description,
 * icon, creation time, member count and member text. The members list is not annotated:
 * buildSubFields derives it from the JSON array text in memberString, so it is filled only after
 * that method runs. getIdColumnName and getId together name the "forum_id" column and give forumId
 * as its value.
 */
package com.brinotro.xdd.yuan.entity;

import com.brinotro.xdd.yuan.annotation.NamedTypeAnnotation;
import com.brinotro.xdd.yuan.annotation.FieldAnnotation;
import com.brinotro.xdd.yuan.api.JsonEntityHandler;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

// сохранение в бд
@NamedTypeAnnotation(name = "forum")
public class Forum extends AbstractUserSpecEntity {

    /**
     * 论坛名称
     */
    @FieldAnnotation
    public String name;

    // -----------------
    // -- 为数据库服务
    // -----------------

    /**
     * 论坛id, 数据库
     */
    @FieldAnnotation
    public String forumId;

    /**
     * 版本
     */
    @FieldAnnotation
    public int v;

    @FieldAnnotation
    public String owner;

    @FieldAnnotation
    public String desc;

    @FieldAnnotation
    public String icon;

    @FieldAnnotation
    public Calendar createAt;

    /**
     * 成员数量
     */
    @FieldAnnotation
    public int memberCount;

    /**
     * 成员
     */
    @FieldAnnotation
    public String memberString;

    /**
     * Stays as it was (null on a fresh object) when memberString is null or empty.
     */
    public List<String> members;

    // -----------
    // -- 常量
    // -----------
    /**
     * 论坛名称最大长度
     */
    public static final int MAX_NAME_LENGTH = 30;

    /**
     * 描述最大长度
     */
    public static final int MAX_DESC_LENGTH = 140;

    @Override
    public void buildSubFields() throws JSONException {
        super.buildSubFields();

        // The base class step runs first. A null or empty memberString skips parsing rather than
        // handing "" to JSONArray, which would throw. Malformed text still makes the JSONArray
        // constructor throw JSONException out of this method.
        if(memberString != null && memberString.length() > 0) {
            JSONArray array = new JSONArray(memberString);
            members = JsonEntityHandler.parseIdList( array);
        }
    }

    @Override
    public String getIdColumnName() {
        // This column name is paired with the value from getId, so both identify the forum by
        // forumId.
        return "forum_id";
    }

    @Override
    public Object getId() {
        return forumId;
    }

}
