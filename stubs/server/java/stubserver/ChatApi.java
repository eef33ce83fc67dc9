// Backend stand-in (stubs/server): the endpoints of the chat jobs (JOBS.md D1 to D5).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static stubserver.BackendServer.fail;
import static stubserver.BackendServer.ok;
import static stubserver.BackendServer.result;

/** Chat states, message charges, pushes and chat reminders, and the chat groups with their members. */
class ChatApi {

    static void register(final BackendServer server) {
        final Store store = server.store;

        // peerPlat and mediaChannel as kept for the peer (a peer on the other app gets media as links);
        // selfTalk 1, 0 when the peer takes no messages, -1 when either side blocked the other
        server.route("GET", "/api/Agora/GetChatState/{peer_id}", r -> {
            User peer = store.userById(r.param("peer_id"));
            if (peer == null) return fail("No such user");
            JsonObject o = store.chatStates.containsKey(peer.id) ? store.chatStates.get(peer.id).deepCopy() : new JsonObject();
            if (!o.has("peerPlat")) o.addProperty("peerPlat", "");
            if (!o.has("mediaChannel")) o.addProperty("mediaChannel", "rtm");
            o.addProperty("peer_id", peer.id);
            o.addProperty("selfTalk", blocked(store, r.user, peer) ? -1 : peer.setting.get("acceptmsg").getAsBoolean() ? 1 : 0);
            return result(o);
        });
        // the messages sent in one chat screen, a coin each
        server.route("POST", "/api/Biz/Talk/Charging", r -> {
            User to = store.userById(r.s("to_uid"));
            int quantity = Integer.parseInt(r.s("quantity"));
            if (to == null) return fail("No such user");
            int coins = r.user.sync.get("goldnum").getAsInt();
            if (quantity <= 0 || quantity > coins) return fail("Not enough coins");
            r.user.sync.addProperty("goldnum", coins - quantity);
            r.user.touch();
            store.charges.add(record("from", r.user.id, "to", to.id, "quantity", quantity));
            return ok("Charged " + quantity);
        });
        // pushes to offline users, and the reminder that someone wrote to them
        server.route("POST", "/api/Push/SingleSend", r -> push(store, r.s("address").split(","), r.s("title"), r.s("msg")));
        server.route("POST", "/api/Push/pushByUserIds", r -> push(store, r.s("address").split(","), r.s("title"), r.s("msg")));
        server.route("POST", "/api/Safe/ChatRemind", r -> {
            User to = store.userById(r.s("user_id"));
            if (to == null) return fail("No such user");
            store.reminds.add(record("from", r.user.id, "to", to.id, "content", r.s("content")));
            return ok("Reminded");
        });

        // the orders between the user and the peer, either side buying (a private room's order)
        server.route("GET", "/api/biz/Order/both/{peer_id}", r -> {
            JsonArray rows = new JsonArray();
            for (JsonObject o : store.orders) {
                long buyer = o.get("buyer_id").getAsLong(), seller = o.get("seller_id").getAsLong();
                if (buyer == r.user.id && String.valueOf(seller).equals(r.param("peer_id"))
                        || seller == r.user.id && String.valueOf(buyer).equals(r.param("peer_id"))) rows.add(o);
            }
            return BackendServer.page(rows);
        });

        // groups: the creator owns it and is its first member
        server.route("POST", "/api/Agora/Channel/AddGroup", r -> {
            Store.Group g = new Store.Group();
            g.channelId = "g" + store.randomHex(6);
            g.nick = r.s("channel_nick");
            g.ownerId = r.user.id;
            g.members.add(r.user.id);
            addMembers(store, g, r.s("user_ids"));
            store.groups.add(g);
            JsonObject o = new JsonObject();
            o.addProperty("channel_id", g.channelId);
            o.addProperty("channel_type", "group");
            o.addProperty("channel_nick", g.nick);
            o.addProperty("created", User.now());
            return result(o);
        });
        server.route("POST", "/api/Agora/Channel/Group/List", r -> {
            Store.Group g = group(store, r.s("channel_id"));
            if (g == null || !g.members.contains(r.user.id)) return fail("You are not in this group");
            JsonArray rows = new JsonArray();
            for (long id : g.members) rows.add(store.users.get(id).profileJson());
            JsonObject o = BackendServer.page(rows);
            o.add("group", g.toJson(r.user.id));
            return o;
        });
        server.route("POST", "/api/Agora/Channel/AddMembers", r -> {
            Store.Group g = group(store, r.s("channel_id"));
            if (g == null || !g.members.contains(r.user.id)) return fail("You are not in this group");
            if (!addMembers(store, g, r.s("user_ids"))) return fail("No such user");
            return ok("Added");
        });
        server.route("POST", "/api/Agora/Channel/GroupRemove", r -> {
            Store.Group g = group(store, r.s("channel_id"));
            if (g == null || g.ownerId != r.user.id) return fail("Only the group owner can do this");
            User u = store.userById(r.s("user_id"));
            if (u == null || u.id == g.ownerId || !g.members.remove(u.id)) return fail("Not a member");
            return ok("Removed");
        });
        server.route("POST", "/api/Agora/Channel/SetIcon", r -> {
            Store.Group g = group(store, r.s("channel_id"));
            Request.Part file = r.part("file");
            if (g == null || g.ownerId != r.user.id) return fail("Only the group owner can do this");
            if (file == null || file.data.length == 0) return fail("No picture was sent");
            g.icon = AccountApi.saveFile(server, r, "group_" + g.channelId + "_" + store.randomHex(4) + AccountApi.extension(file.filename), file.data);
            JsonObject o = ok("Saved");
            o.addProperty("icon", g.icon);
            return o;
        });
        server.route("POST", "/api/Agora/Channel/SetNick", r -> {
            Store.Group g = group(store, r.s("channel_id"));
            if (g == null || g.ownerId != r.user.id) return fail("Only the group owner can do this");
            if (r.s("channel_nick").isEmpty()) return fail("The name is empty");
            g.nick = r.s("channel_nick");
            return ok("Saved");
        });
        server.route("POST", "/api/Agora/Channel/GroupDismiss", r -> {
            Store.Group g = group(store, r.s("channel_id"));
            if (g == null || g.ownerId != r.user.id) return fail("Only the group owner can do this");
            store.groups.remove(g);
            return ok("Dismissed");
        });
        server.route("POST", "/api/Agora/Channel/GroupExit", r -> {
            Store.Group g = group(store, r.s("channel_id"));
            if (g == null || !g.members.contains(r.user.id)) return fail("You are not in this group");
            if (g.ownerId == r.user.id) return fail("The owner dismisses the group");
            g.members.remove(r.user.id);
            return ok("Left");
        });
    }

