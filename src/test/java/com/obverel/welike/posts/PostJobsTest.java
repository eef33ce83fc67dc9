/*
 * End-to-end tests of the Discover feed and the post screens, run against the test server's
 * in-memory store. Helpers seed authors and posts straight into server.store. feed() signs in and
 * returns the main screen's list once it has loaded. Each test then taps rows, dialogs and popups,
 * launches each started intent by hand, and checks both the screen and the store records. Store
 * reads and writes from the test hold the store's monitor, so they do not interleave with other
 * code that locks it.
 */
package com.obverel.welike.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.obverel.welike.AppTest;
import com.obverel.welike.MainActivity;
import com.obverel.welike.R;
import com.obverel.welike.baseui.BrowseActivity;
import com.obverel.welike.baseui.ImageZoomActivity;
import com.obverel.welike.baseui.VideoPlayActivity;
import com.obverel.welike.chats.activity.MessageActivity;
import com.obverel.welike.model.cache.UserAuthCache;
import com.obverel.welike.model.cache.UserSyncCache;
import com.obverel.welike.users.AgainstActivity;
import com.obverel.welike.utils.SPUtil;

import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.Store;
import stubserver.User;

/** C1 to C5: the feed, creating, searching and reading posts, the viewers. */
public class PostJobsTest extends AppTest {

    /** An author on the server with one post of the type; open_limit 0 is public. */
    public static JsonObject post(User author, String type, String payload, int openLimit) {
        // Builds the post in the store's own field names and appends it under the lock. The id is
        // the post count plus one, so in an empty store the first post gets 1 and the second 2.
        // Ids stay distinct only while posts are appended and none removed.
        synchronized (server.store) {
            JsonObject p = new JsonObject();
            p.addProperty("id", server.store.posts.size() + 1);
            p.addProperty("user_id", author.id);
            p.addProperty("payload", payload);
            p.addProperty("media_type", type);
            // Text posts have no media name. Every other type, image included, is named m<id>.mp4,
            // so a video stored as post 2 is served as m2.mp4.
            p.addProperty("media_name", type.equals("text") ? "" : "m" + p.get("id") + ".mp4");
            p.addProperty("thumb_img", "");
            p.addProperty("media_zone", "qiniu_east");
            // The tests pass 1 for a post a tip opens and 2 for a fans-only post. They set
            // open_method afterwards when a post should open a web page.
            p.addProperty("open_limit", openLimit);
            p.addProperty("open_method", 0);
            p.addProperty("status", 1);
            p.addProperty("location", "");
            p.addProperty("created", User.now());
            // The lists start empty and tests add to them in place. Likes and comments made
            // through the app are checked by the size of these arrays.
            for (String k : new String[]{"likes", "comments", "insides"}) p.add(k, new JsonArray());
            server.store.posts.add(p);
            // The stored object itself is returned, so properties a test adds later, such as
            // thumb_img or open_method, are what the server serves.
            return p;
        }
    }

    /**
     * Creates a server user in zone 86 whose mobile is 13800000000 plus the user count before
     * creation, so numbers differ per user: with two users stored, the new one gets 13800000002.
     * The nickname goes into the profile.
     */
    public static User author(String nickname) {
        synchronized (server.store) {
            User u = server.store.newUser("86", String.valueOf(13800000000L + server.store.users.size()), "en");
            u.profile.addProperty("nickname", nickname);
            return u;
        }
    }

    /** Taps the gift button until its popup shows the gifts: a tap before the screen's gift list has come in opens an empty one. */
    public static RecyclerView giftPopup(View button) {
        // A one-slot array lets the polled lambda hand out the list it found, because a captured
        // local must stay effectively final.
        RecyclerView[] gifts = {null};
        waitFor(() -> {
            button.performClick();
            PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            gifts[0] = laidOut(pop.getContentView().findViewById(R.id.recyclerView));
            // An empty popup is closed before the next tap so popups do not stack up. The poll
            // ends at the first popup that lists any gift.
            if (gifts[0].getAdapter().getItemCount() == 0) pop.dismiss();
            return gifts[0].getAdapter().getItemCount() > 0;
        }, 5000);
        return gifts[0];
    }

