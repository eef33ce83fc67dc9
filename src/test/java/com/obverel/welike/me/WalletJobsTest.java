/*
 * Drives the wallet, coin and VIP purchase, order and invite screens end to end under Robolectric,
 * against a server whose records live in server.store. Each test signs a user in, seeds that
 * user's records directly in the store under its lock, launches a screen from an explicit intent
 * and taps views. It then polls with waitFor until the screen's network answer shows, and asserts
 * on both the visible text and the store's records. Screens started by a tap are taken from the
 * shadow's next started intent and launched by hand; results are fed back with receiveResult.
 */
package com.obverel.welike.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.obverel.welike.AppTest;
import com.obverel.welike.R;
import com.obverel.welike.pays.PayResultActivity;
import com.obverel.welike.pays.PaySelectDialog;
import com.obverel.welike.users.AppealActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import stubserver.User;

/** B1 to B5: wallet, buying coins and VIP, my orders and invites, against the backend stand-in. */
public class WalletJobsTest extends AppTest {

    @Test
    public void walletExchangesWithdrawsAndListsRecords() {
        // The wallet starts at 100 coins, 50 of them exchangeable, with one inactive account so
        // the withdraw spinner has exactly one entry.
        User u = signIn("Wally");
        coins(u, 100, 50);
        account(u, "Alipay", false);
        MyWalletActivity wallet = launch(open(MyWalletActivity.class));
        waitFor(() -> text(wallet, R.id.tvGoldnum).equals("100"), 5000);
        assertEquals("CNY", text(wallet, R.id.tvCurtext));

        // click returns the intent the tap started; it is kept so the exchange screen's result can
        // later be delivered back against it.
        Intent toExchange = click(wallet, R.id.btnExchange);
        ExchangeActivity exchange = launch(toExchange);
        waitFor(() -> !text(exchange, R.id.tvBalance).isEmpty(), 5000);
        type(exchange, R.id.etNumber, "20");
        exchange.findViewById(R.id.btnSubmit).performClick();
        // The exchange screen finishes only after the server accepts: 100 - 20 = 80 coins and 50 -
        // 20 = 30 still exchangeable.
        waitFor(exchange::isFinishing, 5000);
        assertEquals(u.sync.get("goldnum").getAsInt(), 80);
        assertEquals(u.sync.get("exchangenum").getAsInt(), 30);
        // Robolectric does not route results between hand-launched activities, so the exchange
        // result is handed to the wallet; the wallet then reloads and shows 2.0 cash for the 20
        // coins.
        shadowOf(wallet).receiveResult(toExchange, shadowOf(exchange).getResultCode(), shadowOf(exchange).getResultIntent());
        waitFor(() -> text(wallet, R.id.tvCashnum).equals("2.0"), 5000);

        WithdrawActivity withdraw = launch(click(wallet, R.id.btnWithdraw));
        // Waits for both the account list and the balance, since submitting before either arrives
        // would hit the empty-account or balance checks.
        waitFor(() -> ((Spinner) withdraw.findViewById(R.id.spAccount)).getCount() == 1 && !text(withdraw, R.id.tvBalance).isEmpty(), 5000);
        type(withdraw, R.id.etMoney, "1.5");
        withdraw.findViewById(R.id.btnSubmit).performClick();
        waitFor(withdraw::isFinishing, 5000);
        // 2.0 cash minus the 1.5 withdrawn leaves 0.5.
        assertEquals(0.5, u.sync.get("cashnum").getAsDouble(), 0.001);

        MyTradeActivity trades = launch(click(wallet, R.id.btnLookIncome));
        // Two income records are expected: the exchange and the withdrawal just made.
        waitFor(() -> list(trades).getAdapter().getItemCount() == 2, 5000);
        MyCoinActivity coins = launch(click(wallet, R.id.btnLookGold));
        waitFor(() -> list(coins).getAdapter().getItemCount() == 1, 5000);
        assertEquals(coins.getString(R.string.mygoldcoin_rows, 1), text(coins, R.id.tvNum));
    }

