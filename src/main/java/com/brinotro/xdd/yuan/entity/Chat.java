/*
 * Chat conversation record: membersString is stored JSON text that buildSubFields parses into the
 * members list of user ids, and the display helpers resolve those ids to users through UserDao. A
 * multi-user chat counts as a staff chat or a class chat depending on schoolUserId and clsUserId.
 * It is named by its own name or its first three members, while a single chat is named after the
 * first member other than accountId. buildSubFields must run before getChatDisplayName or getOther
 * on a single chat, since those read members directly.
 */
package com.brinotro.xdd.yuan.entity;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.annotation.FieldAnnotation;
import com.brinotro.xdd.yuan.annotation.NamedTypeAnnotation;
import com.brinotro.xdd.yuan.api.JsonEntityHandler;
import com.brinotro.xdd.yuan.data.UserDao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;

@NamedTypeAnnotation(name="chat")
public class Chat
        extends AbstractEntity {

    @FieldAnnotation
    public String    id;
    @FieldAnnotation
    public String    ownerId;
    @FieldAnnotation
    public String    name;
    @FieldAnnotation
    public int       type;
    @FieldAnnotation
    public Calendar  createAt;
    @FieldAnnotation
    public String    icon;
    @FieldAnnotation
    public int       version;
    @FieldAnnotation
    public String    accountId;
    @FieldAnnotation
    public String    clsUserId;    //所属班级
    @FieldAnnotation
    public String    schoolUserId; //所属学校

    @FieldAnnotation
    public String    membersString;

    public List<String> members;

    public static final int CHAT_TYPE_SINGLE = 0;
    public static final int CHAT_TYPE_MULTIPLE = 1;

    @Override
    public void buildSubFields() throws JSONException {
        if (this.membersString != null) {
            this.members = JsonEntityHandler.parseStringListText(membersString);
        }
    }

    /**
     * 是否是某个学校的Staff Chat
     */
    public boolean isStaffChat() {
        // A staff chat needs a non-empty school id and no class id; a chat with both counts only
        // as a class chat.
        return type == CHAT_TYPE_MULTIPLE
                && schoolUserId != null
                && schoolUserId.length() > 0
                && (clsUserId == null || clsUserId.length()==0);
    }
    
    /**
     * 是否是班级Chat
     */
    public boolean isClassChat()
    {
        return type == CHAT_TYPE_MULTIPLE && clsUserId != null && clsUserId.length() > 0;
    }

    /**
     * Resolves at most chosenMemberNum ids from the start of members and joins the full names with
     * the localized comma. Users that are unknown or have no doudouNo are skipped but still use up
     * slots. Inside the loop i < count always holds, so every name gets a trailing separator,
     * which the later delete removes. If the list is longer than the limit, "..." is appended,
     * e.g. five members with a limit of 3 give "A,B,C...".
     */
    private String getMultiNameByMembers(int chosenMemberNum) {
        if (this.members == null || this.members.size() <= 0) {
            return "";
        }
        StringBuffer nameBuff = new StringBuffer();
        String splitter = XddApp.appContext.getString(R.string.common_comma);
        int count = this.members.size();
        if (count > chosenMemberNum) {
            count = chosenMemberNum;
        }
        for (int i = 0; i < count; ++i) {
            String mid = members.get(i);
            User user = null;
            user = UserDao.getUser(mid);
            if (null == user || null == user.doudouNo) {
                continue;
            }
            nameBuff.append(user.getFullName());
            if (i < count) {
                nameBuff.append(splitter);
            }
        }
        if (nameBuff.length() > splitter.length()) {
            nameBuff.delete(nameBuff.length() - splitter.length(),
                    nameBuff.length());
        }
        if (this.members.size() > chosenMemberNum) {
            nameBuff.append("...");
        }
        return nameBuff.toString();

    }

    public String getChatDisplayName() {
        StringBuffer nameBuff = new StringBuffer();
        if (type == CHAT_TYPE_MULTIPLE) {//多人聊天
            if (this.name != null && this.name.length() > 0) {
                nameBuff.append(this.name);
            } else {
                nameBuff.append(getMultiNameByMembers(3));
            }
        } else {//单人聊天
            // Takes the first member whose id differs from accountId; if that user is unknown the
            // name stays empty rather than trying the next member.
            for (String memId : members) {
                if (!memId.equals(this.accountId)) {//避免自己跟自己聊
                    User user = UserDao.getUser(memId);
                    if(user != null) {
                    	nameBuff.append(user.getFullName());
                    }
                    break;
                }
            }
        }
        return nameBuff.toString();
    }
    
    
    /**
     * 获取所有成员,不包括我自己
     */
    public List<User> getMembers() {
        // Collects known users that have a doudouNo, skipping ownerId inside the loop and
        // appending the owner at the end, so the owner comes last. For single chats with two or
        // more users, the entry whose id equals accountId is removed; if several match, only the
        // last one found is removed, and if none match, remove(null) leaves the list unchanged.
        List<User> list = new ArrayList<User>();
        if (members != null) {
            for (String userId : members) {
                if (ownerId != null && userId.equals(ownerId)) {
                    continue;
                }
                User user = UserDao.getUser(userId);
                if (user != null && user.doudouNo != null) {
                    list.add(user);
                }
            }
            if(ownerId != null) {
            	User user = UserDao.getUser(ownerId);
            	if(user != null && user.doudouNo != null) {
            		list.add(user);
            	}
            }
        }
        if(type == CHAT_TYPE_SINGLE && list.size() >=2) {
        	User del = null;
    		for (User user : list) {
                if (user.id.equals(this.accountId)) {
                	del = user;
                }
            }
    		list.remove(del);
        }
        return list;
    }
    
    /**
     * 获取一对一聊天对象
     */
    public User getOther() {
    	// Returns null for multi-user chats or when every member equals accountId; otherwise it
    	// returns UserDao's result for the first other member.
    	if(type == CHAT_TYPE_SINGLE) {
	    	 for (String userId : members) {
	             if (!userId.equals(this.accountId)) {
	                 return 	UserDao.getUser(userId);
	             }
	        }
    	}
    	return null;
    }
}
