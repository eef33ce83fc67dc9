/*
 * Shows one user skill read-only. onCreate measures the screen, sets up the rating bar and the
 * media list, and reads the skill id from the launching intent. It then fetches the skill detail
 * on an io thread. The callback runs on the main thread and fills in the name, introduction,
 * rating and attachments; a failed status or an error shows a long toast instead. The subscription
 * is kept in a field so onDestroy can dispose it, which stops a late response from reaching the
 * views of a destroyed activity.
 */
package com.obverel.welike.me;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaygoo.widget.RangeSeekBar;
import com.obverel.welike.R;
import com.obverel.welike.adapter.MediaAdapter;
import com.obverel.welike.api.client.AuthClient;
import com.obverel.welike.api.response.SkillDetailRes;
import com.obverel.welike.model.Media;
import com.obverel.welike.model.serv.SkillMedia;
import com.obverel.welike.model.serv.UserSkill;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SkillShowActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    RangeSeekBar sb_range;
    TextView tvApplyName;
    TextView tvIntroduce;

    private UserSkill mUserSkill;
    private String mUserSkill_id;

    private MediaAdapter mAdapter;

    private Disposable mDisposable;

    /**
     * Pixel widths taken from the screen width in onCreate; on a 1080 px wide screen they are 1080
     * and 10, because 0.01 × 1080 = 10.8 is truncated by the int cast.
     */
    private int mMaxIItemWidth;
    private int mMinItemWidth;

    /**
     * mMediaList is replaced by the response's attachments, while medias is one reused list that
     * getMediaItems refills and returns.
     */
    private List<SkillMedia> mMediaList = new ArrayList<>();
    private List<Media> medias = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_skill_show);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        mMaxIItemWidth = (int) (dm.widthPixels * (1.0f));
        mMinItemWidth = (int) (dm.widthPixels * (0.01f));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.skill_show_title));

        tvApplyName = findViewById(R.id.tvApplyName);
        tvIntroduce = findViewById(R.id.tvIntroduce);

        sb_range = findViewById(R.id.sb_range);
        sb_range.setSeekBarMode(1);
        // The rating scale runs from 0 to 5, which is the range the response callback's score is
        // shown on.
        sb_range.setRange(0, 5, 0.1f);
        sb_range.setSteps(5);
        sb_range.setStepsWidth(5);
        sb_range.setTickMarkLayoutGravity(112);
        sb_range.setTickMarkMode(1);

        recyclerView =  findViewById(R.id.recyclerView);
        // The adapter starts empty and is filled only once a successful response arrives.
        mAdapter = new MediaAdapter(this, new ArrayList<>());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        // The key must match the one the launching screen used; if the extra is absent, null is
        // passed on unchanged to the request.
        mUserSkill_id = getIntent().getStringExtra("USER_SKILL_ID");

        initPageData(mUserSkill_id);
    }

    /**
     * Copies each SkillMedia into medias as a Media. Clearing first keeps repeated calls from
     * duplicating entries, and a null mMediaList yields an empty list. The same list instance is
     * returned each time, so a later call rewrites what an earlier caller holds.
     */
    public List<Media> getMediaItems () {
        if (mMediaList != null) {
            medias.clear();
            for (int i=0; i < mMediaList.size(); i++) {
                Media mMedia = mMediaList.get(i);
                medias.add(mMedia);
            }
        }
        return medias;
    }

    private void initPageData(String mUserSkill_id) {
        // The request runs on the io scheduler and its result is delivered on the main thread,
        // because the callbacks write to views.
        mDisposable = AuthClient.getInstance()
                .getUserSkillDetail(mUserSkill_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SkillDetailRes>() {
                    @Override
                    public void accept(SkillDetailRes res) throws Exception {
                        if (res.getStatus()) {
                            mUserSkill = res.getResult();
                            mMediaList = res.getAttachments();
                            mAdapter.addItems(getMediaItems());
                            tvApplyName.setText(mUserSkill.apply_name);
                            tvIntroduce.setText(mUserSkill.introduce);
                            // The score goes through its string form to a float, so a score of 3.5
                            // becomes progress 3.5 on the 0–5 bar.
                            sb_range.setProgress(Float.parseFloat(String.valueOf(mUserSkill.score)));
                        } else {
                            System.out.println("SkillDetailRes:" + res.getMessage().toString());
                            Toast.makeText(SkillShowActivity.this, String.valueOf(res.getMessage()), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // Network or parsing errors end the stream here; the activity stays open
                        // with empty fields.
                        System.out.println("SkillDetailRes throwable:" + throwable.toString());
                        Toast.makeText(SkillShowActivity.this, throwable.toString(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // The null check covers the case where the fetch was never subscribed.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the home arrow enabled in onCreate closes the screen, yet true is returned for
        // every item, so each menu event counts as handled.
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }
}
