// Backend stand-in (stubs/server): one request as the handlers see it.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Path params, query, JSON body (@Body), form fields (@Field) and multipart parts (@Part), and the
 * logged-in user (null when no valid token came with it).
 */
public class Request {

    public static class Part {
        public String name;
        public String filename;
        public String contentType;
        public byte[] data;

        public String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    public final String method;
    public final String path;
    public final Map<String, String> params;
    public final Map<String, String> query = new HashMap<>();
    public final Map<String, String> fields = new HashMap<>();
    public final List<Part> parts = new ArrayList<>();
    public JsonObject json;
    public User user;
    private final HttpExchange ex;
    private final int port;

    Request(HttpExchange ex, Map<String, String> params, int port) throws IOException {
        this.ex = ex;
        this.port = port;
        this.method = ex.getRequestMethod();
        this.path = ex.getRequestURI().getPath();
        this.params = params;
        decodeForm(ex.getRequestURI().getRawQuery(), query);
        byte[] body = readAll(ex.getRequestBody());
        String type = header("Content-Type") == null ? "" : header("Content-Type").toLowerCase();
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (type.startsWith("multipart/")) {
            parseMultipart(body, header("Content-Type"));
        } else if (type.contains("x-www-form-urlencoded")) {
            decodeForm(text, fields);
        } else if (text.startsWith("{")) {
            json = JsonParser.parseString(text).getAsJsonObject();
        }
    }

    public String header(String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    /** The address the client used, e.g. http://127.0.0.1:8086, for URLs it will read back. */
    public String baseUrl() {
        String host = header("Host");
        return "http://" + (host == null ? "127.0.0.1:" + port : host);
    }

    public String param(String name) {
        return params.get(name);
    }

    /** A value by name from the JSON body, the form fields or text parts, or the query; null if absent. */
    public String str(String name) {
        if (json != null && json.has(name) && !json.get(name).isJsonNull()) {
            JsonElement e = json.get(name);
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
        if (fields.containsKey(name)) return fields.get(name);
        return query.get(name);
    }

    /** Like str, but "" for an absent value. */
    public String s(String name) {
        String v = str(name);
        return v == null ? "" : v.trim();
    }

    /** The first part of the name, or null. */
    public Part part(String name) {
        for (Part p : parts) if (name.equals(p.name)) return p;
        return null;
    }

    private static void decodeForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (Exception ignored) {
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /**
     * Splits a multipart/form-data body at its boundary. Parts without a file name are also kept
     * as fields; a part sent as a JSON string (Retrofit's Gson converter for a String @Part) is
     * unquoted.
     */
    private void parseMultipart(byte[] body, String contentType) {
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            Part part = new Part();
            for (String line : new String(body, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-type:")) part.contentType = line.substring(13).trim();
                if (lower.startsWith("content-disposition:")) {
                    part.name = attribute(line, "name");
                    part.filename = attribute(line, "filename");
                }
            }
            part.data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            if (part.name != null) {
                parts.add(part);
                if (part.filename == null) fields.put(part.name, unquote(part));
            }
            pos = next;
        }
    }

    private static String unquote(Part part) {
        String text = part.text();
        if (part.contentType != null && part.contentType.contains("json") && text.startsWith("\"")) {
            return JsonParser.parseString(text).getAsString();
        }
        return text;
    }

    private static String attribute(String header, String name) {
        for (String p : header.split(";")) {
            p = p.trim();
            if (p.startsWith(name + "=")) return p.substring(name.length() + 1).replace("\"", "");
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int i = from; i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) {
                if (data[i + j] != target[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
