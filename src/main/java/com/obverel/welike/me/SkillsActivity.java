/*
 * Lists the skills a user can take up and opens the check screen that matches the tapped skill.
 * onCreate builds a vertical list with dividers, registers itself as the adapter's query callback,
 * and attaches an endless-scroll listener. It then reads the selected language and starts the
 * first load. Each load fetches the language's skill list on an io thread and, on the main thread,
 * swaps the adapter's contents for the new rows. Every subscription goes into one
 * CompositeDisposable, which onDestroy disposes.
 */
package com.obverel.welike.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obverel.welike.R;
import com.obverel.welike.adapter.EndlessRecyclerViewScrollListener;
import com.obverel.welike.adapter.SkillAdapter;
import com.obverel.welike.api.client.WebClient;
import com.obverel.welike.api.response.PageRes;
import com.obverel.welike.langage.LocalManageUtil;
import com.obverel.welike.model.sys.Skill;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SkillsActivity extends AppCompatActivity implements SkillAdapter.QueryInterface {

    private SkillAdapter mAdapter;
    private RecyclerView recyclerView;

    private List<Skill> mList = new ArrayList<>();

    /**
     * The container holds both the first load and every scroll-triggered reload; once disposed, it
     * disposes anything added to it at once.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private String lang;
    /**
     * totalItem is overwritten after each successful load.
     */
    private int totalItem = 0;
    private int pageSize = 20;
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skills);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.skills_title));
        recyclerView = findViewById(R.id.recyclerView);
        mAdapter = new SkillAdapter(this, new ArrayList<>());
        // Taps on rows come back through doQuery.
        mAdapter.setQueryInterface(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // The page number is only stored; the request itself carries just the language.
                currentPage = page;
                initPageData(lang);

            }
        });
        // lang must be set before any scroll, because the listener's reload reads this field.
        lang = LocalManageUtil.getSelectLanguage(this);
        initPageData(lang);
    }

    private void initPageData(String lang) {
        disposables.add(WebClient.getInstance()
                .getSkillList(lang)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PageRes<Skill>>() {
                    @Override
                    public void accept(PageRes<Skill> res) throws Exception {
                        if (res.getStatus()) {
                            // The server gives all skills at once, so the rows of a reload
                            // (the scroll listener's) replace those shown. totalItem is the
                            // count reported by the server.
                            mList = res.getRows();
                            totalItem = res.getTotal();
                            mAdapter.clear();
                            mAdapter.addItems(mList);
                        } else {
                            // On a failed status the message is only logged, and the list keeps
                            // whatever it showed before.
                            System.out.println("Page Skill:" + res.getMessage().toString());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println("Page Skill throwable:" + throwable.toString());
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public void doQuery(Skill item) {
        if(item != null) {
            if (item.code.toLowerCase().equals("Voice".toLowerCase())) {
               Intent intent = new Intent(this, VoiceCheckActivity.class);
               intent.putExtra("SKILL_ITEM", item);
               startActivity(intent);
            } else if (item.code.toLowerCase().equals("Subscribe".toLowerCase())) {
                Intent intent = new Intent(this, SubscribeCheckActivity.class);
                intent.putExtra("SKILL_ITEM", item);
                startActivity(intent);
            } else if (item.code.toLowerCase().equals("Service".toLowerCase())) {
                Intent intent = new Intent(this, CustCheckActivity.class);
                intent.putExtra("SKILL_ITEM", item);
                startActivity(intent);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Closes the screen on the up arrow; every item is reported as handled.
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }
}
