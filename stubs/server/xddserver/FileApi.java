/*
 * Stand-in for the app's school server: its file server. s/file/server/signin names this server's
 * own address as the file server host, so the app's plain-HTTP uploads (api/FileUploader, in
 * parts, resumable) and downloads (api/ResumableDownloadRequest: images, voice, video, with a
 * Range header) come back here. Files are kept in memory; a file is served at /2/f/<oid>, and the
 * image size suffixes the app adds (/m, /t, /i) serve the same bytes. The seed's downloads are
 * files made here when the stand-in starts and served at the addresses the app names for them
 * (DownloadDemoActivity's, on hosts this server stands in for).
 */
package xddserver;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

final class FileApi {

    private static final Pattern RANGE = Pattern.compile("(\\d+)-(\\d+)/(\\d+)");
    private static final Pattern BYTES = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static final int DEFAULT_PART_SIZE = 100 * 1024;

    private final State state;

    FileApi(State state) {
        this.state = state;
    }

    void register(Router router) {
        router.add("GET", "s/file/server/signin", this::signIn);
        router.add("POST", "s/file/{}/part/{}", this::part);
        router.add("GET", "s/file/upload/{}/{}", this::uploadStatus);
        router.add("GET", "f/{}", this::download);
        router.add("GET", "f/{}/{}", this::download);
        router.add("GET", "f/{}/{}/{}", this::download);
    }

    private void signIn(Exchange ex) throws Exception {
        JSONObject data = new JSONObject();
        data.put("host", state.selfHost);
        data.put("namespace", namespaceOf(ex.user));
        ex.data(data);
    }

    private static String namespaceOf(JSONObject user) {
        return "yuan-" + user.optString("school");
    }

    private void checkNamespace(Exchange ex, String namespace) {
        if (!namespace.equals(namespaceOf(ex.user))) {
            throw new ApiError(403, 0, "没有权限使用这个空间：" + namespace);
        }
    }

    /** One part: file, range "start-end/total", upid after the first; the last brings md5. */
    private void part(Exchange ex) throws Exception {
        String kind = ex.groups[0];
        if (!kind.equals("i") && !kind.equals("v") && !kind.equals("a")) {
            throw new ApiError(404, 0, "没有这种上传类型：" + kind);
        }
        checkNamespace(ex, ex.groups[1]);
        Exchange.Part file = ex.files.get("file");
        Matcher range = RANGE.matcher(ex.param("range", ""));
        if (file == null || !range.matches()) {
            throw new ApiError(400, 0, "缺少文件或范围");
        }
        long start = Long.parseLong(range.group(1));
        long end = Long.parseLong(range.group(2));
        long total = Long.parseLong(range.group(3));
        if (end < start || end >= total || file.data.length != end - start + 1) {
            throw new ApiError(400, 0, "范围与分片大小不符");
        }
        String upid = ex.param("upid");
        State.Upload upload;
        if (upid == null) {
            upload = new State.Upload(state.newId(false), kind.charAt(0), ex.user.getString("id"));
            state.uploads.put(upload.upid, upload);
        } else {
            upload = state.uploads.get(upid);
            if (upload == null) {
                throw new ApiError(400, 0, "上传不存在：" + upid);
            }
            if (!upload.owner.equals(ex.user.getString("id"))) {
                throw new ApiError(403, 0, "不是你的上传");
            }
            if (upload.result != null) {
                throw new ApiError(409, 0, "上传已完成");
            }
        }
        // a part may only follow the parts already held, or replace the ones after a part boundary
        long held = 0;
        int keep = 0;
        while (keep < upload.partSizes.size() && held < start) {
            held += upload.partSizes.get(keep++);
        }
        if (held != start) {
            throw new ApiError(400, 0, "分片没有接着已上传的部分");
        }
        if (keep < upload.partSizes.size()) {
            byte[] kept = Arrays.copyOf(upload.data.toByteArray(), (int) held);
            upload.data.reset();
            upload.data.write(kept);
            upload.partSizes.subList(keep, upload.partSizes.size()).clear();
            upload.partMd5s.subList(keep, upload.partMd5s.size()).clear();
        }
        upload.data.write(file.data);
        upload.partSizes.add(file.data.length);
        upload.partMd5s.add(md5(file.data));

        JSONObject data = new JSONObject();
        data.put("upid", upload.upid);
        if (end == total - 1) {
            byte[] whole = upload.data.toByteArray();
            String md5 = ex.param("md5");
            if (whole.length != total || (md5 != null && !md5.equalsIgnoreCase(md5(whole)))) {
                throw new ApiError(400, 0, "文件的 md5 或大小不符");
            }
            String oid = state.storeFile(upload.type, whole, upload.owner);
            data.put("oid", oid);
            data.put("url", state.fileUrl(oid));
            data.put("size", whole.length);
            for (String k : new String[] { "picWidth", "picHeight", "len" }) {
                if (ex.param(k) != null) {
                    data.put(k, ex.longParam(k, 0));
                }
            }
            upload.result = data;
        }
        ex.data(data);
    }

