// Backend stand-in (stubs/server): the endpoints of the people jobs (JOBS.md C7 to C14): providers
// and people lists, search, follows, blocks, marks, reports, visits, a user's home, gifts, orders.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import static stubserver.BackendServer.fail;
import static stubserver.BackendServer.ok;
import static stubserver.BackendServer.result;

/**
 * Lists show every user but the caller and those the caller blocked; follows and blocks are
 * toggles. Coins are the users' sync goldnum.
 */
class PeopleApi {

    static void register(final BackendServer server) {
        final Store store = server.store;

        // providers (users with a skill that passed the review, SkillApi) for the joy tabs
        server.route("POST", "/api/Users/Maker/guess", r -> page(r, store,
                others(store, r.user, u -> !skills(store, u, r.s("serv_type")).isEmpty()), byInt("hot")));
        server.route("POST", "/api/Users/Maker/Sort", r -> page(r, store, others(store, r.user, u -> {
            for (JsonObject us : skills(store, u, r.s("serv_type"))) {
                if (r.s("serv_key").isEmpty() || java.util.Arrays.asList(text(us, "serv_keys").split(";")).contains(r.s("serv_key"))) return named(u, r.s("keyword"));
            }
            return false;
        }), byInt("hot")));
        server.route("POST", "/api/Users/Maker/New", r -> page(r, store, others(store, r.user, u -> !skills(store, u, "").isEmpty()), NEWEST));
        server.route("POST", "/api/Users/Maker/Couple", r -> page(r, store,
                others(store, r.user, u -> u.sync.get("couple").getAsBoolean()), NEWEST));

        // people for the seek tabs and the search
        server.route("POST", "/api/Users/Person/Sort", r -> {
            String sort = r.s("sort");
            Comparator<User> order = sort.equals("New") ? NEWEST : sort.equals("Generous") ? byInt("generous")
                    : sort.equals("TodayRecharge") ? byInt("goldnum") : byLong("line_ms");
            return page(r, store, others(store, r.user, u -> true), order);
        });
        server.route("POST", "/api/Users/Search", r -> {
            if (r.s("keyword").isEmpty()) return fail("Please enter a keyword");
            return page(r, store, others(store, r.user, u -> named(u, r.s("keyword")) || String.valueOf(u.id).equals(r.s("keyword"))), NEWEST);
        });
        server.route("POST", "/api/Users/Person/MyCare", r -> page(r, store,
                related(store, r.user, u -> cares(store, r.user, u)), NEWEST));
        server.route("POST", "/api/Users/Person/FocusedMe", r -> page(r, store,
                related(store, r.user, u -> cares(store, u, r.user)), NEWEST));
        server.route("POST", "/api/Users/Person/MyFriends", r -> page(r, store,
                related(store, r.user, u -> cares(store, r.user, u) && cares(store, u, r.user)), NEWEST));
        server.route("POST", "/api/Users/Person/VisitedMe", r -> {
            Map<Long, User> visitors = new LinkedHashMap<>();
            for (int i = store.visits.size() - 1; i >= 0; i--) {
                JsonObject v = store.visits.get(i);
                User visitor = store.users.get(v.get("visitor").getAsLong());
                if (v.get("visited").getAsLong() == r.user.id && visitor != null) visitors.putIfAbsent(visitor.id, visitor);
            }
            return page(r, store, new ArrayList<>(visitors.values()), null);
        });

        // relations
        server.route("POST", "/api/Profile/relation/Follow", r -> {
            User peer = store.userById(r.s("master_uid"));
            if (peer == null) return fail("No such user");
            if (peer.id == r.user.id) return fail("You can't follow yourself");
            if (Store.of(store.blocks, peer.id).contains(r.user.id)) return fail("This user doesn't accept followers from you");
            Set<Long> care = Store.of(store.follows, r.user.id);
            boolean now = care.add(peer.id);
            if (!now) care.remove(peer.id);
            int fans = 0;
            for (Set<Long> s : store.follows.values()) fans += s.contains(peer.id) ? 1 : 0;
            peer.sync.addProperty("fans", fans);
            return ok(now ? "Followed" : "Unfollowed");
        });
        server.route("POST", "/api/Profile/relation/Block", r -> {
            User peer = store.userById(r.s("black_uid"));
            if (peer == null || peer.id == r.user.id) return fail("No such user");
            Set<Long> blocked = Store.of(store.blocks, r.user.id);
            if (blocked.add(peer.id)) return ok("Blocked");
            blocked.remove(peer.id);
            return ok("Unblocked");
        });
        server.route("POST", "/api/Profile/relation/Mark", r -> {
            if (store.userById(r.s("user_id")) == null) return fail("No such user");
            mark(store, r.user, r.s("user_id")).addProperty("notename", r.s("notename"));
            return ok("Saved");
        });
        server.route("POST", "/api/Profile/relation/Remind", r -> {
            if (store.userById(r.s("user_id")) == null) return fail("No such user");
            mark(store, r.user, r.s("user_id")).addProperty("remind", Integer.parseInt(r.s("remind")));
            return ok("Saved");
        });
        server.route("GET", "/api/Profile/relation/getMarkSet/{peer_uid}", r -> {
            User peer = store.userById(r.param("peer_uid"));
            if (peer == null) return fail("No such user");
            JsonObject o = mark(store, r.user, r.param("peer_uid")).deepCopy();
            o.addProperty("self_uid", r.user.id);
            o.addProperty("peer_uid", peer.id);
            o.addProperty("isCare", cares(store, r.user, peer));
            o.addProperty("isFans", cares(store, peer, r.user));
            o.addProperty("isBlock", Store.of(store.blocks, r.user.id).contains(peer.id));
            return result(o);
        });
        server.route("POST", "/api/Profile/relation/Against", r -> {
            if (store.userById(r.s("suspect_uid")) == null) return fail("No such user");
            if (r.s("body").isEmpty()) return fail("Please say what happened");
            JsonArray files = new JsonArray();
            for (Request.Part p : r.parts) {
                if (p.filename != null) files.add(AccountApi.saveFile(server, r, "against_" + store.randomHex(6) + AccountApi.extension(p.filename), p.data));
            }
            if (files.size() == 0) return fail("Please attach a picture");
            JsonObject report = new JsonObject();
            report.addProperty("reporter", r.user.id);
            report.addProperty("suspect_uid", Long.parseLong(r.s("suspect_uid")));
            report.addProperty("body", r.s("body"));
            report.add("files", files);
            store.reports.add(report);
            return ok("Reported");
        });

        // a user's home: the profile (each look by another user is a visit, unless that user leaves no trace)
        server.route("GET", "/api/Profile/UserProfile/{user_id}/{plat}", r -> {
            User u = store.userById(r.param("user_id"));
            if (u == null) return fail("No such user");
            if (u.id != r.user.id && !r.user.setting.get("notrace").getAsBoolean()) {
                JsonObject v = new JsonObject();
                v.addProperty("visitor", r.user.id);
                v.addProperty("visited", u.id);
                v.addProperty("time", User.now());
                store.visits.add(v);
                u.sync.addProperty("traces", u.sync.get("traces").getAsInt() + 1);
            }
            JsonObject o = ok("ok");
            o.add("userProfile", line(store, u, r.user));
            JsonObject price = store.skillPrices.get(u.id + "|" + SkillApi.byCode(server, "Voice").get("id").getAsString());
            o.addProperty("minqty", price == null ? 0 : price.get("price").getAsInt());
            o.addProperty("serviceNum", SkillApi.rows(r, store, "Service", String.valueOf(u.id), 1, "1").size());
            o.addProperty("onlineMode", u.setting.get("online").getAsInt());
            return o;
        });
        server.route("GET", "/api/Profile/User/Imgs/List/{user_id}", r -> {
            User u = store.userById(r.param("user_id"));
            return u == null ? fail("No such user") : BackendServer.page(u.imgs);
        });

        // gifts: coins go from the sender to the receiver's charm; the lists count them by gift
        server.route("POST", "/api/Biz/Gift/Send", r -> sendGift(server, r, r.s("source")));
        server.route("POST", "/api/biz/Gifts/Given/list", r -> gifts(server, r, "from"));
        server.route("POST", "/api/biz/Gifts/Received/list", r -> gifts(server, r, "to"));

        // ordering a service: the total is held from the buyer's coins at once (status 1, placed)
        server.route("POST", "/api/Biz/Order/Create", r -> {
            User seller = store.userById(r.s("seller_id"));
            JsonObject item = seller == null ? null : SkillApi.userSkill(store, r.s("item_id"), seller);
            if (item == null || !item.get("code").getAsString().equals("Service") || item.get("updown").getAsInt() != 1) return fail("This service is not on sale");
            if (seller.id == r.user.id) return fail("You can't order your own service");
            int price = item.get("price").getAsInt(), qty = Integer.parseInt(r.s("quantity"));
            if (qty < 1) return fail("Wrong quantity");
            if (r.user.sync.get("goldnum").getAsInt() < price * qty) return fail("Not enough coins");
            JsonObject o = new JsonObject();
            o.addProperty("id", store.randomHex(8));
            WalletApi.coins(store, r.user, -price * qty, "Order", "Order " + o.get("id").getAsString());
            o.addProperty("buyer_id", r.user.id);
            o.addProperty("buyer_name", r.user.nickname());
            o.addProperty("seller_id", seller.id);
            o.addProperty("seller_name", seller.nickname());
            o.addProperty("item_id", r.s("item_id"));
            o.addProperty("item_name", item.get("apply_name").getAsString());
            o.addProperty("price", price);
            o.addProperty("quantity", qty);
            o.addProperty("total", price * qty);
            o.addProperty("status", 1);
            o.addProperty("memo", r.s("memo"));
            o.addProperty("created", User.now());
            o.addProperty("deliverytime", r.s("deliverytime"));
            store.orders.add(o);
            JsonObject reply = result(o);
            reply.addProperty("message", "Order placed");
            return reply;
        });
    }

