/*
 * Exercises the skills list and three kinds of skill application against the stub server: voice,
 * subscription with pictures, and a custom service with a price and a listing state, plus the
 * detail screen and the forms' refusals. Most flows start at openSkill, which opens the list,
 * waits for its three skills and taps the one with the given code, returning the Intent for the
 * check screen. From there each started Intent is launched by hand and results are passed back
 * with receiveResult. The tests read or change the server's skills list directly, for example
 * changing status to stand for an operator's decision, and then relaunch a screen to see what it
 * loads.
 */
package com.obverel.welike.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.obverel.welike.AppTest;
import com.obverel.welike.R;
import com.obverel.welike.adapter.SkillAdapter;
import com.obverel.welike.model.sys.Skill;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import stubserver.User;

/** B6 to B10: the skills list, the voice, subscription and custom-service skills, skill details. */
public class SkillJobsTest extends AppTest {

    /** The row at the position, laid out. */
    private static View row(Activity a, int position) {
        // Delegates to the inherited row helper that takes the RecyclerView itself.
        return row((RecyclerView) a.findViewById(R.id.recyclerView), position);
    }

    private static int count(Activity a) {
        // Counts adapter items, not laid-out children, so rows that are off screen are counted
        // too.
        return ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    /** Opens the skills list as the Me page does and taps the skill: the check screen's Intent. */
    private static Intent openSkill(String code) {
        // Expects exactly three skills from the server; if no code matches, nothing is tapped and
        // nextStarted has no Intent to return.
        SkillsActivity skills = launch(new Intent(RuntimeEnvironment.getApplication(), SkillsActivity.class));
        waitFor(() -> count(skills) == 3, 5000);
        SkillAdapter adapter = (SkillAdapter) ((RecyclerView) skills.findViewById(R.id.recyclerView)).getAdapter();
        for (int i = 0; i < 3; i++) {
            if (adapter.getItem(i).code.equals(code)) row(skills, i).findViewById(R.id.tvName).performClick();
        }
        return nextStarted(skills, 1000);
    }

    /**
     * Returns the user's most recently added application, the last match in store order, or null
     * when there is none; applyFormsRefuseMissingParts relies on that null.
     */
    private static JsonObject lastSkill(User u) {
        JsonObject last = null;
        for (JsonObject us : server.store.skills) if (us.get("user_id").getAsLong() == u.id) last = us;
        return last;
    }

    /** Picks the service type ENT and its first tag in the ServEnumDialog the view opens. */
    private static void pickTags(Activity a, int opener) {
        // Waits for the ENT chips to load before choosing the type, then checks the first chip
        // directly instead of clicking it.
        a.findViewById(opener).performClick();
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        com.google.android.material.chip.ChipGroup ent = d.findViewById(R.id.chipGroupENT);
        waitFor(() -> ent.getChildCount() > 0, 5000);
        d.findViewById(R.id.rbENT).performClick();
        ((com.google.android.material.chip.Chip) ent.getChildAt(0)).setChecked(true);
        d.findViewById(R.id.btn_ok).performClick();
    }

    /** Picks one picture (a small file) in the PictureSelector the app has just opened. */
    private static void pickPicture() throws Exception {
        // A nanoTime-based name keeps two picks in one test from sharing a file.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic" + System.nanoTime() + ".png");
        Files.write(f.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        LocalMedia m = new LocalMedia();
        m.setPath(f.getPath());
        m.setRealPath(f.getPath());
        m.setMimeType("image/png");
        // Delivers the pick through the picker library's static listener, which the preceding
        // click is expected to have set.
        PictureSelectionConfig.listener.onResult(Collections.singletonList(m));
    }

    private static void setPrice(String price) {
        // Fills and confirms the latest dialog without waiting, so callers check the outcome
        // themselves.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etPrice)).setText(price);
        dialog.findViewById(R.id.btn_ok).performClick();
    }

    private static void toast(String text) {
        // Unlike the direct toast assertions elsewhere, this polls for up to five seconds, for
        // toasts raised after a server reply.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    @Test
    public void skillsListRoutesEachSkill() {
        signIn("Skilled");
        SkillsActivity skills = launch(new Intent(RuntimeEnvironment.getApplication(), SkillsActivity.class));
        waitFor(() -> count(skills) == 3, 5000);
        // A different part of each row is tapped (the select icon, the caption and the name), and
        // each must open that skill's own check screen.
        assertEquals("Voice chat", text(row(skills, 0), R.id.tvName));
        row(skills, 0).findViewById(R.id.iv_Select).performClick();
        Intent voice = nextStarted(skills, 1000);
        assertEquals(VoiceCheckActivity.class.getName(), voice.getComponent().getClassName());
        assertEquals("Voice", ((Skill) voice.getSerializableExtra("SKILL_ITEM")).code);
        row(skills, 1).findViewById(R.id.tvCaption).performClick();
        assertEquals(SubscribeCheckActivity.class.getName(), nextStarted(skills, 1000).getComponent().getClassName());
        row(skills, 2).findViewById(R.id.tvName).performClick();
        assertEquals(CustCheckActivity.class.getName(), nextStarted(skills, 1000).getComponent().getClassName());
        long shown = System.currentTimeMillis(); // the scroll listener's reload answers meanwhile
        // Waits half a second so the reload can arrive, lays out the first row again, and then
        // requires the count to still be three.
        waitFor(() -> System.currentTimeMillis() - shown > 500, 2000);
        row(skills, 0);
        assertEquals(3, count(skills));
    }

    @Test
    public void voiceSkillRecordApplyAndPrice() {
        User u = signIn("Singer");
        Intent checkIntent = openSkill("Voice");
        VoiceCheckActivity check = launch(checkIntent);
        // A user with no voice application sees the empty view and its add button.
        waitFor(() -> check.findViewById(R.id.linearEmpty).getVisibility() == View.VISIBLE, 5000);

        check.findViewById(R.id.btnGoAdd).performClick();
        Intent applyIntent = nextStarted(check, 1000);
        VoiceApplyActivity apply = launch(applyIntent);
        apply.findViewById(R.id.ivAdd).performClick();
        Intent recordIntent = nextStarted(apply, 1000);
        VoiceRecordActivity record = launch(recordIntent);
        record.findViewById(R.id.btnExecute).performClick();
        // 2.5 seconds of looper time shows as 00:00:02, so the timer counts whole seconds rounding
        // down; the form then shows 2 followed by a double quote.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("00:00:02", ((TextView) record.findViewById(R.id.tvTime)).getText().toString());
        shadowOf(record).clickMenuItem(R.id.action_finish);
        waitFor(record::isFinishing, 5000);
        // The record screen's result is handed to the apply screen by hand, using the Intent that
        // started it.
        shadowOf(apply).receiveResult(recordIntent, shadowOf(record).getResultCode(), shadowOf(record).getResultIntent());
        assertEquals("2\"", ((TextView) apply.findViewById(R.id.recorder_time)).getText().toString());

        pickTags(apply, R.id.ivSelect);
        // The first ENT tag shows as its label followed by a semicolon.
        assertEquals("Singing;", ((TextView) apply.findViewById(R.id.tvTags)).getText().toString());
        ((EditText) apply.findViewById(R.id.etIntroduce)).setText("Warm voice");
        apply.findViewById(R.id.btnOK).performClick();
        waitFor(apply::isFinishing, 5000);
        JsonObject us = lastSkill(u);
        assertEquals("Voice", us.get("code").getAsString());
        assertEquals("中文语音", us.get("apply_name").getAsString());
        JsonObject media = us.getAsJsonArray("attachments").get(0).getAsJsonObject();
        assertEquals("audio", media.get("media_type").getAsString());
        // The audio attachment's media name is the key of its uploaded file in the server store.
        assertTrue(server.store.files.containsKey(media.get("media_name").getAsString()));

        shadowOf(check).receiveResult(applyIntent, shadowOf(apply).getResultCode(), shadowOf(apply).getResultIntent());
        waitFor(() -> count(check) == 1, 5000);
        // A new application is under review, and the price button stays invisible until it is
        // approved.
        assertEquals("Status: under review", text(row(check, 0), R.id.tvStatus));
        assertEquals(View.INVISIBLE, check.findViewById(R.id.btnSet).getVisibility());

        us.addProperty("status", 1); // an operator passes the application
        // Relaunching with the same check Intent reloads the application with its changed status.
        VoiceCheckActivity again = launch(checkIntent);
        waitFor(() -> count(again) == 1, 5000);
        assertEquals("Status: approved", text(row(again, 0), R.id.tvStatus));
        again.findViewById(R.id.btnSet).performClick();
        setPrice("12");
        waitFor(() -> "Price: 12 coins per minute".equals(((TextView) again.findViewById(R.id.tvPrice)).getText().toString()), 5000);
        // Prices are keyed by user id and skill id joined by a bar, and the voice skill's id in
        // that key is 1.
        assertEquals(12, server.store.skillPrices.get(u.id + "|1").get("price").getAsInt());
    }

    @Test
    public void subscriptionSkillWithPhotos() throws Exception {
        User u = signIn("Poster");
        SubscribeCheckActivity check = launch(openSkill("Subscribe"));
        waitFor(() -> check.findViewById(R.id.linearEmpty).getVisibility() == View.VISIBLE, 5000);
        check.findViewById(R.id.btnGoAdd).performClick();
        Intent applyIntent = nextStarted(check, 1000);
        SubscribeApplyActivity apply = launch(applyIntent);
        ((EditText) apply.findViewById(R.id.atvApplyName)).setText("Daily photos");
        ((EditText) apply.findViewById(R.id.etIntroduce)).setText("A photo a day");
        // The first grid row is the add cell; once the latest dialog has closed, the grid holds
        // the picture plus the add cell, two items.
        row(apply, 0).findViewById(R.id.fiv).performClick();
        pickPicture();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
        assertEquals(2, count(apply));
        pickTags(apply, R.id.ivSelect);
        apply.findViewById(R.id.btnOK).performClick();
        waitFor(apply::isFinishing, 5000);

        JsonObject us = lastSkill(u);
        assertEquals("Subscribe", us.get("code").getAsString());
        // Tags are stored as keys, not labels: the same first ENT tag that shows as Singing is
        // stored as sing.
        assertEquals("sing;", us.get("serv_keys").getAsString());
        JsonObject media = us.getAsJsonArray("attachments").get(0).getAsJsonObject();
        assertEquals("image", media.get("media_type").getAsString());
        // The thumbnail keeps the picked file's seven bytes.
        assertEquals(7, server.store.files.get(media.get("thumb_img").getAsString()).length);
        shadowOf(check).receiveResult(applyIntent, shadowOf(apply).getResultCode(), shadowOf(apply).getResultIntent());
        waitFor(() -> count(check) == 1, 5000);
        assertEquals("Daily photos", text(row(check, 0), R.id.tvApplyName));
    }

    @Test
    public void customServicePriceAndListing() throws Exception {
        User u = signIn("Tutor");
        Intent checkIntent = openSkill("Service");
        CustCheckActivity check = launch(checkIntent);
        waitFor(() -> check.findViewById(R.id.tvEmpty).getVisibility() == View.VISIBLE, 5000);
        // This check screen shows tvEmpty and adds through a menu action, not through the add
        // button the other two use.
        shadowOf(check).clickMenuItem(R.id.action_add);
        Intent applyIntent = nextStarted(check, 1000);
        CustApplyActivity apply = launch(applyIntent);
        ((EditText) apply.findViewById(R.id.atvApplyName)).setText("Maths lessons");
        ((EditText) apply.findViewById(R.id.etIntroduce)).setText("One hour online");
        apply.findViewById(R.id.ivAdd).performClick();
        pickPicture();
        waitFor(() -> apply.findViewById(R.id.ivDel).getVisibility() == View.VISIBLE, 5000);
        apply.findViewById(R.id.ivDel).performClick(); // the picture is changed for another
        // Deleting brings the add button back so another picture can be chosen.
        assertEquals(View.VISIBLE, apply.findViewById(R.id.ivAdd).getVisibility());
        apply.findViewById(R.id.ivAdd).performClick();
        pickPicture();
        waitFor(() -> apply.findViewById(R.id.ivDel).getVisibility() == View.VISIBLE, 5000);
        pickTags(apply, R.id.ivSelect);
        apply.findViewById(R.id.btnOK).performClick();
        waitFor(apply::isFinishing, 5000);
        JsonObject us = lastSkill(u);
        assertEquals("Service", us.get("code").getAsString());
        assertTrue(server.store.files.containsKey(us.getAsJsonArray("attachments").get(0).getAsJsonObject().get("thumb_img").getAsString()));

        shadowOf(check).receiveResult(applyIntent, shadowOf(apply).getResultCode(), shadowOf(apply).getResultIntent());
        waitFor(() -> count(check) == 1, 5000);
        // While the application is under review, the set-price control is hidden.
        assertEquals(View.GONE, row(check, 0).findViewById(R.id.tvSetPrice).getVisibility());

        us.addProperty("status", 1); // an operator passes the application
        CustCheckActivity again = launch(checkIntent);
        waitFor(() -> count(again) == 1, 5000);
        // Approved but without a price, the listing control is hidden; setting a price makes it
        // show Put up.
        assertEquals(View.GONE, row(again, 0).findViewById(R.id.tvUpdown).getVisibility());
        row(again, 0).findViewById(R.id.tvSetPrice).performClick();
        setPrice("50");
        toast("Price saved");
        assertEquals(50, us.get("price").getAsInt());
        assertEquals("Put up", text(row(again, 0), R.id.tvUpdown));
        // Listing sets updown to 1 on the server and flips the label to Take down; a fresh launch
        // shows the same state and the price in the list's format.
        row(again, 0).findViewById(R.id.tvUpdown).performClick();
        toast("Service put up");
        assertEquals(1, us.get("updown").getAsInt());
        assertEquals("Take down", text(row(again, 0), R.id.tvUpdown));
        CustCheckActivity later = launch(checkIntent);
        waitFor(() -> count(later) == 1, 5000);
        assertEquals("Take down", text(row(later, 0), R.id.tvUpdown));
        assertEquals("50金币", text(row(later, 0), R.id.tvPrice));
    }

    @Test
    public void skillDetailFromCheckScreen() {
        User u = signIn("Shown");
        // Seeds a one-byte file and an approved subscription application with an image attachment
        // and a video attachment, its id taken as the list size plus one.
        server.store.files.put("shown.png", new byte[]{1});
        JsonObject us = new com.google.gson.Gson().fromJson("{code: Subscribe, skill_id: '2', status: 1, updown: 0, apply_name: 'Night photos',"
                + " introduce: 'Taken at night', score: 4.5, attachments: [{media_type: image, thumb_img: 'shown.png', media_name: 'shown.png'},"
                + " {media_type: video, thumb_img: 'shown.png', media_name: 'night.mp4'}]}", JsonObject.class);
        us.addProperty("id", server.store.skills.size() + 1);
        us.addProperty("user_id", u.id);
        server.store.skills.add(us);
        // The price entry is keyed by user id and skill 2; the check screen prints the monthly fee
        // as a decimal, so 30 shows as 30.0.
        server.store.skillPrices.put(u.id + "|2", new com.google.gson.Gson().fromJson("{monthly_fee: 30, curkey: ' coins'}", JsonObject.class));

        SubscribeCheckActivity check = launch(openSkill("Subscribe"));
        waitFor(() -> count(check) == 1, 5000);
        assertEquals("Price: 30.0 coins per month", ((TextView) check.findViewById(R.id.tvPrice)).getText().toString());
        row(check, 0).findViewById(R.id.tvApplyName).performClick();
        Intent detail = nextStarted(check, 1000);
        // The detail screen receives the application's id as a string extra.
        assertEquals(us.get("id").getAsString(), detail.getStringExtra("USER_SKILL_ID"));
        SkillShowActivity show = launch(detail);
        // Both attachments appear in the detail list.
        waitFor(() -> count(show) == 2, 5000);
        assertEquals("Night photos", ((TextView) show.findViewById(R.id.tvApplyName)).getText().toString());
        assertEquals("Taken at night", ((TextView) show.findViewById(R.id.tvIntroduce)).getText().toString());
    }

    @Test
    public void applyFormsRefuseMissingParts() throws Exception {
        User u = signIn("Hasty");
        // Each form is launched directly with the Skill taken from the Intent that openSkill
        // returns; that Intent itself is never launched.
        VoiceApplyActivity voice = launch(new Intent(RuntimeEnvironment.getApplication(), VoiceApplyActivity.class)
                .putExtra("SKILL_ITEM", openSkill("Voice").getSerializableExtra("SKILL_ITEM")));
        // Checks stop at the first gap: first the missing voice, then, inside the tag dialog, the
        // missing type and the missing tags, with the dialog staying open.
        voice.findViewById(R.id.btnOK).performClick();
        assertEquals("Please record a voice sample", ShadowToast.getTextOfLatestToast());
        voice.findViewById(R.id.ivSelect).performClick();
        android.app.Dialog tags = ShadowDialog.getLatestDialog();
        tags.findViewById(R.id.btn_ok).performClick();
        assertEquals("Please choose the service type", ShadowToast.getTextOfLatestToast());
        tags.findViewById(R.id.rbQA).performClick();
        tags.findViewById(R.id.btn_ok).performClick();
        assertEquals("Please choose the service tags", ShadowToast.getTextOfLatestToast());
        assertTrue(tags.isShowing());

        Intent subscribe = openSkill("Subscribe");
        SubscribeApplyActivity photos = launch(new Intent(RuntimeEnvironment.getApplication(), SubscribeApplyActivity.class)
                .putExtra("SKILL_ITEM", subscribe.getSerializableExtra("SKILL_ITEM")));
        ((EditText) photos.findViewById(R.id.atvApplyName)).setText("Photos");
        // With only a name filled in, the subscription form asks for an introduction next, and
        // then for an attachment.
        photos.findViewById(R.id.btnOK).performClick();
        assertEquals("Please enter an introduction", ShadowToast.getTextOfLatestToast());
        ((EditText) photos.findViewById(R.id.etIntroduce)).setText("Some");
        photos.findViewById(R.id.btnOK).performClick();
        assertEquals("Please add an attachment", ShadowToast.getTextOfLatestToast());

        CustApplyActivity service = launch(new Intent(RuntimeEnvironment.getApplication(), CustApplyActivity.class)
                .putExtra("SKILL_ITEM", openSkill("Service").getSerializableExtra("SKILL_ITEM")));
        ((EditText) service.findViewById(R.id.atvApplyName)).setText("Lessons");
        ((EditText) service.findViewById(R.id.etIntroduce)).setText("Online");
        service.findViewById(R.id.btnOK).performClick();
        assertEquals("Please add at least one picture", ShadowToast.getTextOfLatestToast());
        // None of the refused forms created an application on the server.
        assertNull(lastSkill(u));
    }

    @Test
    public void withdrawnApprovalRefusesPriceAndListing() {
        User u = signIn("Withdrawn");
        // Seeds an approved, unlisted service with price 0, so the price control shows on the
        // first load.
        JsonObject us = new com.google.gson.Gson().fromJson("{code: Service, skill_id: '3', skill_unit: time, status: 1, updown: 0,"
                + " price: 0, apply_name: 'Guitar', introduce: 'Basics', attachments: []}", JsonObject.class);
        us.addProperty("id", server.store.skills.size() + 1);
        us.addProperty("user_id", u.id);
        server.store.skills.add(us);
        CustCheckActivity check = launch(openSkill("Service"));
        waitFor(() -> count(check) == 1, 5000);
        row(check, 0).findViewById(R.id.tvSetPrice).performClick();
        // Five billion and zero are both refused before any request, and the dialog stays open.
        setPrice("5000000000");
        assertEquals("The price is out of range", ShadowToast.getTextOfLatestToast());
        setPrice("0");
        assertEquals("The price is out of range", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        us.addProperty("status", 2); // the operator withdraws the approval meanwhile
        // A valid price now reaches the server, which refuses it since status is no longer 1; the
        // stored price stays 0.
        setPrice("40");
        toast("Could not set the price");
        assertEquals(0, us.get("price").getAsInt());
        CustCheckActivity again = launch(openSkill("Service"));
        waitFor(() -> count(again) == 1, 5000);
        // After the reload, status 2 shows as rejected and the price control is hidden.
        assertEquals("Status: rejected", text(row(again, 0), R.id.tvStatus));
        assertEquals(View.GONE, row(again, 0).findViewById(R.id.tvSetPrice).getVisibility());
    }
}
