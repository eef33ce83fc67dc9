/*
 * Lists purchasable VIP products and starts an Alipay payment for the one the user picks. onCreate
 * builds the RecyclerView around an empty VipAdapter. initData then fetches the product page for
 * the selected app language and the fixed type "VIP" on an IO thread and hands the rows to the
 * adapter on the main thread. The adapter calls back into doBuy, which asks the server for an
 * Alipay order for that product and passes the returned order string to a PaySelectDialog.
 * Failures of either request are only printed to standard output.
 */
package com.obverel.welike.me;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obverel.welike.R;
import com.obverel.welike.adapter.VipAdapter;
import com.obverel.welike.api.client.WebClient;
import com.obverel.welike.api.response.AlipayRes;
import com.obverel.welike.api.response.PageRes;
import com.obverel.welike.chats.activity.MessageActivity;
import com.obverel.welike.langage.LocalManageUtil;
import com.obverel.welike.model.sys.Product;
import com.obverel.welike.pays.PaySelectDialog;
import com.obverel.welike.utils.AppUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class VipbuyActivity extends AppCompatActivity implements  VipAdapter.BuyInterface {

      private VipAdapter mAdapter;
      private RecyclerView recyclerView;
      private List<Product> mProductList;
      /**
       * Product category sent with the list request; nothing in this class changes it.
       */
      private String type = "VIP";
      private String lang;

      private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vipbuy);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.vip_buy_title));

        recyclerView = findViewById(R.id.recyclerView);
        tvTitle = findViewById(R.id.tvTitle);

        // The adapter starts empty so the list can be attached at once; products arrive later
        // through addItems in initData.
        mAdapter = new VipAdapter(this, new ArrayList<>());
        mAdapter.setBuyInterface(this);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, mLayoutManager.getOrientation()));
        recyclerView.setAdapter(mAdapter);

        lang = LocalManageUtil.getSelectLanguage(this);
        initData(lang,type);

    }
    private void initData(String lang,String type) {
        WebClient.getInstance().getProductList(lang, type)
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new Consumer<PageRes<Product>>() {
                         @Override
                          public void accept(PageRes<Product> res) throws Exception {
                                // A false status means the server answered but refused; its
                                // message is printed and the list is left as it was.
                                if (res.getStatus()) {
                                    mProductList = res.getRows();
                                  System.out.println("Page Product:"+ new Gson().toJson(mProductList));
                                     mAdapter.addItems(mProductList);
                                } else {
                                    System.out.println("Page Product Error:"+ res.getMessage().toString());
                                }
                            }
                         }, new Consumer<Throwable>() {
                         @Override
                         public void accept(Throwable throwable) throws Throwable {
                             System.out.println("Page Product throwable:"+ throwable.toString());
                         }
                   });
    }

    @Override
    public void doBuy(Product item) {

        AppUtil.showToast(this,"buy now");
        if(item!=null){
              getAlipayOrderData(item);
        }

    }

    private void getAlipayOrderData(Product item) {
        // The order is requested from the product's type, money and quantity fields, and the
        // server's response string is used unchanged as the Alipay order info.
        WebClient.getInstance().alipayGetOrder(item.type,item.money,item.quantity)
                 .subscribeOn(Schedulers.io())
                 .observeOn(AndroidSchedulers.mainThread())
                 .subscribe(new Consumer<AlipayRes>() {
                     @Override
                     public void accept(AlipayRes res) throws Exception {
                          if (res.getStatus()) {
                              String orderInfo = res.getResponse();
                              System.out.println("orderInfo"+orderInfo);
                              PaySelectDialog payDialog = new PaySelectDialog(VipbuyActivity.this);
                              // The dialog receives the order string together with the label
                              // "BuyVip"; this screen neither waits for nor reads the payment
                              // outcome.
                              payDialog.setAlipayOrderInfo(orderInfo,"BuyVip");
                              payDialog.show();

                          } else {
                              System.out.println(" Error:"+res.getMessage().toString());
                          }
                     }
                }, new Consumer<Throwable>() {
                     @Override
                     public void accept(Throwable throwable) throws Throwable {
                        System.out.println(" throwable:"+throwable.toString());
                     }
                });

    }

    /**
     * Public and not called within this class; opens MessageActivity with the fixed argument
     * "10000".
     */
    public void goService() {
        MessageActivity.actionStart(this, "10000");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow just closes the screen without setting a result, so VipActivity gets no
        // 6401 code and keeps its old expiry.
        if (item.getItemId() == android.R.id.home) {
             finish();
        }
        return true;
    }
}
