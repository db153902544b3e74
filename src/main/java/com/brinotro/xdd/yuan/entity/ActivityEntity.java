/*
 * Activity feed item for the current account. Annotated fields hold the stored record, and
 * buildSubFields turns the JSON text in medalString or ext2 into medalInfos or the topic fields.
 * getBriefString turns the item into one localized summary line chosen by its type, looking the
 * sender up lazily through UserDao and caching it in sender. Static helpers parse birthday
 * payloads into BirthdayObjForAct and join student names. buildSubFields must run before
 * getBriefString for medal and topic-comment items, because those branches read the derived
 * fields.
 */
package com.brinotro.xdd.yuan.entity;

import android.content.res.Resources;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.annotation.FieldAnnotation;
import com.brinotro.xdd.yuan.annotation.NamedTypeAnnotation;
import com.brinotro.xdd.yuan.api.JsonEntityHandler;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.MedalStore;
import com.brinotro.xdd.yuan.data.UserDao;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NamedTypeAnnotation(name="activity")
public class ActivityEntity extends AbstractUserSpecEntity { 

	@FieldAnnotation
	public String id;
    @FieldAnnotation
    public int type;
    @FieldAnnotation
    public String senderId;
    @FieldAnnotation
    public String targetId;
    @FieldAnnotation
    public String ext;
    @FieldAnnotation
	public String ext2;
    @FieldAnnotation
    public Calendar createAt;
    @FieldAnnotation
    public String place;
    @FieldAnnotation
    public String category;
    @FieldAnnotation
    public String replyUserId;
    @FieldAnnotation
    public int filterType;
    @FieldAnnotation
    public String medalString;

	/**
	 * Not annotated, so getBriefString fills it from UserDao on first need and reuses it
	 * afterwards.
	 */
	public User sender;
	
    /**
     * Not annotated and not assigned by any method here.
     */
    public AbstractEntity target;
    
    /**
     * Filled only by buildSubFields for ACTIVITY_MEDALS items with a non-empty medalString;
     * otherwise it stays null.
     */
    public List<MedalInfo> medalInfos;
    
    /**
     * Both set only by buildSubFields for ACTIVITY_TOPIC_COMMENT items, from the topicId and text
     * keys of ext2, each defaulting to an empty string.
     */
    public String topicId;
    public String topicCommentText;

    /**
     * Values for type. Not every number up to 23 is used, and getBriefString shows an unknown-type
     * text for any value without its own case, such as the apply and birthday values.
     */
    public static final int ACTIVITY_VISIT = 0;
    public static final int ACTIVITY_COMMENT = 1;
    public static final int ACTIVITY_WITH = 2;
    public static final int ACTIVITY_EMOTION = 3;
    public static final int ACTIVITY_INVITE = 4;
    public static final int ACTIVITY_CONNECT = 5;
    public static final int ACTIVITY_APPLY = 6;
    public static final int ACTIVITY_APPLY_ACCEPTED = 7;
    public static final int ACTIVITY_APPLY_REJECTED = 8;
    public static final int ACTIVITY_MEDALS = 9;
    public static final int ACTIVITY_BIRTHDAY_PRE = 10;
    public static final int ACTIVITY_BIRTHDAY_REMINDER = 11;
    public static final int ACTIVITY_CLASS_REMINDER = 12;
    public static final int ACTIVITY_EVENT_REPLY = 16;
    public static final int ACTIVITY_SMS_COUNT_LIMIT = 18;
    public static final int ACTIVITY_SURVEY_REPLY = 20;

    public static final int ACTIVITY_TOPIC_COMMENT = 23;
    
