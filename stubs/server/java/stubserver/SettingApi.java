// Backend stand-in (stubs/server): the endpoints of the settings jobs (JOBS.md A13 to A20): notification
// switches, change of mobile and password, the real-name record, the legal and about pages, account deletion.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import static stubserver.BackendServer.fail;
import static stubserver.BackendServer.ok;
import static stubserver.BackendServer.result;

/** Saves into the user's setting, mobile and password, store.reals; a deleted account leaves the store. */
class SettingApi {

    static void register(final BackendServer server) {
        final Store store = server.store;

        // the three notification switches (/api/Profile/Acceptmsg..., paths match in any case), "true" or "false"
        for (final String key : new String[]{"acceptmsg", "acceptsound", "acceptshake"}) {
            server.route("POST", "/api/Profile/" + key, r -> {
                if (!r.s("accept").matches("true|false")) return fail("accept must be true or false");
                r.user.setting.addProperty(key, Boolean.parseBoolean(r.s("accept")));
                return ok("Saved");
            });
        }

        // a new mobile, with the code sent to it
        server.route("POST", "/api/SetMobile", r -> {
            String zone = r.s("zone").replaceFirst("^\\+", ""), mobile = r.s("mobile");
            if (!store.checkCode(zone, mobile, r.s("code"))) return fail("Wrong or expired code");
            User other = store.byMobile(zone, mobile);
            if (other != null && other != r.user) return fail("This mobile is already registered");
            store.useCode(zone, mobile);
            r.user.zone = zone;
            r.user.mobile = mobile;
            return ok("Mobile changed");
        });

        // a new password in place of the current one
        server.route("POST", "/api/Reset/UpdatePassword", r -> {
            if (r.user.password == null || !r.user.password.equals(r.s("oldPassword"))) return fail("The current password is wrong");
            if (r.s("newPassword").isEmpty()) return fail("The new password is empty");
            r.user.password = r.s("newPassword");
            return ok("Password changed");
        });

        // the real-name record: none until saved, then waiting for review (status 0)
        server.route("GET", "/api/Profile/getUserReal", r -> result(store.reals.get(r.user.id)));
        server.route("POST", "/api/Profile/UserReal/Save", r -> {
            if (r.s("realname").isEmpty() || r.s("idcard").isEmpty() || r.s("idtype").isEmpty()) return fail("Name, document type and number are required");
            JsonObject real = new JsonObject();
            real.addProperty("id", r.user.id);
            real.addProperty("user_id", r.user.id);
            for (String k : new String[]{"realname", "idtype", "idcard"}) real.addProperty(k, r.s(k));
            real.addProperty("status", 0);
            real.addProperty("created", User.now());
            store.reals.put(r.user.id, real);
            return ok("Saved");
        });

        // legal and about pages from data.json "sites"; images under /cdn/ are served by this server
        server.open("GET", "/api/Sys/Site/{lang}/{channel}", r -> {
            if (!store.files.containsKey("site_logo.png")) store.files.put("site_logo.png", logo());
            for (JsonElement e : server.dict("sites")) {
                JsonObject site = e.getAsJsonObject().deepCopy();
                if (site.get("lang").getAsString().equals(r.param("lang")) && site.get("channel").getAsString().equals(r.param("channel"))) {
                    site.addProperty("body", site.get("body").getAsString().replace("src=\"/cdn/", "src=\"" + r.baseUrl() + "/cdn/"));
                    return result(site);
                }
            }
            return fail("No such page");
        });

        // account deletion: the account's own mobile with its code; its logins end with it
        server.route("POST", "/api/Profile/logoff", r -> {
            String zone = r.s("zone"), mobile = r.s("mobile");
            if (!Store.key(zone, mobile).equals(Store.key(r.user.zone, r.user.mobile))) return fail("This is not your mobile");
            if (!store.checkCode(zone, mobile, r.s("code"))) return fail("Wrong or expired code");
            store.useCode(zone, mobile);
            store.users.remove(r.user.id);
            store.tokens.values().removeIf(id -> id == r.user.id);
            store.reals.remove(r.user.id);
            return ok("Account deleted");
        });
    }

    /** The picture the about page shows: a plain green block. */
    static byte[] logo() throws java.io.IOException {
        BufferedImage logo = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        Graphics g = logo.getGraphics();
        g.setColor(new Color(0x2e7d32));
        g.fillRect(0, 0, 64, 32);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(logo, "png", png);
        return png.toByteArray();
    }
}
