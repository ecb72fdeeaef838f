/*
 * Shows the app's settings screen and handles four actions: go back, clear the cache, open the
 * service agreement, and log out. onCreate binds the views, fills in the version name and cache
 * size, then registers this activity as the click listener, in that order because each step uses
 * fields the one before assigns. onClick routes each tap by view id. Logout goes through the
 * inherited httpProxy, and its result is posted on the default EventBus as a MsgEvent whose type
 * tells subscribers how the session ended.
 */
package com.evnenia.superbean.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.evnenia.superbean.R;
import com.evnenia.superbean.eventbus.MsgEvent;
import com.evnenia.superbean.http.ResponsStringData;
import com.evnenia.superbean.utils.CacheClearUtil;
import com.evnenia.superbean.utils.LogUtils;
import com.evnenia.superbean.utils.Utils;

import org.greenrobot.eventbus.EventBus;

/**
 * 系统设置界面
 */

public class SystemSetActivity extends BaseActivity implements View.OnClickListener{

    private FrameLayout mFlSystemSetTitle;  // 标题栏
    private ImageView mIvSystemSetBack;     // 返回
    private TextView mTvSystemSetVersionCode;   // (软件)版本号
    private LinearLayout mLlSystemSetClearCache;    // 清除缓存
    private TextView mTvSystemSetCacheSize;     // 缓存大小
    private LinearLayout mLlSystemSetUserServiceProtocol;   // 用户服务协议(界面)
    private Button mBtnSystemSetUserLoginOut;   // 退出登录按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_set);

        // These three calls must stay in this order, since initData and initEvent dereference the
        // fields that initView assigns.
        initView();
        initData();
        initEvent();

        // 沉浸式状态栏
        ImmersionBar.with(this)
                .keyboardEnable(false)
                .statusBarDarkFont(true,0.2f)
                .init();
        // This reads mFlSystemSetTitle, so it only works after initView has assigned the field.
        ImmersionBar.setTitleBar(this,mFlSystemSetTitle);

    }

    private void initView(){
        mFlSystemSetTitle = (FrameLayout)findViewById(R.id.fl_system_set_title);
        mIvSystemSetBack = (ImageView)findViewById(R.id.iv_system_set_back);
        mTvSystemSetVersionCode = (TextView)findViewById(R.id.tv_system_set_version_code);
        mLlSystemSetClearCache = (LinearLayout)findViewById(R.id.ll_system_set_clear_cache);
        mTvSystemSetCacheSize = (TextView)findViewById(R.id.tv_system_set_cache_size);
        mLlSystemSetUserServiceProtocol = (LinearLayout)findViewById(R.id.ll_system_set_user_service_protocol);
        mBtnSystemSetUserLoginOut = (Button)findViewById(R.id.btn_system_set_user_login_out);
    }

    private void initData(){
        // One try block covers both lookups, so if the package lookup throws, the cache size is
        // never read and both labels keep their layout defaults.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = pInfo.versionName;
            mTvSystemSetVersionCode.setText(versionName);
            String cacheSize = CacheClearUtil.getTotalCacheSize(this);
            mTvSystemSetCacheSize.setText(cacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initEvent(){
        mIvSystemSetBack.setOnClickListener(this);
        mLlSystemSetClearCache.setOnClickListener(this);
        mLlSystemSetUserServiceProtocol.setOnClickListener(this);
        mBtnSystemSetUserLoginOut.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the four views registered in initEvent send clicks here, and any other id falls
        // through with no action.
        switch (v.getId()){
            case R.id.iv_system_set_back:   // 返回
                finish();
                break;
            case R.id.ll_system_set_clear_cache:   // 清除缓存
                showClearCacheDialog();
                break;
            case R.id.ll_system_set_user_service_protocol:  // 用户服务协议
                Intent intentRule = new Intent(this, ServiceRuleActivity.class);
                startActivity(intentRule);
                break;
            case R.id.btn_system_set_user_login_out:   // 退出登录
                exitLogin();
                break;
        }
    }

    /**
     * 显示清除缓存对话框
     */
    private void showClearCacheDialog(){
        AlertDialog.Builder deleteDialog = new AlertDialog.Builder(this);
        deleteDialog.setMessage(getText(R.string.whether_clear_cache).toString());
        deleteDialog.setPositiveButton(getText(R.string.confirm).toString(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The cache is cleared only after the user presses confirm.
                CacheClearUtil.clearAllCache(SystemSetActivity.this);
                // The label is set to a fixed text instead of being measured again after clearing.
                mTvSystemSetCacheSize.setText("0kb");
            }
        });
        // A null listener means cancel just closes the dialog without touching the cache.
        deleteDialog.setNegativeButton(getText(R.string.cancel).toString(), null);
        deleteDialog.create().show();
    }

    // 退出登录
    private void exitLogin(){
        httpProxy.exitLogin(new ResponsStringData() {
            @Override
            public void success(String data) {
                LogUtils.e(data);
                MsgEvent event = new MsgEvent();
                // Type 0 tells EventBus subscribers that the logout succeeded normally, and the
                // screen then closes.
                event.setType(0);
                EventBus.getDefault().post(event);
                finish();
            }

            @Override
            public void failure(int errorCode, String message) {
                // Every failure shows the server message first, whether or not the screen then
                // closes.
                Utils.showToast(message);
                // 257 / 258: 登录凭证失效
                if(errorCode == 257 || errorCode == 258){
                    MsgEvent event = new MsgEvent();
                    event.setType(2);
                    EventBus.getDefault().post(event);
                    finish();
                }
            }
        });
    }
}
