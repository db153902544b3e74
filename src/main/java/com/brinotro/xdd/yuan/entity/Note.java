/*
 * Holds one note, its media, social state, event and survey data, as a single persisted entity
 * whose annotated columns are mostly scalars and JSON array strings. After the columns are loaded,
 * buildSubFields turns those strings into lists: stored notes are parsed directly, and drafts go
 * through transformFromDraft, because drafts reuse several columns for other data. The draft
 * constructor builds a locally created note with an id taken from its user time, hand-built list
 * strings and image JSON checked for size. A repost points at another note through repostId, and
 * several accessors look that note up in NoteStore and fall back when it is not stored locally.
 * The like and visit mutators keep each list, its count and its JSON string in step, and the
 * boolean predicates decide which actions a note allows.
 */
package com.brinotro.xdd.yuan.entity;

import com.brinotro.xdd.yuan.R;
import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.annotation.FieldAnnotation;
import com.brinotro.xdd.yuan.annotation.NamedTypeAnnotation;
import com.brinotro.xdd.yuan.api.JsonEntityHandler;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.CommentDao;
import com.brinotro.xdd.yuan.data.NoteStore;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.data.UserDao;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.services.PublishService;
import com.brinotro.xdd.yuan.ui.activity.CameraActivity;
import com.brinotro.xdd.yuan.util.ImageUtils;
import com.brinotro.xdd.yuan.util.ImageUtils.ImageInfo2;
import com.brinotro.xdd.yuan.util.NoteIdUtils;
import com.brinotro.xdd.yuan.util.VideoThumbs;
import com.brinotro.xdd.yuan.util.VideoThumbs.VideoSize;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NamedTypeAnnotation(name = "note")
public class Note extends AbstractUserSpecEntity {
    /**
     * Values for itemType; the constructor picks only ItemTypeNormal or ItemTypeDraft, and isDraft
     * tests only for ItemTypeDraft.
     */
    public final static int ItemTypeNormal = 0;
    public final static int ItemTypeDraft = 1;
    public final static int ItemTypeNormalFromDraft = 2;
    
    public final static int NotesFromHome = 0;
    public final static int NotesFromMyTimeline = 1;
    public final static int NotesFromMyPrivateTimeline = 2;
    public final static int NotesFromUser = 3;
    public final static int NotesFromDemo = 4;
    public final static int NotesFromPost = 5;
    
    public final static int NotesFromSearch = 11;
    public final static int NotesFromFavorite = 12;
    
    /**
     * Values for toTaget; getDisplayPublisherId shows the operator instead of the sender only when
     * toTaget is TO_WORKMATE.
     */
    public final static int TO_FRIENDS = 1;
    public final static int TO_WORKMATE = 2;
    
    /**
     * Values for noteType. TYPE_END marks the upper bound: unsupportedType treats any value at or
     * above it as unhandled, and getRefType returns TYPE_END when the reposted note cannot be
     * found, so such reposts also count as unsupported.
     */
    public final static int TYPE_START = 0;
    public final static int TYPE_TEXT = 1;
    public final static int TYPE_PHOTO = 2;
    public final static int TYPE_SLEEP = 3;
    public final static int TYPE_WAKEUP = 4;
    public final static int TYPE_PLACE = 5;
    public final static int TYPE_FRIEND = 6;
    public final static int TYPE_COVER = 7;
    public final static int TYPE_JOIN_ZELLA = 8;
    public final static int TYPE_PRIVATE = 9;
    public final static int TYPE_VIDEO = 10;
    public final static int TYPE_APPLY = 11;
    public final static int TYPE_ACCEPTED = 12;
    public final static int TYPE_JOIN_ORG = 13;
    public final static int TYPE_BIND_CLASS = 14;
    public final static int TYPE_MEDALING = 15;
    public final static int TYPE_BIRTHDAY = 16;
    public final static int TYPE_VOICE = 17;
    public final static int TYPE_REPOST = 18;
    public final static int TYPE_END = 19;

    /**
     * Values for entry; canTop, canShareNote, canRepost, isMeetingNote and isSurveyNote branch on
     * these.
     */
    public final static int ENTRY_IMAGE = 1;
    public final static int ENTRY_WITH = 2;
    public final static int ENTRY_AT = 3;
    public final static int ENTRY_THOUGHT = 4;
    public final static int ENTRY_SLEEP_WAKE = 5;
    public final static int ENTRY_POST = 6;
    public final static int ENTRY_HOMEWORK = 7;
    public final static int ENTRY_READING = 8;
    public final static int ENTRY_ACTION = 9;
    public final static int ENTRY_FOOD = 10;
    public final static int ENTRY_COURSE = 11;
    public final static int ENTRY_TRENDS = 12;
    public final static int ENTRY_MEETING = 13;
    public final static int ENTRY_SURVEY = 14;
    public final static int ENTRY_CHILD_REARING = 15;// 教子索引

    /**
     * 系统附加组件
     */
    public final static int ENTRY_SYSTEM = 100;

