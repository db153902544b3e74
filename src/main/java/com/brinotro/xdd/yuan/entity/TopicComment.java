/*
 * TopicComment is a comment on a forum topic, with its author, optional replied-to user and text,
 * and a check for whether the current user may reply.
 */
package com.brinotro.xdd.yuan.entity;

import com.brinotro.xdd.yuan.annotation.FieldAnnotation;
import com.brinotro.xdd.yuan.annotation.NamedTypeAnnotation;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.UserDao;

import java.util.Calendar;

@NamedTypeAnnotation(name = "topic_comment")
public class TopicComment extends AbstractEntity {

	public static final int TYPE_TEXT_TOPIC_COMMENT = 0;
    
    
    @FieldAnnotation
    public String topicId;
    
    @FieldAnnotation
    public String userId;
    
    @FieldAnnotation
    public String text;
    
    @FieldAnnotation
    public int type;


    @FieldAnnotation
    public Calendar createAt;

    @FieldAnnotation
    public String replyUserId;

	public boolean canReply() {
		// Replying is refused when the author is unknown or is the current user, and also when the
		// author has no local record or has type 2.
		if (this.userId == null || this.userId.equals(AccountDao.getCurrentUserId())) {
			return false;
		}
    	User user = UserDao.getUser(this.userId);
    	return user != null && user.type != 2;
	}

}
