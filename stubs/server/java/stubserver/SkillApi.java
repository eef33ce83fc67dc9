// Backend stand-in (stubs/server): the endpoints of the skill jobs (JOBS.md B6 to B11).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;

import static stubserver.BackendServer.fail;
import static stubserver.BackendServer.ok;
import static stubserver.BackendServer.page;
import static stubserver.BackendServer.result;

/**
 * The skills a user can offer (dictionary "skills" in data.json: Voice, Subscribe, Service) and the
 * user skills applied for (store.skills): status 0 under review, 1 passed (set by an operator, or a
 * test), else rejected; a price and, for custom services, updown 1 = listed.
 */
class SkillApi {

    static void register(final BackendServer server) {
        final Store store = server.store;

        server.open("GET", "/api/Sys/Skill/all/{lang}", r -> page(dict(server, "skills", r.param("lang"), null)));
        server.open("GET", "/api/Sys/Serv/List/{lang}", r -> page(dict(server, "servs", r.param("lang"), r.str("type"))));

        server.route("POST", "/api/Profile/Skill/JoinApply", r -> {
            JsonObject skill = skill(server, r.s("skill_id"));
            if (skill == null) return fail("No such skill");
            if (r.s("apply_name").isEmpty()) return fail("The name is empty");
            JsonObject us = new JsonObject();
            us.addProperty("id", store.skills.size() + 1);
            us.addProperty("user_id", r.user.id);
            us.addProperty("code", skill.get("code").getAsString());
            us.addProperty("skill_id", skill.get("id").getAsString());
            us.addProperty("skill_name", skill.get("name").getAsString());
            us.addProperty("skill_unit", skill.get("unit").getAsString());
            us.addProperty("hasprice", skill.get("hasprice").getAsBoolean());
            us.addProperty("status", 0);
            for (String k : new String[]{"apply_name", "introduce", "serv_type", "serv_keys", "serv_texts"}) {
                us.addProperty(k, r.s(k));
            }
            for (String k : new String[]{"appraisal", "referee", "checktime"}) us.addProperty(k, "");
            us.addProperty("score", 0);
            us.addProperty("price", 0);
            us.addProperty("updown", 0);
            us.addProperty("created", new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
            // attachments: a JSON array in a string (uploaded keys), or the files themselves (multipart)
            JsonArray media = r.s("attachments").isEmpty() ? new JsonArray() : JsonParser.parseString(r.s("attachments")).getAsJsonArray();
            Request.Part file = r.part("file");
            if (file != null) {
                String key = "skill" + r.user.id + "_" + store.randomHex(4) + AccountApi.extension(file.filename);
                AccountApi.saveFile(server, r, key, file.data);
                JsonObject m = new JsonObject();
                m.addProperty("media_name", key);
                m.addProperty("thumb_img", key);
                m.addProperty("media_type", file.contentType != null && file.contentType.startsWith("video") ? "video" : "image");
                media.add(m);
            }
            for (int i = 0; i < media.size(); i++) {
                media.get(i).getAsJsonObject().addProperty("id", us.get("id").getAsLong() * 100 + i);
                media.get(i).getAsJsonObject().addProperty("us_id", us.get("id").getAsString());
            }
            us.add("attachments", media);
            store.skills.add(us);
            return ok("Your application was sent and waits for review");
        });
        server.route("GET", "/api/Profile/Skill/detail/{us_id}", r -> {
            JsonObject us = userSkill(store, r.param("us_id"), null);
            if (us == null) return fail("No such skill");
            JsonObject o = result(row(r, store, us));
            JsonArray media = new JsonArray();
            for (JsonElement m : us.getAsJsonArray("attachments")) media.add(urls(r, store, m.getAsJsonObject().deepCopy()));
            o.add("attachments", media);
            return o;
        });

        // voice chat: own entries with the approval and the price per minute
        server.route("GET", "/api/Profile/Voice/self", r -> checked(r, store, server, "Voice", r.user.id));
        server.route("GET", "/api/Profile/Voice/Sells/{user_id}", r -> page(rows(r, store, "Voice", r.param("user_id"), 1, null)));
        server.route("GET", "/api/Profile/Voice/MinPrice/{user_id}", r -> {
            JsonObject s = byCode(server, "Voice");
            return result(store.skillPrices.get(r.param("user_id") + "|" + s.get("id").getAsString()));
        });
        server.route("POST", "/api/Profile/Voice/SetMinPrice", r -> {
            JsonObject skill = skill(server, r.s("skill_id"));
            if (skill == null) return fail("No such skill");
            if (rows(r, store, skill.get("code").getAsString(), String.valueOf(r.user.id), 1, null).size() == 0) {
                return fail("The skill has not passed the review yet");
            }
            int price = Integer.parseInt(r.s("price"));
            if (price < 1) return fail("The price must be above 0");
            JsonObject p = new JsonObject();
            p.addProperty("user_id", r.user.id);
            p.add("skill_id", skill.get("id"));
            p.add("skill_name", skill.get("name"));
            p.add("skill_unit", skill.get("unit"));
            p.addProperty("price", price);
            p.addProperty("created", User.now());
            store.skillPrices.put(r.user.id + "|" + skill.get("id").getAsString(), p);
            return ok("Price saved");
        });

        // subscription: own entries with the approval and the period price (set on the website)
        server.route("GET", "/api/Profile/Subscribe/Self", r -> checked(r, store, server, "Subscribe", r.user.id));
        server.route("GET", "/api/Profile/Subscribe/Sells/{user_id}", r -> page(rows(r, store, "Subscribe", r.param("user_id"), 1, null)));

        // custom services: each priced and listed (updown 1) on its own
        server.route("GET", "/api/Profile/UserService/Custom/{user_id}", r -> page(rows(r, store, "Service", r.param("user_id"), null, null)));
        server.route("GET", "/api/Profile/UserService/Sells/{user_id}", r -> {
            JsonArray rows = rows(r, store, "Service", r.param("user_id"), 1, r.str("updown"));
            for (JsonElement e : rows) {
                e.getAsJsonObject().add("item_id", e.getAsJsonObject().get("id"));
                e.getAsJsonObject().add("unit", e.getAsJsonObject().get("skill_unit"));
            }
            return page(rows);
        });
        server.route("POST", "/api/Profile/UserService/SetPrice", r -> {
            JsonObject us = userSkill(store, r.s("item_id"), r.user);
            if (us == null) return fail("No such service");
            if (us.get("status").getAsInt() != 1) return fail("The service has not passed the review yet");
            int price = Integer.parseInt(r.s("price"));
            if (price < 1) return fail("The price must be above 0");
            us.addProperty("price", price);
            return ok("Price saved");
        });
        server.route("POST", "/api/Profile/UserService/SetUpdown", r -> {
            JsonObject us = userSkill(store, r.s("item_id"), r.user);
            if (us == null) return fail("No such service");
            if (us.get("status").getAsInt() != 1 || us.get("price").getAsInt() <= 0) return fail("Set a price after the review first");
            if (!r.s("updown").equals("0") && !r.s("updown").equals("1")) return fail("updown is 0 or 1");
            us.addProperty("updown", Integer.parseInt(r.s("updown")));
            return ok(us.get("updown").getAsInt() == 1 ? "Listed" : "Taken down");
        });
    }

    /** A dictionary's rows in the language (English when it has none), of the type when given. */
    static JsonArray dict(BackendServer server, String name, String lang, String type) {
        JsonArray rows = new JsonArray();
        for (String l : new String[]{lang, "en"}) {
            for (JsonElement e : server.dict(name)) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("lang").getAsString().equalsIgnoreCase(l) && (type == null || type.equalsIgnoreCase(o.get("type").getAsString()))) {
                    rows.add(o);
                }
            }
            if (rows.size() > 0) break;
        }
        return rows;
    }

    static JsonObject skill(BackendServer server, String id) {
        for (JsonElement e : server.dict("skills")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    static JsonObject byCode(BackendServer server, String code) {
        for (JsonElement e : server.dict("skills")) {
            if (e.getAsJsonObject().get("code").getAsString().equals(code)) return e.getAsJsonObject();
        }
        return null;
    }

    /** A user skill by id; with an owner given, only one of that owner's. */
    static JsonObject userSkill(Store store, String id, User owner) {
        for (JsonObject us : store.skills) {
            if (us.get("id").getAsString().equals(id) && (owner == null || us.get("user_id").getAsLong() == owner.id)) return us;
        }
        return null;
    }

    /** The user's skills of one code as rows, passed only (status 1) or all, listed or not (updown). */
    static JsonArray rows(Request r, Store store, String code, String userId, Integer status, String updown) {
        JsonArray rows = new JsonArray();
        for (JsonObject us : store.skills) {
            if (us.get("code").getAsString().equals(code) && us.get("user_id").getAsString().equals(userId)
                    && (status == null || us.get("status").getAsInt() == status)
                    && (updown == null || us.get("updown").getAsString().equals(updown))) {
                rows.add(row(r, store, us));
            }
        }
        return rows;
    }

    /** A user skill as the app reads it: the record with its first attachment's media fields. */
    static JsonObject row(Request r, Store store, JsonObject us) {
        JsonObject o = us.deepCopy();
        JsonArray media = (JsonArray) o.remove("attachments");
        if (media.size() > 0) {
            for (String k : new String[]{"media_type", "media_name", "thumb_img", "media_time", "media_zone"}) {
                if (media.get(0).getAsJsonObject().has(k)) o.add(k, media.get(0).getAsJsonObject().get(k));
            }
        }
        return urls(r, store, o);
    }

    /** Uploaded keys are answered as the CDN addresses they are served at. */
    static JsonObject urls(Request r, Store store, JsonObject o) {
        for (String k : new String[]{"media_name", "thumb_img"}) {
            if (o.has(k) && store.files.containsKey(o.get(k).getAsString())) {
                o.addProperty(k, r.baseUrl() + "/cdn/" + o.get(k).getAsString());
            }
        }
        return o;
    }

    /** The own list of a skill with isChecked (one passed) and the user's price for it. */
    static JsonObject checked(Request r, Store store, BackendServer server, String code, long userId) {
        JsonObject o = page(rows(r, store, code, String.valueOf(userId), null, null));
        o.addProperty("isChecked", rows(r, store, code, String.valueOf(userId), 1, null).size() > 0);
        o.add("price", store.skillPrices.get(userId + "|" + byCode(server, code).get("id").getAsString()));
        return o;
    }
}
