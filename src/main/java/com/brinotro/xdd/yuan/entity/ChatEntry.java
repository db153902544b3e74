/*
 * Single message or group-event record in a chat: type selects text, voice, image or video, or one
 * of the group events invite, kick, quit and rename. buildSubFields parses the extUserId JSON text
 * into extUserIds, which getExtUsersNameString resolves to names for invite and kick entries.
 * getChatEntryContent builds the preview text for any type and calls the sender by the localized
 * you-string whenever isSelf holds.
 */
package com.brinotro.xdd.yuan.entity;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.annotation.FieldAnnotation;
import com.brinotro.xdd.yuan.annotation.NamedTypeAnnotation;
import com.brinotro.xdd.yuan.api.JsonEntityHandler;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.UserDao;

import java.util.Calendar;
import java.util.List;

import org.json.JSONException;

@NamedTypeAnnotation(name="chat_entry")
public class ChatEntry
        extends AbstractEntity {
    
    @FieldAnnotation
    public String   id;
    @FieldAnnotation
    public String   accountId;
    @FieldAnnotation
    public String   chatId;
    @FieldAnnotation
    public String   userId;
    @FieldAnnotation
    public int      type;
    @FieldAnnotation
    public String   content;
    @FieldAnnotation
    public String   loc;
    @FieldAnnotation
    public int      len;
    @FieldAnnotation
    public Calendar createAt;
    @FieldAnnotation
    public String   extUserId;
   
    public List<String> extUserIds;

    public static final int  TYPE_TEXT   = 1;
    public static final int  TYPE_VOICES = 2;
    public static final int  TYPE_IMAGE  = 3;
    public static final int  TYPE_VIDEO  = 4;
    // 群聊类聊天条目的类型
    public static final int  TYPE_INVITE = 100;
    public static final int  TYPE_KICKED = 101;
    public static final int  TYPE_QUIT   = 102;
    public static final int  TYPE_MODIFY = 103;

    @Override
    public void buildSubFields() throws JSONException {
        // Left null when extUserId is null, so getExtUsersNameString then returns an empty string.
        if (this.extUserId != null) {
            extUserIds = JsonEntityHandler.parseStringListText(extUserId);
        }
    }
    
    /**
     * 判断Chat Entry 是不是自己发送的
     */
    public boolean isSelf() {
    	// A non-empty stored accountId takes priority; otherwise the signed-in user id from
    	// AccountDao is compared. userId must be non-null.
    	if (accountId != null && accountId.length() > 0){
    		return userId.equals(accountId);
    	}
        String accountId = AccountDao.getCurrentUserId();
        return userId.equals(accountId);
    }

    /**
     * 获取相关用户的名字
     */
    public String getExtUsersNameString() {
        // Unknown ids are skipped, and users whose isSelf is true appear as the you-string. Each
        // name is followed by the comma and the last one is trimmed, e.g. [self, Li] gives
        // "you,Li" in the localized forms.
        if (extUserIds == null || extUserIds.size() <= 0) {
            return "";
        }
        StringBuffer namesBuff = new StringBuffer();
        String splitter = XddApp.appContext.getResources()
                .getString(R.string.common_comma);
        String youStr    = XddApp.appContext.getResources()
        		.getString(R.string.chat_entry_you);
        for (String userId : extUserIds) {
            User u = UserDao.getUser(userId);
            if (u == null) {
                continue;
            }
            if (u.isSelf()) {
            	namesBuff.append(youStr).append(splitter);
            }else{
            	namesBuff.append(u.getFullName()).append(splitter);
            }
        }
        if (namesBuff.length() > splitter.length()) {
            namesBuff.delete(namesBuff.length() - splitter.length(),
                    namesBuff.length());
        }
        return namesBuff.toString();
    }
    
    public String getChatEntryContent() {
    	String youStr  = XddApp.appContext.getResources()
        		.getString(R.string.chat_entry_you);
    	String resultStr="";
        // Media types give a fixed label and text gives content as it is. Group events fill a
        // format with the sender name, which is the you-string when isSelf holds and empty when
        // the sender is unknown.
        switch (this.type) {
            case TYPE_IMAGE:
                resultStr = XddApp.appContext.getResources()
                		.getString(R.string.chat_entry_image);
                break;
            case TYPE_VOICES:
                resultStr += XddApp.appContext.getResources()
                		.getString(R.string.chat_entry_voice);
                break;
            case TYPE_TEXT:
                resultStr = content;
                break;
            case TYPE_VIDEO:
                resultStr += XddApp.appContext.getResources()
                		.getString(R.string.chat_entry_video);
                break;
            // Invite and kick put the sender first and the affected users' names second.
            case TYPE_INVITE: {
            	String senderName = youStr;
		        if (!isSelf()) {
		        	User sender = UserDao.getUser(userId);
		            senderName = sender!=null?sender.getFullName():"";
		        }
		        String tName = getExtUsersNameString();
		        resultStr = String.format(
		        		XddApp.appContext.getResources().getString(R.string.chat_entry_invite_format),
		        		senderName, tName);
		        break;
            }
            case TYPE_KICKED:	{
            	String senderName = youStr;
		        if (!isSelf()) {
		        	User sender = UserDao.getUser(userId);
		            senderName = sender!=null?sender.getFullName():"";
		        }
		        String tName = getExtUsersNameString();
		        resultStr = String.format(
		        		XddApp.appContext.getResources().getString(R.string.chat_entry_kick_format),
		        		senderName, tName);
		        break;
            }
            case TYPE_QUIT: {
            	String senderName = youStr;
		        if (!isSelf()) {
		        	User sender = UserDao.getUser(userId);
		            senderName = sender!=null?sender.getFullName():"";
		        }
		        resultStr = String.format(
		        		XddApp.appContext.getResources().getString(R.string.chat_entry_quit_format),
		        		senderName);
            	break;
            }
            // Rename fills its format with the sender and this entry's content.
            case TYPE_MODIFY: {
            	String senderName = youStr;
		        if (!isSelf()) {
		        	User sender = UserDao.getUser(userId);
		            senderName = sender!=null?sender.getFullName():"";
		        }
		        resultStr = String.format(
		        		XddApp.appContext.getResources().getString(R.string.chat_entry_rename_format),
		        		senderName, this.content);
		        break;
            }
            default:
            	resultStr = XddApp.appContext.getResources()
                		.getString(R.string.chat_entry_unknown_type);
            	break;
        }
        return resultStr;
    }
    
    /**
     * True exactly for the four group-event types 100 to 103; text, media and unknown types give
     * false.
     */
    public boolean isSystemChatEntry() {
    	if (this.type == TYPE_INVITE
    			|| this.type == TYPE_KICKED	
    			|| this.type == TYPE_QUIT
    			|| this.type == TYPE_MODIFY ) {
    		return true;
    	}
    	return false;
    }
    
}