    public final static int ENTRY_VOICE = 200;
    public final static int ENTRY_VIDEO = 201;

    public final static Float DISTANCE_BOUNDRY = 100.0f;

    @FieldAnnotation
    public int noteType;
    @FieldAnnotation
    public int entry;
    @FieldAnnotation
    public String text;
    @FieldAnnotation
    public String atName;
    @FieldAnnotation
    public float longtitude;
    @FieldAnnotation
    public float latitude;
    @FieldAnnotation
    public boolean isSecret;
    /**
     * A non-empty repostId is what makes isRepost true; the referenced note is resolved through
     * NoteStore.findById by the repost helpers.
     */
    @FieldAnnotation
    /** 引用的文章id */
    public String repostId;
    /**
     * Not a column: transformFromDraft fills it from emotionString, and transformToDraft writes it
     * back there, so drafts carry their attachments in the emotion column.
     */
    public String attachments;
    @FieldAnnotation
    public String voicePath;
    /**
     * Voice length; hasVoice and the TYPE_VOICE check in isInvalid both require it to be above
     * zero, and hasText treats a positive value as meaning the text does not count.
     */
    @FieldAnnotation
    public int len;
    /**
     * Raw ids of the people tagged in a draft; the constructor serialises them into withString,
     * and transformFromDraft parses them back.
     */
    public List<String> withIds;

    @FieldAnnotation
    public Calendar userTime;
    @FieldAnnotation
    public int itemType;
    @FieldAnnotation
    public int showType;
    @FieldAnnotation
    /** 发送给谁的 */
    public int toTaget;
    public List<String> aboutList;
    @FieldAnnotation
    public int smsType;
    @FieldAnnotation
    public long eventTime;
    public List<String> optionList;
    @FieldAnnotation
    public boolean isCommentEnabled;
    @FieldAnnotation
    public boolean deleted;
    /**
     * Not a column: drafts keep it in ext, copied across by transformFromDraft and
     * transformToDraft.
     */
    public String upFileIndex;

    @FieldAnnotation
    public String id;
    @FieldAnnotation
    public String senderId;
    @FieldAnnotation
    public String operator;
    /**
     * For stored notes this is parsed from withString; for drafts transformFromDraft builds it
     * from withIds.
     */
    public List<WithUser> with;
    @FieldAnnotation
    public String ext;
    /**
     * JSON array text. For stored notes it is parsed by JsonEntityHandler; for drafts it is the
     * output of generateDraftList.
     */
    @FieldAnnotation
    public String withString;
    @FieldAnnotation
    public String aboutString;
    @FieldAnnotation
    public String optionString;
    @FieldAnnotation
    public String detail;
    /**
     * Kept in step with emotionString and emotionCount by setLiked and removeLiked.
     */
    public List<String> likedUsers;
    public List<String> visits;
    public List<String> clsUserIds;
    @FieldAnnotation
    public Calendar createAt;
    @FieldAnnotation
    public boolean eventCancelled;
    /**
     * JSON array text of ids, parsed into eventAccepters by buildSubFields; eventRejecter and
     * eventOther work the same way for their lists.
     */
    @FieldAnnotation
    public String eventAccepter;
    public List<String> eventAccepters;
    @FieldAnnotation
    public String eventRejecter;
    public List<String> eventRejecters;
    @FieldAnnotation
    public String eventOther;
    public List<String> eventOthers;
    /**
     * Raised only by setVisited, and only when the current user is added to visits for the first
     * time.
     */
    @FieldAnnotation
    public int visitCount;
    @FieldAnnotation
    public boolean shielded;
    @FieldAnnotation
    public String visitsString;
    @FieldAnnotation
    public String emotionString;
    @FieldAnnotation
    public String clsUserIdsString;
    /**
     * JSON array of image info objects; it is the source of images for both stored notes and
     * drafts, and the draft constructor fills it for photo and video notes.
     */
    @FieldAnnotation
    public String imageString;
    @FieldAnnotation
    public int emotionCount;
    @FieldAnnotation
    public int commentCount;
    /**
     * Lazy cache filled by getComments.
     */
    public List<Comment> comments;
    public List<ImageInfo2> images;
    @FieldAnnotation
    public String noteUrl;
    @FieldAnnotation
    public Calendar updateTime;
    @FieldAnnotation
    public int version;
    @FieldAnnotation
    public boolean hlsSupported;
    /**
     * 勋章信息
     */
    public List<String> medalList;
    @FieldAnnotation
    public String medalString;
    /**
     * 是否翻译过repost
     */
    public boolean translated;
    
    /**
     * Set by transformFromDraft to the sender id when the draft's sender is not the current
     * profile, otherwise null.
     */
    public String xrep;

    public static final long UPDATE_NOTE_TIME = 60000L;

    /** 置顶文章 */
    @FieldAnnotation
    public Calendar realCreateAt;

    /** 问卷答案信息 */
    public List<SurveyClassAnswers> answerList;
    @FieldAnnotation
    public String answerString;