    // type 的最小和最大值
    public static final int ACTIVITY_TYPE_START = -1;
    public static final int ACTIVITY_TYPE_END = ACTIVITY_TOPIC_COMMENT;
  //开关的过滤类型
 	public static final int ACTIVITY_FILTER_TYPE_NONE = 0;
 	public static final int ACTIVITY_FILTER_TYPE_COMMENT = 1;
 	public static final int ACTIVITY_FILTER_TYPE_MS = 2;
    /**
     * For medal items this parses medalString as a JSON array; for topic comments it parses ext2
     * as a JSON object. Malformed text throws JSONException to the caller.
     */
    @Override
    public void buildSubFields() throws JSONException {
        super.buildSubFields();
        if (this.type == ACTIVITY_MEDALS 
                && this.medalString != null
                && this.medalString.length() > 0) {
            this.medalInfos = JsonEntityHandler.parseMedals(new JSONArray(this.medalString));
        } else if (this.type == ACTIVITY_TOPIC_COMMENT) {
        	JSONObject json = new JSONObject(ext2);
        	topicId = json.optString("topicId", "");
        	topicCommentText = json.optString("text", "");
        }
    }

	/**
	 * Result of parseBirthdayObj: class reminders fill stuBirthList, and every other type fills
	 * birthday and lunar.
	 */
	public static class BirthdayObjForAct {
		public Calendar birthday;
		public List<String> stuBirthList;
		public boolean lunar;
	}
	
	@Override
    public Object getId() {
        return this.id;
    }
    

	@Override
	public String getIdColumnName() {
		return "id";
	}
	
	/**
     * 返回活动的概述信息
     */
	public String getBriefString(){
		String result = "";
		Resources res = XddApp.appContext.getResources();
		// Resolves the sender once; if UserDao has no such user the method returns null instead of
		// a string, so callers must handle null.
		if(sender == null){
			sender = UserDao.getUser(senderId);
		}
		if(sender == null) {
			return null;
		}
		String senderName = sender.getMemoName();
     switch(type){
         case ACTIVITY_VISIT:
     		result = String.format(res.getString(R.string.activity_visit_format), senderName);
             break;
         case ACTIVITY_COMMENT:
        // A non-empty replyUserId selects a reply format, with its own wording when the reply
        // targets the current user; otherwise the text is just "name: ext".
        if(replyUserId != null && replyUserId.length() >0) {
        	 if(replyUserId.equals(AccountDao.getCurrentUserId())) {
        		 result = String.format(res.getString(R.string.activity_comment_reply_yourself_format), senderName , ext);
        	 } else {
        		 result = String.format(res.getString(R.string.activity_comment_reply_format), senderName, UserDao.getUserFullName(replyUserId), ext);
        	 }
         } else {
    		 result = senderName + ": " + ext;
         }
             break;
         case ACTIVITY_WITH:
    		 result = String.format(res.getString(R.string.activity_with_you_content), senderName);
             break;
         case ACTIVITY_EMOTION:
    		 result = res.getString(R.string.activity_like_format, senderName, res.getString(R.string.desc_message));
             break;
         case ACTIVITY_INVITE:
    		 result = String.format(res.getString(R.string.activity_invite_somebody), sender.getFullNameAndMemoName());
             break;
         case ACTIVITY_CONNECT:
    		 result = String.format(res.getString(R.string.activity_connection_established), sender.getFullNameAndMemoName());
             break;
         // Reads medalInfos built by buildSubFields and takes the first entry before the loop,
         // prefixing later entries with the localized comma. Two medals M1 and M2 become " M1,M2 "
         // and select the plural gained string; a single medal selects the singular. Either string
         // is filled with the sender name and the target's full name.
         case ACTIVITY_MEDALS:{
             String fmtStr = res.getString(R.string.activity_medal_info_format);
             int size = medalInfos.size();
             result = " " + formatMedalName(fmtStr, medalInfos.get(0));
             for (int i = 1; i < size; ++i) {
                 MedalInfo medalInfo = medalInfos.get(i);
                 result += res.getString(R.string.common_comma) 
                         + formatMedalName(fmtStr, medalInfo);
             }
             result += " ";
             result = res.getString(medalInfos.size() == 1 ? 
                     R.string.activity_medal_gained : 
                     R.string.activity_medal_gained_pl, 
                     senderName,
                     UserDao.getUserFullName(targetId),
                     result);
         }
             break;
        // ext2 holds JSON whose rejected flag picks the attend or absent text; a missing flag
        // reads as 0 and so gives attend, and a parse failure leaves the result empty.
        case ACTIVITY_EVENT_REPLY:{
        	try {
        		JSONObject json = new JSONObject(ext2);
        		if(json.optInt("rejected") == 0) {
        			result = String.format(res.getString(R.string.meeting_activity_attend),senderName);
        		} else {
        			result = String.format(res.getString(R.string.meeting_activity_absent),senderName);
        		}
        	} catch(JSONException e) {
        		e.printStackTrace();
        	}
        }
        	 break;
         // Calendar months are zero-based, so one is added: a createAt in March yields month 3.
         case ACTIVITY_SMS_COUNT_LIMIT:{
             int year = createAt.get(Calendar.YEAR);
             int month = createAt.get(Calendar.MONTH) + 1;
             int day = createAt.get(Calendar.DATE);

             result = String.format(res.getString(R.string.activity_sms_count_limit), year, month, day);
         }
             break;
         case ACTIVITY_SURVEY_REPLY:{
             result = String.format(res.getString(R.string.survey_activity_format), senderName);
         }
             break;
         // Uses topicCommentText from buildSubFields; if that step has not run the value is null
         // and prints as "null".
         case ACTIVITY_TOPIC_COMMENT :{
        	 result = senderName + ": " + topicCommentText;
         }
        	 break;
         default:
             result = res.getString(R.string.activity_unknown_type);
             break;

     }
		
		return result;
	}
	