    /** Signs in with the coins on the account and opens the Discover tab, which the main screen's start fills in the app's cache. */
    private RecyclerView feed(String nickname, int coins) {
        // The coins are set on the server record after sign-in. The wait below ends only when the
        // app's sync cache shows the same number, which shows the main screen has fetched the sync
        // data.
        User me = signIn(nickname);
        me.sync.addProperty("goldnum", coins);
        MainActivity main = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        waitFor(() -> UserSyncCache.getInstance().getUserSync().goldnum == coins, 5000);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        View empty = main.findViewById(R.id.tvEmpty);
        // Either rows or the empty view ends the wait, so a feed with no posts still returns
        // instead of timing out.
        waitFor(() -> list.getAdapter().getItemCount() > 0 || empty.getVisibility() == View.VISIBLE, 5000);
        return list;
    }

    /**
     * Like, comment and gift from one feed row, each checked on the row and in the store. The
     * seeded comment makes the comment count start at 1.
     */
    @Test
    public void feedLikeCommentAndGiftMoveToTheServer() throws Exception {
        User ann = author("Ann");
        JsonObject p = post(ann, "text", "Hello from Ann", 0);
        JsonObject first = new JsonObject();
        first.addProperty("user_id", ann.id);
        first.addProperty("or_text", "First!");
        p.getAsJsonArray("comments").add(first);
        RecyclerView list = feed("Mia", 100);
        // The server record of the user signIn made, found by the id the app cached, so coin
        // changes can be read from the store.
        User me = server.store.userById(UserAuthCache.getInstance().getUserAuth().getId());

        row(list, 0).findViewById(R.id.tvLikes).performClick();
        // The count label carries a trailing space, so one like reads "1 ".
        waitFor(() -> ((TextView) row(list, 0).findViewById(R.id.tvLikes)).getText().toString().equals("1 "), 5000);
        assertEquals(1, p.getAsJsonArray("likes").size());

        row(list, 0).findViewById(R.id.tvComments).performClick();
        Dialog comments = ShadowDialog.getLatestDialog();
        waitFor(() -> ((TextView) comments.findViewById(R.id.tvTitle)).getText().toString().endsWith("(1)"), 5000); // the list has come in
        ((EditText) comments.findViewById(R.id.etContent)).setText("Nice one");
        comments.findViewById(R.id.btn_comment).performClick();
        RecyclerView commentList = comments.findViewById(R.id.commentRecyclerView);
        // The server receives the comment first. The title then moves from (1) to (2), and both
        // the dialog's list and the feed row show 2.
        waitFor(() -> p.getAsJsonArray("comments").size() == 2, 5000);
        waitFor(() -> ((TextView) comments.findViewById(R.id.tvTitle)).getText().toString().endsWith("(2)"), 5000);
        assertEquals(2, commentList.getAdapter().getItemCount());
        assertEquals("2 ", text(row(list, 0), R.id.tvComments));
        assertEquals("Nice one", p.getAsJsonArray("comments").get(1).getAsJsonObject().get("or_text").getAsString());

        RecyclerView gifts = giftPopup(row(list, 0).findViewById(R.id.tvGifts));
        assertEquals("100", ((TextView) gifts.getRootView().findViewById(R.id.tvBalance)).getText().toString());
        row(gifts, 1).performClick(); // Heart, 50 coins
        // the author is offline: the gift message waits in RTM, a push and a chat reminder go out
        waitFor(() -> sentTo(server.store.reminds, ann) != null && sentTo(server.store.pushes, ann) != null, 5000);
        assertTrue(sentTo(server.store.pushes, ann).get("title").getAsString().contains("Mia"));
        // 100 coins less the 50-coin Heart leave 50, and the author's charm rises by the same 50.
        assertEquals(50, me.sync.get("goldnum").getAsInt());
        assertEquals(50, ann.sync.get("charm").getAsInt());
        assertTrue(ShadowToast.showedToast("Gift sent"));
    }

