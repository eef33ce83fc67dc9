// Backend stand-in (stubs/server): the data it keeps in memory.
package stubserver;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Accounts, SMS codes, tokens, stored files and bindings. Callers hold its lock (the server does). */
public class Store {

    /** A chat group (RTM channel) with its members. */
    public static class Group {
        public String channelId;
        public String icon = "";
        public String nick = "";
        public long ownerId;
        public final List<Long> members = new ArrayList<>();

        public JsonObject toJson(long userId) {
            JsonObject o = new JsonObject();
            o.addProperty("channel_id", channelId);
            o.addProperty("channel_icon", icon);
            o.addProperty("channel_nick", nick);
            o.addProperty("group_num", members.size());
            o.addProperty("is_owner", ownerId == userId ? 1 : 0);
            return o;
        }
    }

    public final Map<Long, User> users = new LinkedHashMap<>();
    /** access token -> user id */
    public final Map<String, Long> tokens = new HashMap<>();
    /** zone|mobile -> last SMS code issued */
    public final Map<String, String> codes = new HashMap<>();
    /** cdn key -> file bytes */
    public final Map<String, byte[]> files = new HashMap<>();
    /** upload token -> user id */
    public final Map<String, Long> uploadTokens = new HashMap<>();
    /** RTC token -> "channel|user id" */
    public final Map<String, String> rtcTokens = new HashMap<>();
    /** push registration id -> binding (registrationId, plat, brand, user_id) */
    public final Map<String, JsonObject> pushBindings = new HashMap<>();
    public final List<Group> groups = new ArrayList<>();
    /** wallet (WalletApi): payout accounts (the app's Account), coin and cash records (Goldcoin, Trade), Alipay orders, invites {inviter_id, user_id, award} */
    public final List<JsonObject> accounts = new ArrayList<>(), coins = new ArrayList<>(), trades = new ArrayList<>(), payOrders = new ArrayList<>(), invites = new ArrayList<>();
    /** user id -> chat state {peerPlat, mediaChannel}; pushes {to, title, msg}, chat reminders {from, to, content}, message charges {from, to, quantity} */
    public final Map<Long, JsonObject> chatStates = new HashMap<>();
    public final List<JsonObject> pushes = new ArrayList<>(), reminds = new ArrayList<>(), charges = new ArrayList<>();
    /** user skills (SkillApi): one JSON record each, with its status, price, updown and attachments */
    public final List<JsonObject> skills = new ArrayList<>();
    /** "user id|skill id" -> the user's price for a skill (voice MinPrice, subscribe PeriodPrice) */
    public final Map<String, JsonObject> skillPrices = new HashMap<>();
    /** user id -> real-name record, the app's UserReal (SettingApi) */
    public final Map<Long, JsonObject> reals = new HashMap<>();
    /** follower id -> ids followed (care); fans are the reverse, friends follow each other. user id -> ids blocked */
    public final Map<Long, Set<Long>> follows = new HashMap<>(), blocks = new HashMap<>();
    /** "self|peer" -> {notename, remind} */
    public final Map<String, JsonObject> marks = new HashMap<>();
    /** {visitor, visited, time}; {reporter, suspect_uid, body, files}; model.biz.Order rows; gifts sent {from, to, gift_id, quantity, price, source, post_id} */
    public final List<JsonObject> visits = new ArrayList<>(), reports = new ArrayList<>(), orders = new ArrayList<>(), gifts = new ArrayList<>();
    /** posts (PostApi: the app's Post keys plus likes, comments, content, insides); subscriptions {seller_id, buyer_id, start, close} */
    public final List<JsonObject> posts = new ArrayList<>(), subscriptions = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private static long nextId = 10001; // ids stay unique across the servers of one process (tests restart it)

    /** Zones are kept without a leading "+", so "+86" and "86" are one zone. */
    public static String key(String zone, String mobile) {
        return (zone == null ? "" : zone.replaceFirst("^\\+", "")) + "|" + mobile;
    }

    public String randomHex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", random.nextInt(256)));
        return sb.toString();
    }

    public User newUser(String zone, String mobile, String lang) {
        User u = new User(nextId++, zone, mobile, lang);
        u.uddi = randomHex(12);
        users.put(u.id, u);
        return u;
    }

    public User byMobile(String zone, String mobile) {
        for (User u : users.values()) {
            if (key(u.zone, u.mobile).equals(key(zone, mobile))) return u;
        }
        return null;
    }

    /** A user by mobile in the zone, or by user name. */
    public User byLoginName(String zone, String name) {
        User u = byMobile(zone, name);
        if (u != null) return u;
        for (User v : users.values()) {
            if (!name.isEmpty() && name.equals(v.profile.get("username").getAsString())) return v;
        }
        return null;
    }

    public User userById(String id) {
        try {
            return users.get(Long.parseLong(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public User userByAuthorization(String header) {
        if (header == null || !header.regionMatches(true, 0, "Bearer ", 0, 7)) return null;
        Long id = tokens.get(header.substring(7).trim());
        return id == null ? null : users.get(id);
    }

    /** Issues a login token (and a fresh RTM token) for the user. */
    public String login(User u) {
        String token = randomHex(20);
        tokens.put(token, u.id);
        u.rtmToken = "rtm" + randomHex(16);
        return token;
    }

    /** The set kept under id in follows or blocks, made when first asked for. */
    public static Set<Long> of(Map<Long, Set<Long>> relation, long id) {
        return relation.computeIfAbsent(id, k -> new LinkedHashSet<>());
    }

    public void follow(long from, long to) {
        of(follows, from).add(to);
    }

    public String newCode(String zone, String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(key(zone, mobile), code);
        return code;
    }

    public boolean checkCode(String zone, String mobile, String code) {
        return !code.isEmpty() && code.equals(codes.get(key(zone, mobile)));
    }

    /** A code is used up by the call it was sent for (register, login, new password...). */
    public void useCode(String zone, String mobile) {
        codes.remove(key(zone, mobile));
    }
}
