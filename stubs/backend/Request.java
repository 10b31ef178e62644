/*
 * Part of the stand-in for the vendor's backend server (which can't be had here): one parsed
 * HTTP request. Retrofit sends @FormUrlEncoded @Field pairs, @Body JSON and @Multipart @Part
 * sections; all of them end up here as fields (and files for multipart file parts). Of the
 * headers only brand_id is read: the brand the app's APIServiceHeader names.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request {
    public final String method;
    /** Path without leading slash, e.g. "restaurant_login". */
    public final String path;
    /** Query, form, multipart text fields and top-level JSON primitives, by name. */
    public final Map<String, String> fields = new LinkedHashMap<>();
    /** Multipart file parts: part name -> bytes. */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    /** The JSON body, when one was sent (else null). */
    public JsonElement json;
    /** The brand_id header (the app's logged-in brand), or null when it was not sent. */
    public String brandId;

    Request(String method, String path) {
        this.method = method;
        this.path = path;
    }

    /** A field as sent, or null when it was not sent. */
    public String f(String name) {
        return fields.get(name);
    }

    /** A field as sent, or "" when it was not sent. */
    public String s(String name) {
        String v = fields.get(name);
        return v == null ? "" : v;
    }

    public boolean has(String name) {
        return fields.containsKey(name);
    }

    /** The JSON body as an object (empty object when there is none). */
    public JsonObject body() {
        return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
    }

    static Request read(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        while (path.startsWith("/")) path = path.substring(1);
        Request r = new Request(ex.getRequestMethod(), path);
        r.brandId = ex.getRequestHeaders().getFirst("brand_id");
        parseUrlEncoded(ex.getRequestURI().getRawQuery(), r.fields);
        byte[] raw = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type.toLowerCase();
        if (raw.length == 0) return r;
        if (type.startsWith("multipart/")) {
            parseMultipart(raw, boundary(ex.getRequestHeaders().getFirst("Content-Type")), r);
        } else if (type.contains("json")) {
            parseJson(new String(raw, StandardCharsets.UTF_8), r);
        } else {
            String text = new String(raw, StandardCharsets.UTF_8);
            String t = text.trim();
            if (t.startsWith("{") || t.startsWith("[")) parseJson(t, r);
            else parseUrlEncoded(text, r.fields);
        }
        return r;
    }

    private static void parseJson(String text, Request r) {
        r.json = JsonParser.parseString(text);
        if (r.json.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : r.json.getAsJsonObject().entrySet()) {
                if (e.getValue().isJsonPrimitive()) r.fields.put(e.getKey(), e.getValue().getAsString());
            }
        }
    }

    private static void parseUrlEncoded(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static String boundary(String contentType) {
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith("boundary=")) {
                String b = p.substring(9);
                if (b.startsWith("\"") && b.endsWith("\"")) b = b.substring(1, b.length() - 1);
                return b;
            }
        }
        return "";
    }

    /** Splits a multipart body on its boundary; each part has headers, a blank line, content. */
    private static void parseMultipart(byte[] raw, String boundary, Request r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(raw, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < raw.length && raw[start] == '-' && raw[start + 1] == '-') break;
            start += 2; // CRLF after the boundary
            int next = indexOf(raw, delim, start);
            if (next < 0) break;
            int end = next - 2; // CRLF before the next boundary
            int headEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > end) { pos = next; continue; }
            String head = new String(raw, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = new byte[Math.max(0, end - (headEnd + 4))];
            System.arraycopy(raw, headEnd + 4, content, 0, content.length);
            String name = param(head, "name");
            String filename = param(head, "filename");
            if (name != null) {
                if (filename != null) r.files.put(name, content);
                else r.fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String param(String head, String key) {
        String lower = head.toLowerCase();
        int i = lower.indexOf("; " + key + "=\"");
        if (i < 0) i = lower.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int s = head.indexOf('"', i) + 1;
        int e = head.indexOf('"', s);
        return e < 0 ? null : head.substring(s, e);
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
