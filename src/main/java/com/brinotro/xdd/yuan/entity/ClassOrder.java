/*
 * Keeps two separate views of a class ordering. buildOrderMap parses a JSON array of ids into an
 * id-to-position map that getOrder reads, while put appends ids to a list that getOrderString
 * writes back out as a JSON array. put does not update the map and buildOrderMap does not touch
 * the list, so a fresh order must be serialised and parsed again before getOrder sees it. type
 * holds TYPE_ALL or TYPE_MY.
 */
package com.brinotro.xdd.yuan.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ClassOrder extends AbstractEntity {
    
    private static final int ORDER_START = 0;
    public static final int TYPE_ALL = 1;
    public static final int TYPE_MY = 2;

    private Map<String, Integer> idOrderMap = new HashMap<String, Integer>();
    private List<String> orderedIdList = new ArrayList<String>();


    public int type ;

    public ClassOrder(int aType) {
        this.type = aType;
    }
    
    /**
     * Writes the ids in the order they were passed to put.
     */
    public String getOrderString() {
        return new JSONArray(orderedIdList).toString();
    }

    public void buildOrderMap(String aJson) {
        try {
            // Malformed text is ignored and leaves the map as it was. Repeated ids keep the later
            // index: ["x","y","x"] maps x to 2.
            JSONArray orderArray = new JSONArray(aJson);
            int size = orderArray.length();
            for (int i = 0; i < size; i++) {
                String id = orderArray.optString(i);
                // With ORDER_START at 0, the id at array position i gets order i.
                idOrderMap.put(id, ORDER_START + i);
            }
        } catch (JSONException e) {
            // nothing to do.
        }
    }

    public void put(String aId) {
        orderedIdList.add(aId);
    }

    /**
     * Returns -1 when no order has been built, when aId is null, and when aId is not in the map;
     * otherwise it returns the id's zero-based position.
     */
    public int getOrder(String aId) {
        int order = -1;
        if (idOrderMap == null || idOrderMap.isEmpty()) {
            return order;
        }
        if (aId == null) {
            order = -1;
        } else {
            Integer intObj = idOrderMap.get(aId);
            if (intObj == null) {
                intObj = -1;
            }
            order = intObj;
        }
        return order;
    }
}
