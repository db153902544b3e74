/*
 * Builds chat-related API requests and stores the server's replies in local tables. Each static
 * factory calls one private constructor, which sets the request kind in type, an HTTP method and
 * only the fields that kind needs. getUrl and buildBody read those fields to form the address and
 * form body. handleJson parses the reply into Chat, ChatEntry and ChatExtra rows, preloads the
 * users it mentions, and may overwrite chatId or the setting fields, which the getters expose
 * afterwards. For messages with a file, execute first uploads the file to obtain the attachment,
 * then runs the base request, then deletes the file if it was temporary.
 */
package com.brinotro.xdd.yuan.api;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.cache.ImageCache;
import com.brinotro.xdd.yuan.cache.VideoCache;
import com.brinotro.xdd.yuan.data.AccountDao;
import com.brinotro.xdd.yuan.data.ChatDao;
import com.brinotro.xdd.yuan.data.ChatEntryDao;
import com.brinotro.xdd.yuan.data.ChatExtraDao;
import com.brinotro.xdd.yuan.data.ProfileStore;
import com.brinotro.xdd.yuan.db.TableMapper;
import com.brinotro.xdd.yuan.entity.Chat;
import com.brinotro.xdd.yuan.entity.ChatEntry;
import com.brinotro.xdd.yuan.entity.ChatExtra;
import com.brinotro.xdd.yuan.util.NotificationUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 群相关请求
 */
public final class ApiRequests extends JsonEntityHandler {

    /**
     * Upload cap in bytes for images and any other non-video file: 1024 * 500 = 512000.
     */
    private static final long IMG_SIZE_LIMIT = 1024 * 500;
    /**
     * Upload cap for video files: 1024 * 1024 * 5 = 5242880 bytes.
     */
    private static final long VIDEO_SIZE_LIMIT = 1024 * 1024 * 5;

    /**
     * 获取首页聊天，如果传递了id则根据id取聊天
     */
    public static ApiRequests homeChats(Collection<String> ids) {
        // The list is copied, so later changes to the caller's collection don't affect the
        // request. An empty collection means a full home refresh, which also prunes stale local
        // entries in handleJson; a null collection fails here.
        return new ApiRequests(new ArrayList<String>(ids));
    }

    /**
     * 创建聊天
     */
    public static ApiRequests createChat(List<String> userIds) {
        // The unused byte argument only tells this constructor apart from the (List) constructor
        // used by homeChats, which has the same list parameter.
        return new ApiRequests(userIds, (byte) 0);
    }

    /**
     * 查询聊天
     */
    public static ApiRequests getChat(String id) {
        return new ApiRequests(TYPE_QUERY_CHAT, id);
    }

    /**
     * 查询用户的所有聊天
     */
    public static ApiRequests getUserChats(String userId) {
        return new ApiRequests(TYPE_QUERY_USERCHAT, userId);
    }

    /**
     * 向聊天中添加参与者
     */
    public static ApiRequests addChatUsers(String chatId, List<String> userIds) {
        return new ApiRequests(chatId, userIds);
    }

    /**
     * 从聊天中删除参与者
     */
    public static ApiRequests removeChatUser(String chatId, String userId) {
        return new ApiRequests(TYPE_DEL_CHAT_USER, chatId, userId);
    }

    /**
     * 查询群成员
     */
    public static ApiRequests getChatMembers(String chatId) {
        return new ApiRequests(TYPE_QUERY_CHAT_USER, chatId);
    }


    /**
     * 修改聊天名称
     */
    public static ApiRequests renameChat(String chatId, String name) {
        return new ApiRequests(TYPE_UPDATE_CHAT_NAME, chatId, name);
    }

    /**
     * 删除聊天
     */
    public static ApiRequests deleteChat(String chatId) {
        return new ApiRequests(TYPE_DEL_CHAT, chatId);
    }


    /**
     * 获取聊天记录
     */
    public static ApiRequests getChatEntries(String id, Calendar startTime,
                                             Calendar endTime, boolean clear) {
        return new ApiRequests(id, startTime, endTime, clear);
    }