    static final Comparator<User> NEWEST = (a, b) -> Long.compare(b.id, a.id);

    static Comparator<User> byInt(String key) {
        return Comparator.<User>comparingInt(u -> -u.sync.get(key).getAsInt()).thenComparing(NEWEST);
    }

    static Comparator<User> byLong(String key) {
        return Comparator.<User>comparingLong(u -> -u.sync.get(key).getAsLong()).thenComparing(NEWEST);
    }

    /** The user's skills that passed the review, of the service type when one is given. */
    static List<JsonObject> skills(Store store, User u, String servType) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject us : store.skills) {
            if (us.get("user_id").getAsLong() == u.id && us.get("status").getAsInt() == 1
                    && (servType.isEmpty() || text(us, "serv_type").equals(servType))) out.add(us);
        }
        return out;
    }

    static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static boolean named(User u, String keyword) {
        return u.nickname().toLowerCase().contains(keyword.toLowerCase());
    }

    static boolean cares(Store store, User from, User to) {
        return Store.of(store.follows, from.id).contains(to.id);
    }

    /** Users but the viewer and those the viewer blocked, that pass the test. */
    static List<User> others(Store store, User viewer, Predicate<User> test) {
        List<User> out = new ArrayList<>();
        for (User u : store.users.values()) {
            if (u.id != viewer.id && !Store.of(store.blocks, viewer.id).contains(u.id) && test.test(u)) out.add(u);
        }
        return out;
    }

    /** Users but the viewer that pass the test, blocked ones included (the viewer's own relations). */
    static List<User> related(Store store, User viewer, Predicate<User> test) {
        List<User> out = new ArrayList<>();
        for (User u : store.users.values()) {
            if (u.id != viewer.id && test.test(u)) out.add(u);
        }
        return out;
    }

    /** A user as the app's UserLine / UserActor rows show it to the viewer. */
    static JsonObject line(Store store, User u, User viewer) {
        JsonObject o = u.profileJson();
        o.addProperty("iscare", cares(store, viewer, u) ? 1 : 0);
        JsonObject img = u.imgs.size() > 0 ? u.imgs.get(0).getAsJsonObject() : null;
        o.addProperty("photo_type", img == null ? "image" : img.get("photo_type").getAsString());
        o.addProperty("photo_name", img == null ? u.headphoto() : img.get("photo_name").getAsString());
        return o;
    }

    /** One page (rows, page from 1) of the users in order, total being all of them. */
    static JsonObject page(Request r, Store store, List<User> users, Comparator<User> order) {
        if (order != null) users.sort(order);
        return BackendServer.page(r, users, 20, u -> line(store, u, r.user));
    }

    static void add(JsonObject o, String key, int n) {
        o.addProperty(key, o.get(key).getAsInt() + n);
    }

    static JsonObject mark(Store store, User self, String peer) {
        return store.marks.computeIfAbsent(self.id + "|" + Long.parseLong(peer.trim()), k -> {
            JsonObject m = new JsonObject();
            m.addProperty("notename", "");
            m.addProperty("remind", 0);
            return m;
        });
    }

    /** Sends a gift (source "post" for a gift on a post, which must exist) and keeps it in the store. */
    static JsonObject sendGift(BackendServer server, Request r, String source) {
        Store store = server.store;
        User to = store.userById(r.s("acceptor_id"));
        JsonObject gift = gift(server, r.s("gift_id"), "en");
        int qty = BackendServer.number(r.s("quantity"), 1);
        if (to == null || to.id == r.user.id) return fail("No such user");
        if (gift == null || qty < 1) return fail("No such gift");
        if (source.equals("post") && PostApi.post(store, r.s("post_id")) == null) return fail("No such post");
        int cost = gift.get("price").getAsInt() * qty;
        if (r.user.sync.get("goldnum").getAsInt() < cost) return fail("Not enough coins");
        WalletApi.coins(store, r.user, -cost, "Gift", "Gift to " + to.nickname());
        add(r.user.sync, "generous", cost);
        add(to.sync, "charm", cost);
        JsonObject g = new JsonObject();
        g.addProperty("from", r.user.id);
        g.addProperty("to", to.id);
        g.addProperty("gift_id", r.s("gift_id"));
        g.addProperty("quantity", qty);
        g.addProperty("price", gift.get("price").getAsInt());
        g.addProperty("source", source);
        g.addProperty("post_id", r.s("post_id"));
        store.gifts.add(g);
        JsonObject o = ok("Gift sent");
        o.addProperty("total", cost);
        return o;
    }

    /** The gift of data.json by id, in the language if it has one there. */
    static JsonObject gift(BackendServer server, String id, String lang) {
        JsonObject found = null;
        for (JsonElement e : server.dict("gifts")) {
            JsonObject g = e.getAsJsonObject();
            if (g.get("id").getAsString().equals(id) && (found == null || g.get("lang").getAsString().equals(lang))) found = g;
        }
        return found;
    }

    /** The gifts a user gave (side "from") or received ("to"), one row per gift with tipnum its count. */
    static JsonObject gifts(BackendServer server, Request r, String side) {
        Map<String, JsonObject> byGift = new LinkedHashMap<>();
        for (JsonObject g : server.store.gifts) {
            if (!g.get(side).getAsString().equals(r.s("user_id"))) continue;
            JsonObject row = byGift.get(g.get("gift_id").getAsString());
            if (row == null) {
                JsonObject gift = gift(server, g.get("gift_id").getAsString(), r.user.profile.get("lang").getAsString());
                row = new JsonObject();
                row.addProperty("id", g.get("gift_id").getAsString());
                for (String k : new String[]{"name", "media_type", "media_name", "thumb_img"}) {
                    String v = gift == null ? "" : gift.get(k).getAsString();
                    row.addProperty(k, v.startsWith("/") ? r.baseUrl() + v : v);
                }
                row.addProperty("tipnum", 0);
                byGift.put(g.get("gift_id").getAsString(), row);
            }
            add(row, "tipnum", g.get("quantity").getAsInt());
        }
        return BackendServer.page(r, new ArrayList<>(byGift.values()), 10, g -> g);
    }
}
