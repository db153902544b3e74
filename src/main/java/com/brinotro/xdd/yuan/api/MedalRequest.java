/*
 * Serves several medal endpoints from one class, chosen by an integer type that the factories set:
 * user medals, medaling pages, medal issuing and batch medal lookup. The type decides the HTTP
 * method, the URL, the form body, whether the body is parsed, and which branch of handleJson
 * stores it. Parsed medals and medalings are upserted into MedalStore and MedalingStore, and a
 * medaling page triggers a nested batch request for the medals it names. fetchMedalings chains
 * page requests until the store has caught up with the server.
 */
package com.brinotro.xdd.yuan.api;

import com.brinotro.xdd.yuan.XddApp;
import com.brinotro.xdd.yuan.data.MedalStore;
import com.brinotro.xdd.yuan.data.MedalingStore;
import com.brinotro.xdd.yuan.entity.Medal;
import com.brinotro.xdd.yuan.entity.Medaling;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * get users' medals won<br>
 */
public final class MedalRequest extends JsonEntityHandler {

    /**
     * Filled only by the types whose response is parsed as medals (1, 5 and 99); null otherwise.
     */
    public final List<Medal> getMedals() {
        return medals;
    }

    /**
     * Type 8 posts; every other type built here uses GET.
     */
    private MedalRequest(int type, String userId) {
        this.type = type;
        if (type == 8) {
            this.method = HttpMethod.POST;
        } else {
            this.method = HttpMethod.GET;
        }
        this.userId = userId;
    }

    /**
     * Used for the medaling page types 2 and 6. A count of 0 or less is left out of the URL.
     */
    private MedalRequest(int type, String userId, String medalId, String classUserId, long since, long until, int count) {
        this.type = type;
        this.method = HttpMethod.GET;
        this.userId = userId;
        this.medalId = medalId;
        this.classUserId = classUserId;
        this.since = since;
        this.until = until;
        this.count=count;
    }

    /**
     * Type 3 posts the medal ids as the "medalId" form value; its response body is not parsed.
     */
    private MedalRequest(String userId, List<String> medalIds) {
        this.method = HttpMethod.POST;
        this.type = 3;
        this.targets = medalIds;
        this.userId = userId;
    }

    /**
     * Type 99 looks up medals by id in one POST, and handleJson stores each one returned.
     */
    private MedalRequest(List<String> medalIds) {
        this.method = HttpMethod.POST;
        this.type = 99;
        this.targets = medalIds;
    }

    public static MedalRequest ofUserMedals(String userId) {
        return new MedalRequest(1, userId);
    }

    /**
     * Asks for at most 100 medalings per page, the size fetchMedalings uses to tell that a page
     * was full.
     */
    private static MedalRequest ofMedalPage(String classUserId, String medalId, long since, long until) {
        return new MedalRequest(2, null, medalId, classUserId, since, until, 100);
    }

    public static MedalRequest ofUserIssue(String userId, List<String> medalIds) {
        return new MedalRequest(userId, medalIds);
    }

    public static MedalRequest ofUserMedalsPublic(String user) {
        return new MedalRequest(5, user);
    }

    public static MedalRequest ofUserMedalingPage(String user, String medalId, String classId, long since, long until) {
        return new MedalRequest(6, user, medalId, classId, since, until, -1 );
    }

