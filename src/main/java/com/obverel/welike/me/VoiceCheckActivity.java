/*
 * Shows the signed-in user's voice services for one skill and lets them set a minimum price or add
 * a new service. onCreate reads the Skill passed under SKILL_ITEM and wires up the list and
 * buttons. It then starts a background fetch through AuthClient, whose result on the main thread
 * fills the adapter, the price label, the set button and the empty view. The price dialog's save
 * callback posts the new value and updates the label on success. Adding opens VoiceApplyActivity
 * for a result, and a matching result code clears the list and fetches it again. Every
 * subscription is held in one CompositeDisposable, which onDestroy disposes.
 */
package com.obverel.welike.me;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obverel.welike.R;
import com.obverel.welike.adapter.VoiceCheckAdapter;
import com.obverel.welike.api.client.AuthClient;
import com.obverel.welike.baseui.VideoPlayActivity;
import com.obverel.welike.dialog.PriceDialog;
import com.obverel.welike.model.serv.MinPrice;
import com.obverel.welike.model.serv.VoiceService;
import com.obverel.welike.model.sys.Skill;
import com.obverel.welike.utils.AppUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Row taps from VoiceCheckAdapter arrive through QueryInterface: doQuery opens the service's
 * detail page and doPlay plays its media.
 */
public class VoiceCheckActivity extends AppCompatActivity implements View.OnClickListener, VoiceCheckAdapter.QueryInterface {

