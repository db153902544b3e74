/*
 * Stand-in for the app's school server: one request and its answer. Parameters come from the
 * query string and from the body, which the app sends as multipart/form-data (HttpRequester's
 * MultipartEntity: text parts in UTF-8, files as "pic", "voice", "video" or "file").
 */
package xddserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class Exchange {

    /** One uploaded file part. */
    static final class Part {
        final String fileName;
        final byte[] data;

        Part(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    final String method;
    /** The path below /2/, without the query. */
    final String path;
    final Map<String, String> headers;
    final Map<String, List<String>> params = new LinkedHashMap<>();
    final Map<String, Part> files = new LinkedHashMap<>();

    /** Set by the router: captures of the route pattern, and the signed-in user for s/ paths. */
    String[] groups = new String[0];
    JSONObject user;
    String token;

    int status = 200;
    String contentType = "application/json; charset=utf-8";
    byte[] body = new byte[0];
    final Map<String, String> responseHeaders = new LinkedHashMap<>();

    private final String query;
    private final byte[] requestBody;

    Exchange(String method, String target, Map<String, String> headers, byte[] requestBody) {
        this.method = method;
        this.headers = headers;
        this.requestBody = requestBody;
        int q = target.indexOf('?');
        String rawPath = q >= 0 ? target.substring(0, q) : target;
        this.query = q >= 0 ? target.substring(q + 1) : "";
        this.path = rawPath.startsWith("/2/") ? rawPath.substring(3) : rawPath;
    }

    /** Reads the query string and the form body into params and files. */
    void parseParams() {
        parseUrlEncoded(query);
        String type = headers.getOrDefault("content-type", "");
        if (type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            parseMultipart(requestBody, type);
        } else if (requestBody.length > 0) {
            parseUrlEncoded(new String(requestBody, StandardCharsets.UTF_8));
        }
    }

    String param(String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    String param(String name, String fallback) {
        String value = param(name);
        return value != null ? value : fallback;
    }

    List<String> paramList(String name) {
        List<String> values = params.get(name);
        return values != null ? values : Collections.<String>emptyList();
    }

    long longParam(String name, long fallback) {
        String value = param(name);
        try {
            return value != null ? Long.parseLong(value.trim()) : fallback;
        } catch (NumberFormatException e) {
            throw new ApiError(400, 0, name + " 不是数字");
        }
    }

    /** The "userid:token" pair of a Basic Authorization header, or null. */
    String[] credentials() {
        String auth = headers.get("authorization");
        if (auth == null || !auth.regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        try {
            String pair = new String(Base64.getMimeDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = pair.indexOf(':');
            return colon < 0 ? null : new String[] { pair.substring(0, colon), pair.substring(colon + 1) };
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Answers {"data": data} with 200. */
    void data(Object data) {
        JSONObject json = new JSONObject();
        try {
            json.put("data", data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        json(json);
    }

    /** Answers a whole JSON object with 200. */
    void json(JSONObject json) {
        status = 200;
        contentType = "application/json; charset=utf-8";
        body = json.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Answers {"code": code, "msg": msg} with the status, as the app's onServerError reads it. */
    void error(int status, int code, String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        this.status = status;
        contentType = "application/json; charset=utf-8";
        body = json.toString().getBytes(StandardCharsets.UTF_8);
    }

    void bytes(int status, String contentType, byte[] data) {
        this.status = status;
        this.contentType = contentType;
        this.body = data;
    }

    private void add(String name, String value) {
        params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
    }

    private void parseUrlEncoded(String query) {
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            add(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private void parseMultipart(byte[] data, String contentType) {
        String boundary = null;
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                boundary = piece.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            throw new ApiError(400, 0, "上传的内容缺少分隔符");
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(data, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') {
                break; // closing delimiter
            }
            start = skipLine(data, start);
            int next = indexOf(data, delimiter, start);
            if (next < 0) {
                throw new ApiError(400, 0, "上传的内容不完整");
            }
            // the part ends before the CRLF that precedes the next delimiter
            int partEnd = next >= 2 && data[next - 2] == '\r' ? next - 2 : next - 1;
            String name = null;
            String fileName = null;
            int pos = start;
            while (true) {
                int lineEnd = skipLine(data, pos);
                String line = new String(data, pos, lineEnd - pos, StandardCharsets.UTF_8).trim();
                pos = lineEnd;
                if (line.isEmpty()) {
                    break;
                }
                if (line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) {
                    name = attribute(line, "name");
                    fileName = attribute(line, "filename");
                }
            }
            byte[] value = new byte[Math.max(0, partEnd - pos)];
            System.arraycopy(data, pos, value, 0, value.length);
            if (name != null) {
                if (fileName != null) {
                    files.put(name, new Part(fileName, value));
                } else {
                    add(name, new String(value, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static String attribute(String header, String attr) {
        for (String piece : header.split(";")) {
            piece = piece.trim();
            if (piece.startsWith(attr + "=")) {
                return piece.substring(attr.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int skipLine(byte[] data, int pos) {
        while (pos < data.length && data[pos] != '\n') {
            pos++;
        }
        return Math.min(pos + 1, data.length);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
