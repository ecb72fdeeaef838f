/*
 * Builds the home screen: initView binds the views and the top-ten list adapter, initData shows
 * the loading dialog and starts the banner and top-ten requests, and initEvent sends every tap to
 * onClick. Bean-earning entries need the stored "is_login" flag, then ask for phone-state and
 * storage permissions. Once both are granted, getBeanAwardRecord saves the latest total integral
 * under "bean_balloon_bean", sets mGoBalloon and opens the offers wall. The next onResume sees
 * that flag and runs getBeanAwardRecordTwo, which compares the new total with the saved one to
 * decide whether to show the balloon dialog. A banner failure with code -1 or -2 swaps the content
 * for the no-network panel, whose refresh button restores it and reruns initData.
 */
package com.evnenia.superbean.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evnenia.superbean.Bean.BeanAwardRecordBean;
import com.evnenia.superbean.Bean.EarnMoneyTopTenBean;
import com.evnenia.superbean.R;
import com.evnenia.superbean.activity.AttentionWechatActivity;
import com.evnenia.superbean.activity.GuaGuaLeActivity;
import com.evnenia.superbean.activity.LoginNewActivity;
import com.evnenia.superbean.activity.LuckyDialActivity;
import com.evnenia.superbean.activity.NetLinkActivity;
import com.evnenia.superbean.activity.SignInGetRedPacketActivity;
import com.evnenia.superbean.adapter.EarnMoneyTopTenAdapter;
import com.evnenia.superbean.eventbus.MsgEvent;
import com.evnenia.superbean.http.ResponsJsonObjectData;
import com.evnenia.superbean.mall.banner.GlideImageLoader;
import com.evnenia.superbean.mall.bean.MallMainBannerBean;
import com.evnenia.superbean.utils.DialogUtils;
import com.evnenia.superbean.utils.LogUtils;
import com.evnenia.superbean.utils.PreferenceHelper;
import com.evnenia.superbean.utils.Utils;
import com.evnenia.superbean.view.dialog.BeanBalloonDialog;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import ad.manager.AdManager;
import ad.manager.onlineconfig.OnlineConfigCallBack;
import ad.manager.os.OffersBrowserConfig;
import ad.manager.os.OffersManager;

import io.reactivex.functions.Consumer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 主页
 */
public class MainFragment extends BaseFragment implements View.OnClickListener, OnBannerListener {

    /**
     * Image URLs appended from each successful banner response, in response order, then handed to
     * the Banner through setImages.
     */
    private List<String> mBannerImgDatas = new ArrayList<>();

