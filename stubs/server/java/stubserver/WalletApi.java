// Backend stand-in (stubs/server): the endpoints of the wallet, pay, VIP, orders and invite jobs
// (JOBS.md B1 to B5). Billing stands in only: an Alipay order is made and never marked paid.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static stubserver.BackendServer.fail;
import static stubserver.BackendServer.ok;

/**
 * Coins are the users' sync goldnum, of which exchangenum are earned coins that can be exchanged
 * into the cash balance (cashnum, in curkey); cash is withdrawn to a payout account. Coin and cash
 * movements are kept as the app's Goldcoin and Trade rows. Service orders are store.orders
 * (placed by PeopleApi with the buyer's coins held) and move through their states here.
 */
class WalletApi {
    /** The fewest coins one exchange takes (the app's own minimum) and the cash one coin gives. */
    static final int MIN_EXCHANGE = 7;
    static final BigDecimal CASH_PER_COIN = new BigDecimal("0.1");

    static void register(final BackendServer server) {
        final Store store = server.store;

        // products to buy with Alipay (data.json), and the Alipay order, which stays unpaid
        server.open("GET", "/api/Sys/Product/List/{lang}", r -> {
            JsonArray rows = new JsonArray();
            for (JsonElement e : server.dict("products")) {
                JsonObject p = e.getAsJsonObject();
                if (p.get("lang").getAsString().equals(r.param("lang")) && p.get("type").getAsString().equalsIgnoreCase(r.s("type"))) rows.add(p);
            }
            return BackendServer.page(rows);
        });
        server.route("POST", "/api/Alipay/AppPay", r -> {
            JsonObject product = null;
            for (JsonElement e : server.dict("products")) {
                JsonObject p = e.getAsJsonObject();
                if (p.get("type").getAsString().equals(r.s("biz_type")) && p.get("money").getAsDouble() == Double.parseDouble(r.s("money"))
                        && p.get("quantity").getAsString().equals(r.s("buynum"))) product = p;
            }
            if (product == null) return fail("No such product");
            JsonObject order = new JsonObject();
            order.addProperty("out_trade_no", store.randomHex(10));
            order.addProperty("user_id", r.user.id);
            order.addProperty("biz_type", r.s("biz_type"));
            order.addProperty("total_amount", money(new BigDecimal(r.s("money"))));
            order.addProperty("buynum", product.get("quantity").getAsInt());
            order.addProperty("subject", product.get("name").getAsString());
            order.addProperty("product_code", "QUICK_MSECURITY_PAY");
            order.addProperty("status", "WAIT_BUYER_PAY");
            store.payOrders.add(order);
            Map<String, String> params = new LinkedHashMap<>();
            // The order string carries a fixed app_id and no sign or sign_type parameter, which
            // Alipay's alipay.trade.app.pay requires, so the app's Alipay SDK cannot complete a
            // payment with it.
            params.put("app_id", "welike-stand-in");
            params.put("biz_content", order.toString());
            params.put("charset", "utf-8");
            params.put("method", "alipay.trade.app.pay");
            params.put("timestamp", User.now());
            params.put("version", "1.0");
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> p : params.entrySet()) {
                sb.append(sb.length() == 0 ? "" : "&").append(p.getKey()).append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
            }
            JsonObject o = ok("ok");
            o.addProperty("response", sb.toString());
            return o;
        });

