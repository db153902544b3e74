/*
 * Models one comment on a note: author, optional reply target, text, a type from the TYPE_
 * constants, len, location and creation time, each marked with @FieldAnnotation under the type
 * name comment. canReply checks the author against the current account from AccountDao and looks
 * up the author through UserDao.
 */
package com.brinotro.xdd.yuan.entity;

import com.brinotro.xdd.yuan.annotation.FieldAnnotation;
import com.brinotro.xdd.yuan.annotation.NamedTypeAnnotation;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.UserDao;

import java.util.Calendar;

@NamedTypeAnnotation(name = "comment")
public class Comment extends AbstractEntity {

    public static final int TYPE_TEXT = 0;

    public static final int TYPE_VOICE = 1;
    
    public static final int TYPE_REPOST = 2;
    
    public static final int TYPE_PRESET_NOTE = 3;
    
    @FieldAnnotation
    public String userId;
    
    @FieldAnnotation
    public String replyUserId;

    @FieldAnnotation
    public String noteId;

    @FieldAnnotation
    public String text;
    
    @FieldAnnotation
    public int type = TYPE_TEXT;
    
    @FieldAnnotation
    public int len;
    
    @FieldAnnotation
    public String location;

    @FieldAnnotation
    public Calendar createAt;
    
    public String operator;
    
    public String voiceCmtAttach;
    
    public String repostText;
    
    public Comment() {
        // nothing to do.
    }

    /**
     * Stamps createAt with the current time; replyUserId and the unannotated fields stay null.
     */
    public Comment(String aNoteId, String aFromUserId, String aText, String aLocation, int aType,
        int aLen) {
        super();
        this.noteId = aNoteId;
        this.userId = aFromUserId;
        this.text = aText;
        this.type = aType;
        this.len = aLen;
        this.location = aLocation;
        createAt = Calendar.getInstance();
        createAt.setTimeInMillis(System.currentTimeMillis());
    }
    
    /**
     * Returns true only for a comment by another user whom UserDao finds and whose type is not 2.
     * A null author, the current account's own comment and an author UserDao does not return all
     * give false.
     */
    public boolean canReply() {
        if (userId == null) {
            return false;
        }
        if (userId.equals(AccountDao.getCurrentUserId())) {
            return false;
        } else {
            User user = UserDao.getUser(userId);
            if (user != null) {
                // users of type 2 cannot be replied to
                if (user.type == 2) {
                    return false;
                }
                return true;
            }
            return false;
        }
    }
    
    /**
     * Only TYPE_VOICE counts; reposts and preset notes are not voice comments.
     */
    public boolean isVoice() {
        return type == TYPE_VOICE;
    }
    

}
