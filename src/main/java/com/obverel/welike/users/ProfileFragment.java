/*
 * Shows one user's profile page, picked by query_user_id, in a fragment hosted by
 * UserHomeActivity. After the view is created, onViewCreated binds every view, builds the slider,
 * the skill and service lists and the two gift grids, then starts six loads. Each load's result
 * arrives on the main thread and either fills its section or hides it. The profile result also
 * pushes data up to the host activity and may start voice playback through MediaManager;
 * fabStateVolume tracks where playback stands. Taps on skill or service rows come back through
 * doQuery and doBuy, which open other activities, and onDetach releases the media player.
 */
package com.obverel.welike.users;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.smarteist.autoimageslider.IndicatorView.draw.controller.DrawController;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;
import com.obverel.welike.R;
import com.obverel.welike.adapter.GiftListAdapter;
import com.obverel.welike.adapter.ServOrderAdapter;
import com.obverel.welike.adapter.SliderAdapter;
import com.obverel.welike.adapter.UserSkillAdapter;
import com.obverel.welike.api.ServData;
import com.obverel.welike.api.client.AuthClient;
import com.obverel.welike.api.client.WebClient;
import com.obverel.welike.api.response.PageRes;
import com.obverel.welike.api.response.UserProfileRes;
import com.obverel.welike.me.SkillShowActivity;
import com.obverel.welike.media.MediaManager;
import com.obverel.welike.model.Setting;
import com.obverel.welike.model.UserAuth;
import com.obverel.welike.model.UserProfile;
import com.obverel.welike.model.biz.GiftTip;
import com.obverel.welike.model.cache.SettingCache;
import com.obverel.welike.model.cache.UserAuthCache;
import com.obverel.welike.model.profile.UserImg;
import com.obverel.welike.model.serv.UserService;
import com.obverel.welike.model.serv.UserSkill;
import com.obverel.welike.token.TokenManager;
import com.obverel.welike.utils.AppUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements both adapters' query interfaces so that a tap on a skill row or a service row is
 * handled by this fragment rather than by the adapter.
 */
public class ProfileFragment extends Fragment implements UserSkillAdapter.QueryInterface, ServOrderAdapter.QueryInterface {

    private MediaPlayer mPlayer;

    private Context mContext;
    /**
     * Set by casting getActivity() in onViewCreated, so this fragment may only be hosted by
     * UserHomeActivity; any other host throws ClassCastException there.
     */
    private UserHomeActivity parentActivity;

    private TextView ivCouple;
    private ImageView ivPlay;
    private SliderView sliderView;
    private SliderAdapter sliderAdapter;
    private TextView tvImgsEmpty;
    private TextView tvSignature;

    private UserSkillAdapter mAdapter;
    private ServOrderAdapter mServiceAdapter;
    private TextView tvSkillTitle, tvServiceTitle;
    private RecyclerView recyclerViewSkill, recyclerViewService;
    /**
     * Replaced by the rows of the latest skill response; the adapter gets these rows through
     * addItems.
     */
    private List<UserSkill> uSkillList = new ArrayList<>();
    /**
     * Replaced by the list passed to the service callback's onSuccess.
     */
    private List<UserService> mServiceList = new ArrayList<>();

    private LinearLayout linearLayoutSeek;
    private ChipGroup chipGroupSeek;

    private TextView tvGiftsGiven, tvGivenNum;
    private GridView gvGiftsGiven;
    private TextView tvGiftsReceived, tvReceivedNum;
    private GridView gvGiftsReceived;
    private LinearLayout linearLayoutGiven, linearLayoutReceived;

    private GiftListAdapter givenGiftAdapter, receivedGiftAdapter;
    private List<GiftTip> givenGiftList, receivedGiftList;

    private TextView tvLocation, tvDistance;
    private TextView tvSale;

    /**
     * Null until the profile load succeeds; voicePlay and doBuy check for null before reading it.
     */
    private UserProfile uProfile;
    private List<UserImg> uImgList;
    private List<String> uSeekTagsList;

    private UserAuth authUser;
    /**
     * onlineMode and voicePrice come from the profile response and are passed to the host
     * activity, and serviceNum picks how tvSale is hidden.
     */
    private int onlineMode;
    private int voicePrice;
    private int serviceNum;
    /**
     * Filled by the one-argument constructor or read back from the arguments in onCreate; it stays
     * 0 when the fragment has no arguments.
     */
    private long query_user_id;