        // coin and cash records, exchange, payout accounts and withdraw
        server.route("POST", "/api/biz/Goldcoin/List", r -> page(r, store.coins, c -> c.get("user_id").getAsLong() == r.user.id));
        server.route("POST", "/api/biz/Trade/List", r -> page(r, store.trades, t -> t.get("user_id").getAsLong() == r.user.id));
        server.route("POST", "/api/Biz/ExchangeGoldCoin", r -> {
            int n = Integer.parseInt(r.s("goldnum"));
            if (n < MIN_EXCHANGE) return fail("At least " + MIN_EXCHANGE + " coins are exchanged at a time");
            if (n > r.user.sync.get("exchangenum").getAsInt()) return fail("Not enough coins to exchange");
            BigDecimal cash = CASH_PER_COIN.multiply(new BigDecimal(n));
            coins(store, r.user, -n, "Exchange", "Exchanged into " + money(cash) + " " + curkey(r.user));
            r.user.sync.addProperty("exchangenum", r.user.sync.get("exchangenum").getAsInt() - n);
            cash(store, r.user, cash, "Exchange", "Exchanged from " + n + " coins", 1, "", "");
            return ok("Exchanged");
        });
        server.route("POST", "/api/Profile/Account/List", r -> page(r, store.accounts, a -> a.get("user_id").getAsLong() == r.user.id));
        server.route("POST", "/api/Profile/Account/SetActivated", r -> {
            JsonObject account = account(store, r.user, r.s("id"));
            if (account == null) return fail("No such account");
            boolean on = Boolean.parseBoolean(r.s("activated"));
            // one account at most is the activated (default) one
            for (JsonObject a : store.accounts) {
                if (on && a.get("user_id").getAsLong() == r.user.id) a.addProperty("activated", false);
            }
            account.addProperty("activated", on);
            return ok(on ? "Account activated" : "Account deactivated");
        });
        server.route("POST", "/api/Biz/Withdraw", r -> {
            JsonObject account = account(store, r.user, r.s("acct_id"));
            if (account == null) return fail("No such account");
            BigDecimal money = new BigDecimal(r.s("money"));
            if (money.signum() <= 0 || money.compareTo(r.user.sync.get("cashnum").getAsBigDecimal()) > 0) return fail("Not enough balance");
            cash(store, r.user, money.negate(), "Withdraw", "Withdrawn to " + account.get("acct_type").getAsString(), 0,
                    account.get("acct_type").getAsString(), account.get("acct_no").getAsString());
            return ok("Withdrawal submitted");
        });

        // service orders: the buyer's and the seller's lists and the steps each may take
        server.route("POST", "/api/v2/biz/Order/buys", r -> page(r, store.orders, o -> o.get("buyer_id").getAsLong() == r.user.id));
        server.route("POST", "/api/v2/biz/Order/sells", r -> page(r, store.orders, o -> o.get("seller_id").getAsLong() == r.user.id));
        server.route("POST", "/api/Biz/Order/Cancel", r -> step(store, r, true, 1, -1, "Order cancelled"));
        server.route("POST", "/api/Biz/Order/Confirm", r -> step(store, r, false, 1, 2, "Order confirmed"));
        server.route("POST", "/api/Biz/Order/Refuse", r -> step(store, r, false, 1, -2, "Order refused"));
        server.route("POST", "/api/Biz/Order/Deliver", r -> step(store, r, false, 2, 3, "Order delivered"));
        server.route("POST", "/api/Biz/Order/Receipt", r -> step(store, r, true, 3, 4, "Receipt confirmed"));
        server.route("POST", "/api/Biz/Order/Appeal", r -> {
            if (r.s("content").isEmpty() || !store.files.containsKey(r.s("media_name"))) return fail("Describe the problem and add a picture");
            JsonObject reply = step(store, r, true, 3, 5, "Appeal submitted");
            JsonObject order = order(store, r.s("order_id"));
            if (reply.get("status").getAsBoolean()) {
                for (String k : new String[]{"content", "media_name", "media_type", "media_zone"}) order.addProperty("appeal_" + k, r.s(k));
            }
            return reply;
        });

