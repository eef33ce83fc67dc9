// Backend stand-in (stubs/server): a small in-memory replacement for the app's own backend, written
// from the app's Retrofit calls. It runs alone (main) or in-process from tests (start(0)).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * The server core: a route table keyed by method and path pattern ({name} segments, a last
 * {name*} takes the rest of the path), matched case-insensitively. Each job's endpoints are
 * registered by one class (AccountApi, ...). Replies use the app's envelopes (status, message,
 * result, rows, total); a call it can't serve answers status=false with a message, HTTP 200.
 */
public class BackendServer {

    public interface Handler {
        /** Returns a JsonElement (sent as JSON) or a Reply (sent as it is). */
        Object handle(Request r) throws Exception;
    }

    /** A raw answer: HTTP code, content type and bytes. */
    public static class Reply {
        final int code;
        final String type;
        final byte[] body;

        public Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    static class Route {
        final String method;
        final String[] segs;
        final boolean login;
        final Handler handler;

        Route(String method, String path, boolean login, Handler handler) {
            this.method = method;
            this.segs = split(path.trim());
            this.login = login;
            this.handler = handler;
        }

        Map<String, String> match(String[] parts) {
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < segs.length; i++) {
                String s = segs[i];
                if (s.startsWith("{") && s.endsWith("*}") && i == segs.length - 1 && i < parts.length) {
                    params.put(s.substring(1, s.length() - 2), String.join("/", Arrays.copyOfRange(parts, i, parts.length)));
                    return params;
                }
                if (i >= parts.length) return null;
                if (s.startsWith("{") && s.endsWith("}")) params.put(s.substring(1, s.length() - 1), parts[i]);
                else if (!s.equalsIgnoreCase(parts[i])) return null;
            }
            return segs.length == parts.length ? params : null;
        }
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    public final Store store = new Store();
    final JsonObject data = loadData();
    private final List<Route> routes = new ArrayList<>();
    private HttpServer http;
    private ExecutorService pool;
    private boolean verbose;

    public BackendServer() {
        AccountApi.register(this);
        WalletApi.register(this);
        PostApi.register(this);
        PeopleApi.register(this);
        ChatApi.register(this);
        SkillApi.register(this);
        ProfileApi.register(this);
        RoomApi.register(this);
        SettingApi.register(this);
    }

    /** Starts a server on the loopback address; port 0 picks a free port. */
    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.http.createContext("/", server::serve);
        server.pool = Executors.newCachedThreadPool();
        server.http.setExecutor(server.pool);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
        server.verbose = true;
        System.out.println("Backend stand-in listening at " + server.baseUrl() + " (SMS codes are printed here)");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code issued for this zone and mobile, or null. */
    public String lastCode(String zone, String mobile) {
        synchronized (store) {
            return store.codes.get(Store.key(zone, mobile));
        }
    }

    /** The upgrade info the server answers (from data.json); a test may change it. */
    public JsonObject upgrade() {
        return data.getAsJsonObject("upgrade");
    }

    /** A list from the data file, e.g. "countries". */
    public JsonArray dict(String name) {
        return data.getAsJsonArray(name);
    }

    /** Adds an endpoint that needs a login (Authorization: Bearer token). */
    public void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, true, handler));
    }

    /** Adds an endpoint open to anyone; r.user is still set when a valid token comes with it. */
    public void open(String method, String path, Handler handler) {
        routes.add(new Route(method, path, false, handler));
    }

    public static JsonObject ok(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        o.addProperty("message", message);
        return o;
    }

    public static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", false);
        o.addProperty("message", message);
        return o;
    }

    public static JsonObject result(Object value) {
        JsonObject o = ok("ok");
        o.add("result", value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        return o;
    }

    public static JsonObject page(JsonArray rows) {
        JsonObject o = ok("ok");
        o.add("rows", rows);
        o.addProperty("total", rows.size());
        return o;
    }

    /** One page (the body's page from 1, rows or rowsByDefault) of the list, each row as view shows it, total being all of them. */
    public static <T> JsonObject page(Request r, List<T> all, int rowsByDefault, Function<T, JsonElement> view) {
        int rows = number(r.s("rows"), rowsByDefault), from = (number(r.s("page"), 1) - 1) * rows;
        JsonArray out = new JsonArray();
        for (int i = Math.max(0, from); i < Math.min(all.size(), from + rows); i++) out.add(view.apply(all.get(i)));
        JsonObject o = page(out);
        o.addProperty("total", all.size());
        return o;
    }

    /** A whole number, or otherwise for any other text. */
    public static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    static String[] split(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) {
            if (s.isEmpty()) continue;
            try {
                out.add(URLDecoder.decode(s.replace("+", "%2B"), "UTF-8"));
            } catch (Exception e) {
                out.add(s);
            }
        }
        return out.toArray(new String[0]);
    }

    private void serve(HttpExchange ex) throws IOException {
        Object out;
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        try {
            String[] parts = split(path);
            Route best = null;
            Map<String, String> params = null;
            for (Route rt : routes) {
                Map<String, String> m = rt.method.equalsIgnoreCase(method) ? rt.match(parts) : null;
                if (m != null && (best == null || m.size() < params.size())) {
                    best = rt;
                    params = m;
                }
            }
            Request r = new Request(ex, params == null ? new HashMap<String, String>() : params, port());
            synchronized (store) {
                r.user = store.userByAuthorization(r.header("Authorization"));
                if (best == null) out = fail("Unknown call: " + method + " " + path);
                else if (best.login && r.user == null) out = fail("Please log in first");
                else out = best.handler.handle(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = fail("Bad request: " + e);
        }
        Reply reply = out instanceof Reply ? (Reply) out
                : new Reply(200, "application/json; charset=utf-8", GSON.toJson((JsonElement) out).getBytes(StandardCharsets.UTF_8));
        if (verbose) System.out.println(method + " " + path + " -> " + reply.code);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply.body);
        }
    }

    /** data.json beside this class: from the class path, else from the project folder. */
    static JsonObject loadData() {
        try {
            InputStream in = BackendServer.class.getResourceAsStream("data.json");
            if (in == null) {
                in = new FileInputStream(new File(System.getProperty("user.dir"), "stubs/server/java/stubserver/data.json"));
            }
            try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(reader).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new IllegalStateException("stubserver/data.json not found", e);
        }
    }
}