    private Banner mBannerMallMain;
    private TextView mTvMainPageSkyWheel, mTvMainPageGgl, mTvMainPageMoneyTask,
                     mTvMainPageSignIn, mTvMianGoGetMoney;//大转盘，刮刮乐，赚豆任务，签到，马上领取
    private LinearLayout mLlMianInviteFriend, mLlMianAttentionWechatAccounts;/*邀请奖励，关注公众号*/
    private RelativeLayout mLlMianDemoGetMoney;//赚豆Demo,ll_mian_demo_get_money
    private ImageView mIvMianDemoGetMoneyGif;//gif
    /**
     * Latest banner response; OnBannerClick reads its data list by the clicked position, so banner
     * clicks depend on this being set in the banner success callback.
     */
    private MallMainBannerBean mMallMainBannerBean;
    private RecyclerView mRvMainGetMoneyTopTen;/*赚豆Top10*/
    private EarnMoneyTopTenAdapter mEarnMoneyTopTenAdapter;
    /**
     * Set when getBeanAwardRecord succeeds and cleared in onResume, so the balloon check runs once
     * on the next return to this screen.
     */
    private boolean mGoBalloon;
    private LinearLayout mLlNoNetwork;
    private Button mBtnNoNetworkRefresh;
    private LinearLayout mLlMainFragmentBottom;
    /**
     * Loading dialog built in initView; initData calls show on it, so initView must run first, and
     * it is dismissed only through closeDialog.
     */
    private Dialog mDialog;
    /**
     * requestEach emits one Permission result per name, so each grant is recorded in its own flag
     * and the two are combined in checkPermission.
     */
    private boolean mPhonePermission;
    private boolean mStoragePermission;

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initView(View view) {
        mLlMainFragmentBottom = (LinearLayout)view.findViewById(R.id.ll_main_fragment_bottom);
        mBannerMallMain = (Banner)view.findViewById(R.id.banner_mall_main);
        mTvMainPageSkyWheel = (TextView)view.findViewById(R.id.tv_main_page_sky_wheel);
        mTvMainPageGgl = (TextView)view.findViewById(R.id.tv_main_page_ggl);
        mTvMainPageMoneyTask = (TextView) view.findViewById(R.id.tv_main_page_money_task);
        mTvMainPageSignIn = (TextView)view.findViewById(R.id.tv_main_page_sign_in);
        mLlMianInviteFriend = (LinearLayout)view.findViewById(R.id.ll_mian_invite_friend);
        mLlMianAttentionWechatAccounts = (LinearLayout)view.findViewById(R.id.ll_mian_attention_wechat_accounts);
        mLlMianDemoGetMoney = (RelativeLayout)view.findViewById(R.id.ll_mian_demo_get_money);
        mTvMianGoGetMoney = (TextView)view.findViewById(R.id.tv_mian_go_get_money);
        mRvMainGetMoneyTopTen = (RecyclerView)view.findViewById(R.id.rv_main_get_money_top_ten);
        mIvMianDemoGetMoneyGif = (ImageView)view.findViewById(R.id.iv_mian_demo_get_money_gif);
        // Stops the list from taking part in nested scrolling, so it does not scroll on its own
        // inside its parent.
        mRvMainGetMoneyTopTen.setNestedScrollingEnabled(false);
        mLlNoNetwork = (LinearLayout)view.findViewById(R.id.ll_no_network);
        mBtnNoNetworkRefresh = (Button)view.findViewById(R.id.btn_no_network_refresh);
        // Glide plays the rocket mipmap as an animated GIF in the demo entry.
        Glide.with(getActivity()).load(R.mipmap.rocket).asGif().into(mIvMianDemoGetMoneyGif);
        mDialog = DialogUtils.createLoadingDialog(getActivity(), "");
        LinearLayoutManager listManager = new LinearLayoutManager(getActivity());
        mRvMainGetMoneyTopTen.setLayoutManager(listManager);
        mEarnMoneyTopTenAdapter = new EarnMoneyTopTenAdapter(getActivity());
        mRvMainGetMoneyTopTen.setAdapter(mEarnMoneyTopTenAdapter);
    }

    @Override
    protected void initData() {
        // Only the banner callbacks close this dialog; the top-ten callbacks leave it alone.
        mDialog.show();
        getMallMainBanner();
        // Runs right after the banner request is sent, before any response arrives, so the
        // indicator margin is set independently of the banner data.
        setIndicatorGap();
        getMoneyTopTen();
    }

    @Override
    protected void initEvent() {
        mTvMainPageSkyWheel.setOnClickListener(this);
        mTvMainPageGgl.setOnClickListener(this);
        mTvMainPageMoneyTask.setOnClickListener(this);
        mTvMainPageSignIn.setOnClickListener(this);
        mLlMianAttentionWechatAccounts.setOnClickListener(this);
        mLlMianInviteFriend.setOnClickListener(this);
        mLlMianDemoGetMoney.setOnClickListener(this);
        mTvMianGoGetMoney.setOnClickListener(this);
        mBtnNoNetworkRefresh.setOnClickListener(this);
    }

