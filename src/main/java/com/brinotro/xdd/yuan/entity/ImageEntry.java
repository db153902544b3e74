/*
 * Describes a local image being edited: its id, source path, processed path, rotation, filter
 * index and time stamp. fromJson and toJson convert it to and from a JSON object with the same
 * five keys. timeStamp is not among those keys, so a round trip resets it to 0.
 * parseFilterStringList runs fromJson over each string of a list.
 */
package com.brinotro.xdd.yuan.entity;

import com.brinotro.xdd.yuan.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ImageEntry extends AbstractEntity {
    /**
     * ID for «加号输入框»
     */
    public static final int ID_ADD = -2;

    /**
     * 不存在的ID
     */
    public static final int ID_INVALID = -1;

    /**
     * 本地图片唯一标识
     */
    public long id;

    /**
     * 原始路径
     */
    public String originalPath;

    /**
     * 实际可用的图片路径，这是旋转处理或绘图处理后的图片
     */
    public String actualPath;
    /**
     * 旋转的角度
     */
    public int rotation;
    /**
     * 滤镜处理的index
     */
    public int filterIndex;

    /**
     * 时间戳
     */
    public long timeStamp;

    /**
     * 从json字符串解析出ImageEntry对象，失败时返回null
     *
     * @param json
     * @return
     */
    public static ImageEntry fromJson(String json) {
        // Stays null when the text is not a JSON object, so the caller gets null instead of an
        // exception.
        ImageEntry entity = null;
        try {
            JSONObject jsonObj = new JSONObject(json);
            entity = new ImageEntry();
            // The opt getters return 0 or an empty string for absent keys, so partial JSON still
            // yields an entry.
            entity.id = jsonObj.optLong("id");
            entity.originalPath = jsonObj.optString("originalPath");
            entity.actualPath = jsonObj.optString("actualPath");
            entity.rotation = jsonObj.optInt("rotation");
            entity.filterIndex = jsonObj.optInt("filterIndex");
        } catch (JSONException e) {
            Logger.debug("Failed to parse string to Json: " + json);
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * 转换成json格式字符串
     *
     * @return
     */
    public String toJson() {
        JSONStringer jsonStringifier = null;
        try {
            // These key names must match the ones read in fromJson for a round trip to hold.
            jsonStringifier = new JSONStringer().object().key("id").value(id).key("originalPath")
                    .value(originalPath).key("actualPath").value(actualPath).key("rotation")
                    .value(rotation).key("filterIndex").value(filterIndex).endObject();
        } catch (JSONException e) {
            Logger.debug("Failed to convert an ImageEntry to json: " + toString());
            e.printStackTrace();
        }
        // Null is returned when building the JSON failed.
        return null != jsonStringifier ? jsonStringifier.toString() : null;
    }

    /**
     * 从json字符串集合中解析出ImageEntry对象集合
     *
     * @param stringList
     * @return
     */
    public static List<ImageEntry> parseFilterStringList(List<String> stringList) {
        List<ImageEntry> imageList = new ArrayList<ImageEntry>();

        ImageEntry entriy = null;
        // A string that fails to parse is added as null, so the result keeps the input's size and
        // order. A null input list throws NullPointerException here.
        for (String str : stringList) {
            entriy = fromJson(str);
            imageList.add(entriy);
        }

        return imageList;
    }

    @Override
    public String toString() {
        // Multi-line dump with one field per CRLF-ended line; toJson uses it in its failure log.
        StringBuilder builder = new StringBuilder(getClass().getName()).append("\r\n");
        builder.append("{").append("\r\n");
        builder.append("id: ").append(id).append(", \r\n");
        builder.append("originalPath: ").append(originalPath).append(", \r\n");
        builder.append("actualPath: ").append(actualPath).append(", \r\n");
        builder.append("rotation: ").append(rotation).append(", \r\n");
        builder.append("filterIndex: ").append(filterIndex).append(", \r\n");
        builder.append("timeStamp:").append(timeStamp).append("\r\n}");
        return builder.toString();
    }

}
