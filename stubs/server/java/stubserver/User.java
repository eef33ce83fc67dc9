// Backend stand-in (stubs/server): one account with its profile, settings and counters.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * profile, sync and setting hold the JSON keys of the app's UserProfile, UserSync and Setting
 * models, so a later endpoint saves a field with one addProperty.
 */
public class User {
    public final long id;
    public String zone;
    public String mobile;
    public String password;
    public String uddi;
    public String rtmToken;
    public final JsonObject profile = new JsonObject();
    public final JsonObject sync = new JsonObject();
    public final JsonObject setting = new JsonObject();
    /** own photos, the app's UserImg rows (ProfileApi) */
    public final JsonArray imgs = new JsonArray();

    User(long id, String zone, String mobile, String lang) {
        this.id = id;
        this.zone = zone;
        this.mobile = mobile;
        for (String k : new String[]{"username", "nickname", "sex", "city", "jobname", "signature", "headphoto",
                "roles", "need_sex", "seektags", "aboutme", "voice_time", "voice_name", "capital", "height",
                "education", "relationship", "income"}) {
            profile.addProperty(k, "");
        }
        profile.addProperty("lang", lang == null || lang.isEmpty() ? "zh" : lang);
        profile.addProperty("age", 0);
        profile.addProperty("iscare", 0);
        profile.addProperty("need_minage", 18);
        profile.addProperty("need_maxage", 60);
        for (String k : new String[]{"traces", "fans", "likes", "charm", "hot", "generous", "rating", "vipver",
                "goldnum", "exchangenum"}) {
            sync.addProperty(k, 0);
        }
        sync.addProperty("cashnum", 0.0);
        sync.addProperty("curkey", "CNY");
        sync.addProperty("couple", false);
        sync.addProperty("isVip", false);
        sync.addProperty("vipexpired", "");
        sync.addProperty("line_status", "offline");
        sync.addProperty("line_ms", 0L);
        sync.addProperty("line_ago_time", "");
        setting.addProperty("online", 1);
        setting.addProperty("notrace", false);
        setting.addProperty("followed_notification", true);
        setting.addProperty("acceptmsg", true);
        setting.addProperty("acceptsound", true);
        setting.addProperty("acceptshake", true);
        touch();
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Marks the profile and the counters as changed. */
    public void touch() {
        profile.addProperty("updated", now());
        sync.addProperty("updated", now());
    }

    public String nickname() {
        return profile.get("nickname").getAsString();
    }

    public String headphoto() {
        return profile.get("headphoto").getAsString();
    }

    /** What a login answers (the app's UserAuth). */
    public JsonObject auth(String token) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(id));
        o.addProperty("nickname", nickname());
        o.addProperty("headphoto", headphoto());
        o.addProperty("zone", zone);
        o.addProperty("roles", profile.get("roles").getAsString());
        o.addProperty("access_token", token);
        o.addProperty("token_type", "Bearer");
        o.addProperty("chat_token", rtmToken);
        return o;
    }

    /** The app's UserProfile: the profile plus the counters it shares with the sync. */
    public JsonObject profileJson() {
        JsonObject o = profile.deepCopy();
        o.addProperty("id", id);
        for (String k : new String[]{"fans", "hot", "charm", "generous", "rating", "vipver", "couple",
                "line_status", "line_ms", "line_ago_time"}) {
            o.add(k, sync.get(k));
        }
        return o;
    }

    public JsonObject syncJson() {
        JsonObject o = sync.deepCopy();
        o.addProperty("user_id", id);
        return o;
    }

    public JsonObject settingJson() {
        JsonObject o = setting.deepCopy();
        o.addProperty("user_id", id);
        o.addProperty("zone", zone);
        o.addProperty("mobile", mobile);
        o.addProperty("updated", profile.get("updated").getAsString());
        return o;
    }
}
