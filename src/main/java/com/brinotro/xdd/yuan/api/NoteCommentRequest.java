/*
 * Posts, deletes and fetches comments on a note and adds or removes its emotion, then updates the
 * local comment and note stores to match. Each constructor fixes a mode and an HTTP method, and
 * getUrl and buildBody switch on that mode. parseStream either hands the reply to the parent JSON
 * parser or applies the change locally. handleJson covers fetching a page of comments, whose
 * hasMore flag is kept for hasMore(), and posting a comment, after which a local voice file is
 * moved into the audio cache or deleted.
 */
package com.brinotro.xdd.yuan.api;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.data.CommentDao;
import com.brinotro.xdd.yuan.data.EntityDao;
import com.brinotro.xdd.yuan.data.NoteStore;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.db.TableMapper;
import com.brinotro.xdd.yuan.entity.Comment;
import com.brinotro.xdd.yuan.entity.Profile;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.cache.AudioFileCache;
import com.brinotro.xdd.yuan.util.FileUtil;

import java.io.File;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NoteCommentRequest extends JsonEntityHandler {
	
	private static final int MODE_POST_COMMENT = 0;
	private static final int MODE_DELETE_COMMENT = 1;
	private static final int MODE_COMMENT_EMOTION = 2;
	private static final int MODE_GET_COMMENTS = 4;
	
	private String noteId;
	private String voicePath;
	private String location;
	private String text;
	private String replyUserId;
	private long createAt;
	private int voiceLength;
	private int emotionType;
	private int mode;
	private long until;
	
	private int hasMoreFlag = 0;
	
	public int counter = 0;
	
	/**
	 * true adds the emotion with POST and false removes it with PUT; parseStream reads the method
	 * back to set or clear the liked state.
	 */
	private NoteCommentRequest(String noteId, boolean post) {
		method = post ? HttpMethod.POST : HttpMethod.PUT;
		this.noteId = noteId;
		emotionType = 4;
		mode = MODE_COMMENT_EMOTION;
	}
	
	public static NoteCommentRequest addEmotion(String noteId) {
		return new NoteCommentRequest(noteId, true);
	}
	
	public static NoteCommentRequest removeEmotion(String noteId) {
		return new NoteCommentRequest(noteId, false);
	}
	
	/**
	 * The comment is identified by its note and creation time, and the same pair is used in the
	 * URL and in the local delete.
	 */
	public NoteCommentRequest(String noteId, long createAt) {
		this.noteId = noteId;
		this.createAt = createAt;
		method = HttpMethod.PUT;
		mode = MODE_DELETE_COMMENT;
	}
	
	public NoteCommentRequest(String noteId, String text, String location, String replyUserId) {
		this.noteId = noteId;
		this.location = location;
		this.text = text;
		this.replyUserId = replyUserId;
		method = HttpMethod.POST;
		mode = MODE_POST_COMMENT;
	}
	
	/**
	 * voicePath is a local file path: it is sent as the "voice" entry and, once the post succeeds,
	 * moved or deleted in handleJson.
	 */
	public NoteCommentRequest(String noteId, String voicePath, int voiceLength,
			String location, String replyUserId) {
		this.noteId = noteId;
		this.location = location;
		this.voicePath = voicePath;
		this.voiceLength = voiceLength;
		this.replyUserId = replyUserId;
		method = HttpMethod.POST;
		mode = MODE_POST_COMMENT;
	}
	/**
	 * 获取改说说所有评论
	 */
	public NoteCommentRequest(String noteId, long until, byte a) {
	    // until is sent as the until query parameter of the comments URL.
	    this.noteId = noteId;
	    this.mode = MODE_GET_COMMENTS;
	    this.until = until;
        method = HttpMethod.GET;
    }
	
	@Override
	protected final String getUrl() {
		// For example, deleting from note n at createAt 5 gives apiBaseUrl +
		// "s/note/n/comment?createAt=5". A mode with no branch yields an empty string.
		return mode == MODE_POST_COMMENT ? XddApp.apiBaseUrl + String.format(
				"s/note/%s/comment", new Object[] { noteId }) :
				
				mode == MODE_DELETE_COMMENT ? XddApp.apiBaseUrl + 
				String.format("s/note/%s/comment?createAt=%d", new Object[] {noteId, 
						createAt}) :
						
				mode == MODE_COMMENT_EMOTION ? XddApp.apiBaseUrl + String.format(
						"s/note/%s/emotion", new Object[] { noteId }) :
							
				mode == 3 ? XddApp.apiBaseUrl + String.format("s/note/%s", new Object[] {
							noteId }) :
                          mode == MODE_GET_COMMENTS ? XddApp.apiBaseUrl + String.format(
                                  "s/note/%s/comments?until=%d", new Object[] { noteId, until }) 
                          :""
							;
	}

    @Override
    protected final void buildBody(Map<String, Object> map) {
		// Emotion requests always send emotion 4. Other modes send the text when it is non-empty,
		// otherwise the voice path and length when both are present, otherwise nothing. The reply
		// user and the location are added only alongside content, and the location only when the
		// current profile's lbs flag is set.
		if (mode == MODE_COMMENT_EMOTION) {
			map.put("emotion", 4);
		} else {
			if (text != null && text.length() > 0) {
				map.put("text", text);
				if (replyUserId != null) {
					map.put("replyUserId", replyUserId);
				}
				Profile p = ProfileStore.getCurrentProfile();
				if (p != null && p.lbs && location != null) {
					map.put("loc", location);
				}
			} else if (voiceLength > 0 && voicePath != null && voicePath.length() > 0) {
				map.put("voice", voicePath);
				map.put("len", voiceLength);
				if (replyUserId != null) {
					map.put("replyUserId", replyUserId);
				}
				Profile p = ProfileStore.getCurrentProfile();
				if (p != null && p.lbs && location != null) {
					map.put("loc", location);
				}
			}
		}
	}
    
    @Override
    protected final void parseStream(InputStream inputStream) throws Exception {
    	// A null stream skips local updates in every mode.
    	if (inputStream != null) {
    		switch (mode) {
			case MODE_POST_COMMENT:
			case MODE_GET_COMMENTS:
				super.parseStream(inputStream);
				break;
			case MODE_DELETE_COMMENT:
				String noteId = this.noteId;
				long createAt = this.createAt;
				// Removes the local comment by note id and creation time, matching the one deleted
				// on the server.
				XddApp.database.execSQL("delete from " + TableMapper.getTableName(Comment.class) 
						+ " where note_id=? and create_at=?", 
						new String[] {noteId, String.valueOf(createAt)});
				break;
			case MODE_COMMENT_EMOTION:
				NoteStore.updateLiked(this.noteId, method == HttpMethod.POST);
				break;
			case 3:
				NoteStore.deleteById(this.noteId);
				break;
			}
    	}
    }
    
    @Override
    protected final void handleJson(JSONObject jo) throws Exception {
        if(mode == MODE_GET_COMMENTS){
            JSONObject data = jo.optJSONObject("data");
            if (data != null) {
                // optInt gives 0 when hasMore is missing, so hasMore() then reports false.
                hasMoreFlag = data.optInt("hasMore");
                JSONArray comments = data.optJSONArray("comments");
                if (comments != null) {
                    Set<String> userIds = new HashSet<String>();
                    int length = comments.length();
                    for (int i = 0; i < length; i++) {
                        Comment comment = parseComment(comments.optJSONObject(i));
                        comment.noteId = noteId;
                        // Comments are keyed by note and creation time, so a stored comment is not
                        // inserted again; its user is still preloaded.
                        if(CommentDao.getCommentAt(noteId, comment.createAt) == null){
                            EntityDao.insert(comment);
                        }
                        userIds.add(comment.userId);
                    }
                    // Error code 20000 from the user preload is rethrown as 10000, as in the other
                    // list requests; other errors pass through.
                    try {
                        if (userIds.size() > 0)
                            UserListRequest.preloadUsers(userIds, false);
                    } catch (AppException e) {
                        if (e.getErrorCode() == 20000) {
                            throw new AppException(10000);
                        } else {
                            throw e;
                        }
                    }
                }
            }
        }else{
            if(mode == MODE_POST_COMMENT){
                Comment comment = parseComment(jo.optJSONObject("data"));
                comment.noteId = noteId;
                if(CommentDao.getCommentAt(noteId, comment.createAt) == null){
                    EntityDao.insert(comment);
                }
                // voice comment: move the uploaded file into the audio cache
                if (comment.type == 1 && voicePath != null && voicePath.length() > 0) {
                    String fileName = comment.text;
                    if (fileName != null && fileName.length() > 0) {
                        String filePath = AudioFileCache.getInstance().getFilePath(fileName);
                        File voiceFile = new File(voicePath);
                        if (!voiceFile.renameTo(new File(filePath))) {
                            voiceFile.delete();
                        }
                    } else {
                        String string = voicePath;
    					try {
                    		FileUtil.deleteFile(string);
    					} catch (SecurityException ex) {
    					}
                    }
                }
            }
        }
	}
    
    /**
     * True only when the last fetched page reported hasMore as 1; false before any fetch.
     */
    public final boolean hasMore() {
        return hasMoreFlag == 1;
    }

}
