/*
 * Shows two checkboxes for English and Chinese and saves the chosen language through
 * LocalManageUtil. The saved value is read in onCreate and used to check one box; each press then
 * saves the new choice and leaves exactly one box checked. The choice is only stored here, and a
 * toast tells the user it applies after a restart.
 */
package com.obverel.welike.setting;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obverel.welike.R;
import com.obverel.welike.langage.LocalManageUtil;
import com.obverel.welike.model.UserAuth;
import com.obverel.welike.utils.AppUtil;

public class LanguageActivity extends AppCompatActivity {
    private CheckBox cbEnglish;
    private TextView tvEnglish;
    private TextView tvChinese;
    private CheckBox cbChinese;

    UserAuth auth;

    String lang;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.setting_language);
        // Read before initView, because displaySelected needs it to check the matching box.
        lang = LocalManageUtil.getSelectLanguage(this);
        initView();
        System.out.println("this.lang:" + lang);
    }

    private void initView() {
        tvEnglish = findViewById(R.id.tvEnglish);
        cbEnglish = findViewById(R.id.cbEnglish);
        tvChinese = findViewById(R.id.tvEnglish);
        cbChinese = findViewById(R.id.cbChinese);

        // 0 selects English, 1 selects Chinese
        cbEnglish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only real presses save a language; the setChecked calls below and in
                // displaySelected also fire these listeners, and without this guard they would
                // save again and bounce between the two boxes.
                if (!buttonView.isPressed()) {
                    return;
                }
                if (isChecked) {
                    selectLanguage(0);
                    cbEnglish.setChecked(true);
                    cbChinese.setChecked(false);
                }else {
                    selectLanguage(1);
                    cbEnglish.setChecked(false);
                    cbChinese.setChecked(true);
                }
            }
        });

        cbChinese.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!buttonView.isPressed()) {
                    return;
                }
                if (isChecked) {
                    selectLanguage(1);
                    cbEnglish.setChecked(false);
                    cbChinese.setChecked(true);
                }else {
                    selectLanguage(0);
                    cbEnglish.setChecked(true);
                    cbChinese.setChecked(false);
                }
            }
        });
        // Runs after the listeners are attached; the isPressed guard keeps these setChecked calls
        // from saving anything.
        displaySelected(lang);
    }

    private void displaySelected(String lang) {
        if ( lang.equals(R.string.language_auto) ) {
            cbEnglish.setChecked(false);
            cbChinese.setChecked(true);
        }else if ( lang.equals("zh_CN") ) {
            cbEnglish.setChecked(false);
            cbChinese.setChecked(true);
        }else if ( lang.equals(R.string.language_traditional) ) {
            cbEnglish.setChecked(false);
            cbChinese.setChecked(true);
        }else {
            cbEnglish.setChecked(true);
            cbChinese.setChecked(false);
        }
    }

    /**
     * Stores the code through LocalManageUtil and shows a toast saying the change takes effect
     * after a restart; nothing is applied to the running screen.
     */
    private void selectLanguage(int code) {
        LocalManageUtil.saveSelectLanguage(this, code);
        AppUtil.showToast(this, "重启后生效！");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int backId = item.getItemId();

        if (backId == android.R.id.home) {
            finish();
        }
        return true;
    }
}
