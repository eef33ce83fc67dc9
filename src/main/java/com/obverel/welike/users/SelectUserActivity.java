/*
 * Lets the user pick people from a list. It first fills the list with the user's friends, replaces
 * them with search results when a keyword is submitted from the keyboard, and reloads the friends
 * when the search box is emptied. The adapter holds the current rows and the selection. Confirming
 * joins the selected ids into a comma-separated string. It then returns that string, the first
 * selected nickname and a count to the caller as the activity result, carried on the starting
 * intent.
 */
package com.obverel.welike.users;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.tools.ToastUtils;
import com.obverel.welike.R;
import com.obverel.welike.adapter.SelectUserAdapter;
import com.obverel.welike.api.client.WebClient;
import com.obverel.welike.model.UserLine;
import com.obverel.welike.rxjava.EmptyObserver;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

/**
 * 选择相关人员
 */
public class SelectUserActivity extends AppCompatActivity {

    /**
     * Public request code for callers that start this screen for a result.
     */
    public static final int REQUEST_SELECT_CODE = 20010;

    private TextView tvComp;
    private EditText edSearch;
    private RecyclerView recyclerView;
    private SelectUserAdapter selectUserAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView is called.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_select_user);
        initView();
    }

    private void initView() {
        edSearch = findViewById(R.id.ed_search);
        recyclerView = findViewById(R.id.rv_view);
        tvComp = findViewById(R.id.tv_comp);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        selectUserAdapter = new SelectUserAdapter();
        recyclerView.setAdapter(selectUserAdapter);
        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the box reloads the friend list. Non-empty text does not search until
                // the keyboard's search action is pressed.
                if (TextUtils.isEmpty(s.toString())) {
                    initData();
                }
            }
        });
        edSearch.setOnEditorActionListener((v,  actionId, event)->  {
            // Only the search action is consumed, and an empty box is then ignored while the key
            // still counts as handled. Other actions return false so the default editor handling
            // runs.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (!TextUtils.isEmpty(edSearch.getText().toString())) {
                    toSearch(edSearch.getText().toString());
                }
                return true;
            }
            return false;
        });
        findViewById(R.id.tv_cancel).setOnClickListener(v->{
            finish();
        });
        tvComp.setOnClickListener(v -> {
            String ids = selectComp();
            // Reuses the intent that started this screen as the result, so the caller's own extras
            // travel back with the new ones.
            Intent intent = getIntent();
            if (selectUserAdapter.getAllSelect()!=null && selectUserAdapter.getAllSelect().size()>0){
                // Only the first selected nickname is returned.
                intent.putExtra("userNames", selectUserAdapter.getAllSelect().get(0).nickname);
            }
            intent.putExtra("userIds", ids);
            // With three users selected, number is 4.
            intent.putExtra("number", selectUserAdapter.getAllSelect().size()+1);
            setResult(RESULT_OK, intent);
            finish();
        });
        // Loads the friend list once when the screen opens.
        initData();
    }

    private void initData() {
        // Passes 200 and 1 as the paging arguments. Rows are applied in doOnNext on the main
        // thread, and a false status leaves the list unchanged.
        WebClient.getInstance()
                .pagePerson_MyFriends(200, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(msgRes1 ->{
                    if (msgRes1.getStatus()){
                           selectUserAdapter.updateList(msgRes1.getRows());
                    }
                })
                .subscribe(new EmptyObserver());
    }

    private void toSearch(String keyword) {
        // Same flow as initData but against the search endpoint. Request errors are shown as a
        // toast with their message.
        WebClient.getInstance()
                .pagePerson_Search(100,1, keyword, "","")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(personList -> {
                    if (personList.getStatus()){
                        selectUserAdapter.updateList(personList.getRows());
                    }
                })
                .doOnError(throwable -> {
                    ToastUtils.s(this, throwable.getMessage());
                })
                .subscribe(new EmptyObserver());
    }

    private String selectComp(){
        // Stays empty when nothing is selected.
        String userIds = "";
        List<UserLine> result = selectUserAdapter.getAllSelect();
        if (result != null && !result.isEmpty()){
            StringBuilder builder = new StringBuilder();
            for (UserLine userLine : result ) {
                builder.append(userLine.id+",");
            }
            userIds = builder.toString();
            // Drops the trailing comma: ids 3 and 8 build "3,8," and return "3,8".
            userIds = userIds.substring(0, userIds.length() - 1);
        }
        return userIds;
    }
}