    /** 问卷主题 */
    public List<SurveyQuestion> questionList;
    @FieldAnnotation
    public String questionString;

    @FieldAnnotation
    public int senderWho;
    
    /** 分享类型 */
    public int shareType;
    
    /** 转发文章详情 */
    @FieldAnnotation
    public String repostText;

    /**
     * Leaves every field at its Java default; getFakeNoteForUnsupportType builds its copy from
     * this constructor.
     */
    public Note() {
    }

    /**
     * For a repost, copies the referenced note's entry, images, text and voice data into this note
     * and returns it, so it can be shown like a normal note. Other notes are returned unchanged.
     * If the referenced note is not in NoteStore the result is null. A null repostId, or an
     * earlier call, returns this unchanged.
     */
    public Note transRepostToNormalNote() {
        Note result = this;
        if (TYPE_REPOST != noteType){
            return result;
        }
        if (repostId != null && !this.translated){
            // The flag is set before the lookup, so later calls skip the copy even when this call
            // returns null for a missing original.
            this.translated = true;
            Note orig = NoteStore.findById(repostId);
            if (orig == null){
                result = null;
            } else {
                this.entry = orig.entry;
                this.images = orig.images;
                this.imageString = orig.imageString;
                // 记录一下原本的描述文字
                if (isDraft()) {
                	this.repostText = this.text;
                }
                this.text = orig.text;
                this.voicePath = orig.voicePath;
                this.len = orig.len;
            }
        }
        return result;
    }
    
    /**
     * Runs after the base class has filled the columns. For stored notes, each non-null JSON
     * string is parsed into its list, and a null string leaves that list as it was. A malformed
     * string throws JSONException out of the method and skips the fields after it. Drafts take the
     * other branch because their strings follow the draft layout.
     */
    @Override
    public void buildSubFields() throws JSONException {
        super.buildSubFields();
        if (!isDraft()){
            if (withString != null){
                with = JsonEntityHandler.parseWithUsers( new JSONArray(withString));
            }
            if (emotionString != null){
                likedUsers = JsonEntityHandler.parseStringList( new JSONArray(emotionString));
            }
            if (visitsString != null){
                visits = JsonEntityHandler.parseVisits( new JSONArray(visitsString));
            }
            if (medalString != null){
                medalList = JsonEntityHandler.parseStringList(new JSONArray(medalString));
            }
            if (aboutString != null){
                aboutList = JsonEntityHandler.parseStringList(new JSONArray(aboutString));
            }
            if (imageString != null){
                images = JsonEntityHandler.parseImages(new JSONArray(imageString));
            }
            if (eventAccepter != null){
                eventAccepters = JsonEntityHandler.parseStringList(new JSONArray(eventAccepter));
            }
            if (eventRejecter != null){
                eventRejecters = JsonEntityHandler.parseStringList(new JSONArray(eventRejecter));
            }
            if (eventOther != null){
                eventOthers = JsonEntityHandler.parseStringList(new JSONArray(eventOther));
            }
            if (optionString != null){
                optionList = JsonEntityHandler.parseStringList(new JSONArray(optionString));
            }
            if (answerString != null) {
                answerList = JsonEntityHandler.parseSurveyAnswers(new JSONArray(answerString));
            }
            if (clsUserIdsString != null){
                clsUserIds = JsonEntityHandler.parseStringList(new JSONArray(clsUserIdsString));
            }
            if (questionString != null) {
                questionList = JsonEntityHandler.parseSurveyQuestions(new JSONArray(questionString));
            }
        }else{
            transformFromDraft();
        }
    }

    /**
     * Builds a stripped copy that keeps only identity, type, visibility, text and time fields,
     * with no media, JSON strings, repost or event data, so a note of a type the app cannot handle
     * can still be listed.
     */
    public Note getFakeNoteForUnsupportType(){
        Note fake = new Note();
        fake.createAt = this.createAt;
        fake.entry = this.entry;
        fake.id = this.id;
        fake.isSecret = this.isSecret;
        fake.itemType = this.itemType;
        fake.noteType = this.noteType;
        fake.senderId = this.senderId;
        fake.shareType = this.shareType;
        fake.showType = this.showType;
        fake.text = this.text;
        fake.updateTime = this.updateTime;
        fake.userTime = this.userTime;
        fake.deleted = this.deleted;
        return fake;
    }
    
