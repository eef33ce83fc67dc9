/*
 * Drives the Me tab and the own-profile screens end to end against the stub server held in the
 * inherited server field. Each test signs a user in, may seed that user's stored record, launches
 * activities under Robolectric, and then checks both the screen and the server's record. Screens
 * that return a result are run through answer, which launches the Intent just started, lets a
 * lambda act as the user, waits for the screen to finish and feeds its result back to the caller.
 * The waits poll because server replies arrive asynchronously. Several tests reopen a screen
 * afterwards to prove the values are loaded back rather than left over in the open view.
 */
package com.obverel.welike.me;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.material.chip.ChipGroup;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.obverel.welike.AppTest;
import com.obverel.welike.MainActivity;
import com.obverel.welike.R;
import com.obverel.welike.chats.model.Contact;
import com.obverel.welike.config.ApiURL;
import com.obverel.welike.model.cache.SettingCache;
import com.obverel.welike.model.cache.UserAuthCache;
import com.obverel.welike.model.cache.UserProfileCache;
import com.obverel.welike.utils.SPUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import stubserver.User;

/** A9 Me dashboard, A10 edit own profile, A11 seek tags, A12 voice intro. */
public class MeJobsTest extends AppTest {

    /**
     * Waits until the profile cache has a nickname and the settings cache reports it is set, so
     * the tab renders loaded data. Only then does it switch to the Me tab, and it waits again
     * because findViewById returns null until the tab's views are attached.
     */
    private MainActivity meTab() {
        MainActivity main = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        waitFor(() -> UserProfileCache.getInstance().get().nickname != null && SettingCache.getInstance().isSetted(), 5000);
        main.findViewById(R.id.navigation_me).performClick();
        waitFor(() -> main.findViewById(R.id.tvNickName) != null, 2000);
        return main;
    }

