/*
 * Shows the coins that can be bought, the user's current gold balance, and links to an FAQ page
 * and an online chat. The product list is fetched for the selected language and the "Coin" type,
 * then handed to a CoinBuyAdapter. When a row is chosen, the adapter calls doBuy, which requests
 * an Alipay order for that product and opens a PaySelectDialog with the order string the server
 * returns. Both network calls run on the io scheduler and deliver on the main thread, so the
 * adapter and the views are only touched on the UI thread. Failed calls are only printed to
 * standard output.
 */
package com.obverel.welike.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obverel.welike.R;
import com.obverel.welike.adapter.CoinBuyAdapter;
import com.obverel.welike.api.client.WebClient;
import com.obverel.welike.api.response.AlipayRes;
import com.obverel.welike.api.response.PageRes;
import com.obverel.welike.chats.activity.MessageActivity;
import com.obverel.welike.langage.LocalManageUtil;
import com.obverel.welike.model.UserSync;
import com.obverel.welike.model.cache.UserSyncCache;
import com.obverel.welike.model.sys.Product;
import com.obverel.welike.pays.PaySelectDialog;
import com.obverel.welike.setting.AboutAppActivity;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class RechargeActivity extends AppCompatActivity implements CoinBuyAdapter.BuyInterface
{

    private RecyclerView recyclerView;
    private CoinBuyAdapter mAdapter;
    /**
     * Holds the rows from the last successful product request; it stays null until one arrives.
     */
    private List <Product> mProductList;
    private String lang;
    /**
     * Sent as the product type filter to getProductList.
     */
    private String type="Coin";

    private TextView  tvGoldBalance,tvQuestion,tvOnline;
    public RechargeActivity()
    {

    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.mywallet_recharge));

        recyclerView = findViewById(R.id.recyclerView);
        tvGoldBalance=findViewById(R.id.tvGoldBalance);
        tvQuestion=findViewById(R.id.tvQuestion);
        tvOnline=findViewById(R.id.tvOnline);

        // The adapter starts empty; rows only appear once initData's request succeeds and calls
        // addItems.
        mAdapter = new CoinBuyAdapter(RechargeActivity.this,new ArrayList <Product>());
        mAdapter.setBuyInterface(this);

        LinearLayoutManager layout = new LinearLayoutManager(this);
        layout.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layout);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this,  layout.getOrientation())); //装饰者模式给RecyclerView添加一条分割线
        recyclerView.setAdapter(mAdapter);

        // The language is read once here and reused for the product request and for the FAQ page's
        // extras.
        this.lang= LocalManageUtil.getSelectLanguage(this);
        initData(this.lang,this.type);

        tvQuestion.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                goAppAbout(getString(R.string.setting_faq),"Faq");
            }
        });

        tvOnline.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                goService();
            }
        });

        // Read from the cache after the views are bound; when the cache holds no user, the balance
        // view keeps its layout text.
        sync = UserSyncCache.getInstance().getUserSync();

        if(sync !=null)
        {
            tvGoldBalance.setText(sync.goldnum + "");
        }

    }

    /**
     * Opens AboutAppActivity, passing the language, title and channel as the ABOUT_LANG,
     * ABOUT_TITLE and ABOUT_CHANNEL extras; the FAQ link passes the channel "Faq".
     */
    private void goAppAbout( String title,String channel)
    {

        Intent intent = new Intent(this, AboutAppActivity.class);
        intent.putExtra("ABOUT_LANG",lang);
        intent.putExtra("ABOUT_TITLE",title);
        intent.putExtra("ABOUT_CHANNEL",channel);
        startActivity(intent);
    }

    private void initData(String lang,String type)
    {
        WebClient.getInstance().getProductList( lang,type).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer <PageRes<Product>>()
        {
            @Override
            public void accept(PageRes <Product> productPageRes) throws Exception
            {
                // On a false status the list stays as it was and the message is only printed, so
                // the user sees no error.
                if (productPageRes.getStatus())
                {
                    mProductList = productPageRes.getRows();
                    mAdapter.addItems(mProductList);
                } else
                {
                    System.out.println(" Product Error:" + productPageRes.getMessage().toString());
                }
            }
        }, new Consumer <Throwable>()
        {
            @Override
            public void accept(Throwable throwable) throws Throwable
            {
                System.out.println("Page Product throwable:" + throwable.toString());
            }
        });
    }

    @Override
    public void doBuy(Product product)
    {
        // A null product is ignored and no order is requested.
        if(product!=null)
        {
           getAlipayOrderData(product);
        }
    }

    private void getAlipayOrderData( Product product)
    {

        // The order is built from the product's type, money and quantity fields, in that order.
        WebClient.getInstance().alipayGetOrder(product.type,product.money,product.quantity).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer <AlipayRes>()
        {
            @Override
            public void accept(AlipayRes alipayRes) throws Exception
            {
                if (alipayRes.getStatus())
                {
                    String orderInfo=alipayRes.getResponse();
                    PaySelectDialog dialog = new PaySelectDialog(RechargeActivity.this);
                    // The dialog gets the raw order string and the "Coin" label; its completion
                    // listener is empty, so this screen takes no action after a payment choice.
                    dialog.setAlipayOrderInfo(orderInfo, "Coin");
                    dialog.setOnCompleteListener(new PaySelectDialog.OnCompleteListener()
                    {
                        @Override
                        public void onCompleteSelect(int index, String payItem)
                        {

                        }
                    });
                    dialog.show();

                } else
                {
                    System.out.println(" Error:" + alipayRes.getMessage().toString());
                }
            }
        }, new Consumer <Throwable>()
        {
            @Override
            public void accept(Throwable throwable) throws Throwable
            {
                System.out.println(" throwable:" + throwable.toString());
            }
        });
    }


    /**
     * The home arrow closes the screen; every item returns true, so the selection is always
     * reported as handled.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                finish();
            }
            default:
                break;
        }
        return true;
    }

    public void goService()
    {
        // Opens the chat screen with the fixed identifier "10000".
        MessageActivity.actionStart(this, "10000");
    }
    UserSync sync;
}
