/*
 * Stand-in for RxPermissions (com.tbruyelle.rxpermissions2), which is not served here; requestEach
 * returns an RxJava 2 Observable with one Permission per name, in the order given, taken from the
 * activity's permission state. Names not yet granted are asked for with the system dialog through
 * a headless support Fragment, and everything is emitted (on the main thread) once the answer comes.
 */
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class RxPermissions {

    private static final String FRAGMENT_TAG = "RxPermissionsStandIn";

    private final FragmentActivity mActivity;

    public RxPermissions(FragmentActivity activity) {
        mActivity = activity;
    }

    /** One Permission per name, after the system dialog when some name is not granted yet. */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<Permission>() {
            @Override
            public void subscribe(ObservableEmitter<Permission> emitter) {
                List<String> missing = new ArrayList<>();
                for (String name : permissions) {
                    if (!isGranted(name) && !missing.contains(name)) {
                        missing.add(name);
                    }
                }
                // With no names this just completes, unlike RxPermissions, which fails on an empty
                // list.
                if (missing.isEmpty()) {
                    emitAll(permissions, null, null, emitter);
                } else {
                    ask(missing.toArray(new String[0]), permissions, emitter);
                }
            }
        });
    }

    private boolean isGranted(String name) {
        return ContextCompat.checkSelfPermission(mActivity, name) == PackageManager.PERMISSION_GRANTED;
    }

    /** Emits every name in order; answered names use the dialog's answer, the others the current state. */
    private void emitAll(String[] permissions, String[] answered, int[] results,
                         ObservableEmitter<Permission> emitter) {
        for (String name : permissions) {
            if (emitter.isDisposed()) {
                return;
            }
            boolean granted = isGranted(name);
            if (answered != null && results != null) {
                for (int i = 0; i < answered.length && i < results.length; i++) {
                    if (name.equals(answered[i])) {
                        granted = results[i] == PackageManager.PERMISSION_GRANTED;
                    }
                }
            }
            boolean rationale = !granted
                    && ActivityCompat.shouldShowRequestPermissionRationale(mActivity, name);
            emitter.onNext(new Permission(name, granted, rationale));
        }
        emitter.onComplete();
    }

    private void ask(final String[] missing, final String[] all, final ObservableEmitter<Permission> emitter) {
        if (mActivity.isFinishing()) {
            emitAll(all, null, null, emitter);
            return;
        }
        FragmentManager manager = mActivity.getSupportFragmentManager();
        RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            try {
                manager.executePendingTransactions();
            } catch (IllegalStateException e) {
                // Called while the manager is busy: the fragment is attached a little later.
            }
        }
        final RequestFragment target = fragment;
        final Answer answered = new Answer() {
            @Override
            public void onAnswer(String[] permissions, int[] grantResults) {
                emitAll(all, permissions, grantResults, emitter);
            }
        };
        if (target.isAdded()) {
            target.request(missing, answered);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (target.isAdded()) {
                        target.request(missing, answered);
                    } else {
                        answered.onAnswer(null, null);
                    }
                }
            });
        }
    }

    interface Answer {
        void onAnswer(String[] permissions, int[] grantResults);
    }

    /** Headless fragment that asks the system and receives onRequestPermissionsResult. */
    public static class RequestFragment extends Fragment {

        private final SparseArray<Answer> mPending = new SparseArray<>();
        private int mNextCode = 1;

        public RequestFragment() {
            setRetainInstance(true);
        }

        void request(String[] permissions, Answer whenAnswered) {
            int code = mNextCode;
            // Codes cycle from 1 to 255 here; RxPermissions' own fragment always uses one fixed
            // code.
            mNextCode = mNextCode >= 0xff ? 1 : mNextCode + 1;
            mPending.put(code, whenAnswered);
            requestPermissions(permissions, code);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            Answer whenAnswered = mPending.get(requestCode);
            mPending.remove(requestCode);
            if (whenAnswered != null) {
                // An interrupted request has empty results; the current state is used then.
                whenAnswered.onAnswer(permissions, grantResults);
            }
        }
    }
}