    /**
     * 点击事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Read once per tap; entries that need an account open LoginNewActivity when the flag is
        // false.
        boolean isLogin = PreferenceHelper.getBooleanParam("is_login");
        switch (v.getId()) {
            case R.id.tv_main_page_sky_wheel: //大转盘
                startActivity(new Intent(getActivity(), LuckyDialActivity.class));
                break;
            case R.id.tv_main_page_ggl: //刮刮乐
                startActivity(new Intent(getActivity(), GuaGuaLeActivity.class));
                break;
            case R.id.tv_main_page_money_task: //赚豆任务
                if (isLogin) {
                    // The money-task, demo and go-get-money entries all take this same path: a
                    // logged-in user goes through the permission check, which leads to
                    // getBeanAwardRecord.
                    checkPermission(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    startActivity(new Intent(getActivity(), LoginNewActivity.class));
                }
                break;
            case R.id.tv_main_page_sign_in: //签到
                if (isLogin) {
                    startActivity(new Intent(getActivity(), SignInGetRedPacketActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginNewActivity.class));
                }
                break;
            case R.id.ll_mian_attention_wechat_accounts: //关注微信公众号
                if (isLogin) {
                    startActivity(new Intent(getActivity(), AttentionWechatActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginNewActivity.class));
                }
                break;
            case R.id.ll_mian_invite_friend: //邀请奖励
                // Does not open a screen here; it posts a type-7 MsgEvent on the default EventBus
                // for a subscriber to handle.
                MsgEvent msgEvent = new MsgEvent();
                msgEvent.setType(7);
                EventBus.getDefault().post(msgEvent);
                break;
            case R.id.ll_mian_demo_get_money: //赚豆Demo
                if (isLogin) {
                    checkPermission(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    startActivity(new Intent(getActivity(), LoginNewActivity.class));
                }
                break;
            case R.id.tv_mian_go_get_money: //马上赚豆
                if (isLogin) {
                    checkPermission(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    startActivity(new Intent(getActivity(), LoginNewActivity.class));
                }
                break;
            case R.id.btn_no_network_refresh://重新加载
                // Reverses the layout changes made by the banner failure callback before
                // reloading, so the content shows again while the new requests run.
                mLlNoNetwork.setVisibility(View.GONE);
                mLlMainFragmentBottom.setVisibility(View.VISIBLE);
                mBannerMallMain.setVisibility(View.VISIBLE);
                initData();
                break;
        }
    }

    /**
     * banner跳转
     * @param position
     */
    @Override
    public void OnBannerClick(int position) {
        // Only a link that is exactly the empty string is skipped; any other value is passed as
        // the "webPath" extra to NetLinkActivity.
        if (!"".equals(mMallMainBannerBean.getData().get(position).getLinkUrl())) {
            Intent intent = new Intent(getActivity(), NetLinkActivity.class);
            intent.putExtra("webPath", mMallMainBannerBean.getData().get(position).getLinkUrl());
            startActivity(intent);
        }
    }

    /**
     * 设置banner指示器
     */
    private void setIndicatorGap() {
        // Reads the Banner's declared field named "indicator" by reflection; if the field is
        // missing, unreadable or not a LinearLayout, the layout is left unchanged.
        Object tempObject = getFieldValue(mBannerMallMain, "indicator");
        if (tempObject != null && tempObject instanceof LinearLayout) {
            LinearLayout indicator = (LinearLayout) tempObject;
            // Assumes the indicator sits in a RelativeLayout; the cast fails for any other kind of
            // layout params.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
            int bottomMargin = getResources().getDimensionPixelSize(R.dimen.sw_dp_4);
            // Zeroes the left, top and right margins and keeps only the sw_dp_4 bottom margin.
            layoutParams.setMargins(0, 0, 0, bottomMargin);
            indicator.setLayoutParams(layoutParams);
        }
    }

    /**
     * 获取变量设置
     *
     * @param object    类
     * @param fieldName 变量
     * @return 返回变量设置
     */
    public Object getFieldValue(Object object, String fieldName) {
        Object fieldValue = null;
        try {
            // getDeclaredField searches only the runtime class itself, not its superclasses, so a
            // field declared on a parent class is not found and null is returned.
            Field declaredField = object.getClass().getDeclaredField(fieldName);
            // Needed to read a private field; without it get throws IllegalAccessException and the
            // method returns null.
            declaredField.setAccessible(true);
            fieldValue = declaredField.get(object);
        } catch (Exception e) {
            // Every failure, such as a missing field, denied access or a security error, returns
            // null, the same result as a field whose value is null.
            return null;
        }
        return fieldValue;
    }