    /** What a resumed upload already holds, part by part, so the app can skip those bytes. */
    private void uploadStatus(Exchange ex) throws Exception {
        checkNamespace(ex, ex.groups[1]);
        State.Upload upload = state.uploads.get(ex.groups[0]);
        if (upload == null || upload.result != null || !upload.owner.equals(ex.user.getString("id"))) {
            throw new ApiError(400, 0, "没有未完成的上传：" + ex.groups[0]);
        }
        JSONArray parts = new JSONArray();
        for (int i = 0; i < upload.partSizes.size(); i++) {
            JSONObject p = new JSONObject();
            p.put("partNum", i);
            p.put("md5", upload.partMd5s.get(i));
            p.put("partSize", upload.partSizes.get(i));
            parts.put(p);
        }
        JSONObject data = new JSONObject();
        data.put("upid", upload.upid);
        data.put("defaultPartSize", DEFAULT_PART_SIZE);
        data.put("parts", parts);
        ex.data(data);
    }

    private void download(Exchange ex) {
        for (int i = 1; i < ex.groups.length; i++) {
            if (!ex.groups[i].matches("[imt]")) {
                throw new ApiError(404, 1, "文件不存在");
            }
        }
        serve(ex, ex.groups[0]);
    }

    /** Answers the stored file, or the part of it that a Range header asks for. */
    void serve(Exchange ex, String oid) {
        State.StoredFile file = state.files.get(oid);
        if (file == null) {
            throw new ApiError(404, 1, "文件不存在");
        }
        String type = contentType(file);
        String range = ex.headers.get("range");
        Matcher m = range == null ? null : BYTES.matcher(range.trim());
        if (m == null || !m.matches()) {
            ex.bytes(200, type, file.data);
            return;
        }
        long total = file.data.length;
        long from = Long.parseLong(m.group(1));
        long to = m.group(2).isEmpty() ? total - 1 : Math.min(Long.parseLong(m.group(2)), total - 1);
        if (from >= total || to < from) {
            ex.responseHeaders.put("Content-Range", "bytes */" + total);
            throw new ApiError(416, 0, "范围超出了文件");
        }
        ex.bytes(206, type, Arrays.copyOfRange(file.data, (int) from, (int) to + 1));
        ex.responseHeaders.put("Content-Range", "bytes " + from + "-" + to + "/" + total);
    }

    private static String contentType(State.StoredFile file) {
        byte[] d = file.data;
        if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') {
            return "image/png";
        }
        if (d.length > 2 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        if (d.length > 3 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') {
            return "image/gif";
        }
        switch (file.type) {
        case 'v': return "video/mp4";
        case 'a': return "audio/amr";
        default: return "application/octet-stream";
        }
    }

    static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
