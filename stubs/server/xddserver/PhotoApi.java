/*
 * Stand-in for the app's school server: the cover and icon albums (api/PhotosRequest: a user's
 * covers or icons, an album's photos by its id, using one of them again, deleting one), the
 * system covers (api/CityListRequest's "init", which also names the provinces) and the deletion
 * of a picture from a note (api/NoteImageRequest). A picture becomes part of an album when it is
 * made a cover or icon (ProfileApi). The system covers are plain pictures of the seed's colours,
 * drawn here and kept on the file server.
 */
package xddserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PhotoApi {

    private final State state;
    private final NoteApi notes;
    private final NoteEditApi noteEdits;
    private final JSONArray coverUrls = new JSONArray();

    /** The running stand-in's, for the methods for tests. */
    private static State running;

    PhotoApi(State state) throws Exception {
        this.state = state;
        running = state;
        this.notes = new NoteApi(state);
        this.noteEdits = new NoteEditApi(state);
        for (String colour : State.strings(state.systemCovers)) {
            BufferedImage image = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    image.setRGB(x, y, Color.decode(colour).getRGB());
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            coverUrls.put(state.fileUrl(state.storeFile('i', png.toByteArray(), "")));
        }
    }

    /** For tests: what the user (a person, class or school) of this name holds as its cover or icon. */
    public static String picture(String name, String field) {
        synchronized (running) {
            for (JSONObject u : running.users.values()) {
                if (name.equals(u.optString("firstName"))) {
                    return u.optString(field);
                }
            }
            return null;
        }
    }

    /** For tests: the pictures of the cover or icon album of the user of this name, newest first. */
    public static List<String> album(String name, String purpose) {
        synchronized (running) {
            List<JSONObject> photos = new ArrayList<>();
            for (JSONObject u : running.users.values()) {
                if (name.equals(u.optString("firstName"))) {
                    photos.addAll(running.albums.getOrDefault(u.optString("id") + "/" + purpose, new ArrayList<>()));
                }
            }
            photos.sort((a, b) -> Long.compare(b.optLong("lastModified"), a.optLong("lastModified")));
            List<String> urls = new ArrayList<>();
            for (JSONObject photo : photos) {
                urls.add(photo.optString("url"));
            }
            return urls;
        }
    }

    /** For tests: the id of the cover or icon album of the user of this name, or null. */
    public static String albumId(String name, String purpose) {
        synchronized (running) {
            for (JSONObject u : running.users.values()) {
                String id = running.albumIds.get(u.optString("id") + "/" + purpose);
                if (name.equals(u.optString("firstName")) && id != null) {
                    return id;
                }
            }
            return null;
        }
    }

    void register(Router router) {
        router.add("GET", "init", this::init);
        router.add("GET", "s/me/album/{}/photoes", this::photos);
        router.add("GET", "s/album/{}/photoes", this::albumPhotos);
        router.add("POST", "s/me/use/{}", this::use);
        router.add("DELETE", "s/me/album/{}/photo/{}", this::delete);
        router.add("DELETE", "s/note/{}/image", this::deleteNoteImage);
    }

    /** The system covers, and the provinces with their cities as far as the seed names them. */
    private void init(Exchange ex) throws Exception {
        JSONObject data = new JSONObject();
        data.put("covers", coverUrls);
        data.put("provinces", state.provinces != null ? state.provinces : new JSONArray());
        ex.data(data);
    }

    /** The user whose album is meant: "xrep" names one the caller may change, else the caller. */
    private JSONObject owner(Exchange ex) {
        String xrep = ex.param("xrep");
        if (xrep == null || xrep.isEmpty()) {
            return ex.user;
        }
        JSONObject target = state.users.get(xrep);
        if (target == null) {
            throw new ApiError(404, 0, "没有这个用户：" + xrep);
        }
        if (!state.mayEdit(ex.user, target)) {
            throw new ApiError(403, 0, "没有权限修改这个用户");
        }
        return target;
    }

    private List<JSONObject> album(Exchange ex, JSONObject owner) {
        String purpose = ex.groups[0];
        if (!purpose.equals("cover") && !purpose.equals("icon")) {
            throw new ApiError(404, 0, "相册不存在：" + purpose);
        }
        return state.albums.computeIfAbsent(owner.optString("id") + "/" + purpose, k -> new ArrayList<>());
    }

    private static JSONObject find(List<JSONObject> album, String photoId) {
        for (JSONObject photo : album) {
            if (photo.optString("id").equals(photoId)) {
                return photo;
            }
        }
        throw new ApiError(404, 0, "照片不存在：" + photoId);
    }

    private void photos(Exchange ex) throws Exception {
        page(ex, album(ex, owner(ex)));
    }

    /** The photos of the album with this id, whosever it is. */
    private void albumPhotos(Exchange ex) throws Exception {
        for (Map.Entry<String, String> album : state.albumIds.entrySet()) {
            if (album.getValue().equals(ex.groups[0])) {
                page(ex, state.albums.get(album.getKey()));
                return;
            }
        }
        throw new ApiError(404, 0, "相册不存在：" + ex.groups[0]);
    }

    /** Newest first: photos changed after "since" and before "until" (ms), at most "count". */
    private void page(Exchange ex, List<JSONObject> album) throws Exception {
        long since = ex.longParam("since", 0);
        long until = ex.longParam("until", 0);
        int count = (int) Math.max(1, Math.min(100, ex.longParam("count", 32)));
        List<JSONObject> page = new ArrayList<>();
        for (JSONObject photo : album) {
            long at = photo.getLong("lastModified");
            if ((since == 0 || at >= since) && (until == 0 || at <= until)) {
                page.add(photo);
            }
        }
        page.sort((a, b) -> Long.compare(b.optLong("lastModified"), a.optLong("lastModified")));
        ex.data(new JSONArray(page.subList(0, Math.min(count, page.size()))));
    }

    /** Makes a photo of the album the user's cover or icon again; it moves to the album's front. */
    private void use(Exchange ex) throws Exception {
        JSONObject owner = owner(ex);
        JSONObject photo = find(album(ex, owner), ex.param("photoId", ""));
        owner.put(ex.groups[0], photo.getString("url"));
        owner.put("v", owner.getInt("v") + 1);
        photo.put("lastModified", System.currentTimeMillis());
        JSONObject data = new JSONObject();
        data.put("url", photo.getString("url"));
        ex.data(data);
    }

    /** Deletes a photo of the album; the one in use is refused with 400. */
    private void delete(Exchange ex) throws Exception {
        JSONObject owner = owner(ex);
        List<JSONObject> album = album(ex, owner);
        JSONObject photo = find(album, ex.groups[1]);
        if (photo.getString("url").equals(owner.optString(ex.groups[0]))) {
            throw new ApiError(400, 0, "照片正在使用中");
        }
        album.remove(photo);
        ex.data(new JSONObject());
    }

    /**
     * Takes the picture "url" out of a note, as Profile.canDeleteNotePicture allows: by those who
     * may manage the note, and never its last picture.
     */
    private void deleteNoteImage(Exchange ex) throws Exception {
        JSONObject note = state.notes.get(ex.groups[0]);
        if (note == null || note.optBoolean("deleted") || !notes.visible(note, ex.user)) {
            throw new ApiError(404, 0, "动态不存在：" + ex.groups[0]);
        }
        if (!noteEdits.mayManage(ex.user, note)) {
            throw new ApiError(403, 0, "没有权限修改这条动态");
        }
        JSONArray images = note.optJSONArray("images");
        if (images == null || images.length() <= 1) {
            throw new ApiError(400, 0, "动态的最后一张图片不能删除");
        }
        String url = ex.param("url", "");
        for (int i = 0; i < images.length(); i++) {
            if (url.equals(images.getJSONObject(i).optString("url"))) {
                images.remove(i);
                note.put("v", note.getInt("v") + 1);
                ex.data(new JSONObject());
                return;
            }
        }
        throw new ApiError(404, 0, "动态中没有这张图片");
    }
}