    static boolean blocked(Store store, User a, User b) {
        return Store.of(store.blocks, a.id).contains(b.id) || Store.of(store.blocks, b.id).contains(a.id);
    }

    static Store.Group group(Store store, String channelId) {
        for (Store.Group g : store.groups) {
            if (g.channelId.equals(channelId)) return g;
        }
        return null;
    }

    /** Adds each user of the comma list who is not yet a member; false if one is unknown. */
    static boolean addMembers(Store store, Store.Group g, String userIds) {
        List<User> users = new ArrayList<>();
        for (String id : userIds.split(",")) {
            if (id.trim().isEmpty()) continue;
            User u = store.userById(id);
            if (u == null) return false;
            users.add(u);
        }
        for (User u : users) {
            if (!g.members.contains(u.id)) g.members.add(u.id);
        }
        return true;
    }

    static JsonObject push(Store store, String[] address, String title, String msg) {
        for (String id : address) {
            if (store.userById(id) == null) return fail("No such user: " + id);
        }
        for (String id : address) store.pushes.add(record("to", Long.parseLong(id.trim()), "title", title, "msg", msg));
        return ok("Sent to " + Arrays.toString(address));
    }

    static JsonObject record(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            if (v instanceof Number) o.addProperty((String) keysAndValues[i], (Number) v);
            else o.addProperty((String) keysAndValues[i], String.valueOf(v));
        }
        return o;
    }
}