    /**
     * 发送聊天消息
     */
    public static ApiRequests sendEntry(int entryType, int type, String id,
                                        String content, String file, String attachment, int size, String userId) {

        return new ApiRequests(entryType, type, id, content, file, attachment, size, userId);
    }

    /**
     * 从群聊中删除聊天记录
     */
    public static ApiRequests deleteEntry(String chatId, String entryId) {
        return new ApiRequests(TYPE_DEL_ENTRY, chatId, entryId);
    }

    /**
     * Saves the three chat settings with a POST to the settings address; buildBody sends them as
     * setting[m], setting[t] and coEduEnabled.
     */
    public static ApiRequests saveSetting(int settingM, int settingT, int coEduEnabled) {
        return new ApiRequests(TYPE_SAVE_SETTINT, settingM, settingT, coEduEnabled);
    }

    public static ApiRequests getSetting() {
        // The zeros are placeholders; with TYPE_GET_SETTINT the constructor ignores them and picks
        // GET, and handleJson later fills the fields from the reply.
        return new ApiRequests(TYPE_GET_SETTINT, 0, 0, 0);
    }

    /**
     * Request kinds held in type; the constructors set them, and getUrl, buildBody and handleJson
     * branch on them.
     */
    private static final int TYPE_QUERY_HOME_CHAT = 1;
    private static final int TYPE_CREATE_CHAT = 2;
    private static final int TYPE_QUERY_CHAT = 3;
    private static final int TYPE_QUERY_USERCHAT = 4;
    private static final int TYPE_DEL_CHAT = 5;
    private static final int TYPE_UPDATE_CHAT_USER = 6;
    private static final int TYPE_DEL_CHAT_USER = 7;
    private static final int TYPE_QUERY_CHAT_USER = 8;
    private static final int TYPE_UPDATE_CHAT_NAME = 9;
    private static final int TYPE_QUERY_ENTRY = 10;
    private static final int TYPE_SEND_MSG = 11;
    private static final int TYPE_SEND_REQUEST = 12;
    private static final int TYPE_DEL_ENTRY = 13;
    private static final int TYPE_SAVE_SETTINT = 14;
    private static final int TYPE_GET_SETTINT = 15;

    private int type;
    private String chatId;// 群Id
    private String memberId;
    private String userId;
    private String entryId; //日志id
    /**
     * 1 means a message to an existing chat (TYPE_SEND_MSG); any other value sends to a user
     * (TYPE_SEND_REQUEST), and only 0 adds chatId to the body.
     */
    private int entryType;
    private String name;
    private List<String> userIds;

    private List<String> chatIds;
    private Calendar since;
    private Calendar until;
    /**
     * Page size for entry queries; always 30 when set, so the entry URL always carries a query
     * string.
     */
    private int count;
    /**
     * Message kind sent as "type"; 2, 3 and 4 choose the upload category in execute and allow an
     * attachment in buildBody.
     */
    private int msgType;
    private String content;
    private String filePath;
    private String location;
    /**
     * Filled in execute from the upload result; a caller-supplied value is replaced whenever an
     * upload runs.
     */
    private String attachment;
    /**
     * Passed to the uploader as the width, and only for msgType 2.
     */
    private int quality;
    /**
     * When true, saveEntries deletes every local entry of the chat before saving the fetched page.
     */
    private boolean clearExisting;
    private int settingM = 0;
    private int settingT = 0;
    private int coEduEnabled = 0;


    // only photo has quality param
    private ApiRequests(int entryType, int type, String chatId, String content,
                        String path, String location, int quality, String userId) {
        // Picks the URL branch in getUrl: a chat entry address for 1, a user entry address
        // otherwise. The method is always POST.
        if (entryType == 1) {
            this.type = TYPE_SEND_MSG;
        } else {
            this.type = TYPE_SEND_REQUEST;
        }
        this.entryType = entryType;
        this.msgType = type;
        this.chatId = chatId;
        this.content = content;
        this.filePath = path;
        this.location = location;
        this.quality = quality;
        this.userId = userId;
        this.method = HttpMethod.POST;
    }

