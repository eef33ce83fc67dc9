/*
 * Shows an about page whose action-bar title, language and channel come from the starting intent's
 * extras. It fetches the site content for that language and channel from WebClient and renders the
 * returned HTML body into one TextView, with inline images loaded through ImageGetterUtils. The up
 * button closes the screen.
 */
package com.obverel.welike.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obverel.welike.R;
import com.obverel.welike.api.client.WebClient;
import com.obverel.welike.api.response.CommonRes;
import com.obverel.welike.common.ImageGetterUtils;
import com.obverel.welike.model.sys.Site;
import com.obverel.welike.utils.AppUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class AboutAppActivity extends AppCompatActivity {

    private String about_title;
    private String lang;  //语言
    private String channel; //频道
    private TextView tvContent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);

        Intent intent = getIntent();
        // A missing extra yields null, which is passed on unchanged as the title or request
        // parameter.
        about_title = intent.getStringExtra("ABOUT_TITLE");
        lang = intent.getStringExtra("ABOUT_LANG");
        channel = intent.getStringExtra("ABOUT_CHANNEL");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(about_title);

        tvContent = (TextView) findViewById(R.id.tvContent);

        initData(lang,channel);
    }

    private void initData(String lang,String channel) {
        WebClient.getInstance().getSiteAbout(lang,channel)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<CommonRes<Site>>() {
                @Override public void accept(CommonRes<Site> res) throws Exception {
                    // The whole response is logged before its status is checked.
                    Log.i("info",res.toString());
                    if (res.getStatus()) {
                        Site site = res.getResult();
                        if(site != null ){
                            // Html.fromHtml with an image getter lets img tags in the body load
                            // into tvContent; a null site leaves the view empty.
                            tvContent.setText(Html.fromHtml(site.body,new ImageGetterUtils.MyImageGetter(AboutAppActivity.this, tvContent),null));
                        }
                    } else {
                        // A false status shows a toast, while a network error in the second
                        // consumer is only printed.
                        AppUtil.showToast(AboutAppActivity.this,R.string.about_getcontent_fail);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override public void accept(Throwable throwable) throws Throwable {
                    System.out.println(" get about app into throwable:"+ throwable.toString());
                }
        });

    }

    /**
     * Returns true for every item; only the home item finishes the activity.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return true;
    }
}
