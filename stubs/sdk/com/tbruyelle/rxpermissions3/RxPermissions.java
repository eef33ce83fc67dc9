// Stand-in for rxpermissions3 (com.tbruyelle.rxpermissions3, not served): checks each permission with
// ContextCompat.checkSelfPermission and asks for the ones not granted with the real
// requestPermissions call of a headless Fragment, emitting the answers as they come back.
package com.tbruyelle.rxpermissions3;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.ReplaySubject;

/**
 * Each subscription to requestEach checks the permissions afresh, adds the headless fragment with
 * commitNow on first need, and ends once the fragment's result callback has replayed every answer.
 */
public class RxPermissions {

    private static final String TAG = "RxPermissions";

    private final FragmentActivity activity;
    private final Fragment fragment;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public RxPermissions(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    /** Emits true once every permission is granted, else false. */
    public Observable<Boolean> request(String... permissions) {
        return requestEach(permissions).all(p -> p.granted).toObservable();
    }

    /** Emits one Permission a permission asked for. */
    public Observable<Permission> requestEach(String... permissions) {
        return Observable.defer(() -> {
            Context context = activity != null ? activity : fragment.requireContext();
            List<Permission> known = new ArrayList<>();
            List<String> asked = new ArrayList<>();
            for (String permission : permissions) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                        || ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                    known.add(new Permission(permission, true, false));
                } else {
                    asked.add(permission);
                }
            }
            if (asked.isEmpty()) {
                return Observable.fromIterable(known);
            }
            ReplaySubject<Permission> answers = ReplaySubject.create();
            permissionsFragment().request(asked.toArray(new String[0]), answers);
            // Granted permissions are emitted before the asked ones, so the order can differ from
            // the argument order, unlike the library, which emits one answer per permission in the
            // order given.
            return Observable.concat(Observable.fromIterable(known), answers);
        });
    }

    private PermissionsFragment permissionsFragment() {
        FragmentManager manager = activity != null ? activity.getSupportFragmentManager() : fragment.getChildFragmentManager();
        PermissionsFragment headless = (PermissionsFragment) manager.findFragmentByTag(TAG);
        if (headless == null) {
            headless = new PermissionsFragment();
            manager.beginTransaction().add(headless, TAG).commitNow();
        }
        return headless;
    }

    /** Headless fragment that makes the request and receives its result. */
    public static class PermissionsFragment extends Fragment {

        private final Map<Integer, ReplaySubject<Permission>> pending = new HashMap<>();
        private final Map<Integer, String[]> pendingNames = new HashMap<>();
        private int nextRequestCode = 1;

        void request(String[] permissions, ReplaySubject<Permission> answers) {
            int requestCode = nextRequestCode++;
            pending.put(requestCode, answers);
            pendingNames.put(requestCode, permissions);
            requestPermissions(permissions, requestCode);
        }

        /** A request that was cancelled comes back with no results: its permissions count as denied. */
        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            ReplaySubject<Permission> answers = pending.remove(requestCode);
            String[] asked = pendingNames.remove(requestCode);
            if (answers == null) {
                return;
            }
            for (String name : asked) {
                boolean granted = false;
                for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                    if (name.equals(permissions[i])) {
                        granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    }
                }
                answers.onNext(new Permission(name, granted, shouldShowRequestPermissionRationale(name)));
            }
            answers.onComplete();
        }
    }
}