    /**
     * A second RTM client logged in under the author's id puts the author online. The gift then
     * arrives as a chat message and no push is recorded.
     */
    @Test
    public void giftNeedsTheCoinsAndReachesAnOnlineAuthorByRtm() throws Exception {
        User ann = author("Ann");
        post(ann, "text", "Hello", 0);
        List<String> received = new java.util.concurrent.CopyOnWriteArrayList<>();
        // The listener is a dynamic proxy. onMessageReceived adds the message text to a
        // CopyOnWriteArrayList that the test polls; every other callback does nothing and returns
        // null.
        RtmClient other = RtmClient.createInstance(RuntimeEnvironment.getApplication(), "", (RtmClientListener) Proxy.newProxyInstance(
                RtmClientListener.class.getClassLoader(), new Class<?>[]{RtmClientListener.class}, (o, m, a) -> {
                    if (m.getName().equals("onMessageReceived")) received.add(((RtmMessage) a[0]).getText());
                    return null;
                }));
        other.login("t", String.valueOf(ann.id), null);
        // 30 coins cover the 10-coin Rose but not the 200-coin Crown.
        RecyclerView list = feed("Mia", 30);

        RecyclerView gifts = giftPopup(row(list, 0).findViewById(R.id.tvGifts));
        row(gifts, 2).performClick(); // Crown, 200 coins
        // The Crown costs more than the balance, so only the balance warning toast appears; the
        // charm check below shows no 200 was paid.
        assertEquals(list.getContext().getString(R.string.balance_warn_title), ShadowToast.getTextOfLatestToast());
        row(gifts, 0).performClick(); // Rose, 10 coins
        waitFor(() -> !received.isEmpty(), 5000);
        assertTrue(received.get(0).contains("/cdn/gift_rose.png"));
        assertEquals(10, ann.sync.get("charm").getAsInt());
        // With the author online, no push record is addressed to them.
        assertEquals(null, sentTo(server.store.pushes, ann));
        other.logout(null);
    }

    /** Taps the link at the end of a post's text ("Show all" or "Unlock"). */
    static void clickLink(TextView text) {
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
    }

    /**
     * Two locked posts by one author: a tip opens a single post, and a subscription opens the
     * author's fans-only post.
     */
    @Test
    public void lockedPostsOpenByTipOrSubscription() {
        User ann = author("Ann");
        JsonObject tipPost = post(ann, "text", "Tip to read", 1);
        JsonObject fanPost = post(ann, "video", "Fans only", 2);
        JsonObject fee = new JsonObject();
        fee.addProperty("monthly_fee", 30);
        // The price is stored under "<author id>|<skill id>" for the skill whose code is
        // Subscribe, e.g. "5|3" for author 5 and skill 3, with a monthly fee of 30 coins.
        for (JsonElement s : server.dict("skills")) {
            if (s.getAsJsonObject().get("code").getAsString().equals("Subscribe")) server.store.skillPrices.put(ann.id + "|" + s.getAsJsonObject().get("id").getAsString(), fee);
        }
        // The feed lists the newest post first, so the fans-only post is row 0 and the tip post is
        // row 1.
        RecyclerView list = feed("Mia", 100);
        User me = server.store.userById(UserAuthCache.getInstance().getUserAuth().getId());

        // a tip of 1 to 50 units at 10 coins each opens a tipping post and counts on the row
        TextView text = row(list, 1).findViewById(R.id.tvPayload);
        assertTrue(text.getText().toString().endsWith(text.getContext().getString(R.string.post_unlock)));
        clickLink(text);
        Dialog tip = ShadowDialog.getLatestDialog();
        ((EditText) tip.findViewById(R.id.etQuantity)).setText("60");
        tip.findViewById(R.id.btn_ok).performClick();
        // 60 units is above the 50 limit, so only the range prompt appears and no coins move.
        assertEquals(text.getContext().getString(R.string.tipping_prompt_minmax), ShadowToast.getTextOfLatestToast());
        ((EditText) tip.findViewById(R.id.etQuantity)).setText("3");
        tip.findViewById(R.id.btn_ok).performClick();
        // 3 units at 10 coins each cost 30, taking the balance from 100 to 70; the row's gift
        // count then shows 3.
        waitFor(() -> me.sync.get("goldnum").getAsInt() == 70, 5000);
        assertEquals("3 ", ((TextView) row(list, 1).findViewById(R.id.tvGifts)).getText().toString());
        assertFalse(((TextView) row(list, 1).findViewById(R.id.tvPayload)).getText().toString().endsWith("Unlock"));

        // a fans-only video: the tipping sheet offers to join, the subscription opens every post of the author
        row(list, 0).findViewById(R.id.ivPlay).performClick();
        Dialog tip2 = ShadowDialog.getLatestDialog();
        waitFor(() -> tip2.findViewById(R.id.btn_join).getVisibility() == View.VISIBLE, 5000);
        tip2.findViewById(R.id.btn_join).performClick();
        Dialog join = ShadowDialog.getLatestDialog();
        waitFor(() -> ((TextView) join.findViewById(R.id.tvMonthPrice)).getText().toString().startsWith("30"), 5000);
        ((EditText) join.findViewById(R.id.etQuantity)).setText("2");
        join.findViewById(R.id.btn_ok).performClick();
        // Two months at 30 coins cost 60: the author's exchangenum reaches 60 and the balance
        // falls from 70 to 10.
        waitFor(() -> ann.sync.get("exchangenum").getAsInt() == 60, 5000);
        assertEquals(10, me.sync.get("goldnum").getAsInt());
        // Once subscribed, the same play button starts the video player instead of the tipping
        // sheet.
        row(list, 0).findViewById(R.id.ivPlay).performClick();
        Intent play = nextStarted((Activity) list.getContext(), 1000);
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
    }

