package com.evnenia.superbean.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evnenia.superbean.http.HttpProxy;

/**
 * Base of the app's fragments. onCreateView inflates {@link #getLayoutId()} and then runs
 * initView(view), initData() and initEvent() in that order, once per fragment instance: when the
 * view is asked for again, the view built the first time is returned.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Each fragment has its own HttpProxy.
     */
    protected HttpProxy httpProxy = new HttpProxy();

    private View mRootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built once and reused, so the loaded rows and the page state outlive a tab
        // switch. A reused view is taken off its old parent first, because a view cannot be added
        // to two parents.
        if (mRootView == null) {
            mRootView = inflater.inflate(getLayoutId(), container, false);
            initView(mRootView);
            initData();
            initEvent();
        } else if (mRootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        return mRootView;
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View view);

    protected abstract void initData();

    protected abstract void initEvent();
}
