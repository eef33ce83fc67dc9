package com.obverel.welike;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.NavigationUI;

import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.tencent.mmkv.MMKV;
import com.obverel.welike.api.UpgradeData;
import com.obverel.welike.api.UserData;
import com.obverel.welike.api.client.RtmClient;
import com.obverel.welike.api.response.PageRes;
import com.obverel.welike.api.response.UpgradeRes;
import com.obverel.welike.chats.model.Group;
import com.obverel.welike.chats.utils.RtmChannelUtils;
import com.obverel.welike.config.ApiURL;
import com.obverel.welike.event.UpdateNotReadEvent;
import com.obverel.welike.login.FirstSettingActivity;
import com.obverel.welike.login.LoginActivity;
import com.obverel.welike.model.UserProfile;
import com.obverel.welike.model.cache.UserProfileCache;
import com.obverel.welike.rxjava.EmptyObserver;
import com.obverel.welike.token.TokenManager;
import com.obverel.welike.utils.AppTools;
import com.obverel.welike.utils.AppUtil;
import com.obverel.welike.utils.SPUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Host screen with the bottom navigation. It registers with EventBus in onCreate and unregisters
 * in onDestroy, so keep the two calls paired.
 */
public class MainActivity extends AppCompatActivity {
    private static final String TAG = MainActivity.class.getSimpleName();
    private BottomNavigationView mNavView;
    private NavController mNavController;

    //动态权限
    private String [] PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int PERMISSION_REQ_FORWARD = 0x10;
    private static final int PERMISSION_REQ_STAY = 0x8;
    private DownloadBuilder builder;
    private TextView badgeNum;
    private AlertDialog.Builder dialogBuilder;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        EventBus.getDefault().register(this);

