// Backend stand-in (stubs/server): the endpoints of the feed, posts, share and shop jobs (JOBS.md C1 to C6).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

import static stubserver.BackendServer.fail;
import static stubserver.BackendServer.number;
import static stubserver.BackendServer.ok;
import static stubserver.BackendServer.result;

/**
 * Posts with their likes, comments and gifts; the gift list; subscriptions to an author; a post's
 * shop items. A post is kept in store.posts with the app's Post keys and its own "likes" (user ids),
 * "comments" (Comment rows), "content" and "insides" (shop items). It is locked (open_limit 1: for
 * those who tipped it, 2: for subscribers) to all but its author until the viewer unlocks it.
 */
class PostApi {

    static void register(final BackendServer server) {
        final Store store = server.store;

        server.open("POST", "/api/Post/PageList", r -> {
            List<JsonObject> found = new ArrayList<>();
            String keyword = r.s("keyword").toLowerCase();
            for (int i = store.posts.size() - 1; i >= 0; i--) {
                JsonObject p = store.posts.get(i);
                if (!r.s("user_id").isEmpty() && !r.s("user_id").equals(p.get("user_id").getAsString())) continue;
                if (!r.s("media_type").isEmpty() && !r.s("media_type").equals(p.get("media_type").getAsString())) continue;
                User author = store.userById(p.get("user_id").getAsString());
                if (!(p.get("payload").getAsString() + " " + author.nickname()).toLowerCase().contains(keyword)) continue;
                if (r.user != null && Store.of(store.blocks, r.user.id).contains(p.get("user_id").getAsLong())) continue;
                found.add(p);
            }
            return BackendServer.page(r, found, 20, p -> view(server, r, p));
        });
        server.route("POST", "/api/Post/PostMedia", r -> {
            String type = r.s("media_type");
            if (!Arrays.asList("text", "image", "audio", "video").contains(type)) return fail("Unknown media type");
            if (!type.equals("text") && !store.files.containsKey(r.s("media_name"))) return fail("The file was not uploaded");
            if (type.equals("text") && r.s("payload").isEmpty()) return fail("The post is empty");
            JsonObject p = new JsonObject();
            p.addProperty("id", store.posts.size() + 1);
            p.addProperty("user_id", r.user.id);
            for (String k : new String[]{"payload", "thumb_img", "media_name", "media_type", "media_zone"}) p.addProperty(k, r.s(k));
            p.addProperty("open_limit", number(r.s("open_limit"), 0));
            p.addProperty("open_method", 0);
            p.addProperty("status", 1);
            p.addProperty("location", r.user.profile.get("city").getAsString());
            p.addProperty("created", User.now());
            p.add("likes", new JsonArray());
            p.add("comments", new JsonArray());
            p.add("insides", new JsonArray());
            store.posts.add(p);
            return result(view(server, r, p));
        });
        server.route("GET", "/api/Post/text/{post_id}", r -> {
            JsonObject p = post(store, r.param("post_id"));
            if (p == null) return fail("No such post");
            JsonObject v = view(server, r, p);
            if (v.get("open_status").getAsInt() == 1) return fail("Tip or subscribe to read this post");
            v.addProperty("content", p.has("content") ? p.get("content").getAsString() : p.get("payload").getAsString());
            return result(v);
        });
        server.route("POST", "/api/Post/SaveLike", r -> {
            JsonObject p = post(store, r.s("post_id"));
            if (p == null) return fail("No such post");
            JsonArray likes = p.getAsJsonArray("likes");
            boolean liked = likes.remove(new com.google.gson.JsonPrimitive(r.user.id));
            if (!liked) likes.add(r.user.id);
            User author = store.userById(p.get("user_id").getAsString());
            PeopleApi.add(author.sync, "likes", liked ? -1 : 1);
            return ok(liked ? "Like taken back" : "Liked");
        });
        server.route("POST", "/api/Post/Comment/List", r -> {
            JsonObject p = post(store, r.s("post_id"));
            if (p == null) return fail("No such post");
            List<JsonElement> all = new ArrayList<>();
            p.getAsJsonArray("comments").forEach(all::add);
            return BackendServer.page(r, all, 20, c -> c);
        });
        server.route("POST", "/api/Post/Comment/SaveText", r -> {
            JsonObject p = post(store, r.s("post_id"));
            if (p == null) return fail("No such post");
            if (r.s("or_text").isEmpty()) return fail("The comment is empty");
            JsonArray comments = p.getAsJsonArray("comments");
            JsonObject c = new JsonObject();
            c.addProperty("id", comments.size() + 1);
            c.addProperty("post_id", p.get("id").getAsString());
            c.addProperty("to_type", "text");
            c.addProperty("user_id", r.user.id);
            c.addProperty("nickname", r.user.nickname());
            c.addProperty("headphoto", r.user.headphoto());
            c.addProperty("or_text", r.s("or_text"));
            c.addProperty("or_voice_name", "");
            c.addProperty("to_time", User.now());
            comments.add(c);
            return ok("Comment saved");
        });

        // gifts on a post: PeopleApi.sendGift, as /api/Biz/Gift/Send; a gift unlocks a tipping post
        server.route("POST", "/api/Post/Gift/Send", r -> PeopleApi.sendGift(server, r, "post"));
        server.open("GET", "/api/Sys/Gift/List/{lang}", r -> {
            JsonArray rows = new JsonArray();
            for (JsonElement e : server.dict("gifts")) {
                JsonObject g = e.getAsJsonObject().deepCopy();
                if (!g.get("lang").getAsString().equals(r.param("lang"))) continue;
                for (String k : new String[]{"media_name", "thumb_img"}) g.addProperty(k, r.baseUrl() + g.get(k).getAsString());
                rows.add(g);
            }
            return BackendServer.page(rows);
        });

        // subscriptions: the author's monthly fee is the Subscribe price of SkillApi (set on the website)
        server.route("GET", "/api/Biz/Subscriber/getUserPeriod", r -> {
            int fee = monthlyFee(server, r.s("seller_id"));
            JsonObject o = fee > 0 ? ok("ok") : fail("This user takes no subscribers");
            o.addProperty("price", fee);
            JsonObject s = subscription(store, r.s("seller_id"), r.s("buyer_id"));
            o.addProperty("startClose", s == null ? "" : s.get("start").getAsString() + " ~ " + s.get("close").getAsString());
            return o;
        });
        server.route("POST", "/api/Biz/Subscriber/Save", r -> {
            User seller = store.userById(r.s("seller_id"));
            int fee = monthlyFee(server, r.s("seller_id")), months = number(r.s("quantity"), 0);
            if (seller == null || seller.id == r.user.id || fee <= 0) return fail("This user takes no subscribers");
            if (months < 1 || months > 24) return fail("Subscribe for 1 to 24 months");
            int cost = fee * months;
            if (r.user.sync.get("goldnum").getAsInt() < cost) return fail("Not enough coins");
            WalletApi.coins(store, r.user, -cost, "Subscriber", "Subscription to " + seller.nickname());
            PeopleApi.add(seller.sync, "exchangenum", cost);
            JsonObject s = subscription(store, r.s("seller_id"), String.valueOf(r.user.id));
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar close = Calendar.getInstance();
            if (s == null) {
                s = new JsonObject();
                s.addProperty("seller_id", seller.id);
                s.addProperty("buyer_id", r.user.id);
                s.addProperty("start", User.now());
                store.subscriptions.add(s);
            } else {
                close.setTime(f.parse(s.get("close").getAsString()));
            }
            close.add(Calendar.MONTH, months);
            s.addProperty("close", f.format(close.getTime()));
            JsonObject o = ok("Subscribed until " + s.get("close").getAsString());
            o.addProperty("total", cost);
            return o;
        });

        // the user's invite link (the app's share link) as a QR code picture
        server.route("GET", "/api/Invite/qrCode", r -> {
            BitMatrix code = new QRCodeWriter().encode(r.baseUrl() + "/?invite_code=" + r.user.id, BarcodeFormat.QR_CODE, 256, 256);
            BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 256; x++) {
                for (int y = 0; y < 256; y++) image.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return new BackendServer.Reply(200, "image/png", png.toByteArray());
        });

        // the shop items a post names (put there by the shop)
        server.open("POST", "/api/web/Inside/List", r -> {
            JsonObject p = post(store, r.s("post_id"));
            return p == null ? fail("No such post") : BackendServer.page(p.getAsJsonArray("insides"));
        });
    }

