/*
 * Sends forum requests in four modes set by the factories: createForum (0, POST s/forum),
 * updateForum (3, POST s/forum/{id}/profile), forForum (1, PUT s/forum/{id}) and allForums (2, GET
 * s/forums). For create and update, execute first uploads the icon through FileUploader and puts
 * its upload data JSON into the body. It then runs the request and deletes the icon if it is in
 * the image cache temp dir. Replies update ForumStore: mode 1 deletes the forum locally instead of
 * parsing, modes 0 and 3 save the returned forum, and mode 2 replaces every stored forum.
 */
package com.brinotro.xdd.yuan.api;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.cache.ImageCache;
import com.brinotro.xdd.yuan.data.ForumStore;
import com.brinotro.xdd.yuan.entity.Forum;
import com.brinotro.xdd.yuan.error.AppException;
import com.brinotro.xdd.yuan.util.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ForumRequest extends JsonEntityHandler {

    private int mode = 0;
    public String forumId;
    /**
     * Filled by a mode 2 reply with the ids of forums that saved successfully.
     */
    public List<String> forumIds;
    private String name;
    private String desc;
    private String iconPath;
    /**
     * Upload data for the icon, set by execute before the body is built; stays null when there is
     * no icon path.
     */
    private String iconJson;
    private JSONObject data;

    public static ForumRequest allForums() {
        return new ForumRequest();
    }

    public static ForumRequest forForum(String forumId) {
        return new ForumRequest(forumId);
    }

    public static ForumRequest updateForum(String forumId, String name, String desc, String icon) {
        return new ForumRequest(forumId, name, desc, icon);
    }

    public static ForumRequest createForum(String name, String desc, String icon, JSONObject data) {
        return new ForumRequest(name, desc, icon, data);
    }

    public ForumRequest() {
        mode = 2;
        method = HttpMethod.GET;
    }

    private ForumRequest(String forumId) {
        mode = 1;
        this.forumId = forumId;
        method = HttpMethod.PUT;
    }

    private ForumRequest(String forumId, String name, String desc, String icon) {
        this.forumId = forumId;
        this.name = name;
        this.desc = desc;
        iconPath = icon;
        mode = 3;
        method = HttpMethod.POST;
    }

    private ForumRequest(String name, String desc, String icon, JSONObject data) {
        this.name = name;
        this.desc = desc;
        iconPath = icon;
        this.data = data;
        mode = 0;
        method = HttpMethod.POST;
    }

    @Override
    protected String getUrl() {
        String desc = null;
        switch (mode) {
            case 0:
                desc = XddApp.apiBaseUrl + "s/forum";
                break;
            case 3:
                desc = XddApp.apiBaseUrl + String.format("s/forum/%s/profile", forumId);
                break;
            case 1:
                desc = XddApp.apiBaseUrl + String.format("s/forum/%s", forumId);
                break;
            case 2:
                desc = XddApp.apiBaseUrl + "s/forums";
                break;
        }
        return desc;
    }

    @Override
    protected void buildBody(Map<String, Object> requestData) {
        // Only create and update send a body, and empty strings are left out.
        if (mode == 0 || mode == 3) {
            if (name != null && name.length() > 0) {
                requestData.put("name", name);
            }
            if (desc != null && desc.length() > 0) {
                requestData.put("desc", desc);
            }
            if (iconJson != null && iconJson.length() > 0) {
                requestData.put("icon", iconJson);
            }
            if (data != null) {
                requestData.put("data", data.toString());
            }
        }
    }

    @Override
    public void execute() throws Exception {
        // Listing and the PUT mode skip the icon step.
        if (mode == 2 || mode == 1) {
            super.execute();
        } else {
            if (iconPath != null && iconPath.length() > 0) {
                // Dimensions of -1 make FileUploader compress the image to under 512000 bytes
                // before upload.
                FileUploader uploader = new FileUploader(105, iconPath, -1, -1, null, 500 * 1024);
                uploader.execute();
                JSONObject o = uploader.getUploadData();
                String png = o.toString();
                iconJson = png;
            }
            super.execute();
            if (iconPath != null && iconPath.length() > 0) {
                switch (mode) {
                    case 0:
                    case 3:
                        try {
                            if (iconPath.contains(ImageCache.getTempDir())) {
                                FileUtil.deleteFile(iconPath);
                            }
                        } catch (SecurityException e) {
                        }
                        break;
                }
            }
        }
    }

    @Override
    protected boolean onServerError(int errorCode, int responseCode, String errorMessage) throws Exception {
        // For create and update, error code 400 with response code 1001 becomes AppException
        // 20029. Any other 400 returns true, and every remaining case returns false.
        if (mode == 0 || mode == 3) {
            switch (errorCode) {
                case HttpURLConnection.HTTP_BAD_REQUEST:
                    if (responseCode == 1001) {
                        throw new AppException(20029);
                    }
                    return true;
            }
        }
        return false;
    }

    @Override
    protected void parseStream(InputStream is) throws IOException, Exception {
        if (mode == 1) {
            ForumStore.deleteByForumId(forumId);
        } else {
            super.parseStream(is);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void handleJson(JSONObject json) throws Exception {
        if (mode == 0 || mode == 3) {
            Forum forum = parseForum(json.getJSONObject("data"));
            // forumId is set only when the save reports a positive count, so a new forum's id can
            // be read after execute.
            if (ForumStore.save(forum) > 0) {
                forumId = forum.forumId;
            }
        } else if (mode == 2) {
            JSONArray data = json.getJSONArray("data");
            if (data != null) {
                ForumStore.deleteAllForAccount();//删掉本地所有的再重新插入
                // Owners of the saved forums are preloaded in one batch.
                Set<String> newOwnerIds = new HashSet<String>();
                forumIds = new ArrayList<String>();
                for (int i = 0; i < data.length(); i++) {
                    Forum forum = parseForum(data.optJSONObject(i));
                    if (ForumStore.save(forum) > 0) {
                        forumIds.add(forum.forumId);
                        newOwnerIds.add(forum.owner);
                    }
                }
                if (newOwnerIds.size() > 0) {
                    UserListRequest.preloadUsers(newOwnerIds, false);
                }
            }
        }
    }
}