    /**
     * Every field is assigned for any note. The extra work happens only for drafts: deriving the
     * id and sender, building list strings and preparing media. Drafts need a non-null userTime.
     * The constructor throws AppException when video or photo media cannot be measured or
     * compressed.
     */
    public Note(int noteType, int entry, int toTaget,
            String sender, List<String> about,
            String text, List<String> imgUrls,
            String voicePath, int len, List<String> withList, String atName,
            float longtitude, float latitude, boolean secret,
            Calendar userTime, String repostId, boolean draft, int showType,
            int smsType, long eventTime, List<String> optionList,
            boolean cmtEnabled, boolean deleted) throws Exception {
        this.noteType = noteType;
        this.entry = entry;
        this.text = text;
        this.atName = atName;
        this.longtitude = longtitude;
        this.latitude = latitude;
        this.isSecret = secret;
        this.repostId = repostId;
        this.voicePath = voicePath;
        this.len = len;
        this.withIds = withList;
        this.userTime = userTime;

        this.itemType = draft ? ItemTypeDraft : ItemTypeNormal;

        this.showType = showType;
        this.toTaget = toTaget;
        this.aboutList = about;
        this.smsType = smsType;
        this.eventTime = eventTime;
        this.optionList = optionList;
        this.isCommentEnabled = cmtEnabled;
        this.deleted = deleted;

        if (draft) {
            // The id is derived from userTime, and createAt is set to the same value below, so
            // transformToDraft can rebuild an identical id from createAt.
            this.id = NoteIdUtils.toPrefixedId(userTime.getTimeInMillis());
            // With no sender given, the current user is the sender and there is no operator; with
            // a sender, that sender is kept and the current user becomes the operator. Either way
            // getRealSender returns the current user.
            this.senderId = (sender == null) ? AccountDao.getCurrentUserId() : sender;
            this.operator = (sender == null) ? null : AccountDao.getCurrentUserId();
            // generateDraftList returns null for a null or empty list, so a draft with nobody
            // tagged has a null withString.
            withString = this.generateDraftList(this.withIds);
            aboutString = this.generateDraftList(about);
            if (this.optionList != null) {
                optionString = this.generateDraftList(this.optionList);
            }
            this.createAt = userTime;
            this.eventCancelled = false;
            // URLs are turned into entries only for video and photo notes; for any other type a
            // non-null list yields the string "[]".
            if (imgUrls != null) {
                JSONArray jsonArray = new JSONArray();
                for (String imgUrl : imgUrls) {
                    if (noteType == Note.TYPE_VIDEO) {
                        // The camera preview size is the fallback, and it is replaced by the
                        // file's own size when VideoThumbs can read it. If either dimension is
                        // still zero, AppException 20004 is thrown.
                        int w = CameraActivity.previewWidth ;
                        int h = CameraActivity.previewHeight ;
                        VideoSize videoSize = VideoThumbs.getVideoSize(imgUrl);
                        if (videoSize != null){
                            w = videoSize.width;
                            h = videoSize.height;
                        }
                        if( w == 0 || h == 0)   {
                            throw new AppException( 20004, "No video size info.");
                        }
                        ImageInfo2 info = new ImageInfo2(imgUrl, w, h);
                        jsonArray.put(info.toJson());
                    } else if (noteType == Note.TYPE_PHOTO) {
                        // The photo is compressed with 512000L as the limit argument; a null
                        // result throws AppException 100000, and an entry with zero width or
                        // height throws 20004.
                        ImageInfo2 info = ImageUtils.compressImageForUpload( imgUrl, 512000L);
                        if( info == null ){
                            throw new AppException( 100000);
                        }
                        jsonArray.put(info.toJson());
                        if(info.picWidth == 0 || info.picHeight== 0){
                            throw new AppException( 20004, "picWidth or picHeight can't be 0");
                        }
                    }
                }
                this.imageString = jsonArray.toString();
            }
        }
    }

    /**
     * Get the sender id behind the operator
     * 
     * @return the operator if there is one, otherwise the sender id
     */
    public String getRealSender() {
        // An empty operator counts as none. For example, senderId "u1" with operator "u2" gives
        // "u2", and with operator "" it gives "u1".
        if (operator != null && operator.length() > 0) {
            return operator;
        }
        return senderId;
    }
    
    /**
     * get the original sender behind the operator
     * @return null if there is no operator
     */
    public String getOrgSender() {
        // Mirrors getRealSender: the sender id is returned only when a non-empty operator stands
        // in front of it.
        if (operator != null && operator.length() > 0) {
            return senderId;
        }
        return null;
    }

    /**
     * For content types, && binds tighter than ||, so the result is true when there is no voice
     * length and the text is non-empty, or when aboutString or withString is non-empty. For
     * example, len 5 with text "hi" and no about or with strings gives false. The system-style
     * types give false, and every other type gives true.
     */
    public boolean hasText() {
        boolean result = true;
        switch (noteType) {
            case Note.TYPE_TEXT:
            case Note.TYPE_PHOTO:
            case Note.TYPE_PRIVATE:
            case Note.TYPE_VIDEO:
            case Note.TYPE_VOICE:
            case Note.TYPE_REPOST:
                if (len <= 0 && (text != null && text.length() > 0)
                        || (aboutString != null && aboutString.length() > 0)
                        || (withString != null && withString.length() > 0)){
                    result = true;
                } else {
                    result = false;
                }
                break;
            case Note.TYPE_APPLY:
            case Note.TYPE_ACCEPTED:
            case Note.TYPE_JOIN_ORG:
            case Note.TYPE_BIND_CLASS:
            case Note.TYPE_MEDALING:
            case Note.TYPE_BIRTHDAY:
                result = false;
                break;
            default:
                result = true;
        }
        return result;
    }