    /**
     * 请求主页banner数据
     */
    private void getMallMainBanner() {
        httpProxy.getMallMainBanner(3, 18, new ResponsJsonObjectData<MallMainBannerBean>() {
            @Override
            public void success(MallMainBannerBean mallMainBannerBean) {
                // Closes the loading dialog before the data is handled, in both success and
                // failure.
                closeDialog();
                mMallMainBannerBean = mallMainBannerBean;
                // Copies URLs in the same order as getData, so a banner position maps to the same
                // index that OnBannerClick reads.
                for (int i = 0; i < mallMainBannerBean.getData().size(); i++) {
                    mBannerImgDatas.add(mallMainBannerBean.getData().get(i).getImgUrl());
                }
                // Pages change every 5000 ms; the fragment itself is the click listener, so taps
                // reach OnBannerClick.
                mBannerMallMain.setImages(mBannerImgDatas)
                        .setImageLoader(new GlideImageLoader())
                        .setOnBannerListener(MainFragment.this)
                        .setBannerStyle(1)
                        .setIndicatorGravity(6)
                        .setDelayTime(5000)
                        .start();
            }

            @Override
            public void failure(int code, String message) {
                closeDialog();
                // Codes -1 and -2 hide the banner and bottom content and show the retry panel; any
                // other code only shows the message as a toast and leaves the layout as it is.
                if (code == -1 || code == -2) { //断网了 或者 超时
                    mLlNoNetwork.setVisibility(View.VISIBLE);
                    mLlMainFragmentBottom.setVisibility(View.GONE);
                    mBannerMallMain.setVisibility(View.GONE);
                } else {
                    Utils.showToast(message);
                }
            }
        });
    }

    /**
     * 获取top10赚豆的用户 赚豆排行榜
     */
    private void getMoneyTopTen() {
        httpProxy.getForgeAccountList(new ResponsJsonObjectData<EarnMoneyTopTenBean>() {
            @Override
            public void success(EarnMoneyTopTenBean earnMoneyTopTenBean) {
                // Replaces the adapter's data and redraws the whole list.
                mEarnMoneyTopTenAdapter.setData(earnMoneyTopTenBean.getData());
                mEarnMoneyTopTenAdapter.notifyDataSetChanged();
            }

            @Override
            public void failure(int code, String message) {
                // Codes -1 and -2 are ignored here; the no-network panel is driven only by the
                // banner failure.
                if (code == -1 || code == -2) { //断网了 或者 超时
                } else {
                    Utils.showToast(message);
                }
            }
        });
    }

    /**
     * 获取赚豆记录列表
     */
    private void getBeanAwardRecord() {
        httpProxy.getBeanAwardRecord(1, 10, new ResponsJsonObjectData<BeanAwardRecordBean>() {
            @Override
            public void success(BeanAwardRecordBean beanAwardRecordBean) {
                // Sets the baseline for the balloon check: the first record's total integral, or 0
                // when the list is empty. For example, a first record with total 120 stores 120.
                if (beanAwardRecordBean.getData().size() > 0) {
                    PreferenceHelper.setIntParam("bean_balloon_bean", beanAwardRecordBean.getData().get(0).getTotalIntegral());
                } else {
                    PreferenceHelper.setIntParam("bean_balloon_bean", 0);
                }
                // Set before the offers wall opens, so onResume runs the balloon check when the
                // user comes back.
                mGoBalloon = true;
                AdManager.getInstance(getActivity()).asyncGetOnlineConfig("integral", new OnlineConfigCallBack() {
                    @Override
                    public void onGetOnlineConfigSuccessful(String key, String value) {
                        // Only the value "1" opens the wall; any other value does nothing, while a
                        // failed config lookup goes to initIntegral, which sets up the SDK and
                        // opens the wall.
                        if ("1".equals(value)) { //积分墙是否开启
                            OffersManager.getInstance(getActivity()).showOffersWall();
                        }
                    }

                    @Override
                    public void onGetOnlineConfigFailed(String key) {
                        initIntegral();
                    }
                });
                // Runs right after the config request is sent, without waiting for its callback.
                closeDialog();
            }

            @Override
            public void failure(int code, String message) {
                closeDialog();
                // Only code 10009 shows a toast and posts a type-2 MsgEvent; all other failure
                // codes just close the dialog without a message.
                if (code == 10009) {
                    Utils.showToast(message);
                    MsgEvent msgEvent = new MsgEvent();
                    msgEvent.setType(2);
                    EventBus.getDefault().post(msgEvent);
                }
            }
        });
    }

    /**
     * 初始化积分墙
     */
    private void initIntegral() {
        // The stored integer user id is sent to the offers SDK as a string custom user id, which
        // ties its callbacks to this account.
        int userId = PreferenceHelper.getIntParam("userid");
        // AdManager is initialised before any OffersManager or OffersBrowserConfig call that
        // follows.
        AdManager.getInstance(getActivity()).init("YOUR_APP_ID", "YOUR_APP_SECRET", true);
        OffersManager.getInstance(getActivity()).setUsingServerCallBack(true);
        OffersManager.getInstance(getActivity()).setCustomUserId(userId + "");
        OffersManager.getInstance(getActivity()).onAppLaunch();
        // Gives the offers browser the gain_bean string as its title and hides its points panel
        // and logo before the wall opens.
        OffersBrowserConfig.getInstance(getActivity()).setBrowserTitleText(getText(R.string.gain_bean).toString());
        OffersBrowserConfig.getInstance(getActivity()).setPointsLayoutVisibility(false);
        OffersBrowserConfig.getInstance(getActivity()).setLogoVisibility(false);
        OffersManager.getInstance(getActivity()).showOffersWall();
    }

