/*
 * Turns JSON responses from the server into the app's entity objects and writes some of them to
 * local storage. These entities are users, notes, comments, schools, medals, forums, topics and
 * chats. parseStream reads the whole body into a string, builds a JSONObject from it and passes it
 * to the subclass's handleJson, so a subclass supplies only that method and calls the parse
 * helpers from it. parseNote is the heaviest path: while it fills a Note, it collects every
 * referenced user id and medal id into the caller's sets, queues image downloads, updates
 * favorites and writes the note's comments to the database. saveNote and saveTopic then store
 * parsed records and return a map of the id and combined id, plus old ids when a temporary note
 * was taken over. Instance methods stamp results with the request's accountIdentity, while static
 * helpers depend only on their JSON input and static stores.
 */
package com.brinotro.xdd.yuan.api;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.cache.ImageFileCache;
import com.brinotro.xdd.yuan.cache.ImageLoader;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.CommentDao;
import com.brinotro.xdd.yuan.data.EntityDao;
import com.brinotro.xdd.yuan.data.FavoriteDao;
import com.brinotro.xdd.yuan.data.ItemStore;
import com.brinotro.xdd.yuan.data.NoteStore;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.data.TopicDao;
import com.brinotro.xdd.yuan.db.TableMapper;
import com.brinotro.xdd.yuan.entity.ActivityEntity.MedalInfo;
import com.brinotro.xdd.yuan.entity.Chat;
import com.brinotro.xdd.yuan.entity.ChatEntry;
import com.brinotro.xdd.yuan.entity.ChatExtra;
import com.brinotro.xdd.yuan.entity.Comment;
import com.brinotro.xdd.yuan.entity.Connection;
import com.brinotro.xdd.yuan.entity.Forum;
import com.brinotro.xdd.yuan.entity.ForumExtra;
import com.brinotro.xdd.yuan.entity.Medal;
import com.brinotro.xdd.yuan.entity.Note;
import com.brinotro.xdd.yuan.entity.Note.Emotion;
import com.brinotro.xdd.yuan.entity.Note.SurveyAnswer;
import com.brinotro.xdd.yuan.entity.Note.SurveyClassAnswers;
import com.brinotro.xdd.yuan.entity.Note.SurveyClassQuestions;
import com.brinotro.xdd.yuan.entity.Note.SurveyQuestion;
import com.brinotro.xdd.yuan.entity.Note.WithUser;
import com.brinotro.xdd.yuan.entity.School;
import com.brinotro.xdd.yuan.entity.Topic;
import com.brinotro.xdd.yuan.entity.TopicComment;
import com.brinotro.xdd.yuan.entity.User;
import com.brinotro.xdd.yuan.entity.cache.ObjectCache;
import com.brinotro.xdd.yuan.util.ImageUtils.ImageInfo2;
import com.brinotro.xdd.yuan.util.Logger;
import com.brinotro.xdd.yuan.util.NoteIdUtils;
import com.brinotro.xdd.yuan.util.StreamUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base JSON object parsing utilities, you should inherit this class when need
 * to parsing JSON object into XDD object.
 */
public abstract class JsonEntityHandler extends ApiRequest {
    /**
     * The whole stream is read into memory before parsing. A null stream, or a null string from
     * StreamUtil, is skipped without error, so handleJson is not called in either case.
     * checkCancelled is called before the parse and again before dispatch, so a cancellation can
     * be noticed at each stage.
     */
    @Override
    protected void parseStream(InputStream in) throws Exception {
        if (in != null) {
            checkCancelled();
            String result = StreamUtil.readToString(in);
            Logger.verbose(result);
            if (result != null) {
                try {
                    checkCancelled();
                    JSONObject json = new JSONObject(result);
                    checkCancelled();
                    handleJson(json);
                } catch (JSONException e) {
                    // Malformed JSON is logged and then rethrown unchanged, so the caller still
                    // sees the JSONException. Other exceptions thrown from handleJson pass through
                    // without being logged here.
                    Logger.error("HandleJSON failed", e);
                    throw e;
                }
            }
        }
    }

    /**
     * Receives the top-level object of the response body. Any exception it throws propagates out
     * of parseStream to the request machinery.
     */
    protected abstract void handleJson(JSONObject json) throws Exception;

    /**
     * Missing keys fall back to optString's empty string and optBoolean's false. So an empty
     * object yields a Connection with an empty friendId and both flags false.
     */
    protected static Connection parseConnection(JSONObject obj) {
        Connection con = new Connection();
        con.friendId = obj.optString("userId");
        con.active = obj.optBoolean("active");
        con.pending = obj.optBoolean("pending");
        return con;
    }