    public Skill mItem;
    /**
     * Requested as one batch on start; permissionArrayGranted also checks this array when it is
     * given null.
     */
    private String [] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
    };

    private static final int PERMISSION_REQ_STAY = 8;
    private static final int PERMISSION_REQ_FORWARD = 16;
    // Used both as request code and as the result code that triggers a reload
    private static final int RESULT_ADD_OK = 5889;
    RecyclerView  recyclerView;
    private LinearLayout linearEmpty;
    private Button btnGoAdd;
    Button btnSet;
    TextView tvPrice;

    private VoiceCheckAdapter mAdapter;
    private List<VoiceService> mList = new ArrayList<>();
    private int totalItem = 0;
    private int pageSize = 20;
    private int  currentPage = 1;
    /**
     * Holds the last fetched checked flag; together with userPrice it decides which price controls
     * are shown.
     */
    private boolean isChecked ;
    private MinPrice userPrice =null;
    /**
     * Collects both network subscriptions so onDestroy can cancel them and no callback touches the
     * views of a destroyed activity.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_check);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.skill_voice_title));
        recyclerView = findViewById(R.id.recyclerView);
        linearEmpty =findViewById(R.id.linearEmpty);
        btnGoAdd =findViewById(R.id.btnGoAdd);
        tvPrice = findViewById(R.id.tvPrice);
        btnSet= findViewById(R.id.btnSet);

        btnSet.setOnClickListener(this);
        btnGoAdd.setOnClickListener(this);

        // Starts empty; rows are handed over later through addItems once the fetch returns.
        mAdapter = new VoiceCheckAdapter(this, new ArrayList<>());
        mAdapter.setQueryInterface(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, layoutManager.getOrientation()));
        recyclerView.setAdapter(mAdapter);

        // The caller must put a Skill under SKILL_ITEM: its id is read on the next line with no
        // null check, and goAdd and the price dialog use it later.
        mItem=(Skill) getIntent().getSerializableExtra("SKILL_ITEM");
        initPageData(mItem.id);
        checkPermissions();
        
    }

    @Override
    public void onClick(View v) {
        // Views are compared by reference, so only the two buttons registered in onCreate are
        // routed here.
        if (v ==btnSet ){
            // Passes the skill's id and unit to the dialog; the unit it reports back on save is
            // what setMinPrice sends.
            PriceDialog priceDialog = new PriceDialog(this, mItem.id,mItem.unit) ;
            priceDialog.setOnCompleteListener(new PriceDialog.OnCompleteListener() {
                @Override
                public void onCompleteSave( String unit,int value) {
                    setMinPrice(unit,value);
                }
            });
            priceDialog.show();
        }else if (v ==btnGoAdd ){
            goAdd();
        }
    }

    private void refreshPrice(int value){
        // The label uses the price_set_minvalue format here, while a fresh load uses
        // price_set_timevalue.
        String PriceSet = String.format(getString(  R.string.price_set_minvalue) ,value);
        tvPrice.setText(PriceSet);
    }

    private void setMinPrice(String unit ,int value){
        // The request runs on the io scheduler, and both handlers run on the main thread, where
        // the toast and the label update are allowed.
        disposables.add(AuthClient.getInstance().setMinPrice(unit ,value).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res-> {
                            // The label changes only when the server reports success. Network
                            // errors show the fail message.
                            if (res.getStatus()){
                                AppUtil.showToast(this,R.string.price_set_success);
                                refreshPrice(value);
                            }else{
                                AppUtil.showToast(this,R.string.price_set_fail);
                            }
                        }
                        , throwable -> {
                            AppUtil.showToast(this,R.string.price_set_fail);
                            System.out.println(" setMinPrice throwable:"+throwable.toString());
                        }));
    }

    /**
     * The fetch asks AuthClient for the user's own list; skillId does not enter the request.
     */
    private void  initPageData(String  skillId  ){
        disposables.add(AuthClient.getInstance().getVoice_SelfList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res-> {
                            if (res.getStatus()){
                                  mList=res.getRows();
                                  totalItem=res.getTotal();
                                  isChecked=res.getIsChecked();
                                  userPrice=res.getPrice();
                                  // There are three cases. If the service is checked and has a
                                  // positive price, for example 30, the label shows the formatted
                                  // price and the set button appears. If it is checked and has no
                                  // price object, the label shows the note text and the button
                                  // keeps its layout visibility. Anything else, including
                                  // unchecked or a price of 0, hides both with INVISIBLE, which
                                  // keeps their space in the layout.
                                  if (isChecked==true && userPrice!=null && userPrice.price>0 ) {
                                      String PriceSet = String.format(getString(R.string.price_set_timevalue), userPrice.price);
                                      tvPrice.setText(PriceSet);
                                      btnSet.setVisibility(View.VISIBLE);
                                  }else if (isChecked==true && userPrice==null ) {
                                      tvPrice.setText(getString(R.string.price_set_timenote));
                                  }else {
                                      tvPrice.setVisibility(View.INVISIBLE);
                                      btnSet.setVisibility(View.INVISIBLE);
                                  }

                                  mAdapter.addItems(mList);
                                // The empty view follows the server's total count, not the size of
                                // the returned rows.
                                if (totalItem > 0 ){
                                    linearEmpty.setVisibility(View.GONE);
                                }else {
                                    linearEmpty.setVisibility(View.VISIBLE);
                                }

                            }
                        }
                        , throwable -> {
                            // Fetch errors appear as a toast of the exception text; the list and
                            // the empty view stay as they were.
                            AppUtil.showToast(this, throwable.toString());
                            System.out.println("Page User Skill throwable:"+throwable.toString());
                        }));
    }

    @Override
    protected void onDestroy() {
        // Disposed before the superclass teardown so that pending results are dropped first.
        disposables.dispose();
        super.onDestroy();
    }


    @Override
    public void doQuery(VoiceService item) {
        Intent intent = new Intent(this, SkillShowActivity.class);
        // The id is sent as a String, so SkillShowActivity must read it with getStringExtra.
        intent.putExtra("USER_SKILL_ID",""+item.id);
        startActivity(intent);
    }

    @Override
    public void doPlay(VoiceService item) {
        System.out.println("VoiceService item.media_name :"+item.media_name);
        VideoPlayActivity.actionStart(this,item.media_name);
    }

    public  void goAdd(){
        Intent intent = new Intent(this, VoiceApplyActivity.class);
        // Hands the same Skill on to the apply screen; RESULT_ADD_OK doubles as the request code.
        intent.putExtra("SKILL_ITEM",mItem);
        startActivityForResult(intent,RESULT_ADD_OK);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation closes the screen, and the add item takes the same path as the empty-view
        // button.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_add:
                goAdd();
                break;

        }
        // Returns true for every item, including ones not matched above.
        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is tested, so any child activity returning RESULT_ADD_OK triggers a
        // reload. The list and the adapter are emptied first so the refetched rows go to a blank
        // adapter.
        if (resultCode == RESULT_ADD_OK) {
            mList.clear();
            mAdapter.clear();
            initPageData(mItem.id);
        }
    }

    private void checkPermissions() {
        // Nothing is requested when all three permissions are already granted.
        if (!permissionArrayGranted(null)) {
            requestPermissions(PERMISSION_REQ_STAY);
        }
    }

    /**
     * A null argument means the class's own PERMISSIONS. Each name is checked against the current
     * grant state, and an empty array returns true because the loop never runs.
     */
    private boolean permissionArrayGranted(String[] permissions) {
        if (permissions == null)
            permissions = PERMISSIONS;
        for (String permission : permissions)
            if (!permissionGranted(permission))
                return false;
        return true;
    }

    private boolean permissionGranted(String permission) {
        return (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED);
    }

    private void requestPermissions(int reqCode) {
        ActivityCompat.requestPermissions(this, PERMISSIONS, reqCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQ_STAY:
            case PERMISSION_REQ_FORWARD:
                // Re-checks the live state of the returned names instead of reading grantResults.
                // An interrupted request delivers empty arrays, which count as granted here and so
                // show no toast.
                boolean granted = permissionArrayGranted(permissions);
                // A PERMISSION_REQ_STAY request stays silent on success and only warns on refusal,
                // while PERMISSION_REQ_FORWARD also confirms a grant.
                if (granted && requestCode == PERMISSION_REQ_FORWARD) {
                    AppUtil.showToast(this,R.string.permission_authorized);
                } else if (!granted) {
                    toastNeedPermissions();
                }
                break;
        }
    }

    private void toastNeedPermissions() {
        Toast.makeText(this, R.string.need_necessary_permissions, Toast.LENGTH_LONG).show();
    }
}
