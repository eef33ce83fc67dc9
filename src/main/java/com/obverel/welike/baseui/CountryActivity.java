/*
 * Country-code picker that lists Country items. The list is either the one the caller passed in or
 * one fetched from WebClient.getCountryList on an IO thread. When the adapter reports a tap
 * through doQuery, the tapped item goes back to the caller as the activity result and the screen
 * closes. ShowSelectValue starts the screen with SELECT_COUNTRY as the request code, and the same
 * value is used as the result code.
 */
package com.obverel.welike.baseui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.obverel.welike.R;
import com.obverel.welike.adapter.CountryAdapter;
import com.obverel.welike.api.client.WebClient;
import com.obverel.welike.api.response.PageRes;
import com.obverel.welike.model.sys.Country;
import com.obverel.welike.utils.AppUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择国家或地区（手机区号）：选中后以结果码0x1308返回，extra "selected_country"为选中的Country
 */
public class CountryActivity extends AppCompatActivity implements CountryAdapter.QueryInterface {
    /**
     * Serves both as the request code in ShowSelectValue and as the result code in doQuery.
     * Callers therefore check the result code against this value rather than RESULT_OK.
     */
    public static final int SELECT_COUNTRY = 0x1308;

    private ListView lvCountry;
    private CountryAdapter mAdapter;
    /**
     * This one list is shared with the adapter. It is changed in place with clear and addAll,
     * never replaced, and the adapter is then notified.
     */
    private List<Country> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));

        lvCountry = findViewById(R.id.lvCountry);
        mAdapter = new CountryAdapter(this, mList);
        mAdapter.setQueryInterface(this);
        lvCountry.setAdapter(mAdapter);

        // The caller passes the list it already loaded; when it has none yet, it is fetched here.
        List<Country> list = (List<Country>) getIntent().getSerializableExtra("country_list");
        if (list != null && !list.isEmpty()) {
            mList.addAll(list);
            mAdapter.notifyDataSetChanged();
        } else {
            initData();
        }
    }

    private void initData() {
        WebClient.getInstance().getCountryList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PageRes<Country>>() {
                    @Override
                    public void accept(PageRes<Country> res) throws Exception {
                        // A failed status or missing rows leaves the current list untouched and
                        // shows the server's message instead.
                        if (res.getStatus() && res.getRows() != null) {
                            mList.clear();
                            mList.addAll(res.getRows());
                            mAdapter.notifyDataSetChanged();
                        } else {
                            AppUtil.showToast(CountryActivity.this, res.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // A network or parsing error is printed and shown as a toast with the
                        // throwable's text. The list stays as it was.
                        System.out.println("getCountryList throwable:" + throwable.toString());
                        AppUtil.showToast(CountryActivity.this, throwable.toString());
                    }
                });
    }

    @Override
    public void doQuery(Country item) {
        Intent intent = new Intent();
        intent.putExtra("selected_country", item);
        // The result code is 0x1308, not RESULT_OK. A caller that checks RESULT_OK never sees the
        // selection.
        setResult(SELECT_COUNTRY, intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes without setting a result, so the caller receives the default canceled
            // result and no "selected_country" extra.
            finish();
        }
        return true;
    }

    /**
     * Opens the list for the caller's onActivityResult, which reads "selected_country" when the
     * result code is 0x1308.
     */
    public static void ShowSelectValue(Activity activity, List<Country> list, String title) {
        Intent intent = new Intent(activity, CountryActivity.class);
        intent.putExtra("title", title);
        if (list != null) {
            // The list is copied into an ArrayList, which is Serializable, so any List can travel
            // in the intent. With a null list the extra is left out and the screen fetches the
            // countries itself.
            intent.putExtra("country_list", new ArrayList<>(list));
        }
        // The caller's onActivityResult sees SELECT_COUNTRY as both the request code and, on a
        // pick, the result code.
        activity.startActivityForResult(intent, SELECT_COUNTRY);
    }
}
