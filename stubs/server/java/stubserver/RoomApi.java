// Backend stand-in (stubs/server): the endpoints of the call, club room, party and whiteboard room jobs (JOBS.md D6 to D9).
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import static stubserver.BackendServer.fail;
import static stubserver.BackendServer.ok;
import static stubserver.BackendServer.page;
import static stubserver.BackendServer.result;

/**
 * Voice calls (call channels, phone callbacks, reminders and the bill each call makes once), club
 * rooms (owner, audience rules, tickets, members, whiteboard and document tasks), parties and the
 * users' cloud files. The data is kept here, per server: RoomApi.of(server).
 */
public class RoomApi {

    /** A club room; a private ("OneToOne") room has a peer besides its owner. */
    public static class Room {
        public String id, name, type, begin = "", end = "", orderId = "", created = User.now();
        public long owner, peer;
        public boolean openAll, openFans, openSubscriber, openBuyer, cancelled;
        public int ticketPrice;
        public final String board, boardToken;
        public final Set<Long> members = new LinkedHashSet<>(), tickets = new LinkedHashSet<>();

        public Room(Store store) {
            id = "r" + store.randomHex(6);
            board = store.randomHex(16);
            boardToken = "wb" + store.randomHex(16);
        }

        JsonObject json(Store store) {
            User o = store.users.get(owner);
            JsonObject j = new JsonObject();
            j.addProperty("room_id", id);
            j.addProperty("room_name", name);
            j.addProperty("room_type", type);
            j.addProperty("owner_id", owner);
            j.addProperty("owner_name", o.nickname());
            j.addProperty("owner_icon", o.headphoto());
            j.addProperty("room_icon", o.headphoto());
            j.addProperty("created", created);
            j.addProperty("room_status", cancelled ? 3 : 0);
            j.addProperty("limit", "OneToOne".equals(type) ? 2 : "Small".equals(type) ? 20 : 200);
            j.addProperty("open_all", openAll);
            j.addProperty("open_fans", openFans);
            j.addProperty("open_subscriber", openSubscriber);
            j.addProperty("open_buyer", openBuyer);
            j.addProperty("order_id", orderId);
            j.addProperty("ticket_price", ticketPrice);
            j.addProperty("begin_time", begin);
            j.addProperty("end_time", end);
            return j;
        }
    }

    private static final Map<BackendServer, RoomApi> ALL = new WeakHashMap<>();

    public final List<Room> rooms = new ArrayList<>();
    /** call channels by id {channel_id, channel_type, channel_nick, created}; phone callbacks {call_id, from, to} */
    public final Map<String, JsonObject> channels = new HashMap<>(), callbacks = new HashMap<>();
    /** call bills {buyer, seller, price, minqty, total, by_buyer, by_seller}; call reminders {from, to, text}; parties (model.parties.Party keys) */
    public final List<JsonObject> bills = new ArrayList<>(), callReminds = new ArrayList<>(), parties = new ArrayList<>();
    /** user id -> saved cloud files (model.storage.MyStorageFileListModel keys) */
    public final Map<Long, List<JsonObject>> files = new HashMap<>();
    /** document conversion task uuid -> task token */
    public final Map<String, String> tasks = new HashMap<>();

    public static RoomApi of(BackendServer server) {
        synchronized (ALL) {
            return ALL.get(server);
        }
    }

    public Room room(String id) {
        for (Room room : rooms) {
            if (room.id.equals(id) && !room.cancelled) return room;
        }
        return null;
    }