    public boolean hasVoice() {
        return len > 0;
    }

    /**
     * images is filled only by buildSubFields or transformFromDraft, so this is false before one
     * of them has run.
     */
    public boolean hasImageOrVideo() {
        return images != null && images.size() > 0;
    }

    /**
     * Tests repostId only, not noteType, while getRefType and getRefText test noteType.
     */
    public boolean isRepost(){
        return (repostId != null && repostId.length() > 0);
    }

    /**
     * Returns null for non-reposts; a repost without its own text falls back to the localized
     * repost_tips string.
     */
    public String getRepostText() {
        if (!isRepost()) {
            return null;
        }
        
        if (repostText != null && repostText.length() > 0) {
            return repostText;
        } else {
            return XddApp.appContext.getString(R.string.repost_tips);
        }
    }

    public boolean isLiked(){
        return (likedUsers != null && likedUsers.contains(AccountDao.getCurrentUserId()));
    }

    public boolean isPublishing(){
        return (PublishService.getPublishingNoteId() != null && id.equals(PublishService.getPublishingNoteId()));
    }

    public boolean isDraft(){
        return itemType == ItemTypeDraft;
    }

    /**
     * Synchronized so that concurrent first calls load from CommentDao once; if the DAO returns
     * null, the next call queries again.
     */
    public synchronized List<Comment> getComments(){
        if (comments != null){
            return comments;
        }
        if (comments == null){
            comments = CommentDao.getComments(id);
        }
        return comments;
    }