        // invites: whom a user brought in and the coins it earned; the ranking by coins earned
        server.route("POST", "/api/Invite/MyAward", r -> {
            int num = 0, gold = 0;
            for (JsonObject i : store.invites) {
                if (i.get("inviter_id").getAsLong() != r.user.id) continue;
                num++;
                gold += i.get("award").getAsInt();
            }
            JsonObject o = ok("ok");
            o.addProperty("regedNum", num);
            o.addProperty("awardGoldTotal", gold);
            o.addProperty("lotteryNum", 0);
            return o;
        });
        server.route("POST", "/api/Invite/Award/TopList", r -> {
            Map<Long, Integer> totals = new LinkedHashMap<>();
            for (JsonObject i : store.invites) totals.merge(i.get("inviter_id").getAsLong(), i.get("award").getAsInt(), Integer::sum);
            List<Map.Entry<Long, Integer>> ranked = new ArrayList<>(totals.entrySet());
            ranked.sort((a, b) -> b.getValue() - a.getValue());
            JsonArray rows = new JsonArray();
            int top = r.s("top").isEmpty() ? 10 : Integer.parseInt(r.s("top"));
            for (Map.Entry<Long, Integer> e : ranked.subList(0, Math.min(top, ranked.size()))) {
                User u = store.users.get(e.getKey());
                JsonObject row = new JsonObject();
                row.addProperty("user_id", u.id);
                row.addProperty("nickname", u.nickname());
                row.addProperty("headphoto", u.headphoto());
                row.addProperty("goldtotal", e.getValue());
                rows.add(row);
            }
            return BackendServer.page(rows);
        });
    }

    /** Moves an order of the caller (as buyer or seller) from one state to the next. */
    static JsonObject step(Store store, Request r, boolean byBuyer, int from, int to, String message) {
        JsonObject order = order(store, r.s("order_id"));
        if (order == null || order.get(byBuyer ? "buyer_id" : "seller_id").getAsLong() != r.user.id) return fail("No such order");
        if (order.get("status").getAsInt() != from) return fail("The order can't take this step now");
        order.addProperty("status", to);
        int total = order.get("total").getAsInt();
        User buyer = store.users.get(order.get("buyer_id").getAsLong()), seller = store.users.get(order.get("seller_id").getAsLong());
        if (to == -1 || to == -2) {
            coins(store, buyer, total, "Order", "Refund of order " + order.get("id").getAsString());
        } else if (to == 4) {
            coins(store, seller, total, "Order", "Income of order " + order.get("id").getAsString());
            seller.sync.addProperty("exchangenum", seller.sync.get("exchangenum").getAsInt() + total);
        }
        return ok(message);
    }

    static JsonObject order(Store store, String id) {
        for (JsonObject o : store.orders) {
            if (o.get("id").getAsString().equals(id)) return o;
        }
        return null;
    }

    static JsonObject account(Store store, User user, String id) {
        for (JsonObject a : store.accounts) {
            if (a.get("id").getAsString().equals(id) && a.get("user_id").getAsLong() == user.id) return a;
        }
        return null;
    }

    /** Changes the user's coins and keeps the record (the app's Goldcoin). */
    static void coins(Store store, User user, int amount, String bizType, String summary) {
        user.sync.addProperty("goldnum", user.sync.get("goldnum").getAsInt() + amount);
        user.touch();
        JsonObject c = record(store, user, bizType, summary);
        c.addProperty("amount", amount);
        c.addProperty("status", 1);
        store.coins.add(c);
    }

    /** Changes the user's cash and keeps the record (the app's Trade); status 0 is still being paid out. */
    static void cash(Store store, User user, BigDecimal fee, String bizType, String summary, int status, String paymode, String payno) {
        user.sync.addProperty("cashnum", user.sync.get("cashnum").getAsBigDecimal().add(fee).setScale(2, RoundingMode.HALF_UP).doubleValue());
        user.touch();
        JsonObject t = record(store, user, bizType, summary);
        t.addProperty("fee", fee.doubleValue());
        t.addProperty("curkey", curkey(user));
        t.addProperty("curtext", "");
        t.addProperty("status", status);
        t.addProperty("paymode", paymode);
        t.addProperty("payno", payno);
        store.trades.add(t);
    }

    static JsonObject record(Store store, User user, String bizType, String summary) {
        JsonObject o = new JsonObject();
        o.addProperty("id", store.randomHex(8));
        o.addProperty("user_id", user.id);
        o.addProperty("biz_type", bizType);
        o.addProperty("biz_id", "");
        o.addProperty("memo", "");
        o.addProperty("summary", summary);
        o.addProperty("created", User.now());
        return o;
    }

    static String curkey(User user) {
        return user.sync.get("curkey").getAsString();
    }

    static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** One page (rows, page from 1) of the matching records, newest first, total being all of them. */
    static JsonObject page(Request r, List<JsonObject> all, Predicate<JsonObject> mine) {
        List<JsonObject> list = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (mine.test(all.get(i))) list.add(all.get(i));
        }
        return BackendServer.page(r, list, 20, o -> o);
    }
}
