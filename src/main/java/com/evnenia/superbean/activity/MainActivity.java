/*
 * Hosts the app's four bottom-bar pages (main page, invite, mall, mine) in the `fl_fragment`
 * container. It creates each page fragment on first use and switches between them by hiding and
 * showing, so a revisited page keeps its instance. Main page and mall open freely. The other two
 * check the stored `is_login` flag and open the login screen instead; `onResume` then moves the
 * bar back to the main page. At startup it asks the server whether a newer version exists and may
 * show an upgrade dialog, whose buttons request storage permission and start `DownLoadService`.
 * EventBus messages from other screens switch tabs, or on logout clear the session and drop the
 * login-only pages.
 */
package com.evnenia.superbean.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.evnenia.superbean.R;
import com.evnenia.superbean.eventbus.MsgEvent;
import com.evnenia.superbean.fragment.InviteFragment;
import com.evnenia.superbean.fragment.MainFragment;
import com.evnenia.superbean.fragment.MallFragment;
import com.evnenia.superbean.fragment.MineFragment;
import com.evnenia.superbean.http.ResponsStringData;
import com.evnenia.superbean.interfaces.QQIUiListener;
import com.evnenia.superbean.service.DownLoadService;
import com.evnenia.superbean.utils.BottomNavigationViewHelper;
import com.evnenia.superbean.utils.LogUtils;
import com.evnenia.superbean.utils.PreferenceHelper;
import com.evnenia.superbean.utils.TimeUtil;
import com.evnenia.superbean.utils.Utils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.tauth.Tencent;