    /**
     * A post with open_method 1 opens its web page. The row menu reports or blocks the author, and
     * no coins are needed.
     */
    @Test
    public void rowMenuBlocksOrReportsAndWebPostsOpenTheirPage() {
        User ann = author("Ann");
        JsonObject web = post(ann, "text", "Read it on the web", 0);
        web.addProperty("open_method", 1);
        RecyclerView list = feed("Mia", 0);
        Activity main = (Activity) list.getContext();
        User me = server.store.userById(UserAuthCache.getInstance().getUserAuth().getId());

        clickLink(row(list, 0).findViewById(R.id.tvPayload));
        Intent page = nextStarted(main, 1000);
        // The link fires a view intent for the server's /post/<id> page, e.g. /post/4 for post 4.
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(server.baseUrl() + "/post/" + web.get("id").getAsString(), page.getDataString());

        row(list, 0).findViewById(R.id.ivMenu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvAgainst).performClick();
        Intent against = nextStarted(main, 1000);
        assertEquals(AgainstActivity.class.getName(), against.getComponent().getClassName());

        row(list, 0).findViewById(R.id.ivMenu).performClick();
        // The menu is opened again for the second choice. A block shows as the success toast and
        // as the author's id in the signed-in user's block list.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvBlock).performClick();
        waitFor(() -> main.getString(R.string.successfully).equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertTrue(Store.of(server.store.blocks, me.id).contains(ann.id));
    }

    @Test
    public void viewersShowAPostsPictureAndPlayItsVideo() throws Exception {
        User ann = author("Ann");
        JsonObject picture = post(ann, "image", "A picture", 0);
        // The post points at pic.png, and the store holds real PNG bytes under that name, so the
        // zoom viewer has a picture to decode.
        picture.addProperty("thumb_img", "pic.png");
        server.store.files.put("pic.png", png());
        JsonObject video = post(ann, "video", "A video", 0);
        RecyclerView list = feed("Mia", 0);
        Activity main = (Activity) list.getContext();

        row(list, 1).findViewById(R.id.ivThumbImg).performClick();
        ImageZoomActivity zoom = launch(nextStarted(main, 1000));
        ImageView image = zoom.findViewById(R.id.ivZoom);
        waitFor(() -> image.getDrawable() != null, 5000);

        row(list, 0).findViewById(R.id.ivPlay).performClick();
        Intent play = nextStarted(main, 1000);
        assertEquals(video.get("id").getAsString(), play.getStringExtra("EXTRA_POST_ID"));
        VideoView player = launch(play).findViewById(R.id.video_view);
        assertEquals(server.baseUrl() + "/cdn/" + video.get("media_name").getAsString(), shadowOf(player).getVideoPath());
        // The path is the server base URL plus /cdn/ and the media name, e.g. /cdn/m2.mp4 for post
        // 2, and the player is in its started state.
        assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
    }

    /** A small picture file. */
    static byte[] png() {
        // An 8 by 8 bitmap filled blue and encoded as PNG at quality 100. One test compares an
        // upload with a fresh call, so it relies on the encoding coming out the same each time.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The record addressed to the user ("to"), or null. */
    static JsonObject sentTo(List<JsonObject> records, User user) {
        // Returns the first record whose "to" matches the user's id, scanning under the store's
        // lock. Every record must carry "to", because get returns null for a missing field.
        synchronized (server.store) {
            for (JsonObject o : records) {
                if (o.get("to").getAsLong() == user.id) return o;
            }
            return null;
        }
    }

    /**
     * The most recently appended post. With an empty store, get(-1) throws
     * IndexOutOfBoundsException.
     */
    static JsonObject last() {
        synchronized (server.store) {
            return server.store.posts.get(server.store.posts.size() - 1);
        }
    }

    /** Picks the file in the gallery (PictureSelector) the screen has opened. */
    static void pick(File file) {
        // Only the real path is set on the entry. The result goes to PictureSelector's static
        // listener, which the screen's opening of the gallery must have set first.
        LocalMedia media = new LocalMedia();
        media.setRealPath(file.getPath());
        PictureSelectionConfig.listener.onResult(Collections.singletonList(media));
    }

    /**
     * The Discover menu's Picture entry opens the post screen. Its result, handed back by hand,
     * adds the post at the top of the feed, and the uploaded bytes equal png().
     */
    @Test
    public void pictureFromTheDiscoverMenuIsUploadedAndPosted() throws Exception {
        RecyclerView list = feed("Mia", 0);
        Activity main = (Activity) list.getContext();
        int before = list.getAdapter().getItemCount();
        main.findViewById(R.id.iv_left_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPicture).performClick();
        Intent start = nextStarted(main, 1000);
        PostPictureActivity screen = launch(start);
        shadowOf(screen).clickMenuItem(R.id.action_finish);
        // Finishing before a picture is chosen is refused with a toast.
        assertEquals(screen.getString(R.string.post_picture_empty), ShadowToast.getTextOfLatestToast());
        File file = new File(screen.getCacheDir(), "me.png");
        Files.write(file.toPath(), png());
        pick(file);
        View add = screen.findViewById(R.id.ivAdd);
        // The add button turns invisible once a picture is set, which shows the pick was taken.
        waitFor(() -> add.getVisibility() == View.INVISIBLE, 5000);
        screen.findViewById(R.id.ivDel).performClick(); // the picture is changed for another
        assertEquals(View.VISIBLE, add.getVisibility());
        // Tapping add opens the gallery again before the second pick.
        add.performClick();
        pick(file);
        waitFor(() -> add.getVisibility() == View.INVISIBLE, 5000);
        ((EditText) screen.findViewById(R.id.etPayload)).setText("My first picture");
        shadowOf(screen).clickMenuItem(R.id.action_finish);
        waitFor(screen::isFinishing, 5000);

        // The main screen gets the result only when it is passed along here.
        shadowOf(main).receiveResult(start, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        waitFor(() -> list.getAdapter().getItemCount() == before + 1, 5000);
        assertEquals("My first picture", ((TextView) row(list, 0).findViewById(R.id.tvPayload)).getText().toString());
        JsonObject p = last();
        assertEquals("image", p.get("media_type").getAsString());
        // The file stored under the new post's media name must match the PNG bytes exactly.
        assertTrue(Arrays.equals(png(), server.store.files.get(p.get("media_name").getAsString())));
    }

    /**
     * A voice post goes through the recorder that the voice screen starts by itself. A video post
     * uploads both the clip and a frame taken from it.
     */
    @Test
    public void voiceAndVideoPostsUploadTheRecordingOrTheFile() throws Exception {
        RecyclerView list = feed("Mia", 0);
        Activity main = (Activity) list.getContext();
        int before = list.getAdapter().getItemCount();
        main.findViewById(R.id.iv_left_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvVoice).performClick();
        Intent start = nextStarted(main, 1000);
        PostVoiceActivity voice = launch(start);
        // The voice screen starts the recorder as soon as it is launched, so the next started
        // intent is read right after launch.
        Intent recordStart = nextStarted(voice, 1000);
        PostRecordActivity record = launch(recordStart);
        record.findViewById(R.id.btnExecute).performClick();
        // 2.5 seconds of main-looper time pass while recording, and the recorder reports "2" as
        // VOICE_TIME.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        shadowOf(record).clickMenuItem(R.id.action_finish);
        waitFor(record::isFinishing, 5000);
        assertEquals("2", shadowOf(record).getResultIntent().getStringExtra("VOICE_TIME"));
        shadowOf(voice).receiveResult(recordStart, shadowOf(record).getResultCode(), shadowOf(record).getResultIntent());
        waitFor(() -> voice.findViewById(R.id.ivAdd).getVisibility() == View.INVISIBLE, 5000);
        shadowOf(voice).clickMenuItem(R.id.action_finish);
        waitFor(voice::isFinishing, 5000);
        shadowOf(main).receiveResult(start, shadowOf(voice).getResultCode(), shadowOf(voice).getResultIntent());
        waitFor(() -> list.getAdapter().getItemCount() == before + 1, 5000);
        assertEquals("audio", last().get("media_type").getAsString());

        main.findViewById(R.id.iv_left_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvVideo).performClick();
        PostVideoActivity video = launch(nextStarted(main, 1000));
        File file = new File(video.getCacheDir(), "clip.mp4");
        // The clip file is only a few bytes. The frame registered next for the same path, at time
        // 1, gives ShadowMediaMetadataRetriever a bitmap to return.
        Files.write(file.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        ShadowMediaMetadataRetriever.addFrame(file.getPath(), 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // Counted before the pick, because the wait below needs two new files: the clip and its
        // thumbnail.
        int files = server.store.files.size();
        pick(file);
        waitFor(() -> video.findViewById(R.id.ivAdd).getVisibility() == View.GONE && video.remoteFileUrl.thumbImg != null // both uploads answered
                && server.store.files.size() == files + 2, 5000);
        shadowOf(video).clickMenuItem(R.id.action_finish);
        waitFor(video::isFinishing, 5000);
        JsonObject p = last();
        assertEquals("video", p.get("media_type").getAsString());
        assertTrue(server.store.files.containsKey(p.get("media_name").getAsString()));
        assertTrue(server.store.files.containsKey(p.get("thumb_img").getAsString()));
    }

    /**
     * A search for a word unique to this run finds one post, whose author can be gifted from the
     * result row. A later search replaces the rows.
     */
    @Test
    public void searchFindsPostsByWordAndGiftsTheirAuthor() throws Exception {
        User ann = author("Ann");
        // The author's id in the word keeps it unique even if the store holds other posts. The
        // query is typed in lower case, so the match does not depend on case.
        post(ann, "text", "Sunset" + ann.id + " over the bay", 0);
        post(ann, "text", "Breakfast", 0);
        RecyclerView feed = feed("Mia", 100);
        Activity main = (Activity) feed.getContext();
        User me = server.store.userById(UserAuthCache.getInstance().getUserAuth().getId());
        main.findViewById(R.id.ivSearch).performClick();
        SearchPostActivity search = launch(nextStarted(main, 1000));
        ((SearchView) search.findViewById(R.id.searchView)).setQuery("sunset" + ann.id, true);
        RecyclerView list = search.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 1, 5000);

        RecyclerView gifts = giftPopup(row(list, 0).findViewById(R.id.tvGifts));
        assertEquals(3, gifts.getAdapter().getItemCount());
        row(gifts, 0).performClick(); // Rose, 10 coins
        waitFor(() -> me.sync.get("goldnum").getAsInt() == 90 && ann.sync.get("charm").getAsInt() == 10, 5000); // charm comes just after the coins
        ((SearchView) search.findViewById(R.id.searchView)).setQuery("zeppelin", true); // a new search shows only its own rows
        waitFor(() -> list.getAdapter().getItemCount() == 0, 5000);
    }

    /**
     * Show all opens the full post: its HTML content as text, its like and comment buttons, and
     * its shop items. A post still locked is refused.
     */
    @Test
    public void fullPostShowsItsTextLikesAndShopItems() {
        User ann = author("Ann");
        JsonObject p = post(ann, "text", "The start", 0);
        // content holds the whole text as HTML; the screen shows it without the tags.
        p.addProperty("content", "<p>The whole story</p>");
        JsonObject mug = new JsonObject();
        mug.addProperty("id", "77");
        mug.addProperty("title", "Blue mug");
        p.getAsJsonArray("insides").add(mug);
        JsonObject locked = post(ann, "text", "Locked", 1);
        RecyclerView list = feed("Mia", 0);
        Activity main = (Activity) list.getContext();
        User me = server.store.userById(UserAuthCache.getInstance().getUserAuth().getId());

        // Row 1 is the first post, since the feed lists the newest first.
        clickLink(row(list, 1).findViewById(R.id.tvPayload));
        PostFullTextActivity full = launch(nextStarted(main, 1000));
        TextView likes = full.findViewById(R.id.tvLikes);
        waitFor(() -> ((TextView) full.findViewById(R.id.tvContent)).getText().toString().trim().equals("The whole story"), 5000);
        likes.performClick();
        waitFor(() -> likes.getText().toString().equals("1 "), 5000);
        assertEquals(1, p.getAsJsonArray("likes").size());
        full.findViewById(R.id.tvComments).performClick();
        Dialog comments = ShadowDialog.getLatestDialog();
        // the user writes once the list has come in: the dialog counts on from the count it loaded
        waitFor(() -> ((TextView) comments.findViewById(R.id.tvTitle)).getText().toString().endsWith("(0)"), 5000);
        ((EditText) comments.findViewById(R.id.etContent)).setText("Well told");
        comments.findViewById(R.id.btn_comment).performClick();
        waitFor(() -> text(full, R.id.tvComments).equals("1 "), 5000);

        RecyclerView shop = full.findViewById(R.id.recycler_inside);
        // Also waits until the app's saved uddi equals the user's, because the browse URL is built
        // from it.
        waitFor(() -> shop.getAdapter().getItemCount() > 0 && me.uddi.equals(SPUtil.getInstance(full).getUddi()), 5000);
        row(shop, 0).performClick();
        Intent browse = nextStarted(full, 1000);
        assertEquals(BrowseActivity.class.getName(), browse.getComponent().getClassName());
        // The URL is the server base plus /shop/item/detail/<item id>?uddi=<user's uddi>, so item
        // 77 gives /shop/item/detail/77.
        assertEquals(server.baseUrl() + "/shop/item/detail/77?uddi=" + me.uddi, browse.getStringExtra("URL"));
        long shown = System.currentTimeMillis(); // a load-more would answer meanwhile
        waitFor(() -> System.currentTimeMillis() - shown > 500, 2000);
        // After the pause, the shop list still holds only the one item.
        assertEquals(1, laidOut(shop).getAdapter().getItemCount());
        full.findViewById(R.id.ivChat).performClick();
        assertEquals(MessageActivity.class.getName(), nextStarted(full, 1000).getComponent().getClassName());

        // a locked post is not served until it is opened
        launch(new Intent(main, PostFullTextActivity.class).putExtra("EXTRA_POST_ID", locked.get("id").getAsString()));
        // Opened directly with the locked post's id, the screen gets no content and shows the
        // fetch-failed toast.
        waitFor(() -> main.getString(R.string.about_getcontent_fail).equals(ShadowToast.getTextOfLatestToast()), 5000);
    }
}