    /** A post as the viewer sees it: the author's name and photo, counts, and whether it is still locked. */
    static JsonObject view(BackendServer server, Request r, JsonObject p) {
        JsonObject v = new JsonObject();
        for (String k : new String[]{"id", "user_id", "media_type", "status", "media_zone", "location", "open_method",
                "open_limit", "created", "payload"}) v.add(k, p.get(k));
        for (String k : new String[]{"thumb_img", "media_name"}) {
            String key = p.get(k).getAsString();
            v.addProperty(k, key.isEmpty() || key.contains("://") ? key : r.baseUrl() + "/cdn/" + key);
        }
        User author = server.store.userById(p.get("user_id").getAsString());
        v.addProperty("nickname", author.nickname());
        v.addProperty("headphoto", author.headphoto());
        v.addProperty("jobname", author.profile.get("jobname").getAsString());
        JsonArray likes = p.getAsJsonArray("likes");
        v.addProperty("likeNum", likes.size());
        v.addProperty("isLike", r.user != null && likes.contains(new com.google.gson.JsonPrimitive(r.user.id)) ? 1 : 0);
        v.addProperty("commentNum", String.valueOf(p.getAsJsonArray("comments").size()));
        int gifts = 0;
        boolean tipped = false;
        for (JsonObject g : server.store.gifts) {
            if (!g.get("post_id").getAsString().equals(p.get("id").getAsString())) continue;
            gifts += g.get("quantity").getAsInt();
            tipped |= r.user != null && g.get("from").getAsLong() == r.user.id;
        }
        v.addProperty("giftNum", String.valueOf(gifts));
        int limit = p.get("open_limit").getAsInt();
        boolean open = limit == 0 || r.user != null && (r.user.id == author.id || limit == 1 && tipped
                || active(subscription(server.store, String.valueOf(author.id), String.valueOf(r.user.id))));
        v.addProperty("open_status", open ? 0 : 1);
        return v;
    }

    static JsonObject post(Store store, String id) {
        for (JsonObject p : store.posts) {
            if (p.get("id").getAsString().equals(id)) return p;
        }
        return null;
    }

    static JsonObject subscription(Store store, String sellerId, String buyerId) {
        for (JsonObject s : store.subscriptions) {
            if (s.get("seller_id").getAsString().equals(sellerId) && s.get("buyer_id").getAsString().equals(buyerId)) return s;
        }
        return null;
    }

    static boolean active(JsonObject subscription) {
        return subscription != null && subscription.get("close").getAsString().compareTo(User.now()) > 0;
    }

    static int monthlyFee(BackendServer server, String sellerId) {
        JsonObject price = server.store.skillPrices.get(sellerId + "|" + SkillApi.byCode(server, "Subscribe").get("id").getAsString());
        return price == null || !price.has("monthly_fee") ? 0 : price.get("monthly_fee").getAsInt();
    }

}