    private ApiRequests(int type, String id) {
        this.type = type;
        // Types not matched here keep type but get no method or id.
        if (type == TYPE_QUERY_CHAT) {
            this.method = HttpMethod.GET;
            this.chatId = id;
        } else if (type == TYPE_QUERY_USERCHAT) {
            this.method = HttpMethod.GET;
            this.userId = id;
        } else if (type == TYPE_DEL_CHAT) {
            this.method = HttpMethod.PUT;
            this.chatId = id;
        } else if (type == TYPE_QUERY_CHAT_USER) {
            this.method = HttpMethod.GET;
            this.chatId = id;
        }
    }

    private ApiRequests(int type, String chatId, String userId) {
        this.type = type;
        // The third argument is reused: the member to remove, the entry to delete, or the new chat
        // name, depending on type.
        if (type == TYPE_DEL_CHAT_USER) {
            this.method = HttpMethod.PUT;
            this.chatId = chatId;
            this.memberId = userId;
        } else if (type == TYPE_DEL_ENTRY) {
            this.method = HttpMethod.PUT;
            this.chatId = chatId;
            this.entryId = userId;
        } else if (type == TYPE_UPDATE_CHAT_NAME) {
            this.method = HttpMethod.POST;
            this.chatId = chatId;
            this.name = userId;
        }
    }

    private ApiRequests(String id, Calendar start, Calendar end, boolean clear) {
        this.chatId = id;
        // Fixed page size; with since 1000 and no until, getUrl builds "?since=1000&count=30".
        this.count = 30;
        this.since = start;
        this.until = end;
        this.clearExisting = clear;
        this.method = HttpMethod.GET;
        this.type = TYPE_QUERY_ENTRY;
    }

    private ApiRequests(String chatId, List<String> userIds) {
        this.type = TYPE_UPDATE_CHAT_USER;
        this.userIds = userIds;
        this.method = HttpMethod.POST;
        this.chatId = chatId;
    }

    private ApiRequests(List<String> ids) {
        this.type = TYPE_QUERY_HOME_CHAT;
        this.method = HttpMethod.GET;
        this.chatIds = ids;
    }

    private ApiRequests(List<String> userIds, byte b) {
        this.type = TYPE_CREATE_CHAT;
        this.userIds = userIds;
        this.method = HttpMethod.POST;
    }


    private ApiRequests(int type, int setting_m, int setting_t, int coEduEnabled) {
        this.type = type;
        if (type == TYPE_SAVE_SETTINT) {
            this.settingM = setting_m;
            this.settingT = setting_t;
            this.coEduEnabled = coEduEnabled;
            this.method = HttpMethod.POST;
        } else {
            this.method = HttpMethod.GET;
        }
    }




