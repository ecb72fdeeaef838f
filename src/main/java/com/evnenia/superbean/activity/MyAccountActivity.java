/*
 * Shows the account detail screen with two tabs, bean detail and balance detail. Each tab is
 * backed by a fragment created on first selection and swapped in `fl_my_account_fragment` by
 * hiding and showing. `initData` adds the tab titles and shows the bean detail page directly. The
 * tab listener attached afterwards handles later switches. An EventBus message of type 2 closes
 * the screen.
 */
package com.evnenia.superbean.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.evnenia.superbean.R;
import com.evnenia.superbean.eventbus.MsgEvent;
import com.evnenia.superbean.fragment.BalanceDetailFragment;
import com.evnenia.superbean.fragment.BeanDetailFragment;
import com.evnenia.superbean.view.EnhanceTabLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyAccountActivity extends BaseActivity implements View.OnClickListener {


    private FrameLayout mFlMyAccountTitle;
    private ImageView mIvMyAccountBack;
    private TextView mTvMyAccountTitle;
    private EnhanceTabLayout mEnhanceTabMyAccount;
    private FrameLayout mFlMyAccountFragment;
    private BeanDetailFragment mBeanDetailFragment;
    private BalanceDetailFragment mBalanceDetailFragment;
    /**
     * Read by `switchFragment` as the fragment to hide, and replaced after every switch.
     */
    private Fragment mFragmentNow = null;   //当前显示的Fragment

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        // `initData` adds tabs and shows the first page before `initEvent` attaches the tab
        // listener, so the initial page comes from the direct `switchFragment` call, not from a
        // tab callback.
        initView();
        initData();
        initEvent();
        ImmersionBar.with(this)
                .keyboardEnable(false)
                .statusBarDarkFont(true, 0.2f)
                .init();
        // Pads the title bar by the status bar height, so the title is not drawn under the status
        // bar.
        ImmersionBar.setTitleBar(this, mFlMyAccountTitle);
        // Paired with the unregister in `onDestroy`.
        EventBus.getDefault().register(this);

    }

    private void initView() {
        mFlMyAccountTitle = findViewById(R.id.fl_my_account_title);
        mIvMyAccountBack = findViewById(R.id.iv_my_account_back);
        mTvMyAccountTitle = findViewById(R.id.tv_my_account_title);
        mEnhanceTabMyAccount = findViewById(R.id.enhance_tab_my_account);
        mFlMyAccountFragment = findViewById(R.id.fl_my_account_fragment);
    }

    private void initData() {
        String[] tabTitle = {getText(R.string.bean_detail).toString(),
                getText(R.string.balance_detail).toString()};
        for (String s : tabTitle) {
            mEnhanceTabMyAccount.addTab(s);
        }
        // Null on this first call; the guard mirrors the tab listener, which may create the same
        // fragment later.
        if (mBeanDetailFragment == null) {
            mBeanDetailFragment = BeanDetailFragment.newInstance();
        }
        switchFragment(mFragmentNow, mBeanDetailFragment);

    }

    private void initEvent() {
        mIvMyAccountBack.setOnClickListener(this);
        mEnhanceTabMyAccount.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 is bean detail; any other position shows balance detail.
                if (tab.getPosition() == 0) {
                    if (mBeanDetailFragment == null) {
                        mBeanDetailFragment = BeanDetailFragment.newInstance();
                    }
                    switchFragment(mFragmentNow, mBeanDetailFragment);
                } else {
                    if (mBalanceDetailFragment == null) {
                        mBalanceDetailFragment = BalanceDetailFragment.newInstance();
                    }
                    switchFragment(mFragmentNow, mBalanceDetailFragment);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Reselecting the current tab does nothing, so the shown page stays as it is.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_my_account_back:
                finish();
                break;
        }
    }

    /**
     * Same hide/show switching as the main screen. Here the already-added branch uses `commit`,
     * which throws if called after the state is saved.
     */
    public void switchFragment(Fragment fragment, Fragment nextFragment) {
        if (nextFragment == null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!nextFragment.isAdded()) {
            // 隐藏当前的fragment，显示下一个
            if (fragment == null) {
                transaction.add(R.id.fl_my_account_fragment, nextFragment).show(nextFragment)
                        .commit();
            } else {
                transaction.hide(fragment)
                        .add(R.id.fl_my_account_fragment, nextFragment)
                        .commitAllowingStateLoss();
            }
        } else {
            // 隐藏当前的fragment，显示下一个
            transaction.hide(fragment).show(nextFragment).commit();
        }
        mFragmentNow = nextFragment;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msgEvent) {
        int type = msgEvent.getType();
        // Only type 2 is handled; all other message types are ignored while this screen is open.
        if (type == 2) {//注销
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