        // The group fetch is delayed 2 s and runs on the io scheduler, so it finishes after
        // onCreate returns.
        initQuestGrop();
        initUI();
        initAsync();
        checkNotifySetting();
        checkUpdate();
        MyApplication.getInstance().refreshRtmToken();
    }

    private void initUI(){
        initNavigation();
    }

    private void initNavigation() {
        mNavView = findViewById(R.id.nav_view);
        mNavController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupWithNavController(mNavView, mNavController);
        // Passing null keeps the menu icons in their own colors instead of tinting them.
        mNavView.setItemIconTintList(null);
        changeItemHeight(mNavView);

        // Assumes the menu view is child 0 and puts the badge on the third tab (index 2).
        // Reordering the menu moves the badge.
        BottomNavigationItemView itemView = (BottomNavigationItemView) ((BottomNavigationMenuView) mNavView.getChildAt(0)).getChildAt(2);
        //消息提醒
        View badge = LayoutInflater.from(this).inflate(R.layout.msg_num, mNavView, false);
        itemView.addView(badge);
        badgeNum = badge.findViewById(R.id.tv_msg_count);
        // decodeInt returns 0 for a missing key, so a fresh install shows no badge.
        int totalSize = MMKV.defaultMMKV().decodeInt("totalSize");
        if(totalSize <= 0){
            badgeNum.setVisibility(View.GONE);
        }else {
            badgeNum.setText(totalSize + "");
            badgeNum.setVisibility(View.VISIBLE);
        }
    }

    /**
     * itemId must be both a menu item id and a navigation destination id.
     */
    public void setNavigationSelected(@IdRes int itemId, Bundle args){
        mNavView.setSelectedItemId(itemId);
        mNavController.navigate(itemId, args);
    }

    /**
     * Sets the private itemHeight field by reflection. If the Material library renames it, the
     * exception is only printed and the default height stays.
     */
    private void changeItemHeight(BottomNavigationView navigationView){
        int height = getResources().getDimensionPixelSize(R.dimen.nav_bar_height);
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) navigationView.getChildAt(0);
        try {
            Field itemHeightField = BottomNavigationMenuView.class.getDeclaredField("itemHeight");
            itemHeightField.setAccessible(true);
            itemHeightField.set(menuView, height);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void checkUpdate() {
      final int versionCode = AppTools.getVersionCode(this);
      UpgradeData.getAndroidUpdateVersions(getApplicationContext(), new UpgradeData.UpgradeCallBack() {
          @Override
          public void onSuccess(UpgradeRes data) {
              String update_title = data.getVersionName();
              String update_content = "new version:" + data.getModifyContent();
              String downloadUrl = data.getDownloadUrl();
              int updateStatus = data.getUpdateStatus();

              // The shop flag is saved on every successful check, even when no update is offered.
              if(data.getConfig() != null){
                  SPUtil.getInstance(MainActivity.this).saveShowShop(String.valueOf(data.getConfig().getShowShop()));
              }

              // Only a strictly higher server versionCode starts the dialog. For example, local 12
              // against server 12 does nothing.
              if (data.getVersionCode() > versionCode) {
                  builder = AllenVersionChecker
                          .getInstance()
                          .requestVersion()
                          .setRequestUrl(ApiURL.WwwURL)
                          .request(new RequestVersionListener() {
                              @Nullable
                              @Override
                              public UIData onRequestVersionSuccess(DownloadBuilder downloadBuilder, String result) {
                                  // Status 2 is a forced update. The listener closes this activity
                                  // via forceUpdate.
                                  if (updateStatus == 2) {
                                      downloadBuilder.setForceUpdateListener(() -> {
                                          forceUpdate();
                                      });
                                  }
                                  Toast.makeText(MainActivity.this, "request successful", Toast.LENGTH_SHORT)
                                          .show();
                                  return crateUIData(update_title, update_content,
                                          downloadUrl);
                              }

                              @Override
                              public void onRequestVersionFailure(String message) {
                                  Toast.makeText(MainActivity.this, "request failed", Toast.LENGTH_SHORT).show();
                              }
                          });
                  builder.executeMission(MainActivity.this);
              }
          }

          @Override
          public void onFail(String msg) {
              AppUtil.showToast(MainActivity.this, msg);
              System.out.println("checkUpdate onFail:" + msg);
          }

          @Override
          public void onThrowable(String msg) {
              System.out.println("checkUpdate onThrowable:" + msg.toString());
          }
      });



    }

    private void forceUpdate() {
        Toast.makeText(this, "force update handle", Toast.LENGTH_SHORT).show();
        finish();
    }

    private UIData crateUIData(String title, String content, String downloadUrl) {
        UIData uiData = UIData.create();
        uiData.setTitle(title);
        uiData.setContent(content);
        uiData.setDownloadUrl(downloadUrl);
        return uiData;
    }


    private void initAsync() {
        // Login check and user data init run on a new thread. The lambda captures this, so the
        // activity is held until the thread ends.
        new Thread(() -> {
            if (TokenManager.getInstance().isLogin()) {
                UserData.initAsync();
                UserData.initTokenUddi(this);
            }
        }).start();
    }

    private void goFirstSetting () {
        // Opens first-time setup when avatar, nickname or sex is null or empty. A null cached
        // profile opens nothing.
        UserProfile profile = UserProfileCache.getInstance().get();
        if(profile != null) {
            if (profile.headphoto == null || profile.headphoto.isEmpty()
                    || profile.nickname == null || profile.nickname.isEmpty()
                    || profile.sex == null || profile.sex.isEmpty()) {
                Intent it = new Intent(this, FirstSettingActivity.class);
                startActivity(it);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public static void reStart(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK lets a non-activity Context start this screen. CLEAR_TASK drops the existing
        // task so only a fresh MainActivity remains.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public void goLogin() {
        Intent it = new Intent(this, LoginActivity.class);
        startActivity(it);
    }

    //检测\申请权限
    private void checkPermissions(){
        if(!permissionArrayGranted(null)){
            requestPermissions(PERMISSION_REQ_STAY);
        }
    }
    /**
     * A null argument means check PERMISSIONS. Returns false at the first denied permission, and
     * true for an empty array.
     */
    private boolean permissionArrayGranted(String[] permissions){
        if(permissions == null){
            permissions = PERMISSIONS;
        }
        int length = permissions.length;
        boolean granted = false;
        for(int i = 0; i < length; i++){
            if(!permissionGranted(permissions[i])){
                return granted;
            }
        }
        granted = true;
        return granted;
    }
    private boolean permissionGranted(String permission){
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }
    private void requestPermissions(int reqCode){
        ActivityCompat.requestPermissions(this, PERMISSIONS, reqCode);
    }

    @Override
    public void onRequestPermissionsResult(int reqCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Rechecks the current grant state of the returned names instead of reading grantResults.
        // An empty array, as after an interrupted request, counts as granted.
        if(reqCode == PERMISSION_REQ_FORWARD || reqCode == PERMISSION_REQ_STAY){
            boolean granted = permissionArrayGranted(permissions);
            if(granted && reqCode == PERMISSION_REQ_FORWARD){
                AppUtil.showToast(this, R.string.permission_authorized);
            }else if(!granted){
                toastNeedPermissions();
            }
        }
    }
    private void toastNeedPermissions() {
        Toast.makeText(this, R.string.need_necessary_permissions, Toast.LENGTH_LONG).show();
    }

    //检测通知权限
    private void checkNotifySetting(){
        // The prompt appears only while notifications are disabled for this app.
        if(!NotificationManagerCompat.from(this).areNotificationsEnabled()){
            showPermissionDialog();
        }
    }
    private void showPermissionDialog(){
        dialogBuilder = new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle("检测到通知权限未开启！")
                .setMessage("如果不开启权限会收不到推送通知哦~")
                .setPositiveButton("去开启",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openPermission();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dailog = dialogBuilder.create();
        dailog.show();
    }

    private void openPermission(){
        try{
            Intent intent = new Intent();
            // Sets both the standard settings extras and the app_package/app_uid pair read by
            // older Android settings screens.
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
            intent.putExtra("android.intent.extra.CHANNEL_ID", getApplicationInfo().uid);
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
            startActivity(intent);

        }catch (Exception e){
            e.printStackTrace();
            // 异常情况，进入APP设置界面
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
        }
    }

    private void initQuestGrop() {
        // After a 2-second delay, creates one channel per group returned. The work runs on io and
        // the result is delivered on the main thread.
        RtmClient.getInstance().MyChannelGroups()
                .delay(2000, TimeUnit.MILLISECONDS)
                .map(PageRes::getRows)
                .flatMap(channels -> Observable.fromIterable(channels)
                .doOnNext(group -> RtmChannelUtils.getInstance()
                        .createChannel(group.channel_id))
                .toList()
                .toObservable())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<List<Group>>(){});
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeGroupList(UpdateNotReadEvent event){
        // Same rule as in initNavigation: zero or less hides the badge, otherwise it shows the
        // stored count.
        int totalSize = MMKV.defaultMMKV().decodeInt("totalSize");
        if(totalSize <= 0){
            badgeNum.setVisibility(View.GONE);
        }else {
            badgeNum.setText(totalSize + "");
            badgeNum.setVisibility(View.VISIBLE);
        }
    }
}