    /**
     * Pulls the medalings newer than the newest stored one, page by page,
     * and returns the stored medalings of the class user and medal.
     */
    public static List<Medaling> fetchMedalings(String classUserId, String medalId) throws Exception {
        // Only the newest stored medaling is needed to set since. With none stored, since is 0 and
        // the query carries no since parameter.
        List<Medaling> latest = MedalingStore.findLimitedByClassUserAndMedal(classUserId, medalId, 1);
        Medaling newest = latest.size() > 0 ? latest.get(0) : null;
        long since = newest != null ? newest.createAt.getTimeInMillis() : 0L;

        // An until of 0 is left out of the first query.
        MedalRequest req = ofMedalPage(classUserId, medalId, since, 0L);
        req.execute();
        List<Medaling> page = req.medalings;
        while (page.size() > 0) {
            // The last item's time becomes the upper bound of the next page. Example: since 1000
            // and a full page of 100 ending at 1500 lead to a request with since 1000 and until
            // 1500, while a page of 40 stops the loop.
            long until = page.get(page.size() - 1).createAt.getTimeInMillis();
            // a full page that is still newer than the stored data means more pages remain
            if (until <= since || page.size() < 100) {
                break;
            }
            req = ofMedalPage(classUserId, medalId, since, until);
            req.execute();
            page = req.medalings;
        }
        // Each page's handleJson has already upserted its medalings, so the result is read from
        // the store rather than gathered from the pages.
        return MedalingStore.findAllByClassUserAndMedal(classUserId, medalId);
    }

    /**
     * Selects the endpoint and its behaviour; getUrl lists the types that have URLs.
     */
    private int type;
    private String userId;
    private String medalId;
    private String classUserId;

    private long since, until;
    private int count;
    private List<String> targets;
    private List<Medal> medals;
    private List<String> ids;
    private int totalCount;
    private List<Medaling> medalings;

    @Override
    protected final void parseStream(InputStream content) throws Exception {
        // Types 3, 4 and 8 leave their bodies unread; ApiRequest still drains them.
        switch (type) {
        case 5:
        case 7:
        case 1:
        case 99:
        case 6:
        case 2:
            super.parseStream(content);
            break;
        default:
            break;
        }

    }

    @Override
    protected final void handleJson(JSONObject json) throws Exception {
        // 1: medals, 2: medalings, 3: medaling ids
        int responseType;
        // Types 1, 5 and 99 return medals, 2 and 6 return medalings, and 7 returns medaling ids.
        // Unknown types fall back to medals.
        switch(type){
        case 1:
        case 5:
        case 99:
            responseType=1;
            break;
        case 2:
        case 6:
            responseType=2;
            break;
        case 7:
            responseType=3;
            break;
        default:
            responseType=1;
            break;
        }

        // The data array is read without a null check, so it must be present.
        JSONArray data = json.optJSONArray("data");
        int total = data.length();
        switch (responseType) {
        case 1: {
            medals = new ArrayList<Medal>();
            for (int i = 0; i < total; i++) {
                Medal medal = parseMedal(data.optJSONObject(i));
                medals.add(medal);
                // Upsert: an existing row lends its identity so that update replaces it; otherwise
                // a new row is inserted.
                Medal existing = (Medal) MedalStore.findUserEntity(medal);
                if (existing != null) {
                    medal.identity = existing.identity;
                    MedalStore.update(medal);
                } else {
                    MedalStore.insert(medal);
                }
            }
            break;
        }
        case 2: {
            medalings = new ArrayList<Medaling>();
            final Set<String> senders = new HashSet<String>();
            Set<String> medalIds = new HashSet<String>();

            for (int i = 0; i < total; i++) {
                JSONObject o = data.optJSONObject(i);
                Medaling m = new Medaling();
                m.id = o.optString("id");
                m.medalId = o.optString("medalId");
                m.star = o.optInt("star");
                m.userId = o.optString("userId");
                m.desc = o.optString("desc");
                m.senderName = o.optString("sender");
                // createAt is taken as epoch milliseconds, and a missing value gives 0.
                m.createAt = Calendar.getInstance();
                m.createAt.setTimeInMillis(o.optLong("createAt"));
                m.classUserId = classUserId;
                // Stamped with the identity captured at construction, tying the row to the account
                // that made the request.
                m.accountIdentity = accountIdentity;
                medalings.add(m);
                senders.add(m.userId);
                medalIds.add(m.medalId);

                Medaling me = (Medaling) MedalingStore.findUserEntity(m);
                if (me != null) {
                    m.identity = me.identity;
                    MedalingStore.update(m);
                } else {
                    MedalingStore.insert(m);
                }
            }

            if (senders.size() > 0) {
                // senders holds each medaling's userId, not the sender name.
                UserListRequest.preloadUsers(senders,false);
            }

            if (medalIds.size() > 0) {
                // Runs a type-99 request synchronously inside this handleJson, so the medal
                // details are stored before execute() returns.
                new MedalRequest(new ArrayList<String>(medalIds)).execute();
            }
            break;
        }
        // Only type 7 lands here. totalCount counts the ids, and the ids are then looked up as
        // medals by a batch request.
        default: {
            this.totalCount = total;
            this.ids = new ArrayList<String>();
            for (int i = 0; i < total; i++) {
                ids.add(data.optString(i));
            }
            if (ids.size() > 0) {
                MedalRequest req = new MedalRequest(this.ids);
                req.execute();
            }
            break;
        }
        }
    }