    @Override
    protected final void handleJson(JSONObject json) throws Exception {
        // Runs for every reply kind, before any parsing.
        NotificationUtil.cancelPushNotification();
        if (this.type == TYPE_QUERY_HOME_CHAT) {
            JSONArray array = json.optJSONArray("data");
            Set<String> userIds = new HashSet<String>();
            try {
                // All home-chat writes share one transaction; it is marked successful only after
                // the loop and pruning finish, and the finally always ends it.
                XddApp.database.beginTransaction();
                if (array != null) {
                    List<String> oldChatIds = new ArrayList<String>();
                    // Old local home entries (ChatExtra type 2) are collected only on a full
                    // refresh; a refresh of chosen ids never prunes.
                    if (chatIds == null || chatIds.size() == 0) {
                        List<ChatExtra> extras = ChatExtraDao.getChatExtras(2);
                        if (extras != null && extras.size() > 0) {
                            for (ChatExtra extra : extras) {
                                oldChatIds.add(extra.chatId);
                            }
                        }
                    }
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json2 = array.optJSONObject(i);
                        JSONArray membersArray = json2.optJSONArray("members");
                        if (membersArray != null) {
                            List<String> members = parseMembers(membersArray);
                            if (members.size() > 0) {
                                // only the first four members are preloaded
                                userIds.addAll(members.subList(0, Math.min(4, members.size())));
                            }
                        }
                        // optString returns an empty string, not null, for a missing key, so these
                        // checks always pass and may add an empty id to the set.
                        String owner = json2.optString("owner");
                        if (owner != null) {
                            userIds.add(owner);
                        }
                        owner = json2.optString("schoolUserId");
                        if (owner != null) {
                            userIds.add(owner);
                        }
                        owner = json2.optString("clsUserId");
                        if (owner != null) {
                            userIds.add(owner);
                        }
                        Chat chat = parseChat(json2);
                        ChatDao.saveChat(chat);
                        // A chat still in the reply is dropped from the prune list; whatever
                        // remains after the loop gets its home entry deleted.
                        if (oldChatIds.contains(chat.id)) {
                            oldChatIds.remove(chat.id);
                        }
                        // The reply's last_ce object, if present, is saved as the chat's latest
                        // entry, and its author and extUser ids are also queued for preload.
                        json2 = json2.optJSONObject("last_ce");
                        if (json2 != null) {
                            owner = json2.optString("user");
                            if (owner != null) {
                                userIds.add(owner);
                            }
                            JSONArray extUsersArray = json2.optJSONArray("extUser");
                            if (extUsersArray != null) {
                                List<String> members = parseMembers(extUsersArray);
                                if (members.size() > 0) {
                                    userIds.addAll(members);
                                }
                            }
                            ChatEntry entry = parseChatEntry(json2, chat.id);
                            ChatEntryDao.saveChatEntry(entry);
                        }
                        // The unread count is carried over from the chat's type 1 extra; it is -1
                        // when that extra is missing, and the type 2 row is rewritten each time
                        // with the chat's current version.
                        int unread = -1;
                        ChatExtra extra = ChatExtraDao.getChatExtra(chat.id, 1);
                        if (extra != null) {
                            unread = extra.unread;
                        }
                        extra = new ChatExtra();
                        extra.chatId = chat.id;
                        extra.type = 2;
                        extra.unread = unread;
                        extra.version = chat.version;
                        extra.accountIdentity = accountIdentity;
                        ChatExtraDao.saveChatExtra(extra);
                    }
                    if (userIds.size() > 0) {
                        // Users are preloaded once for all chats, after the loop, with a copy of
                        // the collected set.
                        UserListRequest.preloadUsers(new HashSet<String>(userIds), false);
                    }
                    for (String oldChatId : oldChatIds) {
                        ChatExtraDao.deleteChatExtra(oldChatId, 2);
                    }
                } else if (chatIds == null || chatIds.size() == 0) {
                    // A reply with no data array on a full refresh removes every local home entry.
                    ChatExtraDao.deleteChatExtras(2);
                }

                XddApp.database.setTransactionSuccessful();
            } finally {
                XddApp.database.endTransaction();
            }
        } else if (this.type == TYPE_QUERY_ENTRY) {
            saveEntries(json);
        } else if (this.type == TYPE_CREATE_CHAT) {
            JSONArray infosArray = json.optJSONArray("data");
            if (infosArray != null && infosArray.length() != 0) {
                JSONObject json2 = infosArray.optJSONObject(0);
                if (json2 != null && json2.length() > 0) {
                    Chat chat = parseChat(json2);
                    // Stores the id assigned by the server so the caller can read it through
                    // getChatId.
                    this.chatId = chat.id;
                    ChatDao.saveChat(chat);
                }
            }
        } else if (this.type == TYPE_UPDATE_CHAT_USER || this.type == TYPE_UPDATE_CHAT_NAME
                || this.type == TYPE_DEL_CHAT_USER) {
            // Adding members, removing a member and renaming all return the updated chat as one
            // object in data, which replaces the local copy.
            JSONObject json2 = json.optJSONObject("data");
            if (json2 != null && json2.length() > 0) {
                Chat chat = parseChat(json2);
                this.chatId = chat.id;
                ChatDao.saveChat(chat);
            }
        } else if (this.type == TYPE_QUERY_CHAT || this.type == TYPE_QUERY_USERCHAT) {
            JSONObject json2 = json.optJSONObject("data");
            if (json2 != null && json2.length() > 0) {
                Set<String> userIds = new HashSet<String>();
                JSONArray membersArray = json2.optJSONArray("members");
                if (membersArray != null) {
                    List<String> members = parseMembers(membersArray);
                    if (members.size() > 0) {
                        userIds.addAll(members);
                    }
                }
                // Members are preloaded before the chat row is saved.
                if (userIds.size() > 0) {
                    UserListRequest.preloadUsers(userIds, false);
                }
                Chat chat = parseChat(json2);
                this.chatId = chat.id;
                ChatDao.saveChat(chat);
            }
        } else if (this.type == TYPE_QUERY_CHAT_USER) {
            JSONArray infosArray = json.optJSONArray("data");
            if (infosArray != null && infosArray.length() != 0) {
                Set<String> userIds = new HashSet<String>();
                List<String> members = parseMembers(infosArray);
                if (members.size() > 0) {
                    userIds.addAll(members);
                }
                // The local member list is rebuilt from the set, so duplicates are removed and
                // order isn't kept; membersString then holds the list's toString, such as "[a,
                // b]". Nothing changes if the chat isn't stored locally.
                if (userIds.size() > 0) {
                    UserListRequest.preloadUsers(userIds, false);
                    Chat chat = ChatDao.getChatById(this.chatId);
                    if (chat != null) {
                        chat.members = new ArrayList<String>(userIds);
                        chat.membersString = chat.members.toString();
                        ChatDao.update(chat);
                    }
                }
            }
        } else if (this.type == TYPE_SEND_REQUEST) {
            JSONObject json2 = json.optJSONObject("data");
            if (json2 != null) {
                // Sending to a user returns both the chat (new or existing) and the sent entry;
                // the chat's home entry starts with 0 unread.
                JSONObject item = json2.optJSONObject("chat");
                if (item != null) {
                    Chat chat = parseChat(item);
                    this.chatId = chat.id;
                    ChatDao.saveChat(chat);
                    ChatEntry entry = parseChatEntry(json2, this.chatId);
                    ChatEntryDao.saveChatEntry(entry);
                    ChatExtra extra = new ChatExtra();
                    extra.chatId = this.chatId;
                    extra.unread = 0;
                    extra.version = chat.version;
                    extra.type = 2;
                    extra.accountIdentity = accountIdentity;
                    ChatExtraDao.saveChatExtra(extra);
                }
            }
        }else if(this.type == TYPE_GET_SETTINT){
            JSONObject result = json.optJSONObject("data");
            if (result != null) {
                // A missing key falls back to 1, and the three values are also written to
                // ProfileStore.
                settingM = result.optInt("m",1);
                settingT = result.optInt("t",1);
                coEduEnabled = result.optInt("coEduEnabled",1);
                ProfileStore.updateChatSettings(settingM,settingT,coEduEnabled);
            }
        }
    }

    @Override
    protected final String getUrl() {
        // Returns null for a type with no case here.
        String apiUrl = null;
        switch (this.type) {
            case TYPE_QUERY_HOME_CHAT:
                apiUrl = XddApp.apiBaseUrl + "s/home/chat";
                if (chatIds != null && chatIds.size() > 0) {
                    // buildQuery is given the key and the ids to append as parameters; without ids
                    // the whole home list is requested.
                    apiUrl += buildQuery("id", chatIds);
                }
                break;
            case TYPE_CREATE_CHAT:
                apiUrl = XddApp.apiBaseUrl + "s/chat";
                break;
            case TYPE_QUERY_CHAT:
                apiUrl = XddApp.apiBaseUrl + String.format("s/chat/%s", chatId);
                break;
            case TYPE_QUERY_USERCHAT:
                apiUrl = XddApp.apiBaseUrl + String.format("s/user/%s/chat", this.userId);
                break;
            case TYPE_UPDATE_CHAT_USER:
                apiUrl = XddApp.apiBaseUrl + String.format("s/chat/%s/user", chatId);
                break;
            case TYPE_DEL_CHAT_USER:
                apiUrl = XddApp.apiBaseUrl + String.format("s/chat/%s/user/%s", chatId, memberId);
                break;
            case TYPE_DEL_CHAT:
                apiUrl = XddApp.apiBaseUrl + String.format("s/chat/%s", chatId);
                break;
            case TYPE_QUERY_CHAT_USER:
                apiUrl = XddApp.apiBaseUrl + String.format("s/chat/%s/members", chatId);
                break;
            case TYPE_UPDATE_CHAT_NAME:
                apiUrl = XddApp.apiBaseUrl + String.format("s/chat/%s/name", chatId);
                break;
            case TYPE_QUERY_ENTRY:
                StringBuffer sb = new StringBuffer();
                // With count fixed at 30 this condition always holds for entry queries. Every
                // appended parameter ends with "&", and deleteCharAt removes the last one, so
                // since 1000 and until 2000 give "?since=1000&until=2000&count=30".
                if (this.since != null || this.until != null || this.count != 0) {
                    sb.append("?");
                    if (this.since != null) {
                        sb.append("since=").append(String.valueOf(this.since.getTimeInMillis())).append("&");
                    }
                    if (this.until != null) {
                        sb.append("until=").append(String.valueOf(this.until.getTimeInMillis())).append("&");
                    }
                    if (this.count != 0) {
                        sb.append("count=").append(String.valueOf(this.count)).append("&");
                    }
                    sb.deleteCharAt(sb.length() - 1);
                }
                String urlStr = String.format("s/chat/%s/entry", chatId) + sb.toString();
                apiUrl = XddApp.apiBaseUrl + urlStr;
                break;
            case TYPE_SEND_MSG:
                apiUrl = XddApp.apiBaseUrl + String.format("s/chat/%s/entry", chatId);
                break;
            case TYPE_SEND_REQUEST:
                apiUrl = XddApp.apiBaseUrl + String.format("s/user/%s/entry", this.userId);
                break;
            case TYPE_DEL_ENTRY:
                apiUrl = XddApp.apiBaseUrl + String.format("s/chat/%s/entry/%s", this.chatId, this.entryId);
                break;
            case TYPE_SAVE_SETTINT:
            case TYPE_GET_SETTINT:
                // Saving and reading the settings use one address and differ only by method.
                apiUrl = XddApp.apiBaseUrl + "s/y/doodle/setting";
                break;
            default:
                break;
        }
        return apiUrl;
    }

    @Override
    public final void execute() throws Exception {
        // The upload must finish before super.execute so the attachment exists when the body is
        // built; if it throws, the message isn't sent.
        if (this.filePath != null && this.filePath.length() > 0) {
            int categoryId = -1;
            int width = -1;
            // msgType 2 passes quality as the width; 3 and 4 pass -1. Any other msgType leaves
            // categoryId at -1 and skips the upload, even when a path is set.
            if (this.msgType == 2) {
                categoryId = 0x61;
                width = this.quality;
            }  else if (this.msgType == 3) {
				categoryId = 0x69;
				width = -1;
            } else if (this.msgType == 4) {
                categoryId = 0x76;
                width = -1;
            }
            // Every uploaded kind uses IMG_SIZE_LIMIT except 0x76, which uses VIDEO_SIZE_LIMIT.
            long maxSize = IMG_SIZE_LIMIT;
            if (categoryId != -1) {
                if (categoryId == 0x76) {
                    maxSize = VIDEO_SIZE_LIMIT;
                }
                FileUploader upload = new FileUploader(categoryId, this.filePath, width, -1, null,
                        maxSize);
                upload.execute();
                // The uploader's result is kept as a string and sent as "attachment" by buildBody.
                this.attachment = upload.getUploadData().toString();
            }
        }
        super.execute();
        // Cleanup follows the send; without a path there is nothing to delete.
        if (this.filePath == null) {
            return;
        }

        try {
            boolean isTempVideo = false;
            if (this.msgType == 4) {
                VideoCache.getInstance();
                isTempVideo = filePath.contains("k_temp_files");
            }
            // msgType 2 files are always deleted after sending; others only when the path is under
            // ImageCache's temp dir or, for video, contains "k_temp_files".
            if (isTempVideo
                    || this.msgType == 2
                    || filePath.contains(ImageCache.getTempDir())) {
                File file = new File(filePath);
                file.delete();
            }
        } catch (SecurityException e) {
            // can't do nothing
        }
    }

    @Override
    protected final void buildBody(Map<String, Object> body) {
        if (this.type == TYPE_CREATE_CHAT) {
            body.put("id", userIds);
        } else if (this.type == TYPE_SEND_MSG || this.type == TYPE_SEND_REQUEST) {
            body.put("type", this.msgType);
            if (this.content != null) {
                body.put("content", this.content);
            }
            // chatId goes in the body only for entryType 0, whose URL names the user; entryType 1
            // already has the chat id in its URL.
            if (this.entryType == 0 && chatId != null && chatId.length() > 0) {
                body.put("chatId", chatId);
            }
            // Only msgType 2, 3 and 4 carry an attachment, and only after execute has set it.
            if ((this.msgType == 4 || this.msgType == 3 || this.msgType == 2)
                    && this.attachment != null) {
                body.put("attachment", this.attachment);
            }
            if (this.location != null) {
                body.put("loc", this.location);
            }
        } else if (this.type == TYPE_UPDATE_CHAT_NAME) {
            body.put("name", this.name);

        } else if (this.type == TYPE_UPDATE_CHAT_USER) {
            body.put("userId", this.userIds);

        } else if(this.type == TYPE_SAVE_SETTINT){
            // The bracketed keys send m and t as a setting map; handleJson reads the same values
            // back as "m" and "t" under data.
            body.put("setting[m]",this.settingM);
            body.put("setting[t]",this.settingT);
            body.put("coEduEnabled",this.coEduEnabled);
        }

    }

    /**
     * Saves one fetched page of entries in a single transaction; getJSONArray throws if the reply
     * has no data array, and the finally still ends the transaction.
     */
    private void saveEntries(final JSONObject json) throws Exception {
        if (json != null) {
            JSONArray entriesArray = json.getJSONArray("data");
            boolean trimHead = false;
            try {
                XddApp.database.beginTransaction();
                if (clearExisting) {
                    // Clearing runs inside the same transaction, so the old entries come back if
                    // saving the new ones fails.
                    ChatEntryDao.deleteChatEntries(chatId);
                }
                // Trimming is armed only for queries with a start time and is disarmed once an
                // entry with exactly that timestamp is saved.
                trimHead = (since != null);
                Set<String> userIds = new HashSet<String>();
                if (entriesArray != null && entriesArray.length() > 0) {
                    for (int i = 0; i < entriesArray.length(); i++) {
                        final JSONObject item = entriesArray.optJSONObject(i);
                        String userId = item.optString("user");
                        if (userId != null) {
                            userIds.add(userId);
                        }
                        JSONArray membersArray = item.optJSONArray("extUser");
                        if (membersArray != null) {
                            List<String> members = parseMembers(membersArray);
                            if (members.size() > 0) {
                                userIds.addAll(members);
                            }
                        }
                        ChatEntry entry = parseChatEntry(item, this.chatId);
                        ChatEntryDao.saveChatEntry(entry);

                        // Example: since 5000 and entries at 6000 and 7000 leave trimHead true;
                        // one entry at 5000 turns it off.
                        if (trimHead && since.getTimeInMillis() == entry.createAt.getTimeInMillis()) {
                            trimHead = false;
                        }
                    }
                }
                // 裁剪顶端已过时的消息记录
                if (trimHead) {
                    // Deletes this chat's entries for the current account at or before since,
                    // including any just saved from this reply with such times.
                    String[] args = {String.valueOf(chatId), String.valueOf(AccountDao.getCurrentUserId()),
                            String.valueOf(since.getTimeInMillis())};
                    XddApp.database.execSQL("delete from " + TableMapper.getTableName(ChatEntry.class)
                            + " where chat_id=? and account_id=? and create_at<=?", args);
                }
                if(userIds.size() > 0) {
                    UserListRequest.preloadUsers(userIds, false);
                }

                XddApp.database.setTransactionSuccessful();
            } finally {
                XddApp.database.endTransaction();
            }
        }
    }

    /**
     * For create, update, query and send-to-user requests, handleJson replaces this with the id
     * from the reply, so read it after execute.
     */
    public final String getChatId() {
        return chatId;
    }

    public final int getSettingM() {
        return settingM;
    }

    public final int getSettingT() { return settingT;}

    public final int getCoEduEnabled() { return coEduEnabled;}
}