    /**
     * Playback state used by voicePlay: 0 means nothing has played yet, 1 means playing, -1 means
     * paused or finished. Taps move it 0 to 1 (play), 1 to -1 (pause), then -1 to 1 (resume);
     * after playback completes it is -1, so the next tap takes the resume branch rather than
     * playSound.
     */
    private int fabStateVolume = 0;
    // The loads started for the current view; cleared when the view goes, and started again with it.
    private final CompositeDisposable disposables = new CompositeDisposable();
    Setting mSetting;


    /**
     * A fragment that the system makes again (after a rotation or a restore) comes through this
     * constructor; onCreate takes the user id back from its arguments.
     */
    public ProfileFragment(){}

    /**
     * user_id must be a decimal number that fits in a long, otherwise Long.parseLong throws
     * NumberFormatException. The id is kept in this field and in the arguments.
     */
    public ProfileFragment(String user_id){
        // For example "42" gives 42, while "abc" or an empty string throws before any arguments
        // are set.
        this.query_user_id = Long.parseLong(user_id);
        Bundle args = new Bundle();
        // The key must match the one onCreate reads, or a recreated fragment loses the id.
        args.putLong("query_user_id", query_user_id);
        setArguments(args);
    }

    @Override
    public void onDestroyView() {
        // Disposes the loads still in flight so their callbacks cannot touch views of a destroyed
        // view; clear, unlike dispose, leaves the composite able to take the loads started by the
        // next onViewCreated.
        disposables.clear();
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the no-argument constructor leaves query_user_id at 0, so the id is
        // restored from the arguments here.
        if (getArguments() != null) {
            query_user_id = getArguments().getLong("query_user_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept for the adapters, the toasts and the intents built in doQuery and doBuy.
        mContext = getContext();
        parentActivity = (UserHomeActivity) getActivity();

        tvSignature = view.findViewById(R.id.tvSignature);
        sliderView = view.findViewById(R.id.imageSlider);

        sliderAdapter = new SliderAdapter(mContext);

        sliderView.setSliderAdapter(sliderAdapter);

        sliderView.setIndicatorAnimation(IndicatorAnimationType.WORM); //set indicator animation
        sliderView.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);

        sliderView.setAutoCycleDirection(2);
        sliderView.setIndicatorSelectedColor(Color.WHITE);
        sliderView.setIndicatorUnselectedColor(Color.GRAY);
        // Once auto cycling starts, the slider moves to the next image every 3 seconds.
        sliderView.setScrollTimeInSec(3); //set scroll delay in seconds
        sliderView.setAutoCycle(true);
        sliderView.startAutoCycle();
        sliderView.setOnIndicatorClickListener(new DrawController.ClickListener() {
            @Override
            public void onIndicatorClicked(int position) {
                // Only logs the current page; an indicator click changes nothing else here.
                Log.i("GGG", "onIndicatorClicked: " + sliderView.getCurrentPagePosition());
            }
        });

        tvSkillTitle = view.findViewById(R.id.tvSkillTitle);
        recyclerViewSkill = view.findViewById(R.id.recyclerViewSkill);
        // Starts empty; initSkillData appends the server rows later.
        mAdapter = new UserSkillAdapter(mContext, new ArrayList<>());
        // Registering this fragment makes a tap on a skill row call doQuery.
        mAdapter.setQueryInterface(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerViewSkill.setLayoutManager(linearLayoutManager);
        recyclerViewSkill.setItemAnimator(new DefaultItemAnimator());
        recyclerViewSkill.setAdapter(mAdapter);

        tvServiceTitle = view.findViewById(R.id.tvServiceTitle);
        recyclerViewService = view.findViewById(R.id.recyclerViewService);
        // Starts empty; the service callback appends rows through addItems.
        mServiceAdapter = new ServOrderAdapter(mContext, new ArrayList<>());
        // Registering this fragment makes a buy tap on a service row call doBuy.
        mServiceAdapter.setQueryInterface(this);
        LinearLayoutManager linearLayoutManagerService = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerViewService.setLayoutManager(linearLayoutManagerService);
        recyclerViewService.setItemAnimator(new DefaultItemAnimator());
        recyclerViewService.setAdapter(mServiceAdapter);

        ivCouple = view.findViewById(R.id.ivCouple);
        ivPlay = view.findViewById(R.id.ivPlay);
        tvImgsEmpty = view.findViewById(R.id.tvImgsEmpty);
        linearLayoutSeek = view.findViewById(R.id.linearLayoutSeek);
        chipGroupSeek = view.findViewById(R.id.chipGroupSeek);

        tvGiftsGiven = view.findViewById(R.id.tvGiftsGiven);
        tvGivenNum = view.findViewById(R.id.tvGivenNum);
        gvGiftsGiven = view.findViewById(R.id.gvGiftsGiven);
        linearLayoutGiven = view.findViewById(R.id.linearLayoutGiven);

        // The given and received grids each have their own adapter, filled by setData in the
        // matching gift callback.
        givenGiftAdapter = new GiftListAdapter(mContext);
        gvGiftsGiven.setAdapter(givenGiftAdapter);

        tvGiftsReceived = view.findViewById(R.id.tvGiftsReceived);
        tvReceivedNum = view.findViewById(R.id.tvReceivedNum);
        gvGiftsReceived = view.findViewById(R.id.gvGiftsReceived);
        linearLayoutReceived = view.findViewById(R.id.linearLayoutReceived);

        receivedGiftAdapter = new GiftListAdapter(mContext);
        gvGiftsReceived.setAdapter(receivedGiftAdapter);

        tvLocation = view.findViewById(R.id.tvLocation);
        tvDistance = view.findViewById(R.id.tvDistance);
        tvSale = view.findViewById(R.id.tvSale);

        // Read from the in-memory cache; when no user is cached the token step is skipped.
        authUser = UserAuthCache.getInstance().getUserAuth();
        if (authUser != null) {
            TokenManager tokenManager = TokenManager.getInstance();
            tokenManager.isLogin();
        }

        // Each tap advances the playback state kept in fabStateVolume.
        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voicePlay();
            }
        });

