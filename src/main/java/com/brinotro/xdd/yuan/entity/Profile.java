/*
 * Profile extends User with the account's own settings for notifications, SMS, chat, location and
 * push tags, plus the permission checks that decide what this account may do to notes, comments,
 * users, schools and forum topics. Fields marked FieldAnnotation are the mapped values, and
 * buildSubFields turns the raw push-tag text into a list after the parent class has built its own
 * fields. Most checks combine User role predicates such as isMaster, isTeacher or isFormMaster.
 * The private canManageNote is the shared rule behind deleting, cancelling, topping and picture
 * removal. copy duplicates the object through FieldCopier, and equals and hashCode compare a
 * chosen set of profile fields.
 */
package com.brinotro.xdd.yuan.entity;

import com.brinotro.xdd.yuan.annotation.FieldAnnotation;
import com.brinotro.xdd.yuan.annotation.NamedTypeAnnotation;
import com.brinotro.xdd.yuan.api.JsonEntityHandler;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.util.FieldCopier;

import java.util.Calendar;
import java.util.List;

import org.json.JSONException;

@NamedTypeAnnotation(name = "profile")
public class Profile extends User {
	public static final int NOTIFICATION_COUNT = 6;
    
    /**
     * Delivery modes used by notificationYuan and the other notification fields, as the javadoc on
     * notificationYuan lists.
     */
    public static final int NOTIFI_NONE = 0;//对应0（无）
    public static final int NOTIFI_MAIL_ONLY = 1;//对应1（仅邮件）
    public static final int NOTIFI_PUSH_ONLY = 2;//对应2（仅推送）
    public static final int NOTIFI_MAIL_PUSH = 3;//对应3（邮件+推送）	
    
    public static final int SMS_NOTIFY_TYPE_INVALID = -1;
    public static final int SMS_NOTIFY_TYPE_NONE = 0;//关闭
    public static final int SMS_NOTIFY_TYPE_AUTO = 1;
    public static final int SMS_NOTIFY_TYPE_ALL = 2;
    
    /**
     * Values that chatT, chatM and chatC are compared against.
     */
    public static final int CHAT_DISABLE = 0;
    public static final int CHAT_ENABLE = 1;
    
    public static final int SMS_TYPE_DISABLE = 0; //自己的平台没有开通短信(或者不允许使用）
    public static final int SMS_TYPE_ENABLE = 1; //自己的平台开通短信(允许使用）
    
    public static final int SMS_ALL_DISABLE = 0; //全局短信开不开不关我的事
    public static final int SMS_ALL_ENABLE = 1; //全局短信为开，我可以选择开或关
	
	@FieldAnnotation
	public String email;
	@FieldAnnotation
	public String bind3rd;
	public User currentUser;
	public List<ThirdBindAccount> thirdAccounts; // 绑定的第三方账号
	
	@Deprecated
	@FieldAnnotation
	public String schoolName;
	@Deprecated
	@FieldAnnotation
	public boolean isSchoolNameOnTitle;
	
	@FieldAnnotation
	public int questionsEnabled;
	
	/**
	 * 接收爆料通知的方式（0 不接收；1 电子邮件；2 Push通知；3 邮件+push）
	 */
	@FieldAnnotation
	public int notificationYuan;
	@FieldAnnotation
	public int notificationComment;
	@FieldAnnotation
	public int notificationEmotion;
	@FieldAnnotation
	public int notificationChat;
	
	@FieldAnnotation
	public int allowSmsAll;  //全局短信开关
	
	@FieldAnnotation
	public int smsType;  //短信开关
	
	@FieldAnnotation
	public int smsUtf16Length;  // 全局短信长度
	
	@FieldAnnotation
	public boolean lbs;
	
	@FieldAnnotation
	public String pushTagString;
	/**
	 * Set only by buildSubFields, and only when pushTagString is non-empty; otherwise it keeps its
	 * previous value.
	 */
	public List<String> pushTags;
	
	@FieldAnnotation
	public int lunar;
	
	@FieldAnnotation
	public Calendar birthDay;
	
	@Override
	public void buildSubFields() throws JSONException {
		super.buildSubFields();
		// An empty or missing tag string is skipped, so pushTags is not overwritten by parsing
		// nothing.
		if (pushTagString != null && pushTagString.length() > 0) {
			pushTags = JsonEntityHandler.parseStringListText(pushTagString);
		}
	}
	
	@FieldAnnotation
	public int chatT; // 与老师聊一聊 ：0不可聊，1 可聊
	
	@FieldAnnotation
	public int chatM; // 与院领导聊一聊 ：0不可聊，1 可聊
	
	@FieldAnnotation
	public int chatC;

