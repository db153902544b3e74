/*
 * Stores one key-value setting with a type and an update time, marked with @FieldAnnotation under
 * the type name dictionary. The constants are the namespaced strings used for these entries: the
 * account, saved class orderings, chat and notification sound settings, unread counters, first-run
 * and school-application state, third-party accounts, home timeline values, student email, publish
 * progress and sleep mode. Because value is a String, counts, flags and times saved under these
 * keys are text that readers must parse.
 */
package com.brinotro.xdd.yuan.entity;

import com.brinotro.xdd.yuan.annotation.FieldAnnotation;
import com.brinotro.xdd.yuan.annotation.NamedTypeAnnotation;

import java.util.Calendar;

@NamedTypeAnnotation(name = "dictionary")
public class Dictionary extends AbstractEntity {
    
    public static final String KEY_ACCOUNT_ID = "com.brinotro.dictionary.key.account";

    /**
     * My classes and all classes keep their orderings under two separate keys.
     */
    public static final String KEY_MY_CLASSES_ORDER = "com.brinotro.dictionary.key.my_classes_order";
    public static final String KEY_ALL_CLASSES_ORDER = "com.brinotro.dictionary.key.all_classes_order";

    /**
     * One chat setting is kept for master accounts and one for teacher accounts.
     */
    public static final String KEY_CHAT_SETTING_M = "com.brinotro.dictionary.chat.setting_for_master";
    public static final String KEY_CHAT_SETTING_T = "com.brinotro.dictionary.chat.setting_for_teacher";

    public static final String KEY_NOTIFY_SOUND_SETTING_KEY = "com.brinotro.dictionary.key.notify_sound_setting";
    
    /**
     * These unread counters are each saved as separate entries.
     */
    public static final String KEY_UNREAD_POST_COUNT = "com.brinotro.dictionary.unread.post.count";
    public static final String KEY_UNREAD_NOTICES_COUNT = "com.brinotro.dictionary.unread.notices.count";
    public static final String KEY_UNREAD_SERVICE_NOTE_COUNT = "com.brinotro.dictionary.unread.service.note.count";
    public static final String KEY_UNREAD_SERVICE_CHAT_COUNT = "com.brinotro.dictionary.unread.service.chat.count";
    public static final String KEY_UNREAD_UNREAD_BRANCH_SCHOOLS = "com.brinotro.dictionary.unread.branch_school";
    
    public static final String KEY_FIRST_TIME = "com.brinotro.dictionary.key.first_time";
    
    public static final String KEY_TEACHER_APPLY_SCHOOL_ID = "com.brinotro.dictionary.key.school_id";
    
    public static final String TYPE_THIRD_NAME = "com.brinotro.dictionary.key.third";
    
    public static final String TYPE_HOMETIMELINE_VALUES = "com.brinotro.dictionary.key.hometimeline";
    public static final String KEY_HOMETIMELINE_UNREAD_COUNT = "com.brinotro.dictionary.values.unread_activities";
    public static final String KEY_QQ = "com.brinotro.dictionary.key.qq";
    public static final String KEY_RENREN = "com.brinotro.dictionary.key.renren";
    public static final String KEY_SINA = "com.brinotro.dictionary.key.sina";
    
    public static final String TYPE_SEND_STUDENT_EMAIL = "com.brinotro.dictionary.type.email";
    
    public static final String KEY_PUBLISH_PROGRESS = "com.brinotro.dictionary.key.publish_progress";
    
    /**
     * Sleep mode keeps its on/off state and its start time under two separate keys.
     */
    public static final String KEY_SLEEP_STATUS = "com.brinotro.dictionary.key.is_sleeping";
    public static final String KEY_SLEEP_START_TIME = "com.brinotro.dictionary.key.sleep_start";
    
    /**
     * Groups entries, alongside the key that identifies a single entry.
     */
    @FieldAnnotation
    public String type;
    
    @FieldAnnotation
    public String key;
    
    @FieldAnnotation
    public String value;
    
    /**
     * When the entry was last updated.
     */
    @FieldAnnotation
    public Calendar updateAt;

}
