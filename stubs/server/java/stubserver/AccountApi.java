// Backend stand-in (stubs/server): the endpoints of the start and account jobs (JOBS.md A1 to A8).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.Map;

import static stubserver.BackendServer.fail;
import static stubserver.BackendServer.ok;
import static stubserver.BackendServer.page;
import static stubserver.BackendServer.result;

/** Accounts, SMS codes, logins, profile and settings, tokens, uploads and the CDN, upgrade, push. */
class AccountApi {

    static void register(final BackendServer server) {
        final Store store = server.store;

        // SMS codes: issued at random, printed to the log, read back by lastCode(zone, mobile)
        server.open("POST", "/api/SMS/SendCode", r -> {
            if (r.s("zone").isEmpty() || r.s("mobile").isEmpty()) return fail("Zone and mobile are required");
            String code = store.newCode(r.s("zone"), r.s("mobile"));
            System.out.println("SMS code for " + r.s("zone") + " " + r.s("mobile") + ": " + code);
            return ok("Code sent");
        });
        server.open("POST", "/api/Sms/IsValidSms", r -> store.checkCode(r.s("zone"), r.s("mobile"), r.s("code"))
                ? ok("Code is valid") : fail("Wrong or expired code"));

        // accounts and logins
        server.open("POST", "/api/Register/Mobile", r -> {
            String zone = r.s("zone"), mobile = r.s("mobile");
            if (zone.isEmpty() || mobile.isEmpty() || r.s("password").isEmpty()) return fail("Zone, mobile and password are required");
            if (!store.checkCode(zone, mobile, r.s("code"))) return fail("Wrong or expired code");
            if (store.byMobile(zone, mobile) != null) return fail("This mobile is already registered");
            store.useCode(zone, mobile);
            User u = store.newUser(zone, mobile, r.s("lang"));
            u.password = r.s("password");
            return result(u.auth(store.login(u)));
        });
        server.open("POST", "/Api/Login", r -> {
            User u = store.byLoginName(r.s("zone"), r.s("loginName"));
            if (u == null || u.password == null || !u.password.equals(r.s("password"))) return fail("Wrong mobile or password");
            return result(u.auth(store.login(u)));
        });
        server.open("POST", "/Api/LoginWithMobileCode", r -> {
            String zone = r.s("zone"), mobile = r.s("mobile");
            if (!store.checkCode(zone, mobile, r.s("code"))) return fail("Wrong or expired code");
            store.useCode(zone, mobile);
            User u = store.byMobile(zone, mobile);
            if (u == null) u = store.newUser(zone, mobile, r.s("lang"));
            return result(u.auth(store.login(u)));
        });
        server.open("POST", "/api/Sms/UpdatePassword", r -> {
            String zone = r.s("zone"), mobile = r.s("mobile");
            if (r.s("newPassword").isEmpty()) return fail("The new password is empty");
            if (!store.checkCode(zone, mobile, r.s("verifyCode"))) return fail("Wrong or expired code");
            User u = store.byMobile(zone, mobile);
            if (u == null) return fail("No account with this mobile");
            store.useCode(zone, mobile);
            u.password = r.s("newPassword");
            return ok("Password changed");
        });

        // own profile, counters and settings
        server.route("GET", "/api/Profile/User/Self", r -> result(r.user.profileJson()));
        server.route("GET", "/api/Profile/getUserSync", r -> result(r.user.syncJson()));
        server.route("GET", "/api/Profile/getSetting", r -> result(r.user.settingJson()));
        server.route("GET", "/api/getUddi", r -> result(r.user.uddi));
        server.route("POST", "/api/SetNicknameAndSex", r -> {
            if (r.s("nickname").isEmpty()) return fail("The nickname is empty");
            r.user.profile.addProperty("nickname", r.s("nickname"));
            r.user.profile.addProperty("sex", r.s("sex"));
            r.user.touch();
            return ok("Saved");
        });
        server.route("POST", "/api/SetNickname", r -> {
            if (r.s("nickname").isEmpty()) return fail("The nickname is empty");
            r.user.profile.addProperty("nickname", r.s("nickname"));
            r.user.touch();
            return ok("Saved");
        });
        server.route("POST", "/api/SetHeadPhoto", r -> {
            Request.Part file = r.part("file");
            if (file == null || file.data.length == 0) return fail("No photo was sent");
            String url = saveFile(server, r, "head" + r.user.id + "_" + store.randomHex(4) + extension(file.filename), file.data);
            r.user.profile.addProperty("headphoto", url);
            if (!r.s("nickname").isEmpty()) r.user.profile.addProperty("nickname", r.s("nickname"));
            if (!r.s("sex").isEmpty()) r.user.profile.addProperty("sex", r.s("sex"));
            r.user.touch();
            JsonObject o = ok("Saved");
            o.addProperty("headphoto", url);
            return o;
        });

        // other users by id
        server.route("GET", "/api/Profile/User/{user_id}", r -> {
            User u = store.userById(r.param("user_id"));
            if (u == null) return fail("No such user");
            JsonObject o = result(u.profileJson());
            o.addProperty("chatLimit", ChatApi.blocked(store, r.user, u) ? -1 : 0); // ProfileRes: -1 when either side blocked the other
            return o;
        });
        server.route("GET", "/api/Profile/User/Sync/{user_id}", r -> {
            User u = store.userById(r.param("user_id"));
            return u == null ? fail("No such user") : result(u.syncJson());
        });

        // RTM and RTC tokens, the groups whose channels the app joins
        server.route("GET", "/api/Agora/GetCurrentRtmToken", r -> {
            r.user.rtmToken = "rtm" + store.randomHex(16);
            return result(r.user.rtmToken);
        });
        server.route("GET", "/api/Agora/GetCurrentRtcToken/{channel_id}", r -> {
            String token = "rtc" + store.randomHex(16);
            store.rtcTokens.put(token, r.param("channel_id") + "|" + r.user.id);
            return result(token);
        });
        server.route("GET", "/api/Agora/Channel/MyGroups", r -> {
            JsonArray rows = new JsonArray();
            for (Store.Group g : store.groups) {
                if (g.members.contains(r.user.id)) rows.add(g.toJson(r.user.id));
            }
            return page(rows);
        });

        // push: a device binds before or after a login; the user is kept when known
        server.open("GET", "/api/Push/bind/{registrationId}/{plat}", r -> {
            JsonObject b = new JsonObject();
            b.addProperty("registrationId", r.param("registrationId"));
            b.addProperty("plat", r.param("plat"));
            b.addProperty("brand", r.s("brand"));
            if (r.user != null) b.addProperty("user_id", r.user.id);
            store.pushBindings.put(r.param("registrationId"), b);
            return ok("Bound");
        });

        // dictionaries and upgrade info from data.json
        server.open("GET", "/api/Sys/Country/List", r -> page(server.dict("countries")));
        server.open("GET", "/api/Upgrade/Android/UpdateV2", r -> {
            JsonObject o = ok("ok");
            for (Map.Entry<String, JsonElement> e : server.upgrade().entrySet()) {
                String v = e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : "";
                o.add(e.getKey(), v.startsWith("/") ? new JsonPrimitive(r.baseUrl() + v) : e.getValue());
            }
            return o;
        });

        // uploads: token, the storage upload, and the CDN that serves the files back
        server.route("GET", "/api/Qiniu/GetUploadToken", r -> {
            String token = store.randomHex(16);
            store.uploadTokens.put(token, r.user.id);
            return result(token);
        });
        server.open("POST", "/upload", r -> {
            Request.Part file = r.part("file");
            if (!store.uploadTokens.containsKey(r.s("token")) || file == null) {
                return new BackendServer.Reply(401, "application/json", "{\"error\":\"bad token or no file\"}".getBytes("UTF-8"));
            }
            String hash = sha1(file.data);
            String key = r.s("key").isEmpty() ? hash : r.s("key");
            saveFile(server, r, key, file.data);
            JsonObject o = new JsonObject();
            o.addProperty("key", key);
            o.addProperty("hash", hash);
            return o;
        });
        server.open("GET", "/cdn/{key*}", r -> {
            byte[] data = store.files.get(r.param("key"));
            if (data == null) return new BackendServer.Reply(404, "text/plain", "not found".getBytes("UTF-8"));
            String type = URLConnection.guessContentTypeFromName(r.param("key"));
            return new BackendServer.Reply(200, type == null ? "application/octet-stream" : type, data);
        });
    }

    /** Keeps the file and gives the URL it is served under. */
    static String saveFile(BackendServer server, Request r, String key, byte[] data) {
        server.store.files.put(key, data);
        return r.baseUrl() + "/cdn/" + key;
    }

    static String extension(String filename) {
        int dot = filename == null ? -1 : filename.lastIndexOf('.');
        return dot < 0 ? ".jpg" : filename.substring(dot);
    }

    static String sha1(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