    static void register(final BackendServer server) {
        final Store store = server.store;
        final RoomApi api = new RoomApi();
        synchronized (ALL) {
            ALL.put(server, api);
        }

        // voice calls: the call channel, the phone callback when the callee is not in the app, a reminder
        server.route("POST", "/api/Agora/Channel/Create", r -> {
            if (r.s("channel_id").isEmpty()) return fail("The channel id is empty");
            JsonObject c = api.channels.get(r.s("channel_id"));
            if (c == null) {
                c = new JsonObject();
                c.addProperty("channel_id", r.s("channel_id"));
                c.addProperty("channel_type", r.s("channel_type"));
                c.addProperty("channel_nick", r.s("channel_nick"));
                c.addProperty("created", User.now());
                api.channels.put(r.s("channel_id"), c);
            }
            return result(c);
        });
        server.route("POST", "/api/sp/Voice/Callback", r -> {
            User to = store.userById(r.s("peer_id"));
            if (to == null) return fail("No such user");
            JsonObject call = record("call_id", "c" + store.randomHex(6), "from", r.user.id, "to", to.id);
            api.callbacks.put(call.get("call_id").getAsString(), call);
            return result(call.get("call_id"));
        });
        server.route("POST", "/api/Safe/Sms/CallRemind", r -> {
            User to = store.userById(r.s("user_id"));
            if (to == null) return fail("No such user");
            api.callReminds.add(record("from", r.user.id, "to", to.id, "text", r.s("templateParas")));
            return ok("Reminded");
        });
        // the bill of a call: the side that settles first charges the caller, the other side's report matches it
        server.route("POST", "/api/Biz/Voice/Call", r -> api.bill(store, r.user, store.userById(r.s("seller_id")), r, true));
        server.route("POST", "/api/Biz/Voice/callee", r -> api.bill(store, store.userById(r.s("buyer_id")), r.user, r, false));

        // club rooms
        server.route("POST", "/api/Agora/room/create/public", r -> {
            if (r.s("room_name").isEmpty()) return fail("The room name is empty");
            if (!r.s("room_type").matches("Small|Big")) return fail("Unknown room type");
            Room room = new Room(store);
            room.name = r.s("room_name");
            room.type = r.s("room_type");
            room.owner = r.user.id;
            room.begin = r.s("begin_time");
            room.end = r.s("end_time");
            room.openAll = Boolean.parseBoolean(r.s("open_all"));
            room.openFans = Boolean.parseBoolean(r.s("open_fans"));
            room.openSubscriber = Boolean.parseBoolean(r.s("open_subscriber"));
            room.openBuyer = Boolean.parseBoolean(r.s("open_buyer"));
            room.ticketPrice = r.s("ticket_price").isEmpty() ? 0 : Integer.parseInt(r.s("ticket_price"));
            api.rooms.add(room);
            JsonObject o = result(room.json(store));
            o.addProperty("message", "Room created");
            return o;
        });
        server.route("POST", "/api/Agora/room/create/private", r -> {
            User peer = store.userById(r.s("peer_id"));
            if (peer == null || peer.id == r.user.id) return fail("No such user");
            if (r.s("order_id").isEmpty() && r.s("order_count").isEmpty()) return fail("Choose an order or enter an amount");
            String owner = r.s("owner_id");
            if (!owner.equals(String.valueOf(r.user.id)) && !owner.equals(String.valueOf(peer.id))) return fail("The owner must be one of you");
            Room room = new Room(store);
            room.name = r.s("room_name");
            room.type = "OneToOne";
            room.owner = Long.parseLong(owner);
            room.peer = room.owner == r.user.id ? peer.id : r.user.id;
            room.orderId = r.s("order_id");
            api.rooms.add(room);
            return result(room.json(store));
        });
        server.route("POST", "/api/Agora/room/public/list", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (Room room : api.rooms) {
                if (!room.cancelled && !"OneToOne".equals(room.type)) rows.add(room.json(store));
            }
            return page(r, rows, 20, o -> o);
        });
        server.route("POST", "/api/Agora/room/self/list", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (Room room : api.rooms) {
                if (!room.cancelled && (room.owner == r.user.id || room.peer == r.user.id)) rows.add(room.json(store));
            }
            return page(r, rows, 20, o -> o);
        });
        server.route("POST", "/api/Agora/room/join", r -> {
            Room room = api.room(r.s("room_id"));
            if (room == null) return fail("The room does not exist or was closed");
            User me = r.user;
            int allow;
            String msg;
            if (room.owner == me.id || room.peer == me.id || room.openAll) {
                allow = 1;
                msg = "Welcome";
            } else if ("OneToOne".equals(room.type)) {
                return fail("This room is private");
            } else if (room.openFans) {
                allow = Store.of(store.follows, me.id).contains(room.owner) ? 1 : 2;
                msg = allow == 1 ? "Welcome" : "The room is open to the owner's fans: follow first";
            } else {
                boolean sub = room.openSubscriber && subscribed(store, room.owner, me.id), ticket = room.openBuyer && room.tickets.contains(me.id);
                allow = sub || ticket ? 1 : room.openSubscriber && room.openBuyer ? 4 : room.openSubscriber ? 3 : room.openBuyer ? 5 : 1;
                msg = allow == 1 ? "Welcome" : "Subscribe to the owner or buy a ticket first";
            }
            JsonObject join = new JsonObject();
            join.addProperty("allow_status", allow);
            join.addProperty("allow_msg", msg);
            join.add("room", room.json(store));
            if (allow == 1) {
                room.members.add(me.id);
                String token = "rtc" + store.randomHex(16);
                store.rtcTokens.put(token, room.id + "|" + me.id);
                join.addProperty("rtc_uid", me.id);
                join.addProperty("rtc_token", token);
                join.addProperty("whiteboard_room_id", room.board);
                join.addProperty("whiteboard_room_token", room.boardToken);
            }
            JsonObject o = result(join);
            o.addProperty("message", msg);
            return o;
        });
        server.route("POST", "/api/Agora/room/buyTicket", r -> {
            Room room = api.room(r.s("room_id"));
            if (room == null || !room.openBuyer) return fail("This room sells no tickets");
            if (room.owner == r.user.id || room.tickets.contains(r.user.id)) return fail("You can enter this room already");
            int coins = r.user.sync.get("goldnum").getAsInt();
            if (coins < room.ticketPrice) return fail("Not enough coins");
            pay(store, r.user, store.users.get(room.owner), room.ticketPrice);
            room.tickets.add(r.user.id);
            return ok("Ticket bought");
        });
        // the owner closes the room, a member leaves it
        server.route("POST", "/api/Agora/room/cancel", r -> {
            Room room = api.room(r.s("room_id"));
            if (room == null) return fail("The room does not exist or was closed");
            if (room.owner == r.user.id) {
                room.cancelled = true;
                return ok("Room closed");
            }
            return room.members.remove(r.user.id) ? ok("Left the room") : fail("You are not in this room");
        });
        server.route("POST", "/api/Agora/room/info/users", r -> {
            Room room = api.room(r.s("room_id"));
            if (room == null) return fail("The room does not exist or was closed");
            Set<Long> ids = new LinkedHashSet<>();
            ids.add(room.owner);
            ids.addAll(room.members);
            List<JsonObject> rows = new ArrayList<>();
            for (long id : ids) rows.add(store.users.get(id).profileJson());
            return page(r, rows, 20, o -> o);
        });
        // whiteboard documents: a conversion task and the token that reads it
        server.route("POST", "/api/Agora/room/DocConversion", r -> {
            Room room = api.room(r.s("room_id"));
            if (room == null || (room.owner != r.user.id && !room.members.contains(r.user.id))) return fail("You are not in this room");
            if (r.s("file_url").isEmpty()) return fail("No document");
            JsonObject task = record("uuid", store.randomHex(16), "type", r.s("file_url").endsWith(".pptx") ? "dynamic" : "static", "status", "Waiting");
            api.tasks.put(task.get("uuid").getAsString(), "task" + store.randomHex(16));
            return result(task);
        });
        server.route("GET", "/api/Agora/GetTaskToken/{task_uuid}", r -> api.tasks.containsKey(r.param("task_uuid"))
                ? result(api.tasks.get(r.param("task_uuid"))) : fail("No such task"));

        // cloud files: an upload (AccountApi's /upload) is saved to the user's list under its key
        server.route("POST", "/api/Qiniu/Uploaded/save", r -> {
            String key = r.s("file_url");
            if (!store.files.containsKey(key)) return fail("No such uploaded file");
            JsonObject f = record("file_uuid", r.s("file_uuid"), "file_name", r.s("file_name"), "file_memo", "", "file_type", r.s("file_type"));
            f.addProperty("file_size", Long.parseLong(r.s("file_size")));
            f.addProperty("file_time", User.now());
            f.addProperty("file_url", key);
            f.addProperty("region", r.s("region"));
            f.addProperty("is_delete", false);
            api.files.computeIfAbsent(r.user.id, k -> new ArrayList<>()).add(0, f);
            return ok("Saved");
        });
        server.route("POST", "/api/Qiniu/User/List", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject f : api.files.getOrDefault(r.user.id, new ArrayList<>())) {
                JsonObject o = f.deepCopy();
                o.addProperty("file_url", r.baseUrl() + "/cdn/" + f.get("file_url").getAsString());
                rows.add(o);
            }
            return page(r, rows, 20, o -> o);
        });

        // parties
        server.route("POST", "/api/parties/public/list", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject p : api.parties) {
                if ("public".equals(p.get("party_type").getAsString())) rows.add(p);
            }
            return page(r, rows, 20, o -> o);
        });
        server.route("POST", "/api/parties/self/list", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject p : api.parties) {
                if (p.get("owner_id").getAsLong() == r.user.id) rows.add(p);
            }
            return page(r, rows, 20, o -> o);
        });
    }

    /** A call's bill: made by the first side that settles (charging the caller), matched by the other side's report. */
    private JsonObject bill(Store store, User buyer, User seller, Request r, boolean byBuyer) {
        if (buyer == null || seller == null || buyer.id == seller.id) return fail("No such user");
        int price = Integer.parseInt(r.s("price")), minutes = Integer.parseInt(r.s("minqty"));
        String side = byBuyer ? "by_buyer" : "by_seller";
        for (JsonObject b : bills) {
            if (b.get("buyer").getAsLong() == buyer.id && b.get("seller").getAsLong() == seller.id
                    && !b.get(side).getAsBoolean() && b.get("minqty").getAsInt() == minutes) {
                b.addProperty(side, true);
                return billed(b);
            }
        }
        if (price <= 0 || minutes <= 0) return fail("Nothing to pay");
        if (buyer.sync.get("goldnum").getAsInt() < price * minutes) return fail("Not enough coins");
        pay(store, buyer, seller, price * minutes);
        JsonObject b = record("buyer", buyer.id, "seller", seller.id, "price", price, "minqty", minutes, "total", price * minutes);
        b.addProperty("by_buyer", byBuyer);
        b.addProperty("by_seller", !byBuyer);
        bills.add(b);
        return billed(b);
    }

    private static JsonObject billed(JsonObject bill) {
        JsonObject o = ok("Paid " + bill.get("total").getAsInt());
        o.add("total", bill.get("total"));
        return o;
    }

    /** Coins go from the payer to the earner, whose earned coins can be exchanged (exchangenum). */
    static void pay(Store store, User from, User to, int coins) {
        from.sync.addProperty("goldnum", from.sync.get("goldnum").getAsInt() - coins);
        to.sync.addProperty("goldnum", to.sync.get("goldnum").getAsInt() + coins);
        to.sync.addProperty("exchangenum", to.sync.get("exchangenum").getAsInt() + coins);
        from.touch();
        to.touch();
    }

    /** A running subscription (PostApi's Subscriber/Save) of the user to the owner. */
    static boolean subscribed(Store store, long owner, long user) {
        for (JsonObject s : store.subscriptions) {
            if (s.get("seller_id").getAsLong() == owner && s.get("buyer_id").getAsLong() == user
                    && s.get("close").getAsString().compareTo(User.now()) > 0) return true;
        }
        return false;
    }

    static JsonObject record(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            if (v instanceof Number) o.addProperty((String) keyValues[i], (Number) v);
            else o.addProperty((String) keyValues[i], String.valueOf(v));
        }
        return o;
    }
}