    /**
     * 获取赚豆记录列表 弹出打赏气球
     */
    private void getBeanAwardRecordTwo() {
        httpProxy.getBeanAwardRecord(1, 10, new ResponsJsonObjectData<BeanAwardRecordBean>() {
            @Override
            public void success(BeanAwardRecordBean beanAwardRecordBean) {
                if (beanAwardRecordBean.getData().size() > 0) {
                    // The dialog shows only when the new total is above the baseline. For example,
                    // saved 120 and new total 150 show the first record's adName and integral,
                    // while 120 against 120 shows nothing. The new total is then saved either way,
                    // and an empty list leaves the baseline as it was.
                    if (beanAwardRecordBean.getData().get(0).getTotalIntegral() > PreferenceHelper.getIntParam("bean_balloon_bean")) {
                        String adName = beanAwardRecordBean.getData().get(0).getAdName();
                        int integral = beanAwardRecordBean.getData().get(0).getIntegral();
                        showBeanBalloonDialog(adName, integral);
                    }
                    PreferenceHelper.setIntParam("bean_balloon_bean", beanAwardRecordBean.getData().get(0).getTotalIntegral());
                }
            }

            @Override
            public void failure(int code, String message) {
                // Unlike getBeanAwardRecord, every failure code shows its message as a toast, and
                // 10009 also posts the type-2 event.
                Utils.showToast(message);
                if (code == 10009) {
                    MsgEvent msgEvent = new MsgEvent();
                    msgEvent.setType(2);
                    EventBus.getDefault().post(msgEvent);
                }
            }
        });
    }

    /**
     * 打赏气球Dialog
     *
     * @param adName    名称
     * @param getIntegral    获得积分
     */
    private void showBeanBalloonDialog(String adName, int getIntegral) {
        BeanBalloonDialog dialog = new BeanBalloonDialog(getActivity(), adName, getIntegral, 1);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        //点击外侧 不能取消
    }

    /**
     * 检查权限
     * @param readPhoneState 读去手机状态权限
     * @param writeExternalStorage 存储卡读写权限
     */
    @SuppressLint("CheckResult")
    private void checkPermission(String readPhoneState, String writeExternalStorage) {
        // Bound to the host activity; each requestEach call emits one result for each permission
        // name.
        RxPermissions rxPermissions = new RxPermissions(getActivity());
        rxPermissions.requestEach(readPhoneState, writeExternalStorage).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) throws Exception {
                // Flags stay set across results and calls and are cleared only after both are
                // true, so a phone grant from an earlier attempt still counts when storage is
                // granted later.
                if (permission.granted) {
                    if (permission.name.equals(Manifest.permission.READ_PHONE_STATE)) {
                        mPhonePermission = true;
                    } else if (permission.name.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        mStoragePermission = true;
                    }
                    if (mPhonePermission && mStoragePermission) {
                        mDialog.show();
                        getBeanAwardRecord();
                        mPhonePermission = false;
                        mStoragePermission = false;
                    }
                } else {
                    // Denial does nothing in either branch, so the user stays on this screen and
                    // is not sent to the offers wall.
                    if (permission.shouldShowRequestPermissionRationale) {
                        // 用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
                    } else {
                        // 用户拒绝了该权限，并且选中『不再询问』，以后会被一直拒绝该权限
                    }
                }
            }
        });
    }

    /**
     * 关闭Dialog
     */
    private void closeDialog() {
        // The null and isShowing checks make repeated calls harmless, since both banner callbacks
        // and the award-record callbacks call this.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.e("onResume");
        // The flag is cleared before the request, so each return from the offers wall triggers
        // only one balloon check.
        if (mGoBalloon) {
            mGoBalloon = false;
            //检测数据是否有更新
            getBeanAwardRecordTwo();
        }
    }

}
