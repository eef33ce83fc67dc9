// Backend stand-in (stubs/server): the endpoints of the Me jobs (JOBS.md A9 to A12): online status, the
// edits of one's own profile, photos, the job and seek dictionaries, seek tags and the voice intro.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLConnection;
import java.util.Calendar;
import java.util.Iterator;

import static stubserver.BackendServer.fail;
import static stubserver.BackendServer.number;
import static stubserver.BackendServer.ok;
import static stubserver.BackendServer.page;
import static stubserver.BackendServer.result;

/** Saves what the Me screens send into the user's profile, sync, setting and photos (User.imgs). */
class ProfileApi {

    static void register(final BackendServer server) {
        final Store store = server.store;
        final long[] nextImg = {1};

        // the service account the Me tab chats with (peer "10000"); accounts start at 10001
        User service = new User(10000, "", "", "en");
        service.profile.addProperty("nickname", "Service");
        store.users.put(service.id, service);

        // status of the Me tab: 1 Q&A, 2 chat, 3 do not disturb
        server.route("POST", "/api/Profile/Online", r -> {
            int online = number(r.s("online"), 0);
            if (online < 1 || online > 3) return fail("Unknown status");
            r.user.setting.addProperty("online", online);
            return ok("Saved");
        });

        // own profile fields
        server.route("POST", "/api/Profile/SaveSex", r -> {
            int age = number(r.s("age"), 0);
            // the dialog asks for the year of birth and opens again with the age: a year gives the age
            if (age >= 1900) age = Calendar.getInstance().get(Calendar.YEAR) - age;
            if (r.s("sex").isEmpty() || age <= 0) return fail("Sex and a valid year of birth are required");
            r.user.profile.addProperty("sex", r.s("sex"));
            r.user.profile.addProperty("age", age);
            r.user.touch();
            return ok("Saved");
        });
        server.route("POST", "/api/Profile/SaveNeed", r -> {
            int min = number(r.s("need_minage"), 0), max = number(r.s("need_maxage"), 0);
            if (r.s("need_sex").isEmpty() || min <= 0 || min > max) return fail("Sex and an age range are required");
            r.user.profile.addProperty("need_sex", r.s("need_sex"));
            r.user.profile.addProperty("need_minage", min);
            r.user.profile.addProperty("need_maxage", max);
            r.user.touch();
            return ok("Saved");
        });
        server.route("POST", "/api/Profile/SaveCouple", r -> {
            r.user.sync.addProperty("couple", Boolean.parseBoolean(r.s("couple")));
            r.user.touch();
            return ok("Saved");
        });
        server.route("POST", "/api/Profile/SaveCity", r -> {
            if (r.s("city").isEmpty()) return fail("The city is empty");
            r.user.profile.addProperty("city", r.s("city"));
            r.user.profile.addProperty("lng", Double.parseDouble(r.s("lng").isEmpty() ? "0" : r.s("lng")));
            r.user.profile.addProperty("lat", Double.parseDouble(r.s("lat").isEmpty() ? "0" : r.s("lat")));
            r.user.touch();
            return ok("Saved");
        });
        server.route("POST", "/api/Profile/SaveSignature", r -> {
            r.user.profile.addProperty("signature", r.s("signature"));
            r.user.touch();
            return ok("Saved");
        });
        server.route("POST", "/api/Profile/SaveJobname", r -> {
            String assort = r.s("assort_key");
            if (r.s("jobname").isEmpty()) return fail("The job name is empty");
            if (find(server.dict("assorts"), "dict_key", assort, null) == null) return fail("Unknown trade");
            for (String key : r.s("job_keys").split(";")) {
                if (!key.isEmpty() && find(server.dict("jobs"), "dict_key", key, assort) == null) return fail("Unknown position " + key);
            }
            r.user.profile.addProperty("jobname", r.s("jobname"));
            r.user.profile.addProperty("assort_key", assort);
            r.user.profile.addProperty("job_keys", r.s("job_keys"));
            r.user.touch();
            return ok("Saved");
        });
        server.route("POST", "/api/Profile/SaveSeektag", r -> {
            String[] tags = r.s("seektags").split(";");
            if (r.s("seektags").isEmpty() || tags.length > 7) return fail("Choose 1 to 7 tags");
            for (String tag : tags) {
                if (find(server.dict("seeks"), "dict_value", tag, null) == null) return fail("Unknown tag " + tag);
            }
            r.user.profile.addProperty("seektags", r.s("seektags"));
            r.user.touch();
            return ok("Saved");
        });

        // photos: kept in User.imgs as the app's UserImg rows, files served by the CDN
        server.route("GET", "/api/Profile/UserImgs/List", r -> page(r.user.imgs));
        server.route("POST", "/api/Profile/SaveSingleImg", r -> {
            Request.Part file = r.part("file");
            if (file == null || file.data.length == 0) return fail("No photo was sent");
            String key = "img" + r.user.id + "_" + store.randomHex(4) + AccountApi.extension(file.filename);
            String type = URLConnection.guessContentTypeFromName(key);
            JsonObject img = new JsonObject();
            img.addProperty("id", nextImg[0]++);
            img.addProperty("user_id", r.user.id);
            img.addProperty("photo_name", AccountApi.saveFile(server, r, key, file.data));
            img.addProperty("photo_type", type != null && type.startsWith("video") ? "video" : "image");
            img.addProperty("created", User.now());
            r.user.imgs.add(img);
            return result(img);
        });
        server.route("POST", "/api/Profile/DeleteImgs", r -> {
            int before = r.user.imgs.size();
            for (String id : r.s("img_id").split(",")) {
                for (Iterator<JsonElement> it = r.user.imgs.iterator(); it.hasNext(); ) {
                    if (it.next().getAsJsonObject().get("id").getAsString().equals(id.trim())) it.remove();
                }
            }
            return r.user.imgs.size() < before ? ok("Deleted") : fail("No such photo");
        });

        // voice intro: the file was uploaded to the storage first, under the name sent here
        server.route("POST", "/api/Profile/V2/SaveVoice", r -> {
            String key = r.s("voice_name");
            if (!store.files.containsKey(key)) return fail("The voice file was not uploaded");
            if (number(r.s("voice_time"), 0) <= 0) return fail("The voice is too short");
            String url = r.baseUrl() + "/cdn/" + key;
            r.user.profile.addProperty("voice_name", url);
            r.user.profile.addProperty("voice_time", String.valueOf(number(r.s("voice_time"), 0)));
            r.user.touch();
            JsonObject o = ok("Saved");
            o.addProperty("url", url);
            return o;
        });

        // dictionaries from data.json, by language
        server.open("GET", "/api/Sys/Assort/List/{lang}", r -> page(byLang(server.dict("assorts"), r.param("lang"), null)));
        server.open("GET", "/api/Sys/Job/List/{lang}", r -> page(byLang(server.dict("jobs"), r.param("lang"), r.str("assort_key"))));
        server.open("GET", "/api/Sys/Seek/List/{lang}", r -> page(byLang(server.dict("seeks"), r.param("lang"), null)));
    }


    /** The first row whose field has the value (and, if assort is given, whose assort_key is it). */
    static JsonObject find(JsonArray rows, String field, String value, String assort) {
        for (JsonElement e : rows) {
            JsonObject o = e.getAsJsonObject();
            if (o.get(field).getAsString().equals(value)
                    && (assort == null || o.get("assort_key").getAsString().equals(assort))) return o;
        }
        return null;
    }

    static JsonArray byLang(JsonArray rows, String lang, String assort) {
        JsonArray out = new JsonArray();
        for (JsonElement e : rows) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("lang").getAsString().equals(lang)
                    && (assort == null || o.get("assort_key").getAsString().equals(assort))) out.add(o);
        }
        return out;
    }
}
