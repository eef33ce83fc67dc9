/*
 * Lets the user pick seek tags from a server list shown as checkable chips. Chips whose value
 * appears in the ";"-separated string passed in through the "Profile_SeekTags" extra start out
 * checked. OK joins the checked values, requires between one and seven of them, saves the string
 * through AuthClient and returns it to the caller. Cancel returns the original string unchanged.
 * actionStart launches the screen for a result, and doFinish answers with the same code, 4882.
 */
package com.obverel.welike.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.obverel.welike.R;
import com.obverel.welike.api.client.AuthClient;
import com.obverel.welike.api.client.WebClient;
import com.obverel.welike.api.response.BasicRes;
import com.obverel.welike.api.response.PageRes;
import com.obverel.welike.langage.LocalManageUtil;
import com.obverel.welike.model.dict.Seek;
import com.obverel.welike.utils.AppUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public class SeekTagsActivity extends AppCompatActivity
{
    private Button btn_ok, btn_cancel;
    private ChipGroup chipGroupSeek = null;

    private List<Seek> uSeekTagsList;
    /**
     * Only valid right after getSeekTagsSelectedText, which resets and recounts it as a side
     * effect.
     */
    private int selected_total = 0;

    /**
     * The tags the screen was opened with; this may be null when the caller passed none.
     */
    private String selected_seektags;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seek_tags);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.profile_seek);

        selected_seektags = getIntent().getStringExtra("Profile_SeekTags");

        // initView must run first because setSeekTags adds chips to the group that initView looks
        // up.
        initView();

        loadSeekTags();

    }


    private void initView()
    {
        btn_ok = findViewById(R.id.btn_ok);
        btn_cancel = findViewById(R.id.btn_cancel);
        chipGroupSeek = findViewById(R.id.chipGroupSeek);

        chipGroupSeek.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(ChipGroup chipGroup, int checkedId)
            {
                // checkedId may not match any chip, for example View.NO_ID when the selection is
                // cleared, so the lookup can return null.
                Chip checkedChip = chipGroup.findViewById(checkedId);
                if (checkedChip != null)
                {
                    Toast.makeText(SeekTagsActivity.this, "Chip is " + checkedChip.getChipText(), Toast.LENGTH_SHORT).show();
                    AppUtil.showToast(SeekTagsActivity.this, R.string.mobile_invalid);
                }
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {

                // This call must come before the count checks below, because it is what updates
                // selected_total.
                String seektags = getSeekTagsSelectedText(chipGroupSeek);
                System.out.println(" seektags:" + seektags + selected_total);

                // For example, with chips "a", "b" and "c" checked, seektags is "a;b;c;" and
                // selected_total is 3, so the string is saved with its trailing separator.
                if (selected_total == 0)
                {
                    AppUtil.showToast(SeekTagsActivity.this, R.string.seek_min_select);
                    return;
                }

                if (selected_total > 7)
                {
                    AppUtil.showToast(SeekTagsActivity.this, R.string.seek_max_select);
                    return;
                }

                saveSeektags(seektags);
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Cancelling returns the string the screen was opened with, even if chips were
                // toggled, and this may be null.
                doFinish(selected_seektags);

            }
        });

    }


    private void loadSeekTags()
    {
        // Tags are requested in the app's selected language; on a false status or an error only a
        // failure toast is shown and the group stays empty.
        String lang = LocalManageUtil.getSelectLanguage(this);
        WebClient.getInstance().getSeekList(lang).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<PageRes<Seek>>()
        {
            @Override
            public void accept(PageRes<Seek> seekPageRes) throws Exception
            {
                Log.i("info", seekPageRes.toString());

                if (seekPageRes.getStatus())
                {
                    uSeekTagsList = seekPageRes.getRows();
                    setSeekTags(uSeekTagsList);
                } else
                {
                    AppUtil.showToast(SeekTagsActivity.this, R.string.failed);
                }
            }
        }, new Consumer<Throwable>()
        {
            @Override
            public void accept(Throwable throwable) throws Throwable
            {
                System.out.println(" load Seektags  throwable:" + throwable.toString());
                AppUtil.showToast(SeekTagsActivity.this, R.string.failed);
            }
        });
    }

    /**
     * Each Seek becomes one checkable chip whose text is its dict_value, added in list order.
     */
    private void setSeekTags(List<Seek> m)
    {
        for (int i = 0; i < m.size(); i++)
        {
            Seek seek = m.get(i);
            Chip chip = (Chip) getLayoutInflater().inflate(R.layout.single_chip_layout,
                    chipGroupSeek, false);
            float d = 10;
            // This converts 10 dp to pixels for the current screen; at a density of 2.0 that gives
            // 20 px on every side.
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, d, getResources()
                    .getDisplayMetrics());
            chip.setPadding(px, px, px, px);
            chip.setChipStartPadding(0);
            chip.setChipEndPadding(0);
            chip.setClickable(true);
            chip.setCheckable(true);

            // Chips are pre-checked when their value matches a whole ";"-separated entry of the
            // tag string passed in.
            if (selected_seektags != null)
            {
                // Wrapping both sides in ";" stops partial matches: with "a;bc" the haystack is
                // ";a;bc;", so "b" looks for ";b;" and stays unchecked, while "bc" matches.
                if ((";" + selected_seektags + ";").contains(";" + seek.dict_value + ";")) chip.setChecked(true);
            }
            chip.setTextAppearance(R.style.ChipTextAppearance);
            chip.setText(seek.dict_value);

            chipGroupSeek.addView(chip);

        }
    }

    private void removeChipGroupSeek_ChildView(ChipGroup chipGroupSeek, int viewId)
    {
        // viewId is used as a child position, not as a view id; an empty slot is skipped.
        Chip child = (Chip) chipGroupSeek.getChildAt(viewId);
        if (null != child)
        {
            chipGroupSeek.removeView(child);
        }
    }

    private void removeChipGroupSeek_AllView()
    {
        int count = chipGroupSeek.getChildCount();
        for (int i = 0; i < count; i++)
        {
            Chip child = (Chip) chipGroupSeek.getChildAt(i);
            if (null != child)
            {
                chipGroupSeek.removeView(child);
            }
        }
    }


    /**
     * Builds the checked chip texts in child order, each followed by ";". For example, checked "x"
     * and "y" give "x;y;" and a count of 2.
     */
    private String getSeekTagsSelectedText(ChipGroup chipGroup)
    {
        String tmpTags = "";
        int count = chipGroup.getChildCount();
        // With no chips at all it returns "" and leaves selected_total unchanged, so the OK
        // handler sees the earlier count, which starts at 0.
        if (count == 0)
        {
            tmpTags += "";
        } else
        {
            selected_total = 0;
            for (int i = 0; i < count; i++)
            {
                Chip child = (Chip) chipGroup.getChildAt(i);
                if (child.isChecked())
                {
                    tmpTags += child.getText().toString() + ";";
                    selected_total++;
                }
            }
        }
        return tmpTags;
    }

    private void saveSeektags(String seektags)
    {
        AuthClient.getInstance().
                saveSeektags(seektags).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BasicRes>()
        {
            @Override
            public void accept(BasicRes basicRes) throws Exception
            {
                // Only a successful save closes the screen, returning the saved string; on failure
                // the user stays and can retry.
                if (basicRes.getStatus())
                {
                    AppUtil.showToast(SeekTagsActivity.this, R.string.successfully);
                    doFinish(seektags);

                } else
                {
                    AppUtil.showToast(SeekTagsActivity.this, R.string.failed);
                }
            }
        }, new Consumer<Throwable>()
        {
            @Override
            public void accept(Throwable throwable) throws Throwable
            {
                System.out.println(" save Seektags  throwable:" + throwable.toString());
                AppUtil.showToast(SeekTagsActivity.this, R.string.failed);
            }
        });
    }


    private void doFinish(String seektags)
    {
        Intent intent = new Intent();
        intent.putExtra("Profile_SeekTags", seektags);
        // Setting the result before finish() is required for the caller to receive the tags.
        setResult(4882, intent);
        finish();
    }

    public static void actionStart(Activity activity, String seektags)
    {
        Intent intent = new Intent(activity, SeekTagsActivity.class);
        intent.putExtra("Profile_SeekTags", seektags);
        activity.startActivityForResult(intent, 4882);
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();

    }


    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                // The home arrow finishes without setting a result, so the caller receives
                // RESULT_CANCELED with no data.
                finish();
            }
            default:
                break;
        }
        return true;
    }


}
