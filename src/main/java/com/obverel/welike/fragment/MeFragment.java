/*
 * Shows the signed-in user's own page, filling the header from cached auth, profile, sync and
 * setting objects and wiring each menu row's text and icon to the same screen-opening method.
 * Status is changed through a popup of three chips. A pick sends the new online value to the
 * server, and the label, the cached setting and the popup change only when the server reports
 * success. The shop entry opens nothing until initUddi has stored a token after login. Status
 * requests are held in one CompositeDisposable that is cleared when the view is destroyed.
 */
package com.obverel.welike.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.gson.Gson;
import com.obverel.welike.R;
import com.obverel.welike.api.UserData;
import com.obverel.welike.api.client.AuthClient;
import com.obverel.welike.api.response.BasicRes;
import com.obverel.welike.chats.activity.MessageActivity;
import com.obverel.welike.config.ApiURL;
import com.obverel.welike.login.LoginActivity;
import com.obverel.welike.me.InviteActivity;
import com.obverel.welike.me.MyOrdersActivity;
import com.obverel.welike.me.MyProfileActivity;
import com.obverel.welike.me.MyWalletActivity;
import com.obverel.welike.me.SetStatusActivity;
import com.obverel.welike.me.SkillsActivity;
import com.obverel.welike.me.VipActivity;
import com.obverel.welike.model.Setting;
import com.obverel.welike.model.UserAuth;
import com.obverel.welike.model.UserProfile;
import com.obverel.welike.model.UserSync;
import com.obverel.welike.model.cache.SettingCache;
import com.obverel.welike.model.cache.UserAuthCache;
import com.obverel.welike.model.cache.UserProfileCache;
import com.obverel.welike.model.cache.UserSyncCache;
import com.obverel.welike.seeks.MyTraceActivity;
import com.obverel.welike.setting.SettingActivity;
import com.obverel.welike.utils.AppUtil;
import com.obverel.welike.utils.SPUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class MeFragment extends Fragment {
    protected boolean isVisible;
    private ImageView ivHeadPhoto = null;
    private TextView tvNickName = null;
    private TextView tvLocation = null;
    private TextView tvSexAgeJob = null;
    private TextView tvMyorder = null;
    private TextView tvMywallet = null;
    private TextView tvEditprofile = null;
    private TextView tvSkills = null;
    private ImageView ivSkills = null;
    private TextView tvInvite = null;
    private ImageView ivInvite = null;
    private TextView tvVIP = null;
    private ImageView ivVIP = null;
    private LinearLayout shoppingLayout;
    private TextView tvShopping = null;
    private ImageView ivShopping = null;
    private TextView tvService = null;
    private ImageView ivService = null;
    private TextView tvSetting = null;
    private ImageView ivSetting = null;
    private TextView tvStatus = null;
    private ImageView ivStatus = null;
    private TextView tvOnline = null;
    private TextView tvUserID;
    UserAuth auth;
    UserProfile profile;
    UserSync sync;
    Setting setting;
    /**
     * The popup from the last popSetStatus call; setOnline dismisses it after a successful change.
     */
    private PopupWindow mPop;
    /**
     * Filled asynchronously by initUddi; while it is null, empty or "undefined", goShopping
     * returns without opening anything.
     */
    private String uddi;
    /**
     * Holds every setOnline request so that onDestroyView can cancel them together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    @Override
    public void onDestroyView() {
        // clear disposes pending requests so a late reply cannot touch views that are gone, and it
        // leaves the container usable if the view is created again.
        disposables.clear();
        super.onDestroyView();
    }

    /**
     * Binds all views. The text and the icon of each menu row call the same method, so either can
     * be tapped.
     */
    private void initView(View view) {
        ivHeadPhoto = view.findViewById(R.id.ivHeadPhoto);
        tvUserID = view.findViewById(R.id.tvUserID);
        tvNickName = view.findViewById(R.id.tvNickName);
        tvLocation = view.findViewById(R.id.tvLocation);
        tvSexAgeJob = view.findViewById(R.id.tvSexAgeJob);
        tvMyorder = view.findViewById(R.id.tvMyorder);
        tvMywallet = view.findViewById(R.id.tvMywallet);
        tvEditprofile = view.findViewById(R.id.tvEditprofile);
        tvSkills = view.findViewById(R.id.tvSkills);
        ivSkills = view.findViewById(R.id.ivSkills);
        tvInvite = view.findViewById(R.id.tvInvite);
        ivInvite = view.findViewById(R.id.ivInvite);
        tvVIP = view.findViewById(R.id.tvVIP);
        ivVIP = view.findViewById(R.id.ivVIP);
        shoppingLayout = view.findViewById(R.id.shoppingLayout);
        tvShopping = view.findViewById(R.id.tvShopping);
        ivShopping = view.findViewById(R.id.ivShopping);
        tvService = view.findViewById(R.id.tvService);
        ivService = view.findViewById(R.id.ivService);
        tvSetting = view.findViewById(R.id.tvSetting);
        ivSetting = view.findViewById(R.id.ivSetting);
        tvStatus = view.findViewById(R.id.tvStatus);
        tvOnline = view.findViewById(R.id.tvOnline);
        ivStatus = view.findViewById(R.id.ivStatus);
        tvEditprofile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goEditProfile();
            }
        });

        tvMyorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goMyorder();
            }
        });

        tvMywallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goMywallet();
            }
        });

        tvSkills.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goSkills();
            }
        });

        ivSkills.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goSkills();
            }
        });

        tvInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goInvite();
            }
        });

        ivInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goInvite();
            }
        });

        tvVIP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goVIP();
            }
        });
        ivVIP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goVIP();
            }
        });

        tvShopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goShopping();
            }
        });

        ivShopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goShopping();
            }
        });

        tvService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goService();
            }
        });

        ivService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goService();
            }
        });

        tvSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goSetting();
            }
        });

        ivSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goSetting();
            }
        });

        tvStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popSetStatus();
            }
        });
        ivStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popSetStatus();
            }
        });
    }

    /**
     * Reads each cache in turn and fills only the parts whose cached object is present; a missing
     * object leaves the layout's defaults in place.
     */
    private void initData() {
        auth = UserAuthCache.getInstance().getUserAuth();
        if ((auth != null) && (auth.isLogin())) {
            Glide.with(this).load(auth.getHeadphoto()).diskCacheStrategy(DiskCacheStrategy.ALL).into(ivHeadPhoto);
            tvNickName.setText(auth.getNickname());
            tvUserID.setText("ID:" + auth.getId());
        } else {
            // Opens login but does not return, so the profile, setting and shop steps below still
            // run.
            goLogin();
        }

        profile = UserProfileCache.getInstance().get();
        if (profile != null) {
            tvLocation.setText(profile.city);
            if (profile.sex != null){
                // Matches the English word in any case or its Chinese equivalent; any other value
                // sets no icon.
                if (profile.sex.toLowerCase().equals("male") || profile.sex.toLowerCase().equals("男")){
                    Drawable drawable = getContext().getResources().getDrawable(R.mipmap.male);
                    // setCompoundDrawables draws a drawable only with the bounds it already has,
                    // so they are set here to its minimum size.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tvSexAgeJob.setCompoundDrawables(drawable, null, null, null);
                } else if (profile.sex.toLowerCase().equals("female") || profile.sex.toLowerCase().equals("女")){
                    Drawable drawable = getContext().getResources().getDrawable(R.mipmap.female);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tvSexAgeJob.setCompoundDrawables(drawable, null, null, null);
                }
            }
            // An age of 0 counts as unknown, and the line is written only when both age and job
            // are present; for example age 25 and job "Designer" give "25 Designer".
            if (profile.age != 0 && profile.jobname != null){
                tvSexAgeJob.setText(profile.age + " " + profile.jobname);
            }
        }

        sync = UserSyncCache.getInstance().getUserSync();
        // The sync object is only logged as JSON here and is not shown on screen.
        if (sync != null) {
            System.out.println("UserSyncCache SHOW :" + new Gson().toJson(sync));
        }

        setting = SettingCache.getInstance().getSetting();
        if (setting != null){
            setOnlineText(setting.online);
        }

        // The shop token is fetched only for a logged-in user; otherwise uddi stays null and the
        // shop entry stays inert.
        if ((auth != null) && (auth.isLogin())) {
            initUddi();
        }
        String showShop = SPUtil.getInstance(getContext()).getShowShop();
        // Only the exact string "false" hides the shop row; null or any other value leaves it
        // visible.
        if ((null!=showShop) && ("false".equals(showShop))){
            shoppingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Maps 1 to QA, 2 to chat and 3 to do-not-disturb; any other value leaves the label unchanged.
     */
    public void setOnlineText(int online){
        if (online == 1) {
            tvOnline.setText(getString(R.string.status_qa));
        } else if (online == 2) {
            tvOnline.setText(getString(R.string.status_chat));
        } else if (online == 3) {
            tvOnline.setText(getString(R.string.status_notdisturb));
        }
    }

    /**
     * Each call inflates a new popup with three new chips and replaces the mPop reference.
     */
    public void popSetStatus() {
        View contentView = getLayoutInflater()
                .inflate(R.layout.pop_set_status, null);

        ChipGroup chipGroup = contentView.findViewById(R.id.chipGroupStatus);
        // Converts 10 dp to pixels for the screen density; at density 3.0 this gives 30 px.
        int chipPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());
        Chip mChip = (Chip) this.getLayoutInflater().inflate(R.layout.single_chip_layout, chipGroup, false);
        mChip.setPadding(chipPadding, chipPadding, chipPadding, chipPadding);
        mChip.setChipStartPadding(0);
        mChip.setChipEndPadding(0);
        mChip.setClickable(true);
        mChip.setCheckable(true);
        mChip.setTextAppearance(R.style.ChipTextAppearance);
        mChip.setText(R.string.status_qa);
        // The fixed ids 1001, 1002 and 1003 identify the chips in the listener below and map to
        // online values 1, 2 and 3.
        mChip.setId(1001);
        chipGroup.addView(mChip);

        mChip = (Chip) this.getLayoutInflater().inflate(R.layout.single_chip_layout, chipGroup, false);
        mChip.setPadding(chipPadding, chipPadding, chipPadding, chipPadding);
        mChip.setChipStartPadding(0);
        mChip.setChipEndPadding(0);
        mChip.setClickable(true);
        mChip.setCheckable(true);
        mChip.setTextAppearance(R.style.ChipTextAppearance);
        mChip.setText(R.string.status_chat);
        mChip.setId(1002);
        chipGroup.addView(mChip);

        mChip = (Chip) this.getLayoutInflater().inflate(R.layout.single_chip_layout, chipGroup, false);
        mChip.setPadding(chipPadding, chipPadding, chipPadding, chipPadding);
        mChip.setChipStartPadding(0);
        mChip.setChipEndPadding(0);
        mChip.setClickable(true);
        mChip.setCheckable(true);
        mChip.setTextAppearance(R.style.ChipTextAppearance);
        mChip.setText(R.string.status_notdisturb);
        mChip.setId(1003);
        chipGroup.addView(mChip);

        // Single selection keeps at most one chip checked, so each change reports one id.
        chipGroup.setSingleSelection(true);
        chipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(@NonNull ChipGroup chipGroup, int i) {
                // When the selection is cleared the id is View.NO_ID and findViewById returns
                // null, so nothing is sent.
                Chip chip = chipGroup.findViewById(i);
                if (chip != null) {
                    System.out.println("chip.getId():" + chip.getId());
                    if (chip.getId() == 1001){
                        setOnline(1);
                    }else if (chip.getId() == 1002){
                        setOnline(2);
                    }else{
                        setOnline(3);
                    }
                }
            }
        });

        mPop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The focusable popup takes input while shown and opens below the status icon, full width
        // and as tall as its content.
        mPop.setOutsideTouchable(false);
        mPop.setFocusable(true);
        mPop.showAsDropDown(ivStatus);
    }

    /**
     * Sends the request on the io scheduler and handles the reply on the main thread. The
     * subscription is stored so that destroying the view cancels it.
     */
    private void setOnline(int online) {
        disposables.add(AuthClient.getInstance().online(online)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BasicRes>() {
                    @Override
                    public void accept(BasicRes res) throws Exception {
                        if (res.getStatus() == true) {
                            AppUtil.showToast(getContext(), R.string.successfully);
                            // Text, cached setting and popup change only after the server
                            // confirms. On a failed status, the popup stays open for another choice.
                            setOnlineText(online);
                            // When no setting was cached, none is created, and only the label
                            // shows the new status.
                            if (setting != null) {
                                setting.online = online;
                                SettingCache.getInstance().setSetting(setting);
                            }
                            if (mPop != null && mPop.isShowing()) {
                                mPop.dismiss();
                            }
                        } else {
                            AppUtil.showToast(getContext(), R.string.failed);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // Errors are only logged: no toast appears, and the label and cache keep
                        // their old values.
                        System.out.println("setOnline throwable:" + throwable.toString());
                    }
                }));
    }

    public void goMyTrace() {
        startActivity(new Intent(getActivity(), MyTraceActivity.class));
    }

    public void goEditProfile() {
        startActivity(new Intent(getActivity(), MyProfileActivity.class));
    }

    public void goMyorder() {
        startActivity(new Intent(getActivity(), MyOrdersActivity.class));
    }

    public void goMywallet() {
        startActivity(new Intent(getActivity(), MyWalletActivity.class));
    }

    public void goSetStatus() {
        int online = 0;
        if (setting == null){
            online = 3;
        }else{
            online = setting.online;
        }
        SetStatusActivity.actionStart(getActivity(), online);
    }

    public void goSkills() {
        startActivity(new Intent(getActivity(), SkillsActivity.class));
    }

    public void goInvite() {
        startActivity(new Intent(getActivity(), InviteActivity.class));
    }

    public void goVIP() {
        startActivity(new Intent(getActivity(), VipActivity.class));
    }

    /**
     * Runs asynchronously. Success stores the returned string as uddi, and either failure path
     * shows the message as a toast.
     */
    public void initUddi() {
        UserData.getTokenUddi(getActivity(), new UserData.CommonCallBack() {
            @Override
            public void onSuccess(String message) {
                uddi = message;
            }

            @Override
            public void onFail(String message) {
                AppUtil.showToast(getActivity(), message);
            }

            @Override
            public void onThrowable(String message) {
                AppUtil.showToast(getActivity(), message);
            }
        });

    }

    public void goShopping() {
        String url = "";
        // Example: a uddi of "abc" gives ApiURL.ShopURL followed by "?uddi=abc".
        if ((uddi!=null) && (!uddi.isEmpty()) && (!"undefined".equals(uddi))){
            url =  ApiURL.ShopURL+ "?uddi="+ uddi;
        }else{
            return;
        }
        Intent intent = null;
        try {
            // The browser activity is loaded by name at run time, so if the class cannot be found
            // the stack trace is printed and no screen opens.
            intent = new Intent(getActivity(), Class.forName("com.obverel.welike.baseui.BrowseActivity"));
            intent.putExtra("URL", url);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void goService() {
        MessageActivity.actionStart(getActivity(), "10000");
    }

    public void goSetting() {
        startActivity(new Intent(getActivity(), SettingActivity.class));
    }

    public void goLogin() {
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }
}