	/**
	 * Returns an empty string when the info is null or MedalStore has no medal for its id, so an
	 * unknown medal leaves a bare separator in the joined list. Otherwise it fills the format with
	 * the star count, then the medal name.
	 */
	private String formatMedalName(String medalNumFmt, MedalInfo medalInfo) {
        if (medalInfo == null) {
            return "";
        }
        Medal medal = MedalStore.findById(medalInfo.id);
        if (medal == null) {
            return "";
        }
        return String.format(medalNumFmt, medalInfo.star, medal.name);
    }
    
    /**
     * Class reminders carry a JSON list of student ids; every other type carries an object whose
     * missing lunar and birthday values default to false and epoch time. Parse errors are printed,
     * and the partly filled object is still returned.
     */
    public static BirthdayObjForAct parseBirthdayObj(int type, String bj) {
        BirthdayObjForAct retObj = new BirthdayObjForAct();
        try {
            if (type == ACTIVITY_CLASS_REMINDER) {
                retObj.stuBirthList = JsonEntityHandler.parseStringListText(bj);
            } else {
                JSONObject jointObj = new JSONObject(bj);
                retObj.lunar = jointObj.optBoolean("lunar", false);
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(jointObj.optLong("birthday", 0l));
                retObj.birthday = cal;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retObj;
    }
    
    /**
     * Joins the students' full names with ASCII commas and drops the trailing one, e.g. ids [a, b]
     * give "NameA,NameB"; a null or empty list gives "".
     */
    public static String buildStusNames(BirthdayObjForAct aboj) {
        if (aboj.stuBirthList == null || aboj.stuBirthList.size() == 0) {
            return "";
        }
        StringBuffer sbuff = new StringBuffer();
        for (String stuId : aboj.stuBirthList) {
            sbuff.append(UserDao.getUserFullName(stuId)).append(",");
        }
        sbuff.deleteCharAt(sbuff.length() - 1);
        return sbuff.toString();
    }
    
    /**
     * One medal award decoded from medalString: a medal id to look up in MedalStore, and its star
     * count.
     */
    public static class MedalInfo {
        public String id;
        public int star;
    }
}
