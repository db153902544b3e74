/*
 * Stand-in for the app's school server: everything it knows, in memory, seeded from a data file
 * (stubs/server/seed.json): the kindergarten, its classes, staff, parents and children, its head
 * office (which runs it and another kindergarten, its branches) with their staff, their accounts
 * and passwords, the notes on the timeline, the chats (a class chat for each class and the
 * school's staff chat) with their entries, the forums with their topics, the places notes can be
 * at, the files to download that it makes when it starts, and the files uploaded while it runs.
 * Records are kept in the JSON shapes the app's parsers read (JsonEntityHandler.parseUser,
 * ProfileRequest, parseSchool, ClassEntity.fromJSON, parseNote, parseChatEntry, parseTopic); the
 * seed names everything by a key, and ids are given out here.
 */
package xddserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class State {

    static final int WHO_KID = 0, WHO_DAD = 1, WHO_MOM = 2, WHO_TEACHER = 10, WHO_MASTER = 11,
            WHO_ADMIN = 12, WHO_FORM_MASTER = 13, WHO_DOCTOR = 14;

    /** Keys of a user as parseUser reads them. */
    static final String[] USER_KEYS = { "id", "firstName", "mobile", "extMobile", "momUserId", "dadUserId",
            "doudouNo", "gender", "v", "desc", "url", "area", "createAt", "who", "clsUserId", "icon", "cover",
            "type", "orgType", "school", "topOrgUserId", "chargeOf", "deleted", "fromHQ" };

    /** Keys the own profile adds (ProfileRequest.handleJson). */
    static final String[] PROFILE_KEYS = { "questionsEnabled", "lunar", "birthDay", "3rd", "lbs", "email",
            "notification", "doodleSetting", "smsEnabled", "allowSmsAll", "smsUtf16Length" };

    /** A sign-in: the names it is known by and its password. */
    static final class Login {
        final List<String> names = new ArrayList<>();
        String password;
        String initialPassword;
        boolean signedInBefore;
    }

    static final class StoredFile {
        final char type;
        final byte[] data;
        final String owner;

        StoredFile(char type, byte[] data, String owner) {
            this.type = type;
            this.data = data;
            this.owner = owner;
        }
    }

    /** An upload in parts through the file server (FileUploader). */
    static final class Upload {
        final String upid;
        final char type;
        final String owner;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        final List<Integer> partSizes = new ArrayList<>();
        final List<String> partMd5s = new ArrayList<>();
        JSONObject result;

        Upload(String upid, char type, String owner) {
            this.upid = upid;
            this.type = type;
            this.owner = owner;
        }
    }

    /** host:port of this server as the app reaches it; the file server is named with it. */
    final String selfHost;
    final long startedAt = System.currentTimeMillis();

    final Map<String, JSONObject> users = new LinkedHashMap<>();
    final Map<String, Login> logins = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    /** The school a head-office user's token acts in, once switched to one (s/y/switch/school). */
    final Map<String, String> tokenSchools = new HashMap<>();
    final Map<String, JSONObject> schools = new LinkedHashMap<>();
    final Map<String, JSONObject> classes = new LinkedHashMap<>();
    final Map<String, JSONObject> notes = new LinkedHashMap<>();
    /** Chat records also hold "entries" and "readAt" (user id to the time read up to). */
    final Map<String, JSONObject> chats = new LinkedHashMap<>();
    /** Forum records also hold "school", "members", "topics" (each with its "comments") and "readAt". */
    final Map<String, JSONObject> forums = new LinkedHashMap<>();
    final Map<String, StoredFile> files = new HashMap<>();
    final Map<String, Upload> uploads = new HashMap<>();
    /** Each user's cover and icon albums (PhotoApi), under "<userId>/<cover|icon>", oldest first. */
    final Map<String, List<JSONObject>> albums = new HashMap<>();
    /** Each of those albums' id (the "albumId" of its photos), under the same key. */
    final Map<String, String> albumIds = new HashMap<>();
    /** The system covers' colours, and the provinces with their cities, from the seed (PhotoApi's "init"). */
    JSONArray systemCovers;
    JSONArray provinces;
    /** The places a note can be at (PlaceApi), from the seed: "name", "addr", "at" [longitude, latitude]. */
    JSONArray places;
    /** The seed's downloads, made when the stand-in starts: their host and path to the stored file's id. */
    final Map<String, String> downloads = new HashMap<>();
    /** When each user last made a signed-in request (ms); class statistics count parents' use by it. */
    final Map<String, Long> seenAt = new HashMap<>();

    /** Medal definitions from the seed (MedalApi), and the medals given to children, oldest first. */
    final Map<String, JSONObject> medals = new LinkedHashMap<>();
    final List<JSONObject> medalings = new ArrayList<>();
    /** Activities the server made for users (s/activities), each with "to": the ids it is for. */
    final List<JSONObject> activities = new ArrayList<>();
    /** Friend requests (ConnectionApi): "from" asked "to"; once "to" accepts ("accepted"), both are friends. */
    final List<JSONObject> friendRequests = new ArrayList<>();
    /** Points earned before these records began (CreditsApi): "user", "name", "points", "createAt". */
    final List<JSONObject> creditHistory = new ArrayList<>();

    /** The security questions the server offers (MeApi), from the seed. */
    final List<String> securityQuestions = new ArrayList<>();
    /** What the server sent by SMS or mail (MeApi's codes and new passwords), by mobile or address. */
    final Map<String, List<String>> outbox = new HashMap<>();

    private final SecureRandom random = new SecureRandom();
    private long idCounter;

    State(File seedFile, String selfHost) throws IOException, JSONException {
        this.selfHost = selfHost;
        load(new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8)));
    }

    /** A 24-digit hex id; seeded records get the same ids on every start. */
    String newId(boolean seeded) {
        long seconds = seeded ? 0x5f000000L : System.currentTimeMillis() / 1000;
        return String.format("%08x%016x", seconds, ++idCounter);
    }

    String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** Keeps a file and returns its id; it is downloaded from fileUrl(id). */
    String storeFile(char type, byte[] data, String owner) {
        String oid = newId(false);
        files.put(oid, new StoredFile(type, data, owner));
        return oid;
    }

    String fileUrl(String oid) {
        return "http://" + selfHost + "/2/f/" + oid;
    }

    /** Puts a picture that became a user's cover or icon into that album, in PhotosRequest's shape. */
    JSONObject addAlbumPhoto(String ownerId, String purpose, String url) throws JSONException {
        long now = System.currentTimeMillis();
        JSONObject photo = new JSONObject();
        photo.put("id", newId(false));
        photo.put("url", url);
        photo.put("owner", ownerId);
        photo.put("albumId", albumIds.computeIfAbsent(ownerId + "/" + purpose, k -> newId(false)));
        photo.put("createAt", now);
        photo.put("lastModified", now);
        albums.computeIfAbsent(ownerId + "/" + purpose, k -> new ArrayList<>()).add(photo);
        return photo;
    }

    // ---- seeding ----

    private void load(JSONObject seed) throws JSONException {
        Map<String, String> ids = new HashMap<>();
        long created = startedAt - 365L * 24 * 3600 * 1000;

        systemCovers = seed.optJSONArray("systemCovers");
        provinces = seed.optJSONArray("provinces");
        places = seed.optJSONArray("places");
        securityQuestions.addAll(strings(seed.optJSONArray("securityQuestions")));
        JSONObject s = seed.getJSONObject("school");
        JSONObject school = addSeedSchool(s, false, ids, created);
        String schoolId = school.getString("id");
        String schoolUserId = school.getString("userId");

        JSONArray seedClasses = seed.getJSONArray("classes");
        for (int i = 0; i < seedClasses.length(); i++) {
            addSeedClass(seedClasses.getJSONObject(i), schoolUserId, ids, created);
        }

        JSONArray seedUsers = seed.getJSONArray("users");
        for (int i = 0; i < seedUsers.length(); i++) {
            ids.put(seedUsers.getJSONObject(i).getString("key"), newId(true));
        }
        for (int i = 0; i < seedUsers.length(); i++) {
            addSeedUser(seedUsers.getJSONObject(i), i, schoolUserId, ids, created);
        }
        // a parent belongs to the class of the children who name them (chargeOf is for staff)
        for (JSONObject kid : users.values()) {
            if (kid.getInt("type") == 1 && kid.getInt("who") == WHO_KID) {
                for (String parentKey : new String[] { "momUserId", "dadUserId" }) {
                    JSONObject parent = users.get(kid.optString(parentKey));
                    if (parent != null) {
                        if (parent.getString("clsUserId").isEmpty()) {
                            parent.put("clsUserId", kid.getString("clsUserId"));
                        }
                    }
                }
            }
        }
        school.put("master", resolve(ids, s.getString("master")));

        JSONArray seedNotes = seed.optJSONArray("notes");
        for (int i = 0; seedNotes != null && i < seedNotes.length(); i++) {
            JSONObject sn = seedNotes.getJSONObject(i);
            JSONArray about = new JSONArray();
            JSONArray seedAbout = sn.getJSONArray("about");
            for (int k = 0; k < seedAbout.length(); k++) {
                about.put(resolve(ids, seedAbout.getString(k)));
            }
            long at = startedAt - sn.getLong("minutesAgo") * 60000L;
            addNote(resolve(ids, sn.getString("sender")), sn.optInt("type", 1), sn.optInt("entry", 6),
                    sn.optInt("to", 1), sn.optString("text", ""), about, at, true);
        }

        // the app's own account, under the id the app knows it by (AccountDao.defaultObjectId)
        JSONObject service = seed.optJSONObject("serviceAccount");
        if (service != null) {
            users.put(service.getString("id"),
                    newUser(service.getString("id"), service.getString("firstName"), 1, 0, WHO_ADMIN, "", "", created));
        }

        // a class chat for each class and the staff chat of the school, run by the head
        for (JSONObject c : classes.values()) {
            addChat(c.getString("name"), school.getString("master"), c.getString("userId"), schoolUserId, created);
        }
        addChat(s.getString("name"), school.getString("master"), "", schoolUserId, created);
        JSONArray seedEntries = seed.optJSONArray("chatEntries");
        for (int i = 0; seedEntries != null && i < seedEntries.length(); i++) {
            JSONObject se = seedEntries.getJSONObject(i);
            JSONObject chat = orgChat(resolve(ids, se.getString("chat")));
            String sender = resolve(ids, se.getString("sender"));
            if (chat == null || !chatMembers(chat).contains(sender)) {
                throw new IllegalArgumentException("seed chat entry outside a chat of its sender: " + se);
            }
            addChatEntry(chat, sender, 1, se.getString("text"), startedAt - se.getLong("minutesAgo") * 60000L, true);
        }

        // forums: members named by user or class key (a class stands for its teachers and parents)
        JSONArray seedForums = seed.optJSONArray("forums");
        for (int i = 0; seedForums != null && i < seedForums.length(); i++) {
            JSONObject sf = seedForums.getJSONObject(i);
            String owner = resolve(ids, sf.getString("owner"));
            Set<String> members = new LinkedHashSet<>();
            members.add(owner);
            for (String key : strings(sf.getJSONArray("members"))) {
                String id = resolve(ids, key);
                if (classByUserId(id) != null) {
                    members.addAll(classMembers(id));
                } else {
                    members.add(id);
                }
            }
            JSONObject forum = new JSONObject();
            forum.put("id", newId(true));
            forum.put("v", 1);
            forum.put("createAt", created);
            forum.put("name", sf.getString("name"));
            forum.put("desc", sf.optString("desc", ""));
            forum.put("icon", "");
            forum.put("owner", owner);
            forum.put("school", schoolId);
            forum.put("members", new JSONArray(new ArrayList<>(members)));
            forum.put("topics", new JSONArray());
            forum.put("readAt", new JSONObject());
            forums.put(forum.getString("id"), forum);
            JSONArray seedTopics = sf.optJSONArray("topics");
            for (int k = 0; seedTopics != null && k < seedTopics.length(); k++) {
                JSONObject st = seedTopics.getJSONObject(k);
                String sender = resolve(ids, st.getString("sender"));
                if (!members.contains(sender)) {
                    throw new IllegalArgumentException("seed topic by a non-member: " + st);
                }
                long at = startedAt - st.getLong("minutesAgo") * 60000L;
                JSONObject topic = new JSONObject();
                topic.put("id", newId(true));
                topic.put("v", 1);
                topic.put("forumId", forum.getString("id"));
                topic.put("type", 0);
                topic.put("createAt", at);
                topic.put("title", st.getString("title"));
                topic.put("text", st.optString("text", ""));
                topic.put("user", sender);
                topic.put("commentCount", 0);
                topic.put("comments", new JSONArray());
                forum.getJSONArray("topics").put(topic);
                forum.getJSONObject("readAt").put(sender, at);
            }
        }
        loadMedalsAndCredits(seed, ids, created);

        // each download is its address, written over and over to the size the seed gives
        JSONArray seedDownloads = seed.optJSONArray("downloads");
        for (int i = 0; seedDownloads != null && i < seedDownloads.length(); i++) {
            JSONObject sd = seedDownloads.getJSONObject(i);
            String url = sd.getString("url");
            byte[] line = (url + "\n").getBytes(StandardCharsets.UTF_8);
            byte[] data = new byte[sd.getInt("size")];
            for (int k = 0; k < data.length; k++) {
                data[k] = line[k % line.length];
            }
            downloads.put(url.replaceFirst("^https?://", ""), storeFile(sd.optString("type", "f").charAt(0), data, ""));
        }
        JSONArray archived = seed.optJSONArray("archivedClasses");
        for (int i = 0; archived != null && i < archived.length(); i++) {
            addSeedClass(archived.getJSONObject(i), schoolUserId, ids, created);
        }
        if (seed.has("headOffice")) {
            loadHeadOffice(seed.getJSONObject("headOffice"), seedUsers.length(), ids, created);
        }
    }

    /** A school of the seed under its key (its org user's id); a head office has isHQ 1. */
    private JSONObject addSeedSchool(JSONObject s, boolean hq, Map<String, String> ids, long created)
            throws JSONException {
        String schoolId = newId(true);
        String schoolUserId = newId(true);
        ids.put(s.getString("key"), schoolUserId);
        JSONObject school = new JSONObject();
        school.put("id", schoolId);
        school.put("userId", schoolUserId);
        for (String k : new String[] { "name", "abbr", "memo", "desc", "area", "addr", "tel", "mobile",
                "contact", "url" }) {
            school.put(k, s.optString(k, ""));
        }
        school.put("location", s.optJSONArray("location"));
        school.put("createAt", created);
        school.put("isSchoolNameOnTitle", s.optBoolean("isSchoolNameOnTitle", true));
        school.put("isHQ", hq ? 1 : 0);
        for (String k : new String[] { "tpvs", "cpvs", "ppvs" }) {
            school.put(k, s.optJSONArray(k) != null ? s.optJSONArray(k) : new JSONArray());
        }
        schools.put(schoolId, school);
        users.put(schoolUserId, newUser(schoolUserId, s.getString("name"), 2, 1, 0, schoolId, "", created));
        return school;
    }

    /** A class of the school whose org user is given; one with a "year" was archived in that year. */
    private JSONObject addSeedClass(JSONObject c, String schoolUserId, Map<String, String> ids, long created)
            throws JSONException {
        String schoolId = users.get(schoolUserId).getString("school");
        JSONObject cls = new JSONObject();
        cls.put("id", newId(true));
        cls.put("school", schoolId);
        cls.put("name", c.getString("name"));
        cls.put("userId", newId(true));
        cls.put("createAt", created);
        cls.put("archived", c.has("year"));
        cls.put("year", c.optString("year", ""));
        classes.put(cls.getString("id"), cls);
        ids.put(c.getString("key"), cls.getString("userId"));
        users.put(cls.getString("userId"),
                newUser(cls.getString("userId"), c.getString("name"), 2, 3, 0, schoolId, schoolUserId, created));
        return cls;
    }

    /** A user of the seed, of the school whose org user is given; one with a password signs in. */
    private void addSeedUser(JSONObject su, int number, String schoolUserId, Map<String, String> ids, long created)
            throws JSONException {
        String id = ids.get(su.getString("key"));
        JSONObject u = newUser(id, su.getString("firstName"), 1, 0, su.getInt("who"),
                users.get(schoolUserId).getString("school"), schoolUserId, created);
        u.put("gender", su.optInt("gender", 0));
        u.put("doudouNo", String.valueOf(100100 + number));
        u.put("mobile", su.optString("mobile", ""));
        u.put("email", su.optString("email", ""));
        u.put("desc", su.optString("desc", ""));
        if (su.has("birthDay")) {
            u.put("birthDay", LocalDate.parse(su.getString("birthDay"))
                    .atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
        }
        if (su.has("class")) {
            u.put("clsUserId", resolve(ids, su.getString("class")));
        }
        if (su.has("mom")) {
            u.put("momUserId", resolve(ids, su.getString("mom")));
        }
        if (su.has("dad")) {
            u.put("dadUserId", resolve(ids, su.getString("dad")));
        }
        JSONArray chargeOf = new JSONArray();
        JSONArray charge = su.optJSONArray("classes");
        for (int k = 0; charge != null && k < charge.length(); k++) {
            chargeOf.put(resolve(ids, charge.getString(k)));
        }
        u.put("chargeOf", chargeOf);
        users.put(id, u);
        if (su.has("password")) {
            Login login = new Login();
            for (String name : new String[] { u.getString("mobile"), u.getString("email"), u.getString("doudouNo") }) {
                if (!name.isEmpty()) {
                    login.names.add(name);
                }
            }
            login.password = su.getString("password");
            login.initialPassword = login.password;
            login.signedInBefore = su.optBoolean("signedInBefore", true);
            logins.put(id, login);
        }
    }

    /**
     * The head office ("headOffice"): its own school, its other kindergartens ("schools") with
     * their classes and staff ("users", each of a "school" by key), and its branches by key, the
     * seed's kindergarten among them; each new school has its staff chat and its classes' chats.
     */
    private void loadHeadOffice(JSONObject h, int numbered, Map<String, String> ids, long created)
            throws JSONException {
        List<JSONObject> seedSchools = new ArrayList<>();
        seedSchools.add(h);
        JSONArray others = h.optJSONArray("schools");
        for (int i = 0; others != null && i < others.length(); i++) {
            seedSchools.add(others.getJSONObject(i));
        }
        List<JSONObject> made = new ArrayList<>();
        for (JSONObject s : seedSchools) {
            made.add(addSeedSchool(s, s == h, ids, created));
        }
        List<JSONObject> madeClasses = new ArrayList<>();
        JSONArray seedClasses = h.optJSONArray("classes");
        for (int i = 0; seedClasses != null && i < seedClasses.length(); i++) {
            JSONObject c = seedClasses.getJSONObject(i);
            madeClasses.add(addSeedClass(c, resolve(ids, c.getString("school")), ids, created));
        }
        JSONArray seedUsers = h.getJSONArray("users");
        for (int i = 0; i < seedUsers.length(); i++) {
            ids.put(seedUsers.getJSONObject(i).getString("key"), newId(true));
        }
        for (int i = 0; i < seedUsers.length(); i++) {
            JSONObject su = seedUsers.getJSONObject(i);
            addSeedUser(su, numbered + i, resolve(ids, su.getString("school")), ids, created);
        }
        for (int i = 0; i < made.size(); i++) {
            made.get(i).put("master", resolve(ids, seedSchools.get(i).getString("master")));
        }
        for (String key : strings(h.getJSONArray("branches"))) {
            JSONObject branch = schools.get(users.get(resolve(ids, key)).getString("school"));
            branch.put("parentSchool", made.get(0).getString("id"));
        }
        for (JSONObject c : madeClasses) {
            JSONObject school = schools.get(c.getString("school"));
            addChat(c.getString("name"), school.getString("master"), c.getString("userId"),
                    school.getString("userId"), created);
        }
        for (JSONObject school : made) {
            addChat(school.getString("name"), school.getString("master"), "", school.getString("userId"), created);
        }
    }

    /** The school's medals, and the points earned before, each "daysAgo", by users named by key. */
    private void loadMedalsAndCredits(JSONObject seed, Map<String, String> ids, long created) throws JSONException {
        JSONArray seedMedals = seed.optJSONArray("medals");
        for (int i = 0; seedMedals != null && i < seedMedals.length(); i++) {
            JSONObject sm = seedMedals.getJSONObject(i);
            JSONObject medal = new JSONObject();
            medal.put("id", newId(true));
            medal.put("name", sm.getString("name"));
            medal.put("desc", sm.optString("desc", ""));
            medal.put("icon", "");
            medal.put("createAt", created);
            medals.put(medal.getString("id"), medal);
        }
        JSONArray seedCredits = seed.optJSONArray("creditHistory");
        for (int i = 0; seedCredits != null && i < seedCredits.length(); i++) {
            JSONObject sc = seedCredits.getJSONObject(i);
            JSONObject credit = new JSONObject();
            credit.put("user", resolve(ids, sc.getString("user")));
            credit.put("name", sc.getString("name"));
            credit.put("points", sc.getInt("points"));
            credit.put("createAt", startedAt - sc.getLong("daysAgo") * 24 * 3600 * 1000L);
            creditHistory.add(credit);
        }
    }

    private void addChat(String name, String owner, String clsUserId, String schoolUserId, long at)
            throws JSONException {
        JSONObject chat = new JSONObject();
        chat.put("id", newId(true));
        chat.put("v", 1);
        chat.put("createAt", at);
        chat.put("type", 1);
        chat.put("name", name);
        chat.put("icon", "");
        chat.put("owner", owner);
        chat.put("clsUserId", clsUserId);
        chat.put("schoolUserId", schoolUserId);
        chat.put("members", new JSONArray());
        chat.put("entries", new JSONArray());
        chat.put("readAt", new JSONObject());
        chats.put(chat.getString("id"), chat);
    }

    /** Adds an entry in parseChatEntry's shape; its sender has read the chat up to it. */
    JSONObject addChatEntry(JSONObject chat, String senderId, int type, String content, long at, boolean seeded)
            throws JSONException {
        JSONObject entry = new JSONObject();
        entry.put("id", newId(seeded));
        entry.put("createAt", at);
        entry.put("type", type);
        entry.put("content", content);
        entry.put("loc", "");
        entry.put("len", 0);
        entry.put("user", senderId);
        entry.put("extUser", new JSONArray());
        chat.getJSONArray("entries").put(entry);
        chat.getJSONObject("readAt").put(senderId, at);
        return entry;
    }

    private static String resolve(Map<String, String> ids, String key) {
        String id = ids.get(key);
        if (id == null) {
            throw new IllegalArgumentException("seed names an unknown key: " + key);
        }
        return id;
    }

    JSONObject newUser(String id, String name, int type, int orgType, int who, String schoolId,
            String topOrgUserId, long created) throws JSONException {
        JSONObject u = new JSONObject();
        u.put("id", id);
        u.put("firstName", name);
        u.put("type", type);
        u.put("orgType", orgType);
        u.put("who", who);
        u.put("school", schoolId);
        u.put("topOrgUserId", topOrgUserId);
        u.put("v", 1);
        u.put("createAt", created);
        for (String k : new String[] { "mobile", "extMobile", "momUserId", "dadUserId", "doudouNo", "desc",
                "url", "area", "clsUserId", "icon", "cover", "email" }) {
            u.put(k, "");
        }
        u.put("gender", 0);
        u.put("chargeOf", new JSONArray());
        u.put("deleted", false);
        u.put("fromHQ", schools.containsKey(schoolId) ? schools.get(schoolId).optInt("isHQ") : 0);
        u.put("questionsEnabled", 0);
        u.put("lunar", 0);
        u.put("birthDay", 0);
        u.put("3rd", new JSONArray());
        u.put("lbs", false);
        JSONObject notification = new JSONObject();
        for (String k : new String[] { "comment", "emotion", "chat", "fromYuanToYuan" }) {
            notification.put(k, 2);
        }
        u.put("notification", notification);
        JSONObject doodle = new JSONObject();
        doodle.put("m", 1);
        doodle.put("t", 1);
        doodle.put("coEduEnabled", 1);
        u.put("doodleSetting", doodle);
        u.put("smsEnabled", 0);
        u.put("allowSmsAll", 0);
        u.put("smsUtf16Length", 70);
        return u;
    }

    JSONObject addNote(String senderId, int type, int entry, int to, String text, JSONArray about, long at,
            boolean seeded) throws JSONException {
        JSONObject sender = users.get(senderId);
        JSONObject n = new JSONObject();
        n.put("id", newId(seeded));
        n.put("sender", senderId);
        n.put("senderWho", sender.getInt("who"));
        n.put("type", type);
        n.put("entry", entry);
        n.put("to", to);
        n.put("text", text);
        n.put("about", about);
        n.put("school", sender.getString("school"));
        n.put("createAt", at);
        n.put("v", 1);
        n.put("secret", false);
        n.put("deleted", false);
        notes.put(n.getString("id"), n);
        return n;
    }

    // ---- accounts ----

    /** Sends a text by SMS or mail: it is kept in the outbox. */
    void send(String to, String text) {
        outbox.computeIfAbsent(to, k -> new ArrayList<>()).add(text);
    }

    /**
     * A kindergarten registered in the app (MeApi): the school, its org user and its head, who
     * signs in with the mobile and password and has not signed in before; returns the head.
     */
    JSONObject addSchool(String name, String area, String mobile, String password) throws JSONException {
        long now = System.currentTimeMillis();
        JSONObject school = new JSONObject();
        school.put("id", newId(false));
        school.put("userId", newId(false));
        for (String k : new String[] { "abbr", "memo", "desc", "addr", "tel", "contact", "url" }) {
            school.put(k, "");
        }
        school.put("name", name);
        school.put("area", area);
        school.put("mobile", mobile);
        school.put("createAt", now);
        school.put("isSchoolNameOnTitle", true);
        school.put("isHQ", 0);
        for (String k : new String[] { "tpvs", "cpvs", "ppvs" }) {
            school.put(k, new JSONArray());
        }
        schools.put(school.getString("id"), school);
        users.put(school.getString("userId"), newUser(school.getString("userId"), name, 2, 1, 0,
                school.getString("id"), "", now));
        String headId = newId(false);
        JSONObject head = newUser(headId, "", 1, 0, WHO_MASTER, school.getString("id"), school.getString("userId"), now);
        head.put("mobile", mobile);
        head.put("doudouNo", String.valueOf(100100 + users.size()));
        users.put(headId, head);
        school.put("master", headId);
        Login login = new Login();
        login.names.add(mobile);
        login.names.add(head.getString("doudouNo"));
        login.password = password;
        login.initialPassword = password;
        login.signedInBefore = true;
        logins.put(headId, login);
        return head;
    }

    /** The user signed in with this user id and token, or null. */
    JSONObject userForToken(String userId, String token) {
        if (!userId.equals(tokens.get(token))) {
            return null;
        }
        seenAt.put(userId, System.currentTimeMillis());
        return users.get(userId);
    }

    /** The user id a sign-in name (mobile, email or 豆豆号) belongs to, or null. */
    String userIdForLogin(String name) {
        for (Map.Entry<String, Login> e : logins.entrySet()) {
            if (e.getValue().names.contains(name)) {
                return e.getKey();
            }
        }
        return null;
    }

    List<String> describeAccounts() {
        List<String> lines = new ArrayList<>();
        for (Map.Entry<String, Login> e : logins.entrySet()) {
            JSONObject u = users.get(e.getKey());
            lines.add(u.optString("firstName") + " (" + roleName(u.optInt("who")) + "): "
                    + e.getValue().names.get(0) + " / " + e.getValue().password);
        }
        return lines;
    }

    private static String roleName(int who) {
        switch (who) {
        case WHO_DAD: return "爸爸";
        case WHO_MOM: return "妈妈";
        case WHO_TEACHER: return "老师";
        case WHO_MASTER: return "园长";
        case WHO_ADMIN: return "管理员";
        case WHO_FORM_MASTER: return "年级组长";
        case WHO_DOCTOR: return "保健医生";
        default: return "学生";
        }
    }

    // ---- relations ----

    static boolean managesSchool(JSONObject u) {
        int who = u.optInt("who");
        return who == WHO_MASTER || who == WHO_ADMIN;
    }

    static boolean isStaff(JSONObject u) {
        return u.optInt("type") == 1 && u.optInt("who") >= WHO_TEACHER;
    }

    static boolean isParent(JSONObject u) {
        int who = u.optInt("who");
        return u.optInt("type") == 1 && (who == WHO_DAD || who == WHO_MOM);
    }

    static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /** A new activity of this type from the sender for these users (s/activities), kept and returned. */
    JSONObject activity(int type, String sender, JSONArray to) throws JSONException {
        JSONObject act = new JSONObject();
        act.put("id", newId(false));
        act.put("type", type);
        act.put("sender", sender);
        act.put("createAt", System.currentTimeMillis());
        act.put("to", to);
        activities.add(act);
        return act;
    }

    /** The friend request between these two users, whichever of them asked, or null. */
    JSONObject friendRequest(String a, String b) {
        for (JSONObject r : friendRequests) {
            if (r.optString("from").equals(a) && r.optString("to").equals(b)
                    || r.optString("from").equals(b) && r.optString("to").equals(a)) {
                return r;
            }
        }
        return null;
    }

    /** The ids of the children who name this user as their mom or dad. */
    List<String> kidsOf(JSONObject parent) {
        List<String> result = new ArrayList<>();
        String id = parent.optString("id");
        for (JSONObject u : users.values()) {
            if (u.optInt("type") == 1 && u.optInt("who") == WHO_KID && !u.optBoolean("deleted")
                    && (id.equals(u.optString("momUserId")) || id.equals(u.optString("dadUserId")))) {
                result.add(u.optString("id"));
            }
        }
        return result;
    }

    /** The class org users a user belongs to or teaches. */
    Set<String> classUserIdsOf(JSONObject u) {
        Set<String> result = new LinkedHashSet<>();
        if (isParent(u)) {
            for (String kidId : kidsOf(u)) {
                JSONObject kid = users.get(kidId);
                if (!kid.optString("clsUserId").isEmpty()) {
                    result.add(kid.optString("clsUserId"));
                }
            }
        } else if (u.optInt("who") == WHO_TEACHER || u.optInt("who") == WHO_FORM_MASTER) {
            result.addAll(strings(u.optJSONArray("chargeOf")));
        } else if (!u.optString("clsUserId").isEmpty()) {
            result.add(u.optString("clsUserId"));
        }
        return result;
    }

    /** The teachers and parents of a class (by its org user). */
    List<String> classMembers(String classUserId) {
        List<String> result = new ArrayList<>();
        for (JSONObject u : users.values()) {
            if (!u.optBoolean("deleted") && (isStaff(u) || isParent(u)) && classUserIdsOf(u).contains(classUserId)) {
                result.add(u.optString("id"));
            }
        }
        return result;
    }

    /**
     * Who is in a chat: a class chat holds the class's teachers and parents, the head, admins and
     * the doctor; the staff chat the school's staff; any other chat its own member list.
     */
    List<String> chatMembers(JSONObject chat) {
        String cls = chat.optString("clsUserId");
        JSONObject org = users.get(chat.optString("schoolUserId"));
        if (chat.optInt("type") != 1 || org == null) {
            return strings(chat.optJSONArray("members"));
        }
        List<String> result = new ArrayList<>();
        for (JSONObject u : users.values()) {
            if (!u.optBoolean("deleted") && u.optString("school").equals(org.optString("school"))
                    && (cls.isEmpty() ? isStaff(u) : managesSchool(u) || u.optInt("who") == WHO_DOCTOR)) {
                result.add(u.optString("id"));
            }
        }
        if (!cls.isEmpty()) {
            for (String id : classMembers(cls)) {
                if (!result.contains(id)) {
                    result.add(id);
                }
            }
        }
        return result;
    }

    /** The class chat of a class org user, or the staff chat of a school org user; null if none. */
    JSONObject orgChat(String orgUserId) {
        for (JSONObject chat : chats.values()) {
            String cls = chat.optString("clsUserId");
            if (chat.optInt("type") == 1
                    && (orgUserId.equals(cls) || cls.isEmpty() && orgUserId.equals(chat.optString("schoolUserId")))) {
                return chat;
            }
        }
        return null;
    }

    /** The head office of a school: the school itself if it is one, else its parentSchool; null if none. */
    JSONObject headOffice(String schoolId) {
        JSONObject school = schools.get(schoolId);
        if (school == null || school.optInt("isHQ") == 1) {
            return school;
        }
        return schools.get(school.optString("parentSchool"));
    }

    /** The schools of a school's head office, the head office first, then its branches; the school alone outside one. */
    List<JSONObject> group(String schoolId) {
        JSONObject hq = headOffice(schoolId);
        List<JSONObject> result = new ArrayList<>();
        if (hq == null) {
            result.add(schools.get(schoolId));
            return result;
        }
        result.add(hq);
        for (JSONObject school : schools.values()) {
            if (hq.optString("id").equals(school.optString("parentSchool"))) {
                result.add(school);
            }
        }
        return result;
    }

    /** Whether the user is a head or admin of a head office and the school is one of its group. */
    boolean managesForHq(JSONObject u, String schoolId) {
        return u.optInt("fromHQ") == 1 && managesSchool(u)
                && group(u.optString("school")).contains(schools.get(schoolId));
    }

    /** Forum members see a forum; so do those managing its school (User.canManageForum). */
    static boolean seesForum(JSONObject forum, JSONObject viewer) {
        return forum.optString("school").equals(viewer.optString("school"))
                && (managesSchool(viewer) || strings(forum.optJSONArray("members")).contains(viewer.optString("id")));
    }

    /** How many of the chat entries or topics under listKey others added after the user last read. */
    static int unread(JSONObject record, String listKey, String userId) {
        long readAt = record.optJSONObject("readAt").optLong(userId, 0);
        JSONArray items = record.optJSONArray(listKey);
        int count = 0;
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item.optLong("createAt") > readAt && !userId.equals(item.optString("user"))) {
                count++;
            }
        }
        return count;
    }

    /** The ClassEntity record whose org user is this id, or null. */
    JSONObject classByUserId(String classUserId) {
        for (JSONObject c : classes.values()) {
            if (c.optString("userId").equals(classUserId)) {
                return c;
            }
        }
        return null;
    }

    /** Whether the viewer may change this user's profile, cover or icon. */
    boolean mayEdit(JSONObject viewer, JSONObject target) {
        if (viewer.optString("id").equals(target.optString("id"))) {
            return true;
        }
        if (!viewer.optString("school").equals(target.optString("school"))) {
            return false;
        }
        if (managesSchool(viewer)) {
            return true;
        }
        boolean kid = target.optInt("type") == 1 && target.optInt("who") == WHO_KID;
        return kid && (kidsOf(viewer).contains(target.optString("id"))
                || classUserIdsOf(viewer).contains(target.optString("clsUserId")) && isStaff(viewer));
    }

    // ---- wire shapes ----

    static JSONObject copy(JSONObject from, String[] keys, JSONObject into) throws JSONException {
        for (String k : keys) {
            if (from.has(k)) {
                into.put(k, from.get(k));
            }
        }
        return into;
    }

    /** A user in parseUser's keys; a head-office user's school is its head office, wherever its token acts. */
    private JSONObject wireUser(JSONObject u) throws JSONException {
        JSONObject json = copy(u, USER_KEYS, new JSONObject());
        JSONObject hq = headOffice(u.optString("school"));
        if (u.optInt("fromHQ") == 1 && hq != null) {
            json.put("school", hq.getString("id"));
        }
        return json;
    }

    /** A user as s/batch/user answers it; the initial password only to those managing the school. */
    JSONObject userJson(JSONObject u, JSONObject viewer) throws JSONException {
        JSONObject json = wireUser(u);
        Login login = logins.get(u.getString("id"));
        if (login != null && managesSchool(viewer) && viewer.optString("school").equals(u.optString("school"))
                && login.password.equals(login.initialPassword)) {
            json.put("initialPasswd", login.initialPassword);
        }
        return json;
    }

    /** The signed-in user's own profile (s/me/profile); "tag" holds the push tags of school and classes. */
    JSONObject profileJson(JSONObject u) throws JSONException {
        JSONObject json = copy(u, PROFILE_KEYS, wireUser(u));
        JSONArray tags = new JSONArray();
        tags.put("school_" + u.optString("school"));
        for (String cls : classUserIdsOf(u)) {
            tags.put("class_" + cls);
        }
        json.put("tag", tags);
        return json;
    }
}