	public boolean isChatEnabled() {
		// Parents and kids may always chat; masters, doctors and admins need chatM set to
		// CHAT_ENABLE; teachers and form masters need chatT set to CHAT_ENABLE.
		return isParent() || isKid() || ((isMaster() || isDoctor() || isAdmin()) && chatM == CHAT_ENABLE) 
				|| ((isTeacher() || isFormMaster()) && chatT == CHAT_ENABLE);
	}
	
	public boolean isChatClassEnabled() {
		return chatC == CHAT_ENABLE;
	}
	
	public boolean canSendChatTo(User other) {
		// The recipient must exist, have type 1, not be this account and not be deleted. A
		// non-parent recipient passes on that alone. A parent recipient also needs isChatEnabled,
		// and a teacher or form master must be in charge of that parent's clsUserId.
		return other != null && other.type == 1 && !other.id.equals(id) && !other.deleted 
				&& (!other.isParent() || (this.isChatEnabled() && (!(isTeacher() || isFormMaster()) || this.isChargeOf(other.clsUserId))));
	}

	public boolean canSeeTimeLineOf(User other) {
		return false;
	}

	public boolean canPublish() {
		return !isAdmin() && this.hasChargeOf();
	}

	public boolean isSmsEnabled() {
        return smsType == Profile.SMS_TYPE_ENABLE && !(isAdmin() && isMaster());
    }

	public boolean canDeleteNote(Note note) {
		return this.canManageNote(note);
	}

	public boolean canCancelMeetingOrSurveyNote(Note note) {
		return canManageNote(note);
	}

	public boolean canDeleteNotePicture(Note note) {
		// A picture may only be removed from a published note that has at least two images, so a
		// single-image note keeps its picture; reposts are refused as well.
		if (note == null || note.isDraft() || note.images.size() <= 1) {
			return false;
		}
		return !note.isRepost() && canDeleteNote(note);
	}

	public boolean canRepostNote(Note note) {
		return canPublish() && note != null && note.canRepost();
	}

	public boolean canTopNote(Note note) {
		return note != null && note.canTop() && canManageNote(note);
	}

	private boolean canManageNote(Note note) {
		// Checks run in a fixed order, and the first matching case decides. A note with toTaget 2
		// or entry 100 is manageable only by its sender. Notes from parents or the default account
		// cannot be managed. Notes from doctors are manageable by masters, admins and doctors.
		// Otherwise masters and admins win outright.
		if (note == null || note.isPublishing()) {
			return false;
		}
		if (note.toTaget == 2 || note.entry == 100) {
			return note.senderId.equals(id);
		} else if (User.isParent(note.senderWho) || note.senderId.equals(AccountDao.defaultObjectId)) {
			return false;
		} else if (User.isDoctor(note.senderWho)) {
			return isMaster() || isAdmin() || isDoctor();
		}
		if (isMaster() || isAdmin()) {
			return true;
		}

		// 当前用户角色高于发送者
		if (isRoleGreater(note.senderWho)) {
			if (isFormMaster()) {
				if (chargeOf != null && chargeOf.size() > 0) {
					if (User.isTeacher(note.senderWho)) {
						// 是负责老师发的
						return chargeOf.contains(note.senderId);
					} else {
						// 其他角色发的，需负责所有目标班级
						return note.clsUserIds != null && note.clsUserIds.size() > 0
								&& chargeOf.containsAll(note.clsUserIds);
					}
				}
			} else if (isTeacher()) {
				return isChargeOf(note.senderId);
			}
		}

		return false;
	}

	public boolean canPublishWholeScopeNote() {
		return canPublishSchoolNote() || canPublishGradeNote();
	}

	public boolean canPublishSchoolNote() {
		return isMaster() || isDoctor();
	}

	public boolean canPublishGradeNote() {
		return isFormMaster();
	}

	public boolean canDisableComment() {
		return isMaster() || isDoctor() || isFormMaster();
	}

	public boolean canEditStudent() {
		return isMaster() || isAdmin();
	}
	
	public boolean canEditStaff() {
		return isMaster() || isAdmin();
	}
	
	public boolean canDeleteUser(User anotherUser) {
		// The account must be managing the school, and it cannot delete itself or the main master.
		return isManagingSchool() && anotherUser != null && !this.id.equals(anotherUser.id) && !anotherUser.isMainMaster();
	}

	public boolean canResetPassword(User anotherUser) {
		return isManagingSchool() && anotherUser != null && !anotherUser.id.equals(this.id);
	}