import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener,
        BottomNavigationView.OnNavigationItemSelectedListener {

    private BottomNavigationView mBnv;
    /**
     * Read by `switchFragment` as the fragment to hide, and replaced there after every switch; it
     * is null only until the first page is added.
     */
    private Fragment mFragmentNow = null;   //当前显示的Fragment
    private MainFragment mMainFragment;
    private InviteFragment mInviteFragment;
    private MallFragment mMallFragment;
    private MineFragment mMineFragment;
    /**
     * Set when a login-only tab was tapped while logged out, because the bar still marks that tab
     * selected without a page behind it; `onResume` clears it and reselects the main page.
     */
    private boolean mGoLogin;
    //升级弹框
    private Dialog mUpgradeDialog;
    private TextView mTvUpgradeVersionname;
    private TextView mTvUpgradeContent;
    private Button mBtnUpgradeNot;
    private Button mBtnUpgradeUpload;
    /**
     * Upgrade mode from the server: 1 is a forced upgrade (dialog every launch, skipping closes
     * the activity), 2 is optional and reminded at most once a day, and any other value shows no
     * dialog.
     */
    private int mVersionUpgrade;
    /**
     * Path part of the download location from the server; `checkPermission` prepends a fixed base
     * before handing it to the service.
     */
    private String mDownUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The restored fragments are not referenced by the fields, which start null again, so
        // keeping them would stack fresh instances on top of them. `commitNow` makes the removal
        // finish before `initEvent` selects the main page.
        if (savedInstanceState != null) {//重建时去掉恢复的Fragment，下面选中首页时重新添加
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                transaction.remove(fragment);
            }
            transaction.commitNow();
        }
        // Order matters: `initView` must fill `mBnv` before `initEvent` uses it.
        initView();
        initData();
        initEvent();

    }

    private void initView() {
        mBnv = findViewById(R.id.bnv);
    }

    private void initData() {
        // Paired with the unregister in `onDestroy`.
        EventBus.getDefault().register(this);
        PreferenceHelper.setBooleanParam("kill_process", true);
        checkVersion();
    }

    private void initEvent() {
        mBnv.setOnNavigationItemSelectedListener(this);
        BottomNavigationViewHelper.disableShiftMode(mBnv);
        // A null tint list leaves the menu icons in their own drawable colors instead of the bar's
        // tint.
        mBnv.setItemIconTintList(null);
        // Selecting the item fires the listener set above, which adds the main page fragment, so
        // the listener must be registered before this call.
        mBnv.setSelectedItemId(R.id.main_page);


    }

    /*重写onClick事件*/
    @Override
    public void onClick(View view) {
        // Only the two upgrade-dialog buttons register this activity as their click listener.
        switch (view.getId()) {
            case R.id.btn_upgrade_not:
                if (mVersionUpgrade == 1) {
                    mUpgradeDialog.dismiss();
                    finish();
                } else {
                    mUpgradeDialog.dismiss();
                }
                break;
            case R.id.btn_upgrade_upload:
                if (mVersionUpgrade == 1) {//强制更新点击直接下载，关闭弹框，关闭当前app
                    // On a forced upgrade the dialog stays open here; it is dismissed, and the
                    // activity finished, only once permission is granted (type 1 in
                    // `checkPermission`). A denial leaves the dialog up.
                    checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);
                } else {
                    mUpgradeDialog.dismiss();
                    // Optional upgrade: the dialog closes first, and type 0 keeps the activity
                    // running after the download starts.
                    checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
                }
                break;
        }
    }

    private void checkVersion() {
        try {
            PackageManager pm = getPackageManager();
            // The installed `versionCode` is sent so the server decides whether a newer build
            // exists.
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            int versionCode = pi.versionCode;
            httpProxy.versionUpdate("fdqw", versionCode, new ResponsStringData() {
                @Override
                public void success(String s) {
                    LogUtils.e(s);
                    try {
                        JSONObject json = new JSONObject(s);
                        //成功
                        String data = json.getString("data");
                        // The server sends the literal string "{}" as `data` when there is nothing
                        // newer. Any other text is parsed as an object, and a missing key throws a
                        // `JSONException` that is printed below, so no dialog appears.
                        if (!"{}".equals(data)) {//有新版本
                            JSONObject jsonObject = new JSONObject(data);
                            //有新版本
                            mDownUrl = jsonObject.getString("downUrl");
                            String versionName = jsonObject.getString("versionName");
                            mVersionUpgrade = jsonObject.getInt("versionUpgrade");
                            String versionDesc = jsonObject.getString("versionDesc");
                            //上次提示的时间，用于判断今天是否已提示过
                            long versionUpdateRemindTime = PreferenceHelper.getLongParam("version_update_remind_time");
                            long currentTimeMillis = System.currentTimeMillis();
                            // Example: last reminder stored yesterday at 21:00 and now is 09:00
                            // today, so the days differ; the dialog shows and now is stored. A
                            // second launch the same day shows nothing.
                            if (mVersionUpgrade == 2) {//不强制更新，每天提醒一次
                                if (!TimeUtil.isSameDayOfMillis(currentTimeMillis, versionUpdateRemindTime)) {//今天未提示过，弹出提示框
                                    showUpgradeDialog(mDownUrl, versionName, versionDesc);
                                    PreferenceHelper.setLongParam("version_update_remind_time", currentTimeMillis);
                                }
                            } else if (mVersionUpgrade == 1) {//强制更新，弹框且不能跳过
                                showUpgradeDialog(mDownUrl, versionName, versionDesc);

                            }

                        } else {
                            LogUtils.e("无新版本");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failure(int code, String string) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Read on every selection, so a login or logout elsewhere takes effect on the next tap.
        boolean isLogin = PreferenceHelper.getBooleanParam("is_login");
        if (item.getItemId() == R.id.main_page || item.getItemId() == R.id.main_mall) {
            changePageFragment(item.getItemId());
        } else {
            if (!isLogin) {
                startActivity(new Intent(this, LoginNewActivity.class));
                mGoLogin = true;
            } else {
                changePageFragment(item.getItemId());
            }
        }
        // Returning true marks the item selected even when the login screen was opened instead;
        // `mGoLogin` and `onResume` undo that.
        return true;
    }

    public void changePageFragment(int res) {
        PreferenceHelper.getBooleanParam("is_login");
        switch (res) {
            case R.id.main_page:
                // Each page is built once and kept in its field, so switching back reuses the same
                // instance. The invite and mine fields are nulled on logout so the next login
                // builds fresh ones.
                if (mMainFragment == null) {
                    mMainFragment = MainFragment.newInstance();
                }
                switchFragment(mFragmentNow, mMainFragment);
                // The main page uses light status-bar text; the other three pages use dark text
                // with the same call.
                ImmersionBar.with(this)
                        .keyboardEnable(false)
                        .statusBarDarkFont(false)
                        .init();
                break;
            case R.id.main_invite:
                if (mInviteFragment == null) {
                    mInviteFragment = InviteFragment.newInstance();
                }
                switchFragment(mFragmentNow, mInviteFragment);
                ImmersionBar.with(this)
                        .keyboardEnable(false)
                        .statusBarDarkFont(true, 0.2f)
                        .init();
                break;
            case R.id.main_mall:
                if (mMallFragment == null) {
                    mMallFragment = MallFragment.newInstance();
                }
                switchFragment(mFragmentNow, mMallFragment);
                ImmersionBar.with(this)
                        .keyboardEnable(false)
                        .statusBarDarkFont(true, 0.2f)
                        .init();
                break;
            case R.id.main_mine:
                if (mMineFragment == null) {
                    mMineFragment = MineFragment.newInstance();
                }
                switchFragment(mFragmentNow, mMineFragment);
                ImmersionBar.with(this)
                        .keyboardEnable(false)
                        .statusBarDarkFont(true, 0.2f)
                        .init();
                break;
        }
    }

    /**
     * Three cases. With no current fragment, the next one is added. If the next one is not yet
     * added, the current one is hidden and the next added. Otherwise the current one is hidden and
     * the next shown. Nothing is removed, so every visited page stays in the container.
     * Reselecting the shown tab passes the same fragment twice; it is hidden then shown and stays
     * visible.
     */
    public void switchFragment(Fragment fragment, Fragment nextFragment) {
        if (nextFragment == null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!nextFragment.isAdded()) {
            // 隐藏当前的fragment，显示下一个
            if (fragment == null) {
                // `commit` throws if the state was already saved, whereas the other branches use
                // `commitAllowingStateLoss`.
                transaction.add(R.id.fl_fragment, nextFragment).show(nextFragment)
                        .commit();
            } else {
                transaction.hide(fragment)
                        .add(R.id.fl_fragment, nextFragment)
                        .commitAllowingStateLoss();
            }
        } else {
            // 隐藏当前的fragment，显示下一个
            transaction.hide(fragment).show(nextFragment).commitAllowingStateLoss();
        }
        // Updated right after the commit call rather than when the transaction runs, so the next
        // switch hides this fragment.
        mFragmentNow = nextFragment;
    }

    /**
     * MAIN thread mode lets the handler touch the bottom bar and fragments.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msgEvent) {
        int type = msgEvent.getType();
        // Types 0 and 2 run the same steps: return to the main page, clear the stored session,
        // open login, and remove the invite and mine pages so the next user gets new instances.
        // Main page and mall fragments are kept.
        if (type == 0) {//登出,赠送奖励清0
            mBnv.setSelectedItemId(R.id.main_page);
            clearData(0);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The main page was selected just above, so the fragments removed here are already
            // hidden.
            if (mInviteFragment != null) transaction.remove(mInviteFragment);
            if (mMineFragment != null) transaction.remove(mMineFragment);
            transaction.commitAllowingStateLoss();
            mInviteFragment = null;
            mMineFragment = null;
        } else if (type == 2) {//注销
            mBnv.setSelectedItemId(R.id.main_page);
            clearData(0);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (mInviteFragment != null) transaction.remove(mInviteFragment);
            if (mMineFragment != null) transaction.remove(mMineFragment);
            transaction.commitAllowingStateLoss();
            mInviteFragment = null;
            mMineFragment = null;
        } else if (type == 7) {//跳转到赚Bean界面
            // Selection goes through `onNavigationItemSelected`, so the invite tab still requires
            // login while the mall tab (type 12) does not.
            mBnv.setSelectedItemId(R.id.main_invite);
        }else if (type==12){
            mBnv.setSelectedItemId(R.id.main_mall);
        }
    }

    /*升级弹框对话框*/
    private void showUpgradeDialog(final String downUrl, String versionName, String versionDesc) {
        // A new dialog is built on each call and stored in the field that `onClick` and
        // `checkPermission` dismiss.
        mUpgradeDialog = new Dialog(this, R.style.dialog);
        View view = View.inflate(this, R.layout.dialog_upgrade, null);
        mTvUpgradeVersionname = view.findViewById(R.id.tv_upgrade_versionname); //版本号
        mTvUpgradeContent = view.findViewById(R.id.tv_upgrade_content); //更新内容
        mBtnUpgradeNot = view.findViewById(R.id.btn_upgrade_not);  //跳过
        mBtnUpgradeUpload = view.findViewById(R.id.btn_upgrade_upload); //立即更新

        mTvUpgradeVersionname.setText("V"+versionName); //版本号
        mTvUpgradeContent.setText(versionDesc); //更新说明

        //点击事件
        mBtnUpgradeNot.setOnClickListener(this);  //跳过
        mBtnUpgradeUpload.setOnClickListener(this); //立即更新

        mUpgradeDialog.setContentView(view);
        // Back key and outside taps cannot close the dialog; only its two buttons can.
        mUpgradeDialog.setCancelable(false);
        mUpgradeDialog.setCanceledOnTouchOutside(false);
        // The second `setContentView` re-applies the same view with a fixed 182×240 size from
        // dimens; the window layout below is set to the same size.
        mUpgradeDialog.setContentView(view, new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.sw_dp_182), getResources().getDimensionPixelSize(R.dimen.sw_dp_240)));

        Window window = mUpgradeDialog.getWindow();
        window.setLayout(getResources().getDimensionPixelSize(R.dimen.sw_dp_182), getResources().getDimensionPixelSize(R.dimen.sw_dp_240));
        window.setGravity(Gravity.CENTER_VERTICAL);

        mUpgradeDialog.show();

    }
    /**
     * Resets the stored token, login flag and related values (`userid` goes to 1), then opens the
     * login screen on top of this activity, which stays alive.
     */
    public void clearData(int type) {
        PreferenceHelper.setStringParam("token", "");
        PreferenceHelper.setBooleanParam("is_login", false);
        PreferenceHelper.setIntParam("wechat_back_type", 0);
        PreferenceHelper.setIntParam("userid", 1);
        PreferenceHelper.setIntParam("bean_balloon_bean", 0);
        startActivity(new Intent(this, LoginNewActivity.class));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ分享、QQ空间分享的回调
        if (requestCode == 10103 || requestCode == 10104) {
            // The Tencent SDK parses the result and reports it to `QQIUiListener`.
            Tencent.onActivityResultData(requestCode, resultCode, data, new QQIUiListener(this));
        }
    }

    /**
     * 升级软件平台
     */
    @SuppressLint("CheckResult")
    private void checkPermission(String permission, final int type) {
        RxPermissions rxPermissions = new RxPermissions(this);
        // `requestEach` emits one `Permission` per requested permission. Only a grant acts; a
        // denial does nothing.
        rxPermissions.requestEach(permission).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) throws Exception {
                if (permission.granted) {
                    Intent intentDown = new Intent(MainActivity.this, DownLoadService.class);
                    // The server's relative `downUrl` is appended to a fixed base to form the full
                    // download address.
                    intentDown.putExtra("downloadurl", "http://downloads.example" + mDownUrl);  //完整路径
                    Utils.showToast(getText(R.string.uploading).toString());
                    startService(intentDown);
                    // Forced upgrade: after the service has started, the dialog and this activity
                    // close; the service goes on without them.
                    if (type == 1) {
                        mUpgradeDialog.dismiss();
                        finish();
                    }
                }
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared first so the reselection happens once per trip to the login screen.
        if (mGoLogin){
            mGoLogin=false;
            mBnv.setSelectedItemId(R.id.main_page);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the EventBus would keep a reference to the destroyed activity and keep
        // delivering events to it.
        EventBus.getDefault().unregister(this);
    }

}
