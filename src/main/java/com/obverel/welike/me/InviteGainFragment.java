/*
 * Shows the signed-in user's invitation results. After the view is built, one background request
 * fetches the number of registered invitees and the total gold awarded, and the main thread writes
 * both into text views through formatted string resources. The views and context are captured in
 * onViewCreated before the request starts. The subscription handle is kept so onDestroyView can
 * cancel a request that is still running.
 */
package com.obverel.welike.me;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obverel.welike.R;
import com.obverel.welike.api.client.AuthClient;
import com.obverel.welike.api.response.InvitedMyRes;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class InviteGainFragment extends Fragment {

    TextView tvNum;
    TextView tvGold;
    TextView tvDraw;

    private Context context;

    /**
     * Handle of the single invite request. It is set by initData and disposed and cleared in
     * onDestroyView.
     */
    private Disposable inviteDisposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite_gain, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        context = getContext();

        tvNum = view.findViewById(R.id.tvNum);
        tvGold = view.findViewById(R.id.tvGold);

        tvDraw = view.findViewById(R.id.tvDraw);
        // Hidden from the start, and no code in this class makes it visible again.
        tvDraw.setVisibility(View.GONE);

        // Must run after the findViewById calls above, because the success callback writes into
        // tvNum and tvGold.
        initData();

    }

    @Override
    public void onDestroyView() {
        // Disposing before super keeps the callbacks from reaching text views of a view hierarchy
        // that is being torn down.
        if (inviteDisposable != null) {
            inviteDisposable.dispose();
            inviteDisposable = null;
        }
        super.onDestroyView();
    }

    private void initData()
    {
        // The request runs on the io scheduler and its result arrives on the main thread, which
        // the success callback needs because it updates views.
        inviteDisposable = AuthClient.getInstance().invitedAward_My().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<InvitedMyRes>() {
                    @Override
                    public void accept(InvitedMyRes invitedMyRes) throws Exception {
                        // On a false status the text views keep their layout text and the server
                        // message is only printed.
                        if (invitedMyRes.getStatus()) {
                            tvNum.setText(String.format(context.getString(R.string.invite_my_num), invitedMyRes.getRegedNum()));
                            tvGold.setText(String.format(context.getString(R.string.invite_my_gold), invitedMyRes.getAwardGoldTotal()));

                        } else {
                            System.out.println("InvitedMyRes Error:" + invitedMyRes.getMessage().toString());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        System.out.println("InvitedMyRes  throwable:" + throwable.toString());
                    }
                });

    }

}
