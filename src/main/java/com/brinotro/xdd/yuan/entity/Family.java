/*
 * Builds a family from a JSON array of members, each with a type, an id and an icode, as seen from
 * one viewer whose id defaults to the current profile's id. While members are added, the entry
 * matching the viewer sets myRole and collects the viewer's icodes. After parsing, the constructor
 * fixes how many distinct member types make the family complete. Queries then answer relative to
 * the viewer: the viewer's own id and role are handled before the member list is searched. The
 * stored JSON text drives copy, equals and hashCode.
 */
package com.brinotro.xdd.yuan.entity;

import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.error.AppException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Family {

    public static final int MEMBER_KID = 0;
    public static final int MEMBER_DAD = 1;
    public static final int MEMBER_MOM = 2;
    public static final int MEMBER_OTHER = 3;

    /**
     * Inner member record. A member's icode is "" when its JSON entry has none.
     */
    public class Member {
        public Member(int _type, String _id, String _icode) {
            this.id = _id;
            this.type = _type;
            this.icode = _icode;
        }
        
        public int type;
        public String id;
        public String icode;
    }

    /**
     * Set only by the JSONArray constructor; a Family built any other way keeps it null.
     */
    private String jsonString = null;
    /**
     * Stays -1 until a member whose id equals myId is added; if several such entries exist, the
     * last one's type wins.
     */
    private int myRole = -1;
    private String myId;
    /**
     * Fixed when construction ends; later addMember calls do not change it.
     */
    private int membersToComplete = 0;

    private List<String> icodes = new ArrayList<String>();    
    private List<Member> memberList = new ArrayList<Member>();

    private Family(String myId) {
        this.myId = myId;
    }

    /**
     * Uses the current profile's id as the viewer id.
     */
    public static Family buildFamilyFromJSONString(String json) throws JSONException {
        return buildFamilyFromJSONString(ProfileStore.getCurrentProfile().id, json);
    }
    
    /**
     * Despite its name, dadId becomes the viewer id, whatever that viewer's role is.
     */
    public static Family buildFamilyFromJSONString(String dadId, String json) throws JSONException {
        JSONArray arr = new JSONArray(json);
        return new Family(dadId, arr);
    }

    /**
     * Reparses the stored JSON with the same viewer, giving a Family with its own member lists. A
     * parse failure is rethrown as an AppException.
     */
    public Family copy() {
        try {
            Family f = buildFamilyFromJSONString(myId, jsonString);
            return f;
        } catch (JSONException je) {
            throw new AppException(60000, je);
        }
    }

    public Family(JSONArray arr) {
        this(ProfileStore.getCurrentProfile().id, arr);
    }
    
    public Family(String dadId, JSONArray arr) {
        this(dadId);
        
        for (int i = 0, count = arr.length(); i < count; i++) {
            JSONObject json = arr.optJSONObject(i);
            // optInt returns 0 for a missing type, and 0 is MEMBER_KID.
            this.addMember(json.optInt("type"), json.optString("id"), json.optString("icode", ""));
        }
        this.jsonString = arr.toString();

        // A kid's family is complete with three member types, anyone else's with two.
        if (myRole == MEMBER_KID) {
            membersToComplete = 3;
        } else {
            membersToComplete = 2;
        }
    }
    
    /**
     * True as soon as the family has one or more members.
     */
    public boolean isBinded() {
        int fac = this.getFamilyMemberTypeCount();
        if (fac == 0) {
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * Compares distinct member types with membersToComplete. A kid viewer with dad and mom entries
     * has types {0,1,2}, which gives 3 >= 3, so the family is complete. A dad viewer whose array
     * lists only dads has {1}, which gives 1 < 2, so it is not.
     */
    public boolean isCompleted() {
        int fac = this.getFamilyMemberTypeCount();
        if (fac >= membersToComplete) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Each entry whose id matches myId adds its icode, so a viewer listed twice has two icodes.
     */
    public void addMember(int type, String id, String icode) {
        Member person = new Member(type, id, icode);
        this.memberList.add(person);
        if (myId.equals(id)) {
            icodes.add(icode);
            myRole = type;
        }
    }
    
    public int getMyRole() {
        return myRole;
    }

    public String getJSON() {
        return jsonString;
    }
    
    /**
     * Returns the internal list itself, so changes made by callers show up in this Family.
     */
    public List<String> getMyICodes() {
        return icodes;
    }
    
    public Set<String> getMemberIds() {
        Set<String> ids = new HashSet<String>();
        for (Member mem : memberList) {
            ids.add(mem.id);
        }
        return ids;
    }
    
    /**
     * Returns the viewer's role for the viewer's own id, the type of the first matching member
     * otherwise, and MEMBER_OTHER for ids not in the family.
     */
    public int getUserType(String userId) {
        if (!userId.equals(myId)) {
            for (Member mem : memberList) {
                if (mem.id.equals(userId)) { return mem.type; }
            }
            return MEMBER_OTHER;
        }
        return myRole;
    }
    
    /**
     * A set removes duplicate ids, so the order of the returned list is not defined.
     */
    public List<String> getKids() {
        Set<String> ids = new HashSet<String>();
        for (Member mem : memberList) {
            if (MEMBER_KID == mem.type) {
                ids.add(mem.id);
            }
        }
        return new ArrayList<String>(ids);
    }

    public String getMemberId(int type) {
        return this.getMemberId(type, null);
    }

    /**
     * Asking for the viewer's own role returns the viewer's id. A kid viewer, or a null icode,
     * gets the first member of that type. Otherwise the icode must match too: a dad calling
     * getMemberId(MEMBER_MOM, "c1") gets the mom whose icode is c1. When nothing matches, the
     * result is "".
     */
    public String getMemberId(int type, String icode) {
        if (myRole != type) {
            if (myRole == MEMBER_KID || icode == null) {
                for (Member mem : memberList) {
                    if (type == mem.type) {
                        return mem.id; 
                    }
                }
            } else {
                for (Member mem : memberList) {
                    if (type == mem.type && icode.equals(mem.icode)) {
                        return mem.id; 
                    }
                }
            }
            return "";
        } else {
            return myId;
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Compares only the stored JSON text, so the same array seen by different viewers counts
        // as equal, while the same members listed in a different order do not.
        Family f = (Family)obj;
        if (f == null) {
            return false;
        } else {
            return this.getJSON().equals(f.getJSON());
        }
    }
    
    @Override
    public int hashCode() {
        // Hashes the same JSON text that equals compares.
        return this.getJSON() == null ? 0 : this.getJSON().hashCode();
    }
    
    /**
     * Counts distinct types, not people: two kids and a dad give 2.
     */
    public int getFamilyMemberTypeCount() {
        Set<Integer> types = new HashSet<Integer>();
        for (Member mem : memberList) {
            types.add(mem.type);
        }
        return types.size();
    }
    
    /**
     * Counts distinct ids, so an id listed under two types counts once.
     */
    public int getFamilyMemberCount() {
        Set<String> memIds = new HashSet<String>();
        for (Member mem : memberList) {
            memIds.add(mem.id);
        }
        return memIds.size();
    }

    /**
     * Always false for a kid viewer and for the viewer's own id.
     */
    public boolean isAKid(String userId) {
        if (myRole == MEMBER_KID || myId.equals(userId)) {
            return false;
        } else {
            return getKids().contains(userId); 
        }
    }

    /**
     * The viewer counts as in the family even when the array does not list them.
     */
    public boolean isInFamily(String userId) {
        if (!myId.equals(userId)) {
            for (Member mem : memberList) {
                if (mem.id.equals(userId)) { return true; }
            }
            return false;
        } else {
            return true;
        }

    }

    /**
     * Only a kid viewer can have parents here, and any non-kid member counts, including
     * MEMBER_OTHER.
     */
    public boolean isAParent(String userId) {
        if (myRole != MEMBER_KID || myId.equals(userId)) {
            return false;
        }

        for (Member mem : memberList) {
            if (mem.type != MEMBER_KID && mem.id.equals(userId)) { return true; }
        }
        return false;
    }
        
}