    /**
     * Unpacks a draft's reused columns: emotionString holds attachments, ext holds upFileIndex and
     * showType holds shareType. The visits list is reset to empty. senderId and the current
     * profile must be non-null. A malformed imageString is logged, and images is left as it was.
     */
    public void transformFromDraft(){
        attachments = emotionString;
        emotionString = null;
        upFileIndex = ext;
        visitsString = null;
        visits = new ArrayList<String>();
        shareType = showType;
        xrep = senderId.equals(ProfileStore.getCurrentProfile().id) ? null : senderId; 
        withIds = parseDraftList(withString);
        aboutList = parseDraftList(aboutString);
        optionList = parseDraftList(optionString);
        if (withIds != null){
            with = new ArrayList<WithUser>();
            for (String id : withIds){
                // A tagged id is flagged when UserDao finds that user locally; getWithUserNames
                // then shows that user's name instead of the raw id.
                with.add(new WithUser(id, UserDao.findUser(id, false) != null));
            }
        }
        if (imageString != null && imageString.length() > 0){
            try {
                images = JsonEntityHandler.parseImages(new JSONArray(imageString));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reverses transformFromDraft's column mapping before a draft is saved. createAt must be
     * non-null because the id is regenerated from it, matching how the constructor derives draft
     * ids. itemType and the list strings are not touched.
     */
    public void transformToDraft(){
        userTime = createAt;
        id = NoteIdUtils.toPrefixedId(userTime.getTimeInMillis());
        showType = shareType;
        ext = upFileIndex;
        emotionString = attachments;
    }

    /**
     * Reads a draft list string back into a list, reading each element as a string. A null string
     * gives null, and malformed JSON also gives null, because the list is assigned only after the
     * whole array has been read.
     */
    private List<String> parseDraftList(String str) {
        List<String> arr = null;
        if (str != null) {
            List<String> items = new ArrayList<String>();
            try {
                JSONArray array = new JSONArray(str);
                int len = array.length();
                for (int i = 0; i < len; ++i) {
                    String to = array.optString(i, null);
                    items.add(to);
                }
                arr = items;
            } catch (JSONException e) {
            }
        }
        return arr;
    }

    /**
     * Builds JSON array text by hand: ["a","b"] becomes "[\"a\",\"b\"]", with the trailing comma
     * cut off by the substring. A null or empty list gives null rather than "[]".
     */
    private String generateDraftList(List<String> arr) {
        String str = null;
        if (arr != null && arr.size() != 0) {
            Iterator<String> iter = arr.iterator();
            str = "[";
            while (iter.hasNext()) {
                str += "\"" + iter.next() + "\",";
            }
            str = new String(str.substring(0, str.length() - 1)) + "]";
        }
        return str;
    }

    /**
     * Joins up to maxCount tagged names with the localized comma. Flagged entries show the user's
     * full and memo name, and they are skipped without being counted when the user is not found,
     * so later entries can fill the slot. Other entries show their raw id. For example, five
     * entries with maxCount 2 give two names plus the "more" text for 3. A null list gives null,
     * and an empty list gives "".
     */
    public String getWithUserNames(int maxCount) {
        String rst = "";
        final String comma = XddApp.appContext.getString(R.string.common_comma);
        if (with !=null ){
            int size = with.size();

            // Clamping maxCount to the list size means the "more" suffix is added only when the
            // list is longer than the requested count.
            if( maxCount > size){
                maxCount  = size ;
            }

            int jj = 0 ;
            for( int ii = 0 ; jj < maxCount && ii < size ; ii++ ){
                WithUser info = with.get(ii);
                if(info.isVella){
                    User user = UserDao.getUser( info.id);
                    if (user != null) {
                        if( rst.length() != 0 ){
                            rst = rst + comma ;
                        }
                        rst += user.getFullNameAndMemoName();
                        jj++;
                    }
                }else{
                    if( rst.length() != 0 ){
                        rst = rst + comma ;
                    }
                    rst += info.id ;
                    jj++;
                }

            }

            if( maxCount < size){
                rst = rst + " " + XddApp.appContext.getResources().getString(R.string.common_with_whom_more, size - maxCount);
            }
        } else {
            rst = null;
        }
        return rst;
    }
    
    /**
     * Text and video notes need non-empty text, photo notes need parsed images, and voice notes
     * need a positive length. A repost takes the result of the note it references, which recurses
     * through chains of reposts, and it counts as valid when that note is not stored locally.
     */
    public boolean isInvalid() {
        boolean ret = false;
        if ((noteType == TYPE_TEXT && (text == null || text.length() == 0))
                || (noteType == TYPE_PHOTO && (images == null || images.size() == 0))
                || (noteType == TYPE_VOICE && this.len <= 0)
                || (noteType == TYPE_VIDEO && (text == null || text.length() == 0))){
            ret = true;
        } else if (noteType == TYPE_REPOST) {
            Note note = NoteStore.findById(repostId);
            if (note != null) {
                return note.isInvalid();
            } else {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Only stored text, photo, video, voice and repost notes can be reposted, except tag-style
     * entries (ENTRY_AT or ENTRY_WITH) whose content fails isInvalid.
     */
    boolean canRepost(){
        return !isDraft() && (noteType == Note.TYPE_TEXT || noteType == Note.TYPE_PHOTO
                || noteType == Note.TYPE_VIDEO || noteType == Note.TYPE_VOICE
                || noteType == Note.TYPE_REPOST)
                && !((entry == ENTRY_AT || entry == ENTRY_WITH) && isInvalid());
    }

    /**
     * Pinning is allowed only for stored notes with the post, homework, food, course, trends,
     * meeting or survey entries.
     */
    boolean canTop() {
        return !isDraft() && (entry == ENTRY_POST || entry == ENTRY_HOMEWORK
                || entry == ENTRY_FOOD || entry == ENTRY_COURSE
                || entry == ENTRY_TRENDS || entry == ENTRY_MEETING
                || entry == ENTRY_SURVEY);
    }

    /**
     * Shielding is allowed only for a stored note whose publisher is found locally and reports
     * isParent.
     */
    boolean canShield() {
        if (this.isDraft()){
            return false;
        } else {
            User publisher = UserDao.getUser(this.senderId);
            if (publisher != null && publisher.isParent()){
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * id serves as the cache key, the entity id and the primary key column named "id".
     */
    @Override
    public Object key() {
        return id;
    }

    @Override
    public Object getId() {
        return id;
    }

    @Override
    public String getIdColumnName() {
        return "id";
    }
    
    //==========BirthdayNote相关===========
    /**
     * 
     * @return true if can not handle this type
     */
    public boolean unsupportedType() {
        // Birthday notes are treated as unsupported even though their type is below TYPE_END.
        return this.noteType >= TYPE_END 
                || this.noteType == TYPE_BIRTHDAY; 
    }
    
    /**
     * Decoded form of a birthday note's ext JSON; userType is compared against TYPE_STU or
     * TYPE_TEAC.
     */
    public static class BirthdayObjForNote {
        public final static int TYPE_STU = 0;
        public final static int TYPE_TEAC = 1;
        
        public int userType;
        public boolean lunar;
        public Calendar birthday;
    }
    
    /**
     * Missing keys give userType -1, lunar false (only the value 1 means lunar) and a birthday at
     * epoch 0. Malformed JSON is logged, and the object is returned with userType 0 and a null
     * birthday, because the assignments come after the parse.
     */
    public static BirthdayObjForNote parseBirthdayObjForNote(String ext) {
        BirthdayObjForNote api = new BirthdayObjForNote();
        try {
            JSONObject json = new JSONObject(ext);
            api.userType = json.optInt("userType", -1);
            api.lunar = (json.optInt("lunar", -1) == 1);
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(json.optLong("birthday", 0));
            api.birthday = c;
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return api;
    }
    //==========多发布者相关==========
    public String getDisplayPublisherId() {
        // Workmate notes posted on someone's behalf show the operator; all other notes show the
        // sender, even when an operator is set.
        if (toTaget == TO_WORKMATE 
                && operator != null && operator.length() > 0) {
            return operator;
        } else {
            return senderId;
        }
    }
    //==========END=============
    public int getRefType() {
        // A repost whose original is missing reports TYPE_END, which unsupportedType treats as
        // unhandled. A repost with a null repostId reports TYPE_REPOST.
        int type = noteType;
        if (TYPE_REPOST == noteType) {
            String refId = repostId;
            if (refId != null){
                Note refnote = NoteStore.findById(refId);
                if (refnote != null){
                    return refnote.noteType;
                } else {
                    return Note.TYPE_END;
                }
            }
        }
        return type;
    }
    
    /**
     * Null when this is not a repost or when the referenced note is not stored locally.
     */
    public String getRefSenderId() {
        String senderId = null;
        if (isRepost()) {
            String refId = repostId;
            if (refId != null){
                Note refnote = NoteStore.findById(refId);
                if (refnote != null){
                    senderId = refnote.senderId;
                }
            }
        }
        return senderId;
    }
    
    /**
     * A repost whose original is missing yields an empty string rather than null. Non-reposts, or
     * reposts with no repostId, yield their own text.
     */
    public String getRefText() {
        String text ;
        if (TYPE_REPOST == noteType && repostId != null){
            Note refnote = NoteStore.findById(repostId);
            if (refnote != null){
                text = refnote.text;
            } else {
                text = "";
            }
        } else {
            text = this.text;
        }
        return text;
    }
    
    /**
     * Adding the current user is idempotent, and visitCount grows only on the first add.
     * visitsString is rebuilt on every call, so it always matches the list.
     */
    public void setVisited(){
        if (visits == null) {
            visits = new ArrayList<String>();
        }
        String uid = AccountDao.getCurrentUserId();
        if (!visits.contains(uid)) {
            visits.add(uid);
            visitCount++;
        }
        JSONArray payload = new JSONArray(visits);
        visitsString = payload.toString();
    }
    
    /**
     * Works like setVisited: emotionCount grows only on the first like, and emotionString is
     * rebuilt from the list.
     */
    public void setLiked(){
        if (likedUsers == null) {
            likedUsers = new ArrayList<String>();
        }
        String uid = AccountDao.getCurrentUserId();
        if (!likedUsers.contains(uid)) {
            likedUsers.add(uid);
            emotionCount ++;
        }
        JSONArray payload = new JSONArray(likedUsers);
        emotionString = payload.toString();
    }
    
    /**
     * With no list, nothing changes, emotionString included. Otherwise the count drops only when
     * the user was present.
     */
    public void removeLiked() {
        if (likedUsers == null) {
            return;
        }
        String uid = AccountDao.getCurrentUserId();
        if (likedUsers.contains(uid)) {
            likedUsers.remove(uid);
            emotionCount --;
        }
        JSONArray payload = new JSONArray(likedUsers);
        emotionString = payload.toString();
        
    }
    
    /** 
     * 投票截至时间 
     */
    public long getEventDeadline() {
        // eventTime is in epoch milliseconds, the same value isEventExpired compares with the
        // clock.
        return eventTime;
    }
    
    /**
     * 活动是否被取消
     */
    public boolean isEventCanceled() {
    	return !isDraft() && eventCancelled;
    }
    
    /**
     * 投票是否已截止
     */
    public boolean isEventExpired() {
    	// Drafts never count as expired; stored notes expire once the current time passes
    	// eventTime.
    	if (isDraft()) {
    		return false;
    	}
    	
    	return (System.currentTimeMillis() > eventTime);
    }
    
    /**
     * 格式化后的投票时间
     */
    public String getFormattedEventTime() {
    	// The pattern comes from a string resource, and the time is shown in the device's default
    	// time zone.
    	Calendar calendar = Calendar.getInstance();
    	calendar.setTimeInMillis(eventTime);
    	SimpleDateFormat format = new SimpleDateFormat(XddApp.appContext.getString(R.string.note_item_event_deadline_date_format));
		return format.format(calendar.getTime());
    }
    
    /**
     * 返回这条日记是否是活动日记。
     */
    public boolean isMeetingNote() {
        return entry == ENTRY_MEETING;
    }
    
    /**
     * 返回参加活动的人数
     */
    public int getMeetingAcceptorCount() {
        // Counts come from the parsed lists, so they read 0 until buildSubFields has run.
        return eventAccepters == null ? 0 : eventAccepters.size();
    }
    
    /**
     * 返回不参加活动的人数
     */
    public int getMeetingRejecterCount() {
        return eventRejecters == null ? 0 : eventRejecters.size();
    }
    
    public int getMeetingUnrepliedCount(){
    	return eventOthers == null ? 0 : eventOthers.size();
    }
    
    public int getMeetingTotalCount() {
    	// For example, 3 accepting, 1 rejecting and 2 not replied give a total of 6.
    	return getMeetingAcceptorCount() + getMeetingRejecterCount() + getMeetingUnrepliedCount();
    }

    /**
     * 是否问卷日记
     */
    public boolean isSurveyNote() {
        return entry == ENTRY_SURVEY;
    }
    
    /** 返回问题的个数 */
    
    public int getSurveyQuestionCount() {
        // Drafts always report one question; stored notes report the parsed list's size, or 0 when
        // it is null.
        return isDraft() ? 1 : (questionList == null ? 0 : questionList.size());
    }

    /**
     * The checks run in order. Drafts and shielded notes are excluded first, then meeting and
     * survey entries whatever their type. Photo, video, voice and repost notes can be shared, and
     * text notes can be shared unless their entry is ENTRY_SYSTEM. Every other type, such as
     * TYPE_PRIVATE, gives false.
     */
    public boolean canShareNote() {
        boolean ret = false ;
        if (isDraft() || isShielded()){
            ret = false ;
        }else if (entry == ENTRY_MEETING || entry == ENTRY_SURVEY) {
            ret = false;
        } else if (noteType == TYPE_PHOTO || noteType == TYPE_VIDEO
                || noteType == TYPE_VOICE || noteType == TYPE_REPOST) {
            ret = true ;
        } else if (noteType == TYPE_TEXT && (entry != ENTRY_SYSTEM)){
            ret = true ;
        }
        return ret ;
    }


    /**
     * Survey data parsed by JsonEntityHandler from questionString and answerString.
     */
    public static class SurveyQuestion {
        public List<String> optionList;
        public String question;
    }
    
    public static class SurveyClassQuestions {
        public List<SurveyQuestion> questions;
    }
    
    /**
     * Per-class answer totals; getSurveyAnswerInfo sums the three counts across all classes.
     */
    public static class SurveyClassAnswers {
        public String classId;
        public List<SurveyAnswer> answers;
        public List<String> noAnswers;
        public int allCount, repliedCount, noRepliedCount;
    }
    
    public static class SurveyAnswer {
        public String sender;
        public int answer;
    }
    
    public static class AnswerInfo {
        public int answered = 0, unanswered = 0, total = 0;
    }
    
    /**
     * A tagged entry: the id plus a flag that getWithUserNames checks before looking the user up.
     */
    public static class WithUser {
        public WithUser() {
            
        }
        
        public WithUser(String id, boolean vella) {
            this.id = id;
            this.isVella = vella;
        }
        
        public String id;
        public boolean isVella;
    }
    
    public static class Emotion {
        // 表情索引
        public static final int LOVE = 4;
        public String userId;
        public int emotion;
        
        /**
         * Writes the keys userId and emotion; a JSONException is logged, and the object built so
         * far is returned.
         */
        public JSONObject toJSON() {
            JSONObject json = new JSONObject();
            try {
                json.put("userId", userId);
                json.put("emotion", emotion);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }
    
    public static class Fracture {
        public boolean isHasFracture;
        
        public Fracture(boolean hasFracture) {
            isHasFracture = hasFracture;
        }
        
        
    }


    /**
     * For example, two classes with allCount 30 and 25 and repliedCount 20 and 10 give a total of
     * 55 and 30 answered.
     */
    public AnswerInfo getSurveyAnswerInfo() {
        AnswerInfo info = new AnswerInfo();
        if (answerList != null) {
            for (SurveyClassAnswers ca : answerList) {
                info.answered += ca.repliedCount;
                info.unanswered += ca.noRepliedCount;
                info.total += ca.allCount;
            }
        }
        return info;
    }

    public boolean isShielded() {
        return shielded;
    }
    
    public Boolean isOnTopNote() {
        // A positive realCreateAt time marks a pinned note; the field must be non-null when this
        // is called.
        if(realCreateAt.getTimeInMillis() > 0){
            return true ;
        }
        return false ;
    }

    public boolean isNoteDeleted() {
        return deleted ;
    }

    public Calendar getRealCreateAtTime(){
        // Pinned notes report their realCreateAt time; all others fall back to createAt.
        if(realCreateAt.getTimeInMillis() > 0){
            return realCreateAt;
        }else{
            return createAt;
        }
    }

    /**
     * Ids not found by UserDao are dropped, so the list can be shorter than
     * getMeetingAcceptorCount.
     */
    public List<User> getAcceptUser() {
        List<User> users = new ArrayList<>();
        if (eventAccepters != null && eventAccepters.size() > 0) {
            for (String li : eventAccepters) {
                User user = UserDao.getUser(li);
                if( user != null ){
                    users.add(user);
                }
            }
        }
        return users;
    }


    /**
     * Same lookup as getAcceptUser, applied to the rejecters.
     */
    public List<User> getRejectUser() {
        List<User> users = new ArrayList<>();
        if (eventRejecters != null && eventRejecters.size() > 0) {
            for (String li : eventRejecters) {
                User user = UserDao.getUser(li);
                if( user != null ){
                    users.add(user);
                }
            }
        }
        return users;
    }

    /**
     * Same lookup as getAcceptUser, applied to those who have not replied.
     */
    public List<User> getOtherUser() {
        List<User> users = new ArrayList<>();
        if (eventOthers != null && eventOthers.size() > 0) {
            for (String li : eventOthers) {
                User user = UserDao.getUser(li);
                if( user != null ){
                    users.add(user);
                }
            }
        }
        return users;
    }
}