    @Test
    public void exchangeKeepsItsMinimumAndBalance() {
        User u = signIn("Eve");
        coins(u, 30, 10);
        ExchangeActivity exchange = launch(open(ExchangeActivity.class));
        waitFor(() -> !text(exchange, R.id.tvBalance).isEmpty(), 5000);
        // Each case is {input, string resource name of the expected toast}; with 10 exchangeable,
        // 5 is below the minimum and both 11 and the very long number fall outside the range.
        // These checks toast without finishing the screen, so the same screen is reused for every
        // case.
        String[][] cases = {{"", "exchange_number_empty"}, {"5", "exchange_number_min"}, {"11", "exchange_number_range"}, {"99999999999", "exchange_number_range"}};
        for (String[] c : cases) {
            type(exchange, R.id.etNumber, c[0]);
            exchange.findViewById(R.id.btnSubmit).performClick();
            assertEquals(string(c[1]), ShadowToast.getTextOfLatestToast());
        }
        // The screen still holds the old balance of 10, so 8 passes its local checks and only the
        // server's refusal can stop it.
        coins(u, 30, 0); // spent elsewhere since the screen loaded: the server refuses
        type(exchange, R.id.etNumber, "8");
        exchange.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> exchange.getString(R.string.failed).equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertFalse(exchange.isFinishing());
        assertEquals(30, u.sync.get("goldnum").getAsInt());
        // No trade record may exist for the user after the refusal.
        assertEquals(null, last(server.store.trades, u));
    }

    @Test
    public void withdrawNeedsAnAccountAndBalanceAndUsesTheActivatedOne() {
        User u = signIn("Will");
        // Seeded under the store lock, like every write to the store, so it cannot interleave with
        // a request the server is handling.
        synchronized (server.store) {
            u.sync.addProperty("cashnum", 10.0);
        }
        WithdrawActivity withdraw = launch(open(WithdrawActivity.class));
        waitFor(() -> !text(withdraw, R.id.tvBalance).isEmpty(), 5000);
        type(withdraw, R.id.etMoney, "5");
        withdraw.findViewById(R.id.btnSubmit).performClick();
        // With no account stored yet, the submit is stopped before any request.
        assertEquals(string("withdraw_account_empty"), ShadowToast.getTextOfLatestToast());

        // Alipay is added first and inactive, Bank second and active; the alipay object is the
        // store's own record, so its later change is visible here.
        JsonObject alipay = account(u, "Alipay", false);
        account(u, "Bank", true);
        Intent toAccounts = click(withdraw, R.id.btnAccounts);
        MyAccountActivity accounts = launch(toAccounts);
        waitFor(() -> list(accounts).getAdapter().getItemCount() == 2, 5000);
        // The accounts list shows the newest first, so row 1 is the Alipay account.
        row(list(accounts), 1).findViewById(R.id.tvActivated).performClick(); // newest first: the Alipay one
        waitFor(() -> alipay.get("activated").getAsBoolean(), 5000);
        // After activation the list reloads and the Bank row at 0 must read inactive, so only one
        // account stays active.
        waitFor(() -> list(accounts).getAdapter().getItemCount() == 2
                && text(row(list(accounts), 0), R.id.tvActivated).equals(accounts.getString(R.string.account_inactive)), 5000);

        // Returning cancelled still makes the withdraw screen reload its accounts, and it selects
        // the activated Alipay one at position 1.
        shadowOf(withdraw).receiveResult(toAccounts, Activity.RESULT_CANCELED, null);
        waitFor(() -> ((Spinner) withdraw.findViewById(R.id.spAccount)).getSelectedItemPosition() == 1, 5000);
        // 12 is above the 10.0 cash balance, so the range check toasts; 10 spends it all and
        // leaves 0.0.
        type(withdraw, R.id.etMoney, "12");
        withdraw.findViewById(R.id.btnSubmit).performClick();
        assertEquals(string("withdraw_money_range"), ShadowToast.getTextOfLatestToast());
        type(withdraw, R.id.etMoney, "10");
        withdraw.findViewById(R.id.btnSubmit).performClick();
        waitFor(withdraw::isFinishing, 5000);
        assertEquals("Alipay", last(server.store.trades, u).get("paymode").getAsString());
        assertEquals(0.0, u.sync.get("cashnum").getAsDouble(), 0.001);
    }

