/*
 * Hosts JoyFragment and SeekFragment in one container and shows one of them at a time. Both
 * children share one MutableLiveData<Boolean>: true shows joy and false shows seek. The children
 * are found by tag after recreation, so they are not added twice.
 */
package com.obverel.welike.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;

import com.obverel.welike.R;

public class MergeJoySeekFragment extends Fragment {
    private JoyFragment joyFragment;
    private SeekFragment seekFragment;
    /**
     * Starts with no value, so the observer first runs only when a child posts.
     */
    private MutableLiveData<Boolean> isChange = new MutableLiveData<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(getContext()).inflate(R.layout.fragment_merge_joy_seek, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        // After recreation the child manager has restored the tagged fragments, so they are
        // reused; new ones are created and added only when a lookup comes back empty.
        joyFragment = (JoyFragment) getChildFragmentManager().findFragmentByTag("joy");
        seekFragment = (SeekFragment) getChildFragmentManager().findFragmentByTag("seek");
        if (joyFragment == null || seekFragment == null) {
            joyFragment = new JoyFragment();
            seekFragment = new SeekFragment();
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fl_view, joyFragment, "joy")
                    .add(R.id.fl_view, seekFragment, "seek")
                    .show(joyFragment)
                    .hide(seekFragment)
                    .commit();
        }
        // Both children get the same LiveData here, before their buttons can post to it.
        joyFragment.setIsChange(isChange);
        seekFragment.setIsChange(isChange);
        // true shows the joy page, false shows the seek page
        isChange.observe(getViewLifecycleOwner(), aBoolean -> {
            if(aBoolean){
                getChildFragmentManager().beginTransaction().show(joyFragment).hide(seekFragment).commit();
            }else{
                getChildFragmentManager().beginTransaction().show(seekFragment).hide(joyFragment).commit();
            }
        });
    }
}