    /** Runs the screen the activity started last with what the user does there, and hands its result back. */
    private static void answer(android.app.Activity from, java.util.function.Consumer<android.app.Activity> user) {
        // Launching the exact Intent that was started matters, because receiveResult matches the
        // result to that request Intent.
        Intent started = nextStarted(from, 5000);
        android.app.Activity screen = launch(started);
        user.accept(screen);
        // The result code and result Intent are final only once the screen is finishing; reading
        // them earlier could return defaults.
        waitFor(screen::isFinishing, 5000);
        shadowOf(from).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static void ok(Dialog d) {
        d.findViewById(R.id.btn_ok).performClick();
    }

    /**
     * Reads the latest toast at once, without waiting, so this only suits messages raised
     * synchronously by the click just made.
     */
    private static void toast(int id) {
        assertEquals(RuntimeEnvironment.getApplication().getString(id), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void meTabShowsCachesSetsStatusAndOpensEachScreen() {
        User me = signIn("Ava");
        // Edits the stored profile under the store's lock before the app first fetches it, so the
        // tab's first load already carries these fields.
        synchronized (server.store) {
            me.profile.addProperty("city", "Paris");
            me.profile.addProperty("age", 30);
            me.profile.addProperty("jobname", "Teacher");
        }
        MainActivity main = meTab();
        assertEquals("Ava", text(main, R.id.tvNickName));
        assertEquals("ID:" + me.id, text(main, R.id.tvUserID));
        assertEquals("Paris", text(main, R.id.tvLocation));
        // Age and job name share one view, joined by a single space: age 30 and the job seeded
        // above give the text checked here.
        assertEquals("30 Teacher", text(main, R.id.tvSexAgeJob));
        assertEquals(main.getString(R.string.status_qa), text(main, R.id.tvOnline));

        main.findViewById(R.id.tvStatus).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Taps the popup row with id 1003 and waits for the popup to close; the asserts after it
        // tie that choice to the do-not-disturb label and to the stored online value 3.
        pop.getContentView().findViewById(1003).performClick();
        waitFor(() -> !pop.isShowing(), 5000);
        assertEquals(main.getString(R.string.status_notdisturb), text(main, R.id.tvOnline));
        assertEquals(3, me.setting.get("online").getAsInt());
        // Leaving the tab and returning checks that the chosen status survives, rather than living
        // only in the label the popup set.
        main.findViewById(R.id.navigation_discover).performClick();
        main.findViewById(R.id.navigation_me).performClick();
        waitFor(() -> main.findViewById(R.id.tvOnline) != null, 2000);
        assertEquals(main.getString(R.string.status_notdisturb), text(main, R.id.tvOnline));

        // The two arrays are parallel: the button at each index must open the screen class at the
        // same index, so a new button needs its screen added at the same position.
        int[] buttons = {R.id.tvEditprofile, R.id.tvMyorder, R.id.tvMywallet, R.id.ivSkills, R.id.tvInvite,
                R.id.ivVIP, R.id.tvSetting, R.id.tvShopping, R.id.ivService};
        Class<?>[] screens = {MyProfileActivity.class, MyOrdersActivity.class, MyWalletActivity.class, SkillsActivity.class,
                InviteActivity.class, VipActivity.class, com.obverel.welike.setting.SettingActivity.class,
                com.obverel.welike.baseui.BrowseActivity.class, com.obverel.welike.chats.activity.MessageActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // The shop needs the uddi, which the tab fetches apart; until it arrives a tap does nothing and the user taps again.
            if (buttons[i] == R.id.tvShopping) waitFor(() -> {
                // Taps again on each poll until an Intent is queued; peek leaves that Intent in
                // place for nextStarted to take.
                if (shadowOf(main).peekNextStartedActivity() != null) return true;
                main.findViewById(R.id.tvShopping).performClick();
                return false;
            }, 5000);
            Intent next = nextStarted(main, 5000);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // The shop URL carries the user's uddi as its query parameter.
            if (buttons[i] == R.id.tvShopping) assertEquals(ApiURL.ShopURL + "?uddi=" + me.uddi, next.getStringExtra("URL"));
            // The service button passes a Contact whose id is 10000.
            if (buttons[i] == R.id.ivService) assertEquals("10000", ((Contact) next.getSerializableExtra("targetContact")).id);
        }
    }

    @Test
    public void editOwnProfileIsSavedAndComesBack() {
        User me = signIn("Bo");
        MyProfileActivity p = launch(new Intent(RuntimeEnvironment.getApplication(), MyProfileActivity.class));
        // Waits for the nickname from the server before editing, so the initial load cannot
        // overwrite an edit.
        waitFor(() -> text(p, R.id.tvSetNick).equals("Bo"), 5000);

        p.findViewById(R.id.tvSetNick).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.tvName)).setText("Bobby");
        ok(d);
        waitFor(() -> text(p, R.id.tvSetNick).equals("Bobby"), 5000);

        p.findViewById(R.id.tvSetJob).performClick();
        Dialog job = ShadowDialog.getLatestDialog();
        ChipGroup assorts = job.findViewById(R.id.chipGroupAssort), positions = job.findViewById(R.id.chipGroupDict);
        // The job dialog loads three categories from the server; picking the first loads two
        // positions into the second group, so each wait covers a server reply.
        waitFor(() -> assorts.getChildCount() == 3, 5000);
        ((TextView) job.findViewById(R.id.etJobName)).setText("Lead dev");
        assorts.getChildAt(0).performClick();
        waitFor(() -> positions.getChildCount() == 2, 5000);
        positions.getChildAt(0).performClick();
        ok(job);
        waitFor(() -> text(p, R.id.tvSetJob).equals("Lead dev"), 5000);

        p.findViewById(R.id.tvSetBorn).performClick();
        Dialog born = ShadowDialog.getLatestDialog();
        born.findViewById(R.id.rbFemale).performClick();
        ((TextView) born.findViewById(R.id.actvYear)).setText("1996");
        ok(born);
        // Right after saving, the row shows the entered year; the reopened screen further down
        // shows the age computed from it instead.
        waitFor(() -> text(p, R.id.tvSetBorn).equals("Female(1996)"), 5000);

        p.findViewById(R.id.tvSetNeed).performClick();
        Dialog need = ShadowDialog.getLatestDialog();
        assertEquals("Male", ((TextView) need.findViewById(R.id.tvSex)).getText().toString());
        View bar = need.findViewById(R.id.sb_range);
        // Sends a press and a release at the bar's left edge, x 0, before confirming; the check
        // after saving expects the bounds 20 and 70 joined by a hyphen, whereas the reloaded
        // screen joins them with a tilde.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 5, 0));
        ok(need);
        waitFor(() -> text(p, R.id.tvSetNeed).equals("Male(20-70)"), 5000);

        // The switch is toggled with no wait here; its saved state is checked only on the reopened
        // screen.
        p.findViewById(R.id.switchCouple).performClick();
        p.findViewById(R.id.tvSetCity).performClick();
        // City and signature are each edited in a screen that returns a result; their rows are
        // checked once both results are delivered.
        answer(p, city -> {
            ((TextView) city.findViewById(R.id.etCity)).setText("Lyon");
            city.findViewById(R.id.btnOk).performClick();
        });
        p.findViewById(R.id.tvSetSignature).performClick();
        answer(p, sign -> {
            ((TextView) sign.findViewById(R.id.etSignature)).setText("Hi there");
            sign.findViewById(R.id.btnOk).performClick();
        });
        assertEquals("Lyon", text(p, R.id.tvSetCity));
        assertEquals("Hi there", text(p, R.id.tvSignature));

        // A second instance loads everything from the server and the caches, so each assertion
        // below proves that an edit was stored and not merely displayed.
        MyProfileActivity again = launch(new Intent(RuntimeEnvironment.getApplication(), MyProfileActivity.class));
        waitFor(() -> text(again, R.id.tvSetNick).equals("Bobby"), 5000);
        // Age is the current calendar year minus 1996, so this expectation moves forward by one
        // each year.
        int age = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 1996;
        assertEquals("Lead dev", text(again, R.id.tvSetJob));
        assertEquals("Female(" + age + ")", text(again, R.id.tvSetBorn));
        assertEquals("Male(20~70)", text(again, R.id.tvSetNeed));
        assertEquals("Lyon", text(again, R.id.tvSetCity));
        assertEquals("Hi there", text(again, R.id.tvSignature));
        assertTrue(((Switch) again.findViewById(R.id.switchCouple)).isChecked());
        // The chosen position is stored as a list of keys, each ending in a semicolon; one pick
        // gives one key and one semicolon.
        assertEquals("dev;", me.profile.get("job_keys").getAsString());
        // The new nickname must also reach shared preferences and the Me tab, not only the profile
        // screen.
        assertEquals("Bobby", SPUtil.getInstance(p).getNickname());
        assertEquals("Bobby", text(meTab(), R.id.tvNickName));
    }

    @Test
    public void photosAndAvatarGoToTheServerAndBack() throws Exception {
        User me = signIn("Cy");
        MyProfileActivity p = launch(new Intent(RuntimeEnvironment.getApplication(), MyProfileActivity.class));
        GridView grid = p.findViewById(R.id.gridView_photos);
        // A small fixed byte array is written to a temp file; the server's stored copy is later
        // compared with it byte for byte.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        File pic = File.createTempFile("pic", ".png");
        Files.write(pic.toPath(), png);
        LocalMedia media = new LocalMedia();
        // Real path and cut path both point at the same file, so either path leads to these bytes.
        media.setRealPath(pic.getPath());
        media.setCutPath(pic.getPath());

        // Tapping the first cell opens the picker; the pick is then delivered straight through the
        // picker library's static listener instead of through a picker screen.
        grid.performItemClick(grid, 0, 0);
        PictureSelectionConfig.listener.onResult(new ArrayList<>(Collections.singletonList(media)));
        // The grid counts the photos plus an add cell, so one uploaded photo gives a count of two.
        waitFor(() -> grid.getAdapter().getCount() == 2, 5000);
        String url = me.imgs.get(0).getAsJsonObject().get("photo_name").getAsString();
        // The stored name is a URL, and the key in the server's file map is whatever follows
        // /cdn/, hence the offset of 5, the length of that segment.
        assertArrayEquals(png, server.store.files.get(url.substring(url.indexOf("/cdn/") + 5)));

        Thread.sleep(800); // the picker ignores a second open within 800 ms
        p.findViewById(R.id.tvSetAvatar).performClick();
        // The avatar goes through an activity result, so the pick is fed back with receiveResult,
        // wrapped in an Intent built by PictureSelector.putIntentResult.
        shadowOf(p).receiveResult(nextStarted(p, 5000), android.app.Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        // Ends only when the server's head photo is an uploaded one under /cdn/head and the
        // profile cache holds the same URL.
        waitFor(() -> UserProfileCache.getInstance().get() != null && me.headphoto().contains("/cdn/head")
                && me.headphoto().equals(UserProfileCache.getInstance().get().headphoto), 5000);
        assertEquals(me.headphoto(), UserAuthCache.getInstance().getUserAuth().getHeadphoto());
        assertEquals(me.headphoto(), SPUtil.getInstance(p).getHeadphoto());

        MyProfileActivity again = launch(new Intent(RuntimeEnvironment.getApplication(), MyProfileActivity.class));
        GridView shown = again.findViewById(R.id.gridView_photos);
        waitFor(() -> shown.getAdapter().getCount() == 2, 5000);
        // Builds the first cell through the adapter and clicks its delete button, instead of
        // looking the cell up in the grid.
        shown.getAdapter().getView(0, null, shown).findViewById(R.id.bt_del).performClick();
        waitFor(() -> me.imgs.size() == 0, 5000);
        // After the delete only the add cell is left.
        assertEquals(1, shown.getAdapter().getCount());

        Thread.sleep(800);
        shown.performItemClick(shown, 0, 0);
        // Eight copies of the same media are picked at once, and each is expected to become a
        // separate stored photo.
        PictureSelectionConfig.listener.onResult(new ArrayList<>(Collections.nCopies(8, media)));
        waitFor(() -> me.imgs.size() == 8, 5000);
        waitFor(() -> shown.getAdapter().getCount() == 9, 5000); // eight photos and the add cell for a ninth
    }

    @Test
    public void seekTagsAreChosenSavedAndShown() {
        User me = signIn("Di");
        MyProfileActivity p = launch(new Intent(RuntimeEnvironment.getApplication(), MyProfileActivity.class));
        waitFor(() -> text(p, R.id.tvSetNick).equals("Di"), 5000);
        p.findViewById(R.id.tvSetSeek).performClick();
        answer(p, tags -> {
            ChipGroup all = tags.findViewById(R.id.chipGroupSeek);
            // The tag screen offers eight chips; picking indices 0 and 2 stores their labels in
            // chip order, each followed by a semicolon.
            waitFor(() -> all.getChildCount() == 8, 5000);
            all.getChildAt(0).performClick();
            all.getChildAt(2).performClick();
            tags.findViewById(R.id.btn_ok).performClick();
        });
        assertEquals("Friends;Chat;", me.profile.get("seektags").getAsString());
        // Back on the profile, only the chosen tags appear as chips, in the same order.
        ChipGroup shown = p.findViewById(R.id.chipGroupSeek);
        assertEquals(2, shown.getChildCount());
        assertEquals("Chat", ((TextView) shown.getChildAt(1)).getText().toString());

        p.findViewById(R.id.tvSetSeek).performClick();
        SeekTagsActivity again = launch(nextStarted(p, 5000));
        ChipGroup all = again.findViewById(R.id.chipGroupSeek);
        waitFor(() -> all.getChildCount() == 8, 5000);
        // Opened again from the profile, the tag screen receives the current tags, so the same two
        // chips start checked.
        assertEquals(java.util.Arrays.asList(all.getChildAt(0).getId(), all.getChildAt(2).getId()), all.getCheckedChipIds());
    }

    @Test
    public void voiceIntroIsRecordedUploadedAndSaved() {
        User me = signIn("Ed");
        MyProfileActivity p = launch(new Intent(RuntimeEnvironment.getApplication(), MyProfileActivity.class));
        waitFor(() -> text(p, R.id.tvSetNick).equals("Ed"), 5000);
        p.findViewById(R.id.tvSetVoice).performClick();
        answer(p, voice -> {
            voice.findViewById(R.id.btnExecute).performClick();
            // Advances the main looper's clock by three seconds so the recorder's timer ticks
            // without a real wait; the label shows hours, minutes and seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals("00:00:03", text(voice, R.id.tvTime));
            shadowOf(voice).clickMenuItem(R.id.action_finish);
        });
        String url = me.profile.get("voice_name").getAsString();
        // The length is stored as whole seconds, and the profile shows it as the number followed
        // by a double quote.
        assertEquals("3", me.profile.get("voice_time").getAsString());
        assertTrue(server.store.files.get(url.substring(url.indexOf("/cdn/") + 5)).length > 0);
        assertEquals(View.VISIBLE, p.findViewById(R.id.recorder_length).getVisibility());
        assertEquals("3\"", text(p, R.id.recorder_time));
        assertEquals(url, UserProfileCache.getInstance().get().voice_name);
        MyProfileActivity again = launch(new Intent(RuntimeEnvironment.getApplication(), MyProfileActivity.class));
        waitFor(() -> text(again, R.id.recorder_time).equals("3\""), 5000);
        assertEquals(View.VISIBLE, again.findViewById(R.id.recorder_length).getVisibility());
    }

    @Test
    public void voiceIntroUploadWithNoNetworkIsReported() throws Exception {
        signIn("Eli");
        MyProfileActivity p = launch(new Intent(RuntimeEnvironment.getApplication(), MyProfileActivity.class));
        waitFor(() -> text(p, R.id.tvSetNick).equals("Eli"), 5000);
        p.findViewById(R.id.tvSetVoice).performClick();
        android.app.Activity voice = launch(nextStarted(p, 5000));
        voice.findViewById(R.id.btnExecute).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Only the finish action runs inside the offline block, so the toast awaited there comes
        // from that step and not from the recording.
        offline(() -> {
            shadowOf(voice).clickMenuItem(R.id.action_finish);
            waitFor(() -> "语音上传失败".equals(ShadowToast.getTextOfLatestToast()), 5000);
        });
    }

    @Test
    public void meTabHidesTheShopWhenTheServerSaysSo() {
        signIn("Hal");
        // Sets the flag in the server's upgrade config before the app starts, so the first config
        // fetch carries it; the finally block restores true because the server object is static
        // and outlives this test.
        server.upgrade().getAsJsonObject("config").addProperty("showShop", false);
        try {
            MainActivity main = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
            // The flag lands in shared preferences as the string false; the Me tab is opened only
            // after that.
            waitFor(() -> "false".equals(com.obverel.welike.utils.SPUtil.getInstance(main).getShowShop()), 5000);
            main.findViewById(R.id.navigation_me).performClick();
            waitFor(() -> main.findViewById(R.id.shoppingLayout) != null, 2000);
            assertEquals(View.GONE, main.findViewById(R.id.shoppingLayout).getVisibility());
        } finally {
            server.upgrade().getAsJsonObject("config").addProperty("showShop", true);
        }
    }

    @Test
    public void seekTagsNeedOneToSevenAndCancelKeepsTheOldOnes() {
        User me = signIn("Fay");
        synchronized (server.store) {
            me.profile.addProperty("seektags", "Travel;");
        }
        // Launched directly with the current tags in the same extra that the result carries back.
        SeekTagsActivity tags = launch(new Intent(RuntimeEnvironment.getApplication(), SeekTagsActivity.class)
                .putExtra("Profile_SeekTags", "Travel;"));
        ChipGroup all = tags.findViewById(R.id.chipGroupSeek);
        waitFor(() -> all.getChildCount() == 8, 5000);
        // The seeded tag is the chip at index 4, so that chip starts checked.
        assertEquals(Collections.singletonList(all.getChildAt(4).getId()), all.getCheckedChipIds());
        // Unchecking the only tag leaves none, which the min-select toast refuses; then clicking
        // all eight checks all eight, including index 4, which exceeds the limit and draws the
        // max-select toast.
        all.getChildAt(4).performClick();
        tags.findViewById(R.id.btn_ok).performClick();
        toast(R.string.seek_min_select);
        for (int i = 0; i < 8; i++) all.getChildAt(i).performClick();
        tags.findViewById(R.id.btn_ok).performClick();
        toast(R.string.seek_max_select);
        // Neither refusal closes the screen.
        assertFalse(tags.isFinishing());

        // Cancel returns result code 4882 with the tags the screen was opened with, and the server
        // keeps them unchanged.
        tags.findViewById(R.id.btn_cancel).performClick();
        assertEquals(4882, shadowOf(tags).getResultCode());
        assertEquals("Travel;", shadowOf(tags).getResultIntent().getStringExtra("Profile_SeekTags"));
        assertEquals("Travel;", me.profile.get("seektags").getAsString());
    }

    @Test
    public void profileEditsRefuseIncompleteInputAndKeepOldValuesWhenTheServerRefuses() {
        User me = signIn("Gus");
        MyProfileActivity p = launch(new Intent(RuntimeEnvironment.getApplication(), MyProfileActivity.class));
        waitFor(() -> text(p, R.id.tvSetNick).equals("Gus"), 5000);

        p.findViewById(R.id.tvSetJob).performClick();
        Dialog job = ShadowDialog.getLatestDialog();
        ChipGroup assorts = job.findViewById(R.id.chipGroupAssort);
        waitFor(() -> assorts.getChildCount() == 3, 5000);
        ((TextView) job.findViewById(R.id.etJobName)).setText(" ");
        ok(job);
        toast(R.string.prompt_jobname);
        ((TextView) job.findViewById(R.id.etJobName)).setText("Cook");
        ok(job);
        toast(R.string.prompt_assort);
        assertTrue(job.isShowing());
        job.dismiss();

        p.findViewById(R.id.tvSetBorn).performClick();
        Dialog born = ShadowDialog.getLatestDialog();
        // The dialog checks its fields in order: sex first, then an empty year, then a year of 0,
        // which draws the digit prompt.
        ok(born);
        toast(R.string.prompt_sex);
        born.findViewById(R.id.rbMale).performClick();
        ((TextView) born.findViewById(R.id.actvYear)).setText("");
        ok(born);
        toast(R.string.prompt_your_year);
        ((TextView) born.findViewById(R.id.actvYear)).setText("0");
        ok(born);
        toast(R.string.prompt_digit);
        assertTrue(born.isShowing());
        born.dismiss();
        // No refused edit reached the server: job name and sex are still empty strings.
        assertEquals("", me.profile.get("jobname").getAsString());
        assertEquals("", me.profile.get("sex").getAsString());

        synchronized (server.store) {
            // Removes every token mapped to this user's id, so the server rejects the next request
            // while the app still holds its token.
            server.store.tokens.values().removeIf(id -> id == me.id);
        }
        p.findViewById(R.id.tvSetNick).performClick();
        Dialog nick = ShadowDialog.getLatestDialog();
        ((TextView) nick.findViewById(R.id.tvName)).setText("Gustav");
        ok(nick);
        // The rejected nickname save shows the generic failure toast, and both the screen and the
        // server keep the old nickname.
        waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.failed).equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("Gus", text(p, R.id.tvSetNick));
        assertEquals("Gus", me.nickname());
    }
}