    @Test
    public void buyingCoinsEndsUnpaid() {
        User u = signIn("Rich");
        // 5 coins, which must stay unchanged because the purchase never gets paid.
        coins(u, 5, 0);
        // The pay dialog checks that the Alipay app is installed before it pays.
        installAlipay();
        RechargeActivity recharge = launch(open(RechargeActivity.class));
        // Three coin products are expected; tapping the first one's name places the order and
        // opens the pay dialog.
        waitFor(() -> list(recharge).getAdapter().getItemCount() == 3, 5000);
        row(list(recharge), 0).findViewById(R.id.tvName).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PaySelectDialog, 5000);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();

        // The payment SDK returns unpaid here, so the next started screen is the pay result; the
        // 20 second limit leaves time for the SDK call.
        Intent next = nextStarted(recharge, 20000);
        assertEquals("Coin", next.getStringExtra("BIZ_TYPE"));
        PayResultActivity result = launch(next);
        assertEquals(result.getString(R.string.pay_failed), text(result, R.id.tvTitle));
        // The pay order stays waiting for payment with the first product's 6.00 total, and no
        // coins are credited.
        assertEquals("WAIT_BUYER_PAY", last(server.store.payOrders, u).get("status").getAsString());
        assertEquals("6.00", last(server.store.payOrders, u).get("total_amount").getAsString());
        assertEquals(5, u.sync.get("goldnum").getAsInt());
        result.findViewById(R.id.btnBack).performClick();
        // Back from a coin purchase result leads to the coin history screen.
        assertEquals(MyCoinActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void buyingVipEndsUnpaidAndGoesBackToVip() {
        User u = signIn("Vic");
        installAlipay();
        VipActivity vip = launch(open(VipActivity.class));
        VipbuyActivity buy = launch(click(vip, R.id.btnBuy));
        waitFor(() -> list(buy).getAdapter().getItemCount() == 2, 5000);
        // The second of the two VIP plans is tapped; the assertions below expect its order to
        // carry buynum 12.
        row(list(buy), 1).findViewById(R.id.tvPrice).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PaySelectDialog, 5000);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();

        PayResultActivity result = launch(nextStarted(buy, 20000));
        assertEquals(result.getString(R.string.pay_failed), text(result, R.id.tvTitle));
        assertEquals("VIP", last(server.store.payOrders, u).get("biz_type").getAsString());
        assertEquals(12, last(server.store.payOrders, u).get("buynum").getAsInt());
        result.findViewById(R.id.btnBack).performClick();
        // Back from a VIP result returns to the VIP screen rather than the coin history.
        assertEquals(VipActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void payResultTellsSuccessCancelAndMissingAlipayApart() throws Exception {
        signIn("Pat");
        RechargeActivity recharge = launch(open(RechargeActivity.class));
        waitFor(() -> list(recharge).getAdapter().getItemCount() == 3, 5000);
        // Alipay is not installed yet, so confirming only toasts and leaves the dialog open for a
        // retry.
        PaySelectDialog dialog = payDialog(recharge);
        dialog.findViewById(R.id.btnConfirm).performClick();
        assertEquals(recharge.getString(R.string.alipay_notinstalled), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        installAlipay();
        dialog.findViewById(R.id.btnConfirm).performClick();
        // The first confirm after installing gets the SDK's unpaid answer; that started screen is
        // consumed so the later loop reads only the screens its messages start.
        nextStarted(recharge, 20000); // the SDK answered unpaid; the answers it can't give here go to the same handler
        // Reflection reaches the handler inside the dialog's alipayUtil that takes the SDK's
        // answers.
        Handler sdkAnswer = (Handler) field(field(dialog, "alipayUtil"), "mHandler");
        // Each case is {resultStatus, result body, expected title resource name}; the success body
        // carries the total that the final toast must show.
        String[][] cases = {{"6001", "", "pay_cancel"},
                {"9000", "{\"alipay_trade_app_pay_response\":{\"total_amount\":\"30.00\"}}", "pay_success"}};
        for (String[] c : cases) {
            Map<String, String> answer = new HashMap<>();
            answer.put("resultStatus", c[0]);
            answer.put("result", c[1]);
            // Message what is 1 and obj is the answer map, the form this handler is given by the
            // code under test.
            sdkAnswer.sendMessage(Message.obtain(sdkAnswer, 1, answer));
            PayResultActivity result = launch(nextStarted(recharge, 5000));
            assertEquals(string(c[2]), text(result, R.id.tvTitle));
        }
        // pay_result_total contains a %s placeholder, so the expected text is built by
        // substituting 30.00 for it.
        assertEquals(string("pay_result_total").replace("%s", "30.00"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myOrdersCancelConfirmAndDeliver() {
        User bea = signIn("Bea");
        // A second user is created straight in the store to act as the other party of the orders.
        User sam = server.store.newUser("86", "13800000001", "en");
        // Bea holds 70 coins; each order helper record totals 30.
        coins(bea, 70, 0);
        JsonObject bought = order(bea, sam, 1);
        JsonObject sold = order(sam, bea, 1);
        MyOrdersActivity orders = launch(open(MyOrdersActivity.class));
        // Page 0 lists the orders Bea bought and page 1 those she sold.
        RecyclerView costs = list(orders, 0), income = list(orders, 1);
        waitFor(() -> costs.getAdapter().getItemCount() == 1 && income.getAdapter().getItemCount() == 1, 5000);

        row(costs, 0).findViewById(R.id.btnCancel).performClick();
        waitFor(() -> text(row(costs, 0), R.id.tvStatus).equals(orders.getString(R.string.order_cancel)), 5000);
        // Cancelling a bought order sets status -1 and refunds its 30 total: 70 + 30 = 100.
        assertEquals(-1, bought.get("status").getAsInt());
        assertEquals(100, bea.sync.get("goldnum").getAsInt());

        ((ViewPager) orders.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Confirming a sold order makes the deliver button appear; delivering then sets status 3.
        row(income, 0).findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> row(income, 0).findViewById(R.id.btnDeliver).getVisibility() == View.VISIBLE, 5000);
        row(income, 0).findViewById(R.id.btnDeliver).performClick();
        waitFor(() -> text(row(income, 0), R.id.tvStatus).equals(orders.getString(R.string.order_deliver)), 5000);
        assertEquals(3, sold.get("status").getAsInt());
    }

    @Test
    public void deliveredOrderIsReceivedOrAppealedAndStaleStepsAreRefused() throws Exception {
        User bea = signIn("Bea");
        User sam = server.store.newUser("86", "13800000002", "en");
        // Two delivered orders (status 3) and one still at 1; the list shows newest first, so rows
        // 0, 1 and 2 are refused, received and appealed.
        JsonObject appealed = order(bea, sam, 3), received = order(bea, sam, 3), refused = order(bea, sam, 1);
        MyOrdersActivity orders = launch(open(MyOrdersActivity.class));
        RecyclerView costs = list(orders, 0);
        waitFor(() -> costs.getAdapter().getItemCount() == 3, 5000);

        synchronized (server.store) {
            // The store changes behind the loaded list, so the row still offers cancel while the
            // server refuses it.
            refused.addProperty("status", -2); // the seller refused meanwhile
        }
        row(costs, 0).findViewById(R.id.btnCancel).performClick();
        waitFor(() -> "The order can't take this step now".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // The refused step leaves the row's status text as it was.
        assertEquals(orders.getString(R.string.order_buying), text(row(costs, 0), R.id.tvStatus));

        row(costs, 1).findViewById(R.id.btnReceipt).performClick();
        waitFor(() -> text(row(costs, 1), R.id.tvStatus).equals(orders.getString(R.string.order_receipt)), 5000);
        // Confirming receipt sets status 4 and credits the seller's exchangeable coins with the
        // order's 30 total.
        assertEquals(4, received.get("status").getAsInt());
        assertEquals(30, sam.sync.get("exchangenum").getAsInt());

        row(costs, 2).findViewById(R.id.btnAppeal).performClick();
        // The appeal screen is started for a result so the list can refresh when it finishes.
        Intent started = shadowOf(orders).getNextStartedActivityForResult().intent;
        AppealActivity appeal = launch(started);
        shadowOf(appeal).clickMenuItem(R.id.action_finish);
        // Finishing without a picture is refused with a toast.
        assertEquals(appeal.getString(R.string.post_picture_empty), ShadowToast.getTextOfLatestToast());
        type(appeal, R.id.etContent, "Never came");
        appeal.findViewById(R.id.ivAdd).performClick();
        // The picker's callback is called directly with a real file, as if the user had chosen it.
        PictureSelectionConfig.listener.onResult(Collections.singletonList(proofPhoto(appeal)));
        // The add button turns invisible once the picture is uploaded, so finishing after that
        // sends the appeal with the media name.
        waitFor(() -> appeal.findViewById(R.id.ivAdd).getVisibility() == View.INVISIBLE, 5000);
        shadowOf(appeal).clickMenuItem(R.id.action_finish);
        waitFor(appeal::isFinishing, 5000);
        assertEquals(5, appealed.get("status").getAsInt());
        assertTrue(server.store.files.containsKey(appealed.get("appeal_media_name").getAsString()));
        // The result intent goes through a parcel, as a real delivery between activities would,
        // before the list gets it and shows the appealed status.
        shadowOf(orders).receiveResult(started, shadowOf(appeal).getResultCode(), parceled(shadowOf(appeal).getResultIntent()));
        waitFor(() -> text(row(costs, 2), R.id.tvStatus).equals(orders.getString(R.string.order_appeal)), 5000);
    }

    @Test
    public void appealPhotoUploadWithNoNetworkIsReported() throws Exception {
        User bea = signIn("Bea");
        order(bea, server.store.newUser("86", "13800000002", "en"), 3);
        MyOrdersActivity orders = launch(open(MyOrdersActivity.class));
        RecyclerView costs = list(orders, 0);
        waitFor(() -> costs.getAdapter().getItemCount() == 1, 5000);
        row(costs, 0).findViewById(R.id.btnAppeal).performClick();
        AppealActivity appeal = launch(shadowOf(orders).getNextStartedActivityForResult().intent);
        appeal.findViewById(R.id.ivAdd).performClick();
        LocalMedia media = proofPhoto(appeal);
        // With the network off, the same picture hand-off must end in the app's hard-coded upload
        // failure toast.
        offline(() -> {
            PictureSelectionConfig.listener.onResult(Collections.singletonList(media));
            waitFor(() -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast()), 5000);
        });
    }

    @Test
    public void ordersLeftBeforeTheyArriveShowNoError() {
        order(signIn("Bea"), server.store.newUser("86", "13800000002", "en"), 1);
        // Only toasts shown after this count are checked.
        int toasts = ShadowToast.shownToastCount();
        synchronized (server.store) { // the server answers only after the user has left
            // The screen loads, pauses, stops and is destroyed while the store lock is held, so
            // the server cannot answer the list request until the screen is gone.
            org.robolectric.Robolectric.buildActivity(MyOrdersActivity.class, open(MyOrdersActivity.class)).setup().pause().stop().destroy();
        }
        // Waits 1.5 seconds after the lock is released so the late answer has time to arrive
        // before the toast count is compared.
        long answered = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > answered, 5000);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    /** A small picture in the app's cache, as the picture picker hands it back. */
    private static LocalMedia proofPhoto(Activity a) throws java.io.IOException {
        // An 8 by 8 PNG is written so the upload has real image bytes; the file is replaced on
        // each call.
        File png = new File(a.getCacheDir(), "proof.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia media = new LocalMedia();
        media.setRealPath(png.getPath());
        return media;
    }

    @Test
    public void inviteShowsMyAwardsAndTheTopList() {
        User ivy = signIn("Ivy");
        User max = server.store.newUser("86", "13800000003", "en");
        max.profile.addProperty("nickname", "Max");
        invite(ivy, 10);
        invite(ivy, 10);
        invite(max, 30);
        InviteActivity invite = launch(open(InviteActivity.class));
        Fragment gain = invite.getSupportFragmentManager().getFragments().get(0);
        waitFor(() -> text(gain.getView(), R.id.tvGold).equals(invite.getString(R.string.invite_my_gold, 20)), 5000);
        assertEquals(invite.getString(R.string.invite_my_num, 2), text(gain.getView(), R.id.tvNum));
        RecyclerView chart = list(invite, 1);
        waitFor(() -> chart.getAdapter().getItemCount() == 2, 5000);
        assertEquals("Max", text(row(chart, 0), R.id.tvNickname));
        assertEquals("20", text(row(chart, 1), R.id.tvGoldNum));
    }

    // --- helpers

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so the field must be declared
        // there and not in a superclass.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The intent as another activity gets it from Android: written to a parcel and read back. */
    private static Intent parceled(Intent intent) {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The read position must be rewound to the start before the copy is read back.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** The user's newest record in the store's list, or null. */
    private static JsonObject last(java.util.List<JsonObject> rows, User u) {
        // Scans from the end so the most recent matching record wins; the lock keeps the list from
        // changing during the scan.
        synchronized (server.store) {
            for (int i = rows.size() - 1; i >= 0; i--) {
                if (rows.get(i).get("user_id").getAsLong() == u.id) return rows.get(i);
            }
        }
        return null;
    }

    /** Taps the second product and waits for the pay dialog the order opens. */
    private static PaySelectDialog payDialog(RechargeActivity recharge) {
        // The dialog shown before the tap is remembered so an earlier pay dialog is not mistaken
        // for the new one.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        row(list(recharge), 1).findViewById(R.id.tvName).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof PaySelectDialog, 5000);
        return (PaySelectDialog) ShadowDialog.getLatestDialog();
    }

    private static Intent open(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    private static Intent click(Activity from, int id) {
        from.findViewById(id).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails the test at once when a tap starts nothing, rather than passing a null intent on.
        if (next == null) throw new AssertionError("nothing started");
        return next;
    }

    private static String string(String name) {
        android.content.Context c = RuntimeEnvironment.getApplication();
        // Resolves a string resource by its name; a name that does not exist gives identifier 0,
        // and getString then throws.
        return c.getString(c.getResources().getIdentifier(name, "string", c.getPackageName()));
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.recyclerView);
    }

    /** The list of the screen's page (fragment) at the index. */
    private static RecyclerView list(androidx.fragment.app.FragmentActivity a, int page) {
        // The page index follows the order in which the fragment manager holds the fragments.
        return a.getSupportFragmentManager().getFragments().get(page).getView().findViewById(R.id.recyclerView);
    }

    private static void installAlipay() {
        PackageInfo alipay = new PackageInfo();
        // Only the package name is registered; the app's installed check looks for this package.
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
    }

    private static void coins(User u, int gold, int exchangeable) {
        synchronized (server.store) {
            // Both values replace whatever the user's sync record held.
            u.sync.addProperty("goldnum", gold);
            u.sync.addProperty("exchangenum", exchangeable);
        }
    }

    private static JsonObject account(User u, String type, boolean activated) {
        JsonObject a = new JsonObject();
        synchronized (server.store) {
            // The id is one more than the number of stored accounts, so accounts added in turn get
            // 1, 2 and so on; the account number ends in the user id.
            a.addProperty("id", server.store.accounts.size() + 1);
            a.addProperty("user_id", u.id);
            a.addProperty("acct_type", type);
            a.addProperty("acct_no", "6222" + u.id);
            a.addProperty("acct_name", u.nickname());
            a.addProperty("activated", activated);
            a.addProperty("created", User.now());
            server.store.accounts.add(a);
        }
        return a;
    }

    /** An order placed as PeopleApi places it (10 coins held from the buyer), in the given state. */
    private static JsonObject order(User buyer, User seller, int status) {
        JsonObject o = new JsonObject();
        synchronized (server.store) {
            o.addProperty("id", server.store.randomHex(8));
            o.addProperty("buyer_id", buyer.id);
            o.addProperty("seller_id", seller.id);
            o.addProperty("item_name", "Singing");
            // Price 10 times quantity 3 gives the total of 30 that the tests refund or credit.
            o.addProperty("price", 10);
            o.addProperty("quantity", 3);
            o.addProperty("total", 30);
            o.addProperty("status", status);
            o.addProperty("created", User.now());
            server.store.orders.add(o);
        }
        return o;
    }

    private static void invite(User inviter, int award) {
        JsonObject i = new JsonObject();
        synchronized (server.store) {
            i.addProperty("inviter_id", inviter.id);
            // Each invite creates a new invited user whose phone ends in the current user count,
            // so successive calls get distinct numbers.
            i.addProperty("user_id", server.store.newUser("86", "1370000" + server.store.users.size(), "en").id);
            i.addProperty("award", award);
            server.store.invites.add(i);
        }
    }
}