        tvSale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // The six loads below run independently and their callbacks arrive in no fixed order.
        // Both the profile and the image callbacks set ivCouple's visibility, so whichever runs
        // last decides it.
        mSetting = SettingCache.getInstance().getSetting();
        // The profile and image loads take the id as a long, the others as its decimal text, for
        // example 42 becomes "42".
        initProfileData(query_user_id);
        initImgList(query_user_id);
        initSkillData("" + query_user_id);
        // Passes "1" as the limit string straight through to ServData.
        initServiceData("" + query_user_id, "1");
        // Asks for page 1 with 10 gifts per page; only these rows reach the grid, while the count
        // label shows the server's total.
        initGift_GivenList(10, 1, "" + query_user_id);
        initGift_ReceivedList(10, 1, "" + query_user_id);
    }

    /**
     * 语音播放
     */
    private void voicePlay() {
        // No profile has loaded yet, so there is nothing to play.
        if(uProfile == null)
            return;
        // Both the voice name and the voice time must be non-empty; otherwise a tap does nothing.
        if(uProfile.voice_name == null || uProfile.voice_name.isEmpty() || uProfile.voice_time == null || uProfile.voice_time.isEmpty())
            return;

        if(fabStateVolume == 0){
            // The completion listener puts the play icon back and sets the state to -1 when the
            // sound ends.
            MediaManager.playSound(uProfile.voice_name, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    ivPlay.setImageResource(R.mipmap.sound);
                    fabStateVolume = -1;
                }
            });
            // Set right after playSound is called; this branch leaves the icon unchanged.
            fabStateVolume = 1;
        }else if(fabStateVolume == 1){
            // Pausing switches the icon to the play image, so the next tap resumes.
            MediaManager.pause();
            ivPlay.setImageResource(R.mipmap.sound);
            fabStateVolume = -1;
        }else if(fabStateVolume == -1){
            // Resuming switches the icon to the pause image.
            MediaManager.resume();
            ivPlay.setImageResource(R.mipmap.pause_circle);
            fabStateVolume = 1;
        }
    }

    /**
     * Pauses any voice playback and leaves the state at -1, so a later tap on ivPlay resumes it.
     * The caller must only use it after the profile has loaded, since uProfile is read without a
     * null check and a null profile throws NullPointerException.
     */
    public void voiceStop(){
        if(uProfile.voice_name == null || uProfile.voice_name.isEmpty() || uProfile.voice_time == null || uProfile.voice_time.isEmpty())
            return;

        MediaManager.pause();
        ivPlay.setImageResource(R.mipmap.sound);
        fabStateVolume = -1;
    }

    /**
     * Fetches the profile on the io scheduler and handles the result on the main thread, so every
     * view call in the callback runs on the UI thread; a failed call is only printed.
     */
    private void initProfileData(long user_id){
        disposables.add(AuthClient.getInstance().getUserProfile(user_id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserProfileRes>() {
                               @Override
                               public void accept(final UserProfileRes res) throws Exception {

                                   Log.i("info", res.toString());

                                   if (res.getStatus()) {
                                       uProfile = res.getUserProfile();
                                       voicePrice = res.getMinqty();
                                       serviceNum = res.getServiceNum();
                                       // With one or more services tvSale is made INVISIBLE and
                                       // still takes its space; with 0 it is GONE and takes none.
                                       if(serviceNum > 0)
                                           tvSale.setVisibility(View.INVISIBLE);
                                       else
                                           tvSale.setVisibility(View.GONE);

                                       onlineMode = res.getOnlineMode();
                                       // The host gets online mode and voice price even when the
                                       // response carries no profile object.
                                       parentActivity.refreshOnlineMode(onlineMode);
                                       parentActivity.refreshVoicePrice(voicePrice);

                                       if(uProfile != null){
                                           parentActivity.refreshData(uProfile);

                                           tvSignature.setText(uProfile.signature);

                                           if(uProfile.couple){
                                               // setCompoundDrawables draws nothing unless the
                                               // drawable has bounds, so they are set to the
                                               // drawable's minimum size first.
                                               Drawable couple = getResources().getDrawable(R.mipmap.couple);
                                               couple.setBounds(0, 0, couple.getMinimumWidth(), couple.getMinimumHeight());
                                               ivCouple.setCompoundDrawables(null, couple, null, null);
                                               ivCouple.setVisibility(View.VISIBLE);
                                           }else{
                                               ivCouple.setVisibility(View.GONE);
                                           }

                                           // With a voice clip, voicePlay is posted to run on a
                                           // later turn of the main loop, so playback starts on
                                           // its own once the profile arrives and the state goes
                                           // from 0 to 1.
                                           if(uProfile.voice_name == null || uProfile.voice_name.isEmpty() || uProfile.voice_time == null || uProfile.voice_time.isEmpty()){
                                               ivPlay.setVisibility(View.GONE);
                                           }else{
                                               new Handler().post(new Runnable() {
                                                   @Override
                                                   public void run() {
                                                       voicePlay();
                                                   }
                                               });
                                           }

                                           // Without a city the location label is hidden; with one
                                           // it shows the city text.
                                           if(uProfile.city == null || uProfile.city.isEmpty()){
                                               tvLocation.setVisibility(View.GONE);
                                           }else{
                                               tvLocation.setText(uProfile.city);
                                           }

                                           // The distance label is always cleared here.
                                           tvDistance.setText("");

                                           // The seek section is shown only for couple profiles,
                                           // but the tag check below runs afterwards and hides it
                                           // again when there are no tags.
                                           if(uProfile.couple){
                                               linearLayoutSeek.setVisibility(View.VISIBLE);
                                           }else{
                                               linearLayoutSeek.setVisibility(View.GONE);
                                           }

                                           if(uProfile.seektags == null || uProfile.seektags.isEmpty()){
                                               linearLayoutSeek.setVisibility(View.GONE);
                                           }else{
                                               // Tags are split on ";": "a;b;" gives ["a","b"]
                                               // because split drops trailing empty strings, while
                                               // "a;;b" keeps an empty middle tag that becomes an
                                               // empty chip. Arrays.asList returns a fixed-size
                                               // list.
                                               uSeekTagsList = Arrays.asList(uProfile.seektags.split(";"));

                                               new Handler().post(new Runnable() {
                                                   @Override
                                                   public void run() {
                                                       setSeekTags(uSeekTagsList);
                                                   }
                                               });
                                           }

                                       }
                                   } else {
                                       // A false status shows a toast; thrown errors go to the
                                       // error consumer below instead.
                                       AppUtil.showToast(mContext, R.string.get_profile_failed);
                                   }
                               }
                           }
                        , new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Throwable {
                                System.out.println("initProfileData throwable:" + throwable.toString());
                            }
                        }));
    }

    /**
     * Loads the user's images into the slider; when the total is zero it hides the slider, the
     * couple badge and the play button and shows the empty-images text.
     */
    private void initImgList(long user_id){
        disposables.add(AuthClient.getInstance().getUserImgs(user_id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PageRes<UserImg>>() {
                               @Override
                               public void accept(final PageRes<UserImg> res) throws Exception {

                                   Log.i("info", res.toString());

                                   if (res.getStatus()) {
                                       uImgList = res.getRows();
                                       // The adapter takes the new rows before the total is
                                       // checked, so an empty list also clears the slider.
                                       sliderAdapter.renewItems(uImgList);
                                       // Checks the server's total rather than the size of the
                                       // returned rows.
                                       if(res.getTotal() == 0){
                                           sliderView.setVisibility(View.GONE);
                                           ivCouple.setVisibility(View.GONE);
                                           ivPlay.setVisibility(View.GONE);

                                           tvImgsEmpty.setVisibility(View.VISIBLE);
                                       }else{
                                           tvImgsEmpty.setVisibility(View.GONE);
                                       }
                                   } else {
                                       AppUtil.showToast(mContext, R.string.get_imageslist_failed);
                                   }
                               }
                           }
                        , new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Throwable {
                                System.out.println("get images throwable:" + throwable.toString());
                            }
                        }));
    }

    /**
     * Loads the skills the user sells; the rows are appended to the adapter, and the title and
     * list are hidden only when the total is 0.
     */
    private void initSkillData(String userId){
        disposables.add(AuthClient.getInstance().getSubscribe_SellList(userId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<PageRes<UserSkill>>() {
                    @Override
                    public void accept(PageRes<UserSkill> userSkillPageRes) throws Exception {
                        if(userSkillPageRes.getStatus()){
                            int total = userSkillPageRes.getTotal();
                            uSkillList = userSkillPageRes.getRows();
                            // addItems appends; each new view gets a fresh empty adapter, so rows
                            // from an earlier view are not shown twice.
                            mAdapter.addItems(uSkillList);
                            if(total == 0){
                                tvSkillTitle.setVisibility(View.GONE);
                                recyclerViewSkill.setVisibility(View.GONE);
                            }
                        }else{
                            // A false status is only printed; no message is shown to the user.
                            System.out.println("Page User Skill:" + userSkillPageRes.getMessage().toString());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println("Page User Skill throwable:" + throwable.toString());
                    }
                }));

    }

    /**
     * Loads the user's services through ServData's callback rather than an Rx stream, so this load
     * is not held in disposables and clearing them in onDestroyView does not cancel it.
     */
    private void initServiceData(String userId, String limit) {
        ServData.getUserService_SellsList(userId, limit, new ServData.ServiceCallBack() {
            @Override
            public void onSuccess(String msg, List<UserService> list, int total) {
                mServiceList = list;
                mServiceAdapter.addItems(mServiceList);

                // With a total of 0 both the service title and the service list are hidden.
                if(total == 0){
                    tvServiceTitle.setVisibility(View.GONE);
                    recyclerViewService.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(String msg) {
                // Failure and throwable both show the message text from ServData as a toast.
                AppUtil.showToast(mContext, msg);
            }

            @Override
            public void onThrowable(String msg) {
                AppUtil.showToast(mContext, msg);
            }
        });
    }

    /**
     * Inflates one chip per tag and appends it to chipGroupSeek; existing chips are not removed
     * first, so each call adds to what is already there.
     */
    private void setSeekTags(List<String> list){
        ChipGroup chipGroup = chipGroupSeek;
        for (int i = 0; i < list.size(); i++) {
            String chipTitle = list.get(i);
            // The chip is inflated with the group as parent for its layout params but not
            // attached, then added explicitly by addView.
            Chip chip = (Chip) getLayoutInflater().inflate(R.layout.single_chip_layout, chipGroup, false);
            chip.setTextAppearance(R.style.ChipTextAppearance);
            chip.setText(chipTitle);
            chipGroup.addView(chip);
        }
    }

    /**
     * Loads one page of the gifts this user has given; a total above 0 fills the grid and shows
     * the count, otherwise the whole given-gifts section is hidden.
     */
    private void initGift_GivenList(int pageSize, int pageNum, String user_id) {
        disposables.add(WebClient.getInstance().pageGifts_Given(pageSize, pageNum, user_id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PageRes<GiftTip>>() {
                               @Override
                               public void accept(final PageRes<GiftTip> res) throws Exception {

                                   Log.i("info", res.toString());

                                   if (res.getStatus()) {
                                       givenGiftList = res.getRows();
                                       if(res.getTotal() > 0){
                                           // A total of 12 shows "(12)" next to the title, even
                                           // though the grid holds at most the 10 rows of this
                                           // page.
                                           tvGivenNum.setText("(" + res.getTotal() + ")");
                                           givenGiftAdapter.setData(givenGiftList);
                                           tvGiftsGiven.setVisibility(View.VISIBLE);
                                           tvGivenNum.setVisibility(View.VISIBLE);
                                           gvGiftsGiven.setVisibility(View.VISIBLE);
                                           linearLayoutGiven.setVisibility(View.VISIBLE);
                                       }else{
                                           tvGiftsGiven.setVisibility(View.GONE);
                                           tvGivenNum.setVisibility(View.GONE);
                                           gvGiftsGiven.setVisibility(View.GONE);
                                           linearLayoutGiven.setVisibility(View.GONE);
                                       }

                                   } else {
                                       AppUtil.showToast(mContext, R.string.get_giftlist_failed);
                                   }
                               }
                           }
                        , new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Throwable {
                                System.out.println("initGift_GivenList throwable:" + throwable.toString());
                            }
                        }));
    }

    /**
     * Mirrors the given-gifts load for gifts this user has received, with its own views and
     * adapter.
     */
    private void initGift_ReceivedList(int pageSize, int pageNum, String user_id) {
        disposables.add(WebClient.getInstance().pageGifts_Received(pageSize, pageNum, user_id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PageRes<GiftTip>>() {
                               @Override
                               public void accept(final PageRes<GiftTip> res) throws Exception {

                                   Log.i("info", res.toString());

                                   if (res.getStatus()) {
                                       receivedGiftList = res.getRows();
                                       if(res.getTotal() > 0){
                                           // The count label uses the server's total, for example
                                           // "(3)".
                                           tvReceivedNum.setText("(" + res.getTotal() + ")");
                                           receivedGiftAdapter.setData(receivedGiftList);
                                           tvGiftsReceived.setVisibility(View.VISIBLE);
                                           tvReceivedNum.setVisibility(View.VISIBLE);
                                           gvGiftsReceived.setVisibility(View.VISIBLE);
                                           linearLayoutReceived.setVisibility(View.VISIBLE);
                                       }else{
                                           tvGiftsReceived.setVisibility(View.GONE);
                                           tvReceivedNum.setVisibility(View.GONE);
                                           gvGiftsReceived.setVisibility(View.GONE);
                                           linearLayoutReceived.setVisibility(View.GONE);
                                       }

                                   } else {
                                       AppUtil.showToast(mContext, R.string.get_giftlist_failed);
                                   }
                               }
                           }
                        , new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Throwable {
                                System.out.println("initGift_ReceivedList throwable:" + throwable.toString());
                            }
                        }));
    }

    @Override
    public void doQuery(UserSkill skill) {
        Intent intent = new Intent(mContext, SkillShowActivity.class);
        intent.putExtra("USER_SKILL_ID", "" + skill.id);
        startActivity(intent);
    }

    @Override
    public void doBuy(UserService serv) {
        Intent intent = new Intent(mContext, UserOrderActivity.class);
        intent.putExtra("USER_ID", "" + serv.user_id);
        // Nickname and head photo are sent only once the profile has loaded; before that the order
        // screen gets no such extras.
        if(uProfile != null){
            intent.putExtra("User_NickName", uProfile.nickname);
            intent.putExtra("User_Headphoto", uProfile.headphoto);
        }
        intent.putExtra("SERVICE_ITEM_ID", serv.item_id);
        intent.putExtra("SERVICE_APPLY_NAME", serv.apply_name);
        intent.putExtra("SERVICE_PRICE", serv.price);
        // A service without a unit is sent with a fixed fallback unit text.
        intent.putExtra("SERVICE_UNIT", serv.unit == null?"次":serv.unit);
        startActivity(intent);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Any exception from the release is printed and swallowed, so detaching always
            // finishes.
            MediaManager.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