	public boolean canDeleteComment(Note note, Comment comment) {
		if (note == null || comment == null) {
			return false;
		}
		// The comment's author or the note's sender may delete it. A null comment userId skips
		// this owner test and falls back to the note-level rule.
		if (comment.userId != null && (comment.userId.equals(id) || note.senderId.equals(id))) {
			return true;
		}
		return canDeleteNote(note);
	}

	public boolean canAssignClassForStaff(User user) {
		return isManagingSchool() && (user.isFormMaster() || user.isTeacher());
	}

	public boolean canTransferClass(User kid) {
		if (isManagingSchool()) {
			return kid.isKid();
		}
		return false;
	}
	
	public boolean canTransferSchool(User stu) {
		// Only an account managing HQ may do this, and only for users not already from HQ who are
		// kids or staff other than the main master.
		return isManagingHq() && stu != null && !stu.isFromHq && (stu.isKid() || (stu.isStaff() && !stu.isMainMaster()));
	}

	public boolean canShieldNote(Note note) {
		return (isMaster() || isAdmin() || isFormMaster() || isTeacher())
				&& note != null && note.canShield();
	}

	public boolean canDeleteTopic(Topic topic) {
		return canManageForum(topic.forumId) || topic.userId.equals(id);
	}

	public boolean canDeleteTopicComment(Topic topic, TopicComment comment) {
		if (topic == null || comment == null) {
			return false;
		}
		// The comment's author or the topic's author may delete it; otherwise forum management
		// rights decide.
		if (comment.userId != null && (comment.userId.equals(id) || topic.userId.equals(id))) {
			return true;
		}
		return canManageForum(topic.forumId);
	}
	
	public static class ThirdBindAccount {
		public String appName;
	}
	
	public Profile copy() {
		// FieldCopier fills a fresh instance, so edits to the copy go to a separate Profile
		// object.
		Profile clonied = new Profile();
		FieldCopier.copyFields(this, clonied);
		return clonied;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean equal = false;
		if (o != null && o instanceof Profile) {
			Profile other = (Profile)o;
			// 所有当前属性都比较
			if (((other.name == null && this.name == null) || 
					(other.name != null && other.name.equals(this.name))) && 
				((other.birthDay == null && this.birthDay == null) || 
					(other.birthDay != null && other.birthDay.equals(this.birthDay))) && 
				((other.mobile == null && this.mobile == null) || 
					(other.mobile != null && other.mobile.equals(this.mobile))) && 
				((other.extMobile == null && this.extMobile == null) || 
					(other.extMobile != null && other.extMobile.equals(this.extMobile))) && 
				((other.desc == null && this.desc == null) || 
					(other.desc != null && other.desc.equals(this.desc))) && 
				((other.area == null && this.area == null) || 
					(other.area != null && other.area.equals(this.area))) && 
				((other.url == null && this.url == null) || 
					(other.url != null && other.url.equals(this.url))) && 
				((other.email == null && this.email == null) || 
					(other.email != null && other.email.equals(this.email))) &&
				((other.dadUserId == null && this.dadUserId == null) || 
					(other.dadUserId != null && other.dadUserId.equals(this.dadUserId))) &&
				((other.momUserId == null && this.momUserId == null) || 
					(other.momUserId != null && other.momUserId.equals(this.momUserId))) &&
				other.type == this.type &&
				other.gender == this.gender &&
				other.lbs == this.lbs &&
				other.notificationComment == this.notificationComment &&
				other.notificationEmotion == this.notificationEmotion &&
				other.notificationChat == this.notificationChat &&
				other.notificationYuan == this.notificationYuan &&
				other.lunar == this.lunar && 
				other.chatM == this.chatM &&
				other.chatT == this.chatT &&
				other.chatC == this.chatC &&
				other.smsType == this.smsType &&
				other.allowSmsAll == this.allowSmsAll &&
				other.smsUtf16Length == this.smsUtf16Length) {
				equal = true;
			}
		}
		return equal;
	}
    
    @Override
    public int hashCode() {
    	StringBuilder builder = new StringBuilder();
		// The selected fields are joined into one string and hashed; StringBuilder writes null
		// values as "null". birthDay contributes its time in millis. smsType, allowSmsAll and
		// smsUtf16Length are compared in equals but left out here, so equal profiles still hash
		// alike.
		return builder.append(name).append(birthDay == null ? null : birthDay.getTimeInMillis()).append(mobile).
				append(extMobile).append(desc).append(area).append(url).
				append(email).append(type).append(gender).append(lbs).append(notificationComment).
				append(notificationEmotion).append(notificationChat).append(notificationYuan).append(lunar).
				append(chatM).append(chatT).append(chatC).
				append(dadUserId).append(momUserId).
				toString().hashCode();
    }
}