    @Override
    protected final String getUrl() {
        String query = "";
        switch (type) {
        case 1:
            query = String.format("s/y/user/%s/medals", userId);
            break;
        case 2:
            query = String.format("s/y/medal/%1$s/%2$s/medalings", medalId, classUserId);
            break;
        case 5:
            query = String.format("s/user/%s/medals", userId);
            break;
        case 6:
            query = String.format("s/user/%1$s/medal/%2$s/medalings", userId, medalId);
            break;
        case 7:
            query = String.format("s/user/%s/medaling/recent", userId);
            break;
        case 8:
            query = String.format("s/user/%s/medaling/recent/note", userId);
            break;
        case 99:
            query = "s/batchMedals";
            break;
        case 3:
            query = String.format("s/y/user/%s/issue", userId);
            break;
        case 4:
            query = String.format("s/y/medal/%s/issue", medalId);
            break;
        default:
            break;
        }
        // Example for type 2 with since 1000, until 0 and count 100:
        // "s/y/medal/m/c/medalings?since=1000&count=100". With no parameters, only "?" is added,
        // and it is then cut off.
        if (type == 6 || type == 2) {
            query += "?";
            if (since > 0) {
                query += "since=" + since + "&";
            }

            if (until > 0) {
                query += "until=" + until + "&";
            }

            if (count > 0) {
                query += "count=" + count + "&";
            }
            // Drops the final "&" or, when there are no parameters, the lone "?".
            query = query.substring(0, query.length() - 1);
        }
        return XddApp.apiBaseUrl + query;
    }

    @Override
    protected final void buildBody(Map<String, Object> formParam) {
        // Reached only for POST requests, because needsAuth() keeps its default of true. Types 99
        // and 3 post their targets list, and type 8 posts an empty form.
        switch (type) {
        case 99:
            formParam.put("id", targets);
            break;
        case 3:
            formParam.put("medalId", targets);
            break;
        case 4:
            formParam.put("userId", targets);
            break;
        }
    }

    /**
     * 根据集合里面的奖章/奖状ID,拉取奖章/奖状信息存入数据库.
     */
    public static void fetchMedalsBatch(Set<String> medalIds, boolean skipExisting) throws Exception {
        List<String> downloadIds = new ArrayList<String>();
        // With skipExisting, ids already in MedalStore are dropped before any request is made.
        if(skipExisting){
            for (String id : medalIds) {
                if (!MedalStore.exists(id)) {
                    downloadIds.add(id);
                }
            }
        }else{
            downloadIds.addAll(medalIds);
        }
        
        int t1 = downloadIds.size();
        
        // Ids go out in batches of at most 150, and an empty set sends nothing.
        if(t1 > 0 && t1 < 150){
            new MedalRequest(downloadIds).execute();
        }else if (t1 >= 150){
            int start = 0;
            // Example with 320 ids: the loop sends [0,150) and [150,300), leaving start at 150.
            // Then 320 - 150 - 150 = 20 remain, so [300,320) is sent. With exactly 300 ids,
            // nothing remains.
            for(int i = 0; i < t1 / 150; i++) {
                start = i * 150;
                new MedalRequest(downloadIds.subList(start, start + 150)).execute();
            }
            if (t1 - 150 - start > 0) {
                start += 150;
                new MedalRequest(downloadIds.subList(start,t1)).execute();
            }
        }
    }
}