    /**
     * Copies each element as text via optString. An empty array gives an empty list. The loop is
     * the same as in parseStringList, parseVisits, parseMembers and parseIdList.
     */
    public static List<String> parseStringArray(JSONArray arr) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < arr.length(); i++) {
            list.add(arr.optString(i));
        }
        return list;
    }

    /**
     * Every field is read with an opt call, so absent keys become empty strings, zero or false
     * rather than errors. createdAt is built from "createAt" in epoch milliseconds, so a missing
     * value gives a Calendar at time zero, not null.
     */
    public static User parseUser(JSONObject obj) {
        User user = new User();

        user.id = obj.optString("id");
        user.name = obj.optString("firstName");
        user.mobile = obj.optString("mobile");
        user.extMobile = obj.optString("extMobile");
        user.momUserId = obj.optString("momUserId");
        user.dadUserId = obj.optString("dadUserId");
        user.doudouNo = obj.optString("doudouNo");
        user.gender = obj.optInt("gender");
        user.version = obj.optInt("v");
        user.desc = obj.optString("desc");
        user.url = obj.optString("url");
        user.area = obj.optString("area");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(obj.optLong("createAt"));
        user.createdAt = cal;
        user.who = obj.optInt("who");
        user.clsUserId = obj.optString("clsUserId");
        user.icon = obj.optString("icon");
        user.cover = obj.optString("cover");
        user.type = obj.optInt("type");
        user.orgType = obj.optInt("orgType");
        user.schoolId = obj.optString("school");
        user.topOrgUserId = obj.optString("topOrgUserId", "");
        // initialPasswd is read only while the current profile is managing a school; otherwise the
        // field keeps its default. So the same JSON can give different results depending on global
        // profile state.
        if (ProfileStore.getCurrentProfile().isManagingSchool()) {
            user.initialPasswd = obj.optString("initialPasswd");
        }

        // chargeOf is kept twice, as the raw JSON text and as a parsed list. Both stay unset when
        // the key is absent or not an array.
        JSONArray chargeOf = obj.optJSONArray("chargeOf");
        if (chargeOf != null) {
            user.chargeOfString = chargeOf.toString();
            user.chargeOf = parseStringArray(chargeOf);
        }
        user.deleted = obj.optBoolean("deleted");
        // 总部用户标识
        user.isFromHq = obj.optInt("fromHQ", 0) == 1;

        return user;
    }

    /**
     * Parses with paramNeedExtraNote set to true, so the note's stored comments are deleted before
     * those in the JSON are inserted. paramSetMedal is not replaced when null, so callers must
     * pass a set if the note may carry medals.
     */
    public final Note parseNote(JSONObject jNote, Set<String> paramSetUser, Set<String> paramSetMedal)
            throws Exception {
        return this.parseNote(jNote, paramSetUser, paramSetMedal, true);
    }

    /**
     * Builds a Note from jNote and, as side effects, adds to paramSetUser each user id the note
     * references: sender, operator, about, registered with-users, visitors, event participants,
     * survey class ids and commenters. It adds each medal id to paramSetMedal, so the caller can
     * fetch missing users and medals afterwards. It also queues image downloads, resyncs the
     * favorite table, may save a referenced note and writes comments to the database.
     */
    public final Note parseNote(JSONObject jNote, Set<String> paramSetUser,
            Set<String> paramSetMedal, boolean paramNeedExtraNote) throws Exception {
        // A null user set is replaced only locally, so the ids are still gathered but the caller
        // never sees them.
        if (paramSetUser == null) {
            paramSetUser = new HashSet<String>();
        }

        Note note = new Note();
        // accountIdentity comes from the ApiRequest instance, which is why this method is an
        // instance method rather than static.
        note.accountIdentity = accountIdentity;

        // basic info
        note.id = jNote.optString("id");
        note.senderId = jNote.optString("sender");
        note.senderWho = jNote.optInt("senderWho");
        paramSetUser.add(note.senderId);
        note.noteType = jNote.optInt("type");
        note.ext = jNote.optString("ext", "");

        // image notes
        if (note.noteType == 2 || note.noteType == 10) {
            // Only note types 2 and 10 read images, and their URLs are queued for medium-size
            // download right away. For type 10, "/i" is appended to each URL, so an image at url
            // "u" is requested as "u/i".
            JSONArray images = jNote.optJSONArray("images");
            if (images != null) {
                note.images = parseImages(images);
                // store as json string
                note.imageString = images.toString();

                if (note.noteType == 2) {
                    for (ImageInfo2 img : note.images) {
                        ImageLoader.submit(ImageFileCache.getInstance(), img.url,
                                ImageRequest.ImageSize.MEDIUM);
                    }
                } else if (note.noteType == 10) {
                    for (ImageInfo2 img : note.images) {
                        ImageLoader.submit(ImageFileCache.getInstance(), img.url + "/i",
                                ImageRequest.ImageSize.MEDIUM);
                    }
                }
            }
        } else if (note.noteType == 18) {
            // reposted note: store the referenced note if it is not known yet
            JSONObject refNote = jNote.optJSONObject("refNote");
            // The referenced note is parsed with paramNeedExtraNote set to false, so its stored
            // comments are not deleted. Its users and medals go into the same sets as the outer
            // note. It is saved only when no note with that id exists, so an existing copy is not
            // overwritten here.
            if (refNote != null) {
                Note repostedNote = parseNote(refNote, paramSetUser, paramSetMedal, false);
                if (NoteStore.findById(repostedNote.id) == null) {
                    NoteStore.save(repostedNote);
                }
                note.repostId = repostedNote.id;
            }
        }

        // A "favorited" value above zero marks the note as a favorite locally. Any other value,
        // including a missing key, removes the mark, so each parse resyncs the favorite table.
        // Nested reposted notes go through this too.
        int favorite = jNote.optInt("favorited");
        if (favorite > 0) {
            FavoriteDao.addFavorite(note.id);
        } else {
            FavoriteDao.removeFavorite(note.id);
        }

        // general attributes
        note.version = jNote.optInt("v");
        note.entry = jNote.optInt("entry");
        note.isSecret = jNote.optBoolean("secret");

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(jNote.optLong("createAt"));
        note.createAt = c;

        // An absent realCreateAt still yields a Calendar at time zero rather than null. The first
        // comment's time is later compared with getRealCreateAtTime to detect the original text.
        Calendar rc = Calendar.getInstance();
        rc.setTimeInMillis(jNote.optLong("realCreateAt", 0));
        note.realCreateAt = rc;

        // These are integer flags with different tests. Any nonzero hlsSupported means supported.
        // Comments are enabled only when cmtDisabled is absent or 0. Only exactly 1 marks a note
        // as shielded.
        note.hlsSupported = jNote.optInt("hlsSupported", 0) != 0;
        note.toTaget = jNote.optInt("to");
        note.operator = jNote.optString("operator");
        note.isCommentEnabled = jNote.optInt("cmtDisabled", 0) == 0;
        note.deleted = jNote.optBoolean("deleted");
        note.shielded = jNote.optInt("shielded", 0) == 1;

        // The operator counts as a referenced user only when non-empty, since optString returns an
        // empty string for a missing key.
        if (note.operator != null && note.operator.length() > 0) {
            paramSetUser.add(note.operator);
        }

        // about
        JSONArray about = jNote.optJSONArray("about");
        if (about != null) {
            note.aboutString = about.toString();
            note.aboutList = parseStringList(about);
            for (String aboutUserId : note.aboutList) {
                paramSetUser.add(aboutUserId);
            }
        }

        // create and update time
        note.updateTime = Calendar.getInstance();

        // A userTime of 0, or a missing one, leaves userTime null. saveNote then uses createAt
        // instead to find the temporary note to take over.
        long userTime = jNote.optLong("userTime", 0);
        if (userTime == 0) {
            note.userTime = null; /* default 是 null */
        } else {
            note.userTime = Calendar.getInstance();
            note.userTime.setTimeInMillis(userTime);
        }

        // text and location
        if (note.noteType == 18) {
            // For reposts (type 18) the text is the repost's own remark and goes to repostText.
            // For all other types it fills text.
            note.repostText = jNote.optString("text");
        } else {
            note.text = jNote.optString("text");
        }
        note.len = jNote.optInt("len");
        note.detail = jNote.optString("detail");

        // emotions
        JSONArray emotions = jNote.optJSONArray("emotions");
        // Only the user ids of emotions are kept; the emotion kind is dropped. emotionString
        // stores those ids re-serialised, not the original objects. For
        // [{"emotion":1,"userId":"a"}], likedUsers is ["a"] and emotionString is ["a"].
        if (emotions != null) {
            List<Emotion> listEmotion = parseEmotions(emotions);

            note.likedUsers = new ArrayList<String>();
            for (Emotion emotion : listEmotion) {
                note.likedUsers.add(emotion.userId);
            }

            note.emotionString = new JSONArray(note.likedUsers).toString();
        }

        // withs
        JSONArray with = jNote.optJSONArray("with");
        // withString keeps the raw array. Only entries that carried a userId (isVella true) are
        // added to the user set, since name-only entries have no user to fetch.
        if (with != null) {
            note.withString = with.toString();
            note.with = parseWithUsers(with);
            for (WithUser w : note.with) {
                if (w.isVella) {
                    paramSetUser.add(w.id);
                }
            }
        }

        // medals
        JSONArray medals = jNote.optJSONArray("medals");
        // Medal ids go to paramSetMedal, which must be non-null whenever this key is present.
        if (medals != null) {
            note.medalString = medals.toString();
            note.medalList = parseStringList(medals);
            for (String medal : note.medalList) {
                paramSetMedal.add(medal);
            }
        }

        // visits
        JSONArray visits = jNote.optJSONArray("visits");
        if (visits != null) {
            note.visitsString = visits.toString();
            note.visits = parseVisits(visits);
            for (String visitid : note.visits) {
                paramSetUser.add(visitid);
            }
        }
        note.visitCount = jNote.optInt("visitCount");
        note.commentCount = jNote.optInt("commentCount");
        note.emotionCount = jNote.optInt("emotionCount");

        // at()
        JSONObject at = jNote.optJSONObject("at");
        // location is read by index as longitude then latitude. A missing element makes optDouble
        // return NaN, which is cast to a float NaN.
        if (at != null) {
            note.atName = at.optString("name");
            JSONArray location = at.optJSONArray("location");
            if (location != null) {
                note.longtitude = (float) location.optDouble(0);
                note.latitude = (float) location.optDouble(1);
            }
        }

        // clsUserIds
        JSONArray clsUserIds = jNote.optJSONArray("clsUserIds");
        // clsUserIds are stored as text and as a list, but unlike most id arrays here they are not
        // added to the user set.
        if (clsUserIds != null) {
            note.clsUserIdsString = clsUserIds.toString();
            note.clsUserIds = this.parseStringList(clsUserIds);
        }

        // event info
        // eventTime
        note.eventTime = jNote.optLong("eventTime");
        // eventTime stays as raw milliseconds, unlike the Calendar fields. Any nonzero
        // eventCancelled means cancelled.
        note.eventCancelled = jNote.optInt("eventCancelled", 0) == 0 ? false : true;
        note.noteUrl = jNote.optString("url", "");

        // participant
        JSONObject participant = jNote.optJSONObject("participant");
        // Accepters, rejecters and kids who have not replied are each stored as raw JSON text plus
        // a list, and every id joins the user set.
        if (participant != null) {
            JSONArray accepter = participant.optJSONArray("accepter");
            if (accepter != null) {
                note.eventAccepter = accepter.toString();
                note.eventAccepters = this.parseStringList(accepter);
                for (String accepterId : note.eventAccepters) {
                    paramSetUser.add(accepterId);
                }
            }
            JSONArray rejecter = participant.optJSONArray("rejecter");
            if (rejecter != null) {
                note.eventRejecter = rejecter.toString();
                note.eventRejecters = this.parseStringList(rejecter);
                for (String rejecterId : note.eventRejecters) {
                    paramSetUser.add(rejecterId);
                }
            }
            JSONArray other = participant.optJSONArray("unRepliedKids");
            if (other != null) {
                note.eventOther = other.toString();
                note.eventOthers = this.parseStringList(other);
                for (String otherId : note.eventOthers) {
                    paramSetUser.add(otherId);
                }
            }
        }

        // survey

        // options
        JSONArray options = jNote.optJSONArray("options");
        if (options != null) {
            note.optionString = options.toString();
            note.optionList = this.parseStringList(options);
        }

        // answers
        // 每个班级回复的人数，回复内容，没有回复的人
        JSONArray answers = jNote.optJSONArray("answers");
        // Class ids from survey answers are added to paramSetUser, so that set can hold class ids
        // as well as user ids.
        if (answers != null) {
            note.answerString = answers.toString();
            note.answerList = this.parseSurveyAnswers(answers);
            for (SurveyClassAnswers answer : note.answerList) {
                paramSetUser.add(answer.classId);
            }
        }

        // comments
        JSONArray comments = jNote.optJSONArray("comments");
        JSONObject comJo = null;
        Comment comment = null;
        // With paramNeedExtraNote true, every stored comment of this note is deleted before the
        // JSON comments are inserted, so the table then holds this response's comments. With
        // false, as for nested reposts, existing comments stay and only missing ones are added.
        if (paramNeedExtraNote) {
            // 删除该留言的所有评论
            XddApp.database.delete(TableMapper.getTableName(Comment.class),
                    "note_id=?", new String[] {
                    note.id
            });
        }
        JSONArray questions = jNote.optJSONArray("questions");
        if (questions != null) {
            note.questionString = questions.toString();
            note.questionList = this.parseSurveyQuestions(questions);
        }

        // The first comment gets special handling. If it was written by the sender or the operator
        // and its createAt equals getRealCreateAtTime(), it is treated as the note's original
        // text. It then replaces text and len, is not inserted, and is taken out of the count. For
        // example, a commentCount of 5 becomes 4.
        if (comments != null && comments.length() > 0) {
            // 第一个评论优先处理
            comJo = comments.optJSONObject(0);
            comment = JsonEntityHandler.parseComment(comJo);
            comment.noteId = note.id;
            // 评论者为留言者，且评论时间为留言的创建时间，把评论作为原文重新显示
            if ((comment.userId.equals(note.senderId) || (note.operator != null && comment.userId.equals(note.operator)))
                    && comment.createAt.equals(note.getRealCreateAtTime())) {
                note.text = comment.text;
                note.len = comment.len;
                note.commentCount--;
            } else {
                // 评论已存在则不重新保存
                if (CommentDao.getCommentAt(note.id, comment.createAt) == null) {
                    EntityDao.insert(comment);
                }
                paramSetUser.add(comment.userId);
            }

            // The remaining comments skip the original-text check and go straight to the duplicate
            // check and insert.
            for (int i = 1; i < comments.length(); i++) {
                comJo = comments.optJSONObject(i);
                comment = JsonEntityHandler.parseComment(comJo);
                comment.noteId = note.id;

                if (CommentDao.getCommentAt(note.id, comment.createAt) == null) {
                    EntityDao.insert(comment);
                }
                paramSetUser.add(comment.userId);
            }
        }

        return note;
    }

    /**
     * Returns a Comment without a noteId, so callers must set it, as parseNote does. createAt
     * comes from epoch milliseconds and is the key CommentDao.getCommentAt uses to detect
     * duplicates.
     */
    public static Comment parseComment(JSONObject obj) {
        Comment comment = new Comment();

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(obj.optLong("createAt"));
        comment.createAt = cal;
        comment.location = obj.optString("loc");
        comment.text = obj.optString("text");
        comment.userId = obj.optString("userId");
        comment.replyUserId = obj.optString("replyUserId");
        comment.len = obj.optInt("len");
        comment.type = obj.optInt("type");

        return comment;
    }

    /**
     * An entry with a non-empty userId becomes a registered user, with isVella true and id set to
     * that userId. An entry without one uses its free-text name as the id, with isVella false. For
     * example, {"name":"guest"} gives id "guest" and isVella false.
     */
    public static List<WithUser> parseWithUsers(JSONArray arr) {
        List<WithUser> list = new ArrayList<WithUser>();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject obj = arr.optJSONObject(i);
            WithUser wu = new WithUser();
            String userId = obj.optString("userId", "");

            if (userId.length() == 0) {
                wu.id = obj.optString("name", "");
                wu.isVella = false;
            } else {
                wu.id = userId;
                wu.isVella = true;
            }

            list.add(wu);
        }
        return list;
    }

    /**
     * Same element-by-element copy as parseStringArray. parseNote uses it for about, medals,
     * clsUserIds, options and event participants.
     */
    public static List<String> parseStringList(JSONArray arr) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < arr.length(); i++) {
            list.add(arr.optString(i));
        }
        return list;
    }

    /**
     * Each entry is an object with url, picWidth and picHeight; missing sizes become 0.
     */
    public static List<ImageInfo2> parseImages(JSONArray arr) {
        List<ImageInfo2> list = new ArrayList<ImageInfo2>();
        int length = arr.length();
        for (int i = 0; i < length; i++) {
            JSONObject obj = arr.optJSONObject(i);
            String url = obj.optString("url");
            int w = obj.optInt("picWidth");
            int h = obj.optInt("picHeight");
            list.add(new ImageInfo2(url, w, h));
        }
        return list;
    }

    /**
     * Reads an id and a star count from each object, with star defaulting to 0 when absent.
     */
    public static List<MedalInfo> parseMedals(JSONArray arr) {
        List<MedalInfo> list = new ArrayList<MedalInfo>();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject obj = arr.optJSONObject(i);
            MedalInfo medal = new MedalInfo();
            medal.id = obj.optString("id");
            medal.star = obj.optInt("star");
            list.add(medal);
        }
        return list;
    }

    /**
     * Text variant for medal arrays kept as JSON strings. Null input gives an empty list. A parse
     * error is printed and also gives an empty list, because the array constructor fails before
     * any entry is added.
     */
    public static List<MedalInfo> parseMedalsText(String json) {
        List<MedalInfo> list = new ArrayList<MedalInfo>();
        if (json != null) {
            try {
                JSONArray arr = new JSONArray(json);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.optJSONObject(i);
                    MedalInfo medal = new MedalInfo();
                    medal.id = obj.optString("id");
                    medal.star = obj.optInt("star");
                    list.add(medal);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Visitor ids are kept as plain strings; parseNote adds each one to the user set.
     */
    public static List<String> parseVisits(JSONArray arr) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < arr.length(); i++) {
            list.add(arr.optString(i));
        }
        return list;
    }

    /**
     * Keeps both the emotion code and the user id. parseNote then uses only the user ids.
     */
    private static List<Note.Emotion> parseEmotions(JSONArray arr) {
        List<Note.Emotion> list = new ArrayList<Note.Emotion>();
        for (int i = 0; i < arr.length(); i++) {
            Note.Emotion emo = new Note.Emotion();
            JSONObject obj = arr.optJSONObject(i);
            emo.emotion = obj.optInt("emotion");
            emo.userId = obj.optString("userId");
            list.add(emo);
        }
        return list;
    }

    /**
     * Inserts an unknown topic and its forum list entry together, or updates a known one while
     * keeping its local identity. The combined id comes from NoteIdUtils, using createAt in
     * milliseconds and the topic id, so topic.createAt must be set. For a new topic, oldId and
     * oldCombinId simply repeat the new values.
     */
    public static Map<String, String> saveTopic(Topic topic) {
        final String combinId = NoteIdUtils.combineIdWithSuffix(topic.createAt.getTimeInMillis(),
                topic.topicId);

        // prepare for notify
        Map<String, String> notifyMap = new HashMap<String, String>();
        notifyMap.put("id", topic.topicId);
        notifyMap.put("combinId", combinId);

        Topic oTopic = TopicDao.findTopic(topic.topicId);
        if (oTopic == null) {
            try {
                // endTransaction runs in finally, so the transaction is closed even when the save
                // or the list insert throws.
                XddApp.database.beginTransaction();
                TopicDao.saveTopic(topic);
                ItemStore.forumStore(topic.forumId).insertItem(notifyMap, topic.type);
                XddApp.database.setTransactionSuccessful();
            } finally {
                XddApp.database.endTransaction();
            }
            notifyMap.put("oldId", topic.topicId);
            notifyMap.put("oldCombinId", combinId);
        } else {
            // identity is copied from the stored row so that update targets that row.
            topic.identity = oTopic.identity;
            TopicDao.update(topic);
        }
        return notifyMap;
    }

    /**
     * 保存 Note
     * 
     * @param note note
     * @param useNowTime 是否使用当前时间
     * @return 返回 Id 和 CombinId；替换了原有留言时还包含 oldId 和 oldCombinId
     */
    protected final Map<String, String> saveNote(Note note, boolean useNowTime) {
        // useNowTime bases the combined id on the current clock instead of createAt. Only the
        // combined id changes; the note id itself does not.
        String combinId;
        if (useNowTime) {
            combinId = NoteIdUtils.combineIdWithSuffix(System.currentTimeMillis(), note.id);
        } else {
            combinId = NoteIdUtils.combineIdWithSuffix(note.createAt.getTimeInMillis(), note.id);
        }

        // prepare for notify
        Map<String, String> notifyMap = new HashMap<String, String>();
        notifyMap.put("id", note.id);
        notifyMap.put("combinId", combinId);

        // updateTime is set again here, replacing the value parseNote gave, so it records the
        // moment of saving.
        note.updateTime = Calendar.getInstance();

        // There are three outcomes. If the id is known, the row is updated in place. If the id is
        // unknown but a temporary note exists under the time-derived id, that record is taken
        // over. If neither exists, saveNoteRecord inserts the note.
        Note oNote = NoteStore.findById(note.id);
        if (oNote == null) {
            String oldNoteId = "";
            // 先清理临时留言
            if (note.userTime != null) {
                oldNoteId = NoteIdUtils.toPrefixedId(note.userTime.getTimeInMillis());
            } else {
                oldNoteId = NoteIdUtils.toPrefixedId(note.createAt.getTimeInMillis());
            }
            // The temporary note is looked up by the id that NoteIdUtils.toPrefixedId derives from
            // userTime, or from createAt when userTime is null.
            oNote = NoteStore.findById(oldNoteId);
            if (oNote == null) {
                // saveNoteRecord is the override point for subclasses. The base version ignores
                // notifyMap and combinId and only saves the note.
                saveNoteRecord(note, notifyMap, combinId);
            } else {
                // 清理临时留言 // 1.原来有
                note.identity = oNote.identity;
                // Taking over the temporary note's identity makes NoteStore.update overwrite that
                // row with the server data. Item type 2 is also the type written to every list
                // below.
                note.itemType = 2;
                // The old combined id is rebuilt from the temporary note's createAt and its
                // prefixed id. It is the entry each list store removes before inserting the new
                // one.
                String oldCombinId = NoteIdUtils.combineIdWithSuffix(oNote.createAt
                        .getTimeInMillis(), oldNoteId);

                // The cached object under the temporary note's key is dropped before the update,
                // so later reads do not return the temporary copy.
                ObjectCache.getInstance().remove(note.getClass(), oNote.key());
                try {
                    XddApp.database.beginTransaction();
                    NoteStore.update(note);

                    // A temporary note with a non-empty xrep counts as a repost. Home is always
                    // updated, and "my" unless reposted. The private list is updated when secret,
                    // the current user's list when neither secret nor reposted, and the sender's
                    // list when reposted. For example, a secret note that is not a repost updates
                    // home, my and private.
                    boolean reposted = oNote.xrep != null && oNote.xrep.length() > 0;
                    ItemStore homeStore = ItemStore.homeStore();
                    homeStore.removeId(oldCombinId);
                    homeStore.insertItem(notifyMap, 2);
                    if (!reposted) {
                        ItemStore myStore = ItemStore.myStore();
                        myStore.removeId(oldCombinId);
                        myStore.insertItem(notifyMap, 2);
                    }
                    if (note.isSecret) {
                        ItemStore privateStore = ItemStore.privateStore();
                        privateStore.removeId(oldCombinId);
                        privateStore.insertItem(notifyMap, 2);
                    }
                    if (!note.isSecret && !reposted) {
                        ItemStore userStore = ItemStore.userStore(AccountDao.getCurrentUserId());
                        userStore.removeId(oldCombinId);
                        userStore.insertItem(notifyMap, 2);
                    }
                    if (reposted) {
                        ItemStore userStore = ItemStore.userStore(note.senderId);
                        userStore.removeId(oldCombinId);
                        userStore.insertItem(notifyMap, 2);
                    }

                    XddApp.database.setTransactionSuccessful();
                } finally {
                    XddApp.database.endTransaction();
                }
                // oldId and oldCombinId are added only on this path and tell the caller which
                // temporary entry was replaced.
                notifyMap.put("oldId", oldNoteId);
                notifyMap.put("oldCombinId", oldCombinId);
            }
        } else {
            // 2.原来有
            note.identity = oNote.identity;
            // A known note only has its row updated; no list store is touched and no old ids are
            // returned.
            NoteStore.update(note);
        }

        return notifyMap;
    }

    /**
     * Called only when neither the note id nor the temporary id is stored. Subclasses can use
     * notifyMap and combinId to add the note to lists.
     */
    protected void saveNoteRecord(Note note, Map<String, String> notifyMap,
            final String combinId) {
        NoteStore.save(note);
    }

    /**
     * Null input gives an empty list. A JSONException is printed and also gives an empty list.
     */
    public static List<String> parseStringListText(String json) {
        List<String> list = new ArrayList<String>();
        if (json != null) {
            try {
                JSONArray arr = new JSONArray(json);
                for (int i = 0; i < arr.length(); i++) {
                    list.add(arr.optString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Member ids are copied as plain strings; parseChat and parseChatEntry use this.
     */
    public static List<String> parseMembers(JSONArray arr) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < arr.length(); i++) {
            list.add(arr.optString(i));
        }
        return list;
    }

    /**
     * An instance method because it stamps accountIdentity. Nested parent schools are parsed
     * recursively through this same method and get the same identity.
     */
    public final School parseSchool(JSONObject jObject) {
        School school = new School();

        school.accountIdentity = accountIdentity;
        school.id = jObject.optString("id");
        school.name = jObject.optString("name");
        school.memo = jObject.optString("memo");
        school.desc = jObject.optString("desc");
        school.area = jObject.optString("area");
        school.addr = jObject.optString("addr");
        school.tel = jObject.optString("tel");
        school.mobile = jObject.optString("mobile");
        school.contact = jObject.optString("contact");
        school.url = jObject.optString("url");

        // Same index order as in notes: element 0 is longitude and element 1 is latitude.
        JSONArray locations = jObject.optJSONArray("location");
        if (locations != null) {
            school.longtitude = (float) locations.optDouble(0);
            school.latitude = (float) locations.optDouble(1);
        }

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(jObject.optLong("createAt"));
        school.createAt = c;

        school.master = jObject.optString("master");
        school.userId = jObject.optString("userId");

        // isSchoolNameOnTitle defaults to false, and isHQ counts only when it is exactly 1.
        school.isSchoolNameOnTitle = jObject.optBoolean("isSchoolNameOnTitle", false);
        school.abbrName = jObject.optString("abbr");
        // 总部标识
        school.isHq = jObject.optInt("isHQ", 0) == 1;

        // 上级 school；可能是上级学校的实体，也可能是上级机构的ID
        // 用 parentSchool 是否存在有 Id 属性来判断是 ID 还是对象数据
        JSONObject parentSchoolObj = jObject.optJSONObject("parentSchool");
        // parentSchool may be a full object or a bare id. An object that has an "id" key is parsed
        // recursively and attached. Otherwise the key is read as a string, which gives "" when
        // absent.
        if (parentSchoolObj != null && parentSchoolObj.has("id")) {
            school.setParentSchool(parseSchool(parentSchoolObj));
        } else {
            school.parentSchoolId = jObject.optString("parentSchool", "");
        }

        // 学校的班级上的各内容的可见性设置
        JSONArray tpvsJson = jObject.optJSONArray("tpvs");
        // Each visibility array is kept both as raw JSON text and as a list of ints. Elements that
        // cannot be read as numbers become 0 through optInt.
        if (tpvsJson != null) {
            school.tpvsString = tpvsJson.toString();
            school.teacherPointVisits = parseIntArray(tpvsJson);
        }
        JSONArray cpvsJson = jObject.optJSONArray("cpvs");
        if (cpvsJson != null) {
            school.cpvsString = cpvsJson.toString();
            school.classPointVisits = parseIntArray(cpvsJson);
        }
        JSONArray ppvsJson = jObject.optJSONArray("ppvs");
        if (ppvsJson != null) {
            school.ppvsString = ppvsJson.toString();
            school.parentPointVisits = parseIntArray(ppvsJson);
        }
        return school;
    }

    /**
     * Text variant of parseIntArray. A JSONException is printed and an empty list returned.
     */
    public static List<Integer> parseIntListText(String json) {
        List<Integer> visitList = new ArrayList<Integer>();
        try {
            JSONArray visitJo = new JSONArray(json);
            visitList = parseIntArray(visitJo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return visitList;
    }

    /**
     * optInt turns missing or non-numeric elements into 0, so the list always has the array's
     * length.
     */
    private static List<Integer> parseIntArray(final JSONArray visitJo) {
        List<Integer> visitList = new ArrayList<Integer>();
        for (int i = 0; i < visitJo.length(); i++) {
            visitList.add(visitJo.optInt(i));
        }
        return visitList;
    }

    /**
     * An absent lastMedalingTime gives a Calendar at time zero, not null; createAt is handled the
     * same way.
     */
    public final Medal parseMedal(JSONObject jObject) {
        Medal medal = new Medal();

        medal.accountIdentity = accountIdentity;
        medal.id = jObject.optString("id");
        medal.name = jObject.optString("name");
        medal.desc = jObject.optString("desc");
        medal.icon = jObject.optString("icon");
        medal.count = jObject.optInt("count");

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(jObject.optLong("createAt"));
        medal.createAt = c;

        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(jObject.optLong("lastMedalingTime", 0));
        medal.lastMedalingTime = c2;

        return medal;
    }

    /**
     * Ids are copied as plain strings, like the other string-array helpers.
     */
    public static List<String> parseIdList(JSONArray arr) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < arr.length(); i++) {
            list.add(arr.optString(i));
        }
        return list;
    }
    
    /**
     * 解析班级
     */
    public final Forum parseForum(JSONObject jObject) {
        // memberCount and v default to 0 when absent, and owner is kept as a raw id string.
        Forum forum = new Forum();
        forum.accountIdentity = accountIdentity;
        forum.forumId = jObject.optString("id");
        forum.v = jObject.optInt("v", 0);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(jObject.optLong("createAt", 0));
        forum.createAt = c;
        forum.name = jObject.optString("name");
        forum.owner = jObject.optString("owner");
        forum.icon = jObject.optString("icon");
        forum.desc = jObject.optString("desc");
        forum.memberCount = jObject.optInt("memberCount", 0);
        return forum;
    }
    
    /**
     * comments are kept as the raw JSONArray, or null when absent, for the caller to parse. The
     * author id is read from the key "user", not "userId".
     */
    public static Topic parseTopic(JSONObject jObject) {
        Topic topic = new Topic();
        topic.topicId = jObject.optString("id");
        topic.v = jObject.optInt("v", 0);
        topic.forumId = jObject.optString("forumId");
        topic.type = jObject.optInt("type", 0);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(jObject.optLong("createAt", 0));
        topic.createAt = c;
        topic.title = jObject.optString("title");
        topic.text = jObject.optString("text");
        topic.userId = jObject.optString("user");
        topic.commentCount = jObject.optInt("commentCount", 0);
        topic.comments = jObject.optJSONArray("comments");
        return topic;
    }
    
    /**
     * Reads the author from "user" but the reply target from "replyUserId", whereas parseComment
     * reads the author from "userId".
     */
    public static TopicComment parseTopicComment(JSONObject jObject) {
        TopicComment comment = new TopicComment();
        comment.topicId = jObject.optString("topicId");
        comment.userId = jObject.optString("user");
        comment.replyUserId = jObject.optString("replyUserId");
        comment.text = jObject.optString("text");
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(jObject.optLong("createAt", 0));
        comment.createAt = c;
        comment.type = jObject.optInt("type", 0);
        return comment;
    }

    /**
     * Entries that are not objects are skipped. repliedCount is the number of answer objects and
     * noRepliedCount is the length of noAnswers. allCount is their sum, so 3 answers and 2
     * non-repliers give 5. When an array is missing, its count keeps the value SurveyClassAnswers
     * starts with.
     */
    public static List<SurveyClassAnswers> parseSurveyAnswers(JSONArray jArray) {
        List<SurveyClassAnswers> answerList = new ArrayList<SurveyClassAnswers>();
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject jObj = jArray.optJSONObject(i);
            if (jObj != null) {
                SurveyClassAnswers csa = new SurveyClassAnswers();
                csa.classId = jObj.optString("classId");
                JSONArray answers = jObj.optJSONArray("answers");
                if (answers != null) {
                    List<SurveyAnswer> answerL = new ArrayList<SurveyAnswer>();
                    for (int j = 0; j < answers.length(); j++) {
                        JSONObject ans = answers.optJSONObject(j);
                        if (ans != null) {
                            SurveyAnswer sa = new SurveyAnswer();
                            sa.answer = ans.optInt("answer");
                            sa.sender = ans.optString("userId");
                            answerL.add(sa);
                        }
                    }
                    csa.answers = answerL;
                    csa.repliedCount = csa.answers.size();
                }
                JSONArray noAnswers = jObj.optJSONArray("noAnswers");
                if (noAnswers != null) {
                    csa.noAnswers = parseStringList(noAnswers);
                    csa.noRepliedCount = csa.noAnswers.size();
                }
                csa.allCount = csa.repliedCount + csa.noRepliedCount;
                answerList.add(csa);
            }
        }
        return answerList;
    }

    /**
     * Each question object is expected to carry an options array. An option whose getString throws
     * is printed and skipped, so a question's list can be shorter than its array. Entries that are
     * not objects are skipped entirely.
     */
    public static List<SurveyQuestion> parseSurveyQuestions(JSONArray jArray) {
        SurveyClassQuestions questionList = new SurveyClassQuestions();
        List<SurveyQuestion> questions = new ArrayList<SurveyQuestion>();
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject jObj = jArray.optJSONObject(i);
            if (jObj != null) {
                SurveyQuestion qu = new SurveyQuestion();
                qu.optionList = new ArrayList<String>();
                JSONArray jOptions = jObj.optJSONArray("options");
                for (int j = 0; j < jOptions.length(); j++) {
                    try {
                        qu.optionList.add(jOptions.getString(j));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                qu.question = jObj.optString("question");
                questions.add(qu);
            }
        }
        questionList.questions = questions;
        return questions;
    }

    /**
     * The members array is read only for chats that are neither staff nor class chats. isStaffChat
     * and isClassChat decide this from fields assigned above, so those assignments must come
     * first. accountId is taken from the current user, not from the JSON.
     */
    public static Chat parseChat(JSONObject jo) {
        Chat chat = new Chat();
        chat.id = jo.optString("id");
        chat.version = jo.optInt("v");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(jo.optLong("createAt"));
        chat.createAt = cal;
        chat.type = jo.optInt("type");
        chat.name = jo.optString("name");
        chat.icon = jo.optString("icon");
        chat.ownerId = jo.optString("owner");
        chat.clsUserId = jo.optString("clsUserId");
        chat.schoolUserId = jo.optString("schoolUserId");
        if (!chat.isStaffChat() && !chat.isClassChat()) {
            JSONArray members = jo.optJSONArray("members");
            chat.membersString = members.toString();
            chat.members = parseMembers(members);
        }
        chat.accountId = AccountDao.getCurrentUserId();
        return chat;
    }
    
    /**
     * unread is read from "count" and type is fixed at 1. The instance's accountIdentity is
     * stamped on the result.
     */
    public final ChatExtra parseChatExtra(JSONObject jo) {
        ChatExtra extra = new ChatExtra();
        extra.chatId = jo.optString("id");
        extra.version = jo.optInt("v");
        extra.unread = jo.optInt("count");
        extra.type = 1;
        extra.accountIdentity = accountIdentity;
        return extra;
    }

    /**
     * The forum id is read from "forum" and unread from "c", and type is fixed at 1, as in
     * parseChatExtra.
     */
    public final ForumExtra parseForumExtra(JSONObject jo) {
        ForumExtra extra = new ForumExtra();
        extra.accountIdentity = accountIdentity;
        extra.forumId = jo.optString("forum");
        extra.version = jo.optInt("v");
        extra.unread = jo.optInt("c");
        extra.type = 1;
        return extra;
    }
    
    /**
     * chatId is passed in rather than read from the JSON. extUser, when present, is kept both as a
     * list and as raw text, and accountId comes from the current user.
     */
    public static ChatEntry parseChatEntry(JSONObject jo, String chatId) {
        ChatEntry chatEntry = new ChatEntry();
        chatEntry.chatId = chatId;
        chatEntry.id = jo.optString("id");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(jo.optLong("createAt"));
        chatEntry.createAt = cal;
        chatEntry.content = jo.optString("content");
        chatEntry.type = jo.optInt("type");
        chatEntry.loc = jo.optString("loc");
        chatEntry.len = jo.optInt("len");
        chatEntry.userId = jo.optString("user");
        JSONArray extUseJo = jo.optJSONArray("extUser");
        if (extUseJo != null) {
            chatEntry.extUserIds = parseMembers(extUseJo);
            chatEntry.extUserId = extUseJo.toString();
        }
        chatEntry.accountId = AccountDao.getCurrentUserId();
        return chatEntry;
    }

}
