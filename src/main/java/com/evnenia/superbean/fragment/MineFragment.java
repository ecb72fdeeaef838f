/*
 * Runs a user profile screen that fetches the user's info and a banner list through httpProxy,
 * then fills the avatar, nickname, bean count and cash balance and starts an auto-playing banner.
 * initData shows a loading dialog before firing both requests, but only the user-info callbacks
 * close it. The cash amount from user info is kept in mBalanceAmount and passed on to the
 * conversion screen, and the banner response is kept so a banner tap can find its link by
 * position. EventBus is registered in initData and unregistered in onDestroy; while registered,
 * some event types re-fetch user info. initEvent must run after initView, since it attaches
 * listeners to the views initView looks up.
 */
package com.evnenia.superbean.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.evnenia.superbean.Bean.UserInfoBean;
import com.evnenia.superbean.R;
import com.evnenia.superbean.activity.BeanAwardRecordActivity;
import com.evnenia.superbean.activity.ConversionBeanActivity;
import com.evnenia.superbean.activity.MyAccountActivity;
import com.evnenia.superbean.activity.NetLinkActivity;
import com.evnenia.superbean.activity.OpinionFeedbackActivity;
import com.evnenia.superbean.activity.SystemSetActivity;
import com.evnenia.superbean.activity.UserCenterActivity;
import com.evnenia.superbean.eventbus.MsgEvent;
import com.evnenia.superbean.http.ResponsJsonObjectData;
import com.evnenia.superbean.mall.activity.ConversionDetailActivity;
import com.evnenia.superbean.mall.banner.GlideCircleAngleImageLoader;
import com.evnenia.superbean.mall.bean.MallMainBannerBean;
import com.evnenia.superbean.utils.AppCorrelationUtil;
import com.evnenia.superbean.utils.DialogUtils;
import com.evnenia.superbean.utils.GlideUtils;
import com.evnenia.superbean.utils.Utils;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One onClick handles every view wired in initEvent, and OnBannerClick handles taps on the banner.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener, OnBannerListener {
    private TextView mTvMineMyAccount;
    private LinearLayout mLlMineUserInfo;
    private ImageView mIvMineHead;
    private TextView mTvMineNickname;//昵称
    private TextView mTvMineBeanAmount;
    private TextView mTvMineImmediatelyWithdrawDeposit;
    private TextView mTvMineAccountBalanceAmount;
    private TextView mTvMineConversionBean;
    private TextView mTvMineMyDemo;
    private TextView mTvMineMyConversion;
    private TextView mTvMineInviteFriend;
    private Banner mBannerMine;
    private LinearLayout mLlMineUserCenter;
    private LinearLayout mLlMineContactCustomerService;
    private LinearLayout mLlMineOpinionFeedback;
    private LinearLayout mLlMineSystemSet;
    private LinearLayout mLlNoNetwork;
    private Button mBtnNoNetworkRefresh;
    private Dialog mDialog;
    private LinearLayout mLlMineFragmentUserinfo;

    /**
     * Rebuilt from scratch on each successful banner response, in the same order as
     * mMallMainBannerBean's data, so one banner position indexes both.
     */
    private List<String> mBannerImgDatas = new ArrayList<>();
    /**
     * Last banner response; OnBannerClick reads link URLs from it by position, so it is set before
     * the banner is started.
     */
    private MallMainBannerBean mMallMainBannerBean;
    private UserInfoBean mUserInfoBean;
    /**
     * Cash amount from the last successful user-info response; it stays 0.0 until one arrives.
     */
    private double mBalanceAmount;

    public static MineFragment newInstance() {
        MineFragment fragment = new MineFragment();
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lets the ImmersionBar library offset the user info header for the status bar height.
        ImmersionBar.setTitleBar(getActivity(), mLlMineUserInfo);
    }

    @Override
    protected void initView(View view) {
        mLlMineFragmentUserinfo = (LinearLayout) view.findViewById(R.id.ll_mine_fragment_userinfo);
        mLlMineUserInfo = (LinearLayout) view.findViewById(R.id.ll_mine_user_info);
        mIvMineHead = (ImageView) view.findViewById(R.id.iv_mine_head);
        mTvMineNickname = (TextView) view.findViewById(R.id.tv_mine_nickname);
        mTvMineBeanAmount = (TextView) view.findViewById(R.id.tv_mine_bean_amount);
        mTvMineImmediatelyWithdrawDeposit = (TextView) view.findViewById(R.id.tv_mine_immediately_withdraw_deposit);
        mTvMineAccountBalanceAmount = (TextView) view.findViewById(R.id.tv_mine_account_balance_amount);
        mTvMineConversionBean = (TextView) view.findViewById(R.id.tv_mine_conversion_bean);

        mTvMineMyDemo = (TextView) view.findViewById(R.id.tv_mine_my_demo);
        mTvMineMyConversion = (TextView) view.findViewById(R.id.tv_mine_my_conversion);
        mTvMineMyAccount = (TextView) view.findViewById(R.id.tv_mine_my_account);
        mTvMineInviteFriend = (TextView) view.findViewById(R.id.tv_mine_invite_friend);
        mBannerMine = (Banner) view.findViewById(R.id.banner_mine);
        mLlMineUserCenter = (LinearLayout) view.findViewById(R.id.ll_mine_user_center);
        mLlMineContactCustomerService = (LinearLayout) view.findViewById(R.id.ll_mine_contact_customer_service);
        mLlMineOpinionFeedback = (LinearLayout) view.findViewById(R.id.ll_mine_opinion_feedback);
        mLlMineSystemSet = (LinearLayout) view.findViewById(R.id.ll_mine_system_set);
        mLlNoNetwork = (LinearLayout) view.findViewById(R.id.ll_no_network);
        mBtnNoNetworkRefresh = (Button) view.findViewById(R.id.btn_no_network_refresh);
    }

    @Override
    protected void initData() {
        // The dialog is shown here and again by the refresh button, and it is dismissed only
        // through closeDialog in the user-info callbacks.
        mDialog = DialogUtils.createLoadingDialog(getActivity(), "");
        // EventBus rejects a second register of the same subscriber, so this relies on initData
        // running once per instance.
        EventBus.getDefault().register(this);
        mDialog.show();
        // The two requests run independently; a slow or failed banner request does not keep the
        // dialog open.
        getUserInfo();
        getMineBanner();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initEvent() {
        mTvMineMyAccount.setOnClickListener(this);
        mTvMineConversionBean.setOnClickListener(this);
        mLlMineUserCenter.setOnClickListener(this);
        mLlMineContactCustomerService.setOnClickListener(this);
        mLlMineSystemSet.setOnClickListener(this);
        mLlMineOpinionFeedback.setOnClickListener(this);
        mTvMineMyDemo.setOnClickListener(this);
        mTvMineMyConversion.setOnClickListener(this);
        mTvMineInviteFriend.setOnClickListener(this);
        mTvMineImmediatelyWithdrawDeposit.setOnClickListener(this);
        mBtnNoNetworkRefresh.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.ll_mine_system_set:
                startActivity(new Intent(getActivity(), SystemSetActivity.class));
                break;
            case R.id.ll_mine_user_center:
                startActivity(new Intent(getActivity(), UserCenterActivity.class));
                break;
            case R.id.ll_mine_opinion_feedback:
                startActivity(new Intent(getActivity(), OpinionFeedbackActivity.class));
                break;
            case R.id.ll_mine_contact_customer_service:
                // The chat intent is started only if the client is installed and the intent
                // resolves; otherwise the tap does nothing and shows no message.
                if (AppCorrelationUtil.isQQClientAvailable(getActivity())) { //判断QQ是否存在
                    StringBuilder qqUrl = new StringBuilder();
                    qqUrl.append("mqqwpa://im/chat?chat_type=wpa&uin=");
                    qqUrl.append("1234567890");
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(qqUrl.toString()));
                    if (AppCorrelationUtil.isValidIntent(getActivity(), intent)) {
                        startActivity(intent);
                    }
                }
                break;
            case R.id.tv_mine_my_account:
                startActivity(new Intent(getActivity(), MyAccountActivity.class));
                break;
            case R.id.tv_mine_conversion_bean:
                Intent intent = new Intent(getActivity(), ConversionBeanActivity.class);
                // Sends 0.0 if user info has not loaded yet.
                intent.putExtra("balanceAmount", mBalanceAmount);
                startActivity(intent);
                break;
            case R.id.tv_mine_immediately_withdraw_deposit:
                showWithdrawDepositDialog();
                break;
            case R.id.tv_mine_my_conversion:
                startActivity(new Intent(getActivity(), ConversionDetailActivity.class));
                break;
            case R.id.tv_mine_my_demo:
                startActivity(new Intent(getActivity(), BeanAwardRecordActivity.class));
                break;
            case R.id.tv_mine_invite_friend:
                // This fragment's own onMsgEvent has no case for type 7, so for this subscriber
                // the event is a no-op; other subscribers decide what it does.
                MsgEvent massage1 = new MsgEvent();
                massage1.setType(7);
                EventBus.getDefault().post(massage1);
                break;
            case R.id.btn_no_network_refresh:
                // Restores the user info panel and repeats both requests; if user info fails again
                // with code -1 or -2, its callback switches back to the no-network panel.
                mLlNoNetwork.setVisibility(View.GONE);
                mLlMineFragmentUserinfo.setVisibility(View.VISIBLE);
                mDialog.show();
                getUserInfo();
                getMineBanner();
                break;
        }
    }

    @Override
    public void OnBannerClick(int position) {
        // Only an exactly empty link string suppresses navigation; any other value, including
        // null, is passed to NetLinkActivity as "webPath".
        if (!"".equals(mMallMainBannerBean.getData().get(position).getLinkUrl())) {
            Intent intent = new Intent(getActivity(), NetLinkActivity.class);
            intent.putExtra("webPath", mMallMainBannerBean.getData().get(position).getLinkUrl());
            startActivity(intent);
        }
    }

    private void getUserInfo() {
        httpProxy.getUserInfo(new ResponsJsonObjectData<UserInfoBean>() {
            @Override
            public void success(UserInfoBean bean) {
                // Closed before anything else in both callbacks, so the dialog ends whether the
                // request succeeds or fails.
                closeDialog();
                mUserInfoBean = bean;
                // The avatar is loaded only for a non-empty photo path, which is appended to a
                // fixed host prefix; otherwise the ImageView keeps whatever image it already
                // shows.
                if (!TextUtils.isEmpty(bean.getData().getPhotoUrl())) {
                    GlideUtils.setNetCircleImage(getActivity(), "http://web.images.example" + bean.getData().getPhotoUrl(), mIvMineHead);
                }
                mTvMineNickname.setText(bean.getData().getNickName());
                int integralSum = bean.getData().getIntegralSum();
                // String concatenation turns the int into text, e.g. 120 becomes "120".
                mTvMineBeanAmount.setText("" + integralSum);
                mTvMineAccountBalanceAmount.setText("" + bean.getData().getCashAmount());
                // Kept for the conversion screen's "balanceAmount" extra.
                mBalanceAmount = bean.getData().getCashAmount();
            }

            @Override
            public void failure(int code, String msg) {
                closeDialog();
                // For code 10009 the server message is shown and a type 2 event is posted; what
                // that event triggers is handled by other subscribers.
                if (code == 10009) {
                    Utils.showToast(msg);
                    MsgEvent massage = new MsgEvent();
                    massage.setType(2);
                    EventBus.getDefault().post(massage);
                } else {
                    // Codes -1 and -2 swap the user info panel for the no-network panel, which
                    // stays until the refresh button is tapped; any other code just shows the
                    // server message.
                    if (code == -1 || code == -2) {
                        mLlNoNetwork.setVisibility(View.VISIBLE);
                        mLlMineFragmentUserinfo.setVisibility(View.GONE);
                    } else {
                        Utils.showToast(msg);
                    }
                }
            }
        });
    }

    private void getMineBanner() {
        // The arguments 3 and 19 are passed to the request as they are.
        httpProxy.getMallMainBanner(3, 19, new ResponsJsonObjectData<MallMainBannerBean>() {
            @Override
            public void success(MallMainBannerBean bean) {
                mMallMainBannerBean = bean;
                // Cleared first so repeated loads replace the image list instead of appending to
                // it.
                mBannerImgDatas.clear();
                for (int i = 0; i < bean.getData().size(); i++) {
                    mBannerImgDatas.add(bean.getData().get(i).getImgUrl());
                }
                // Uses the stored image URLs with a rounded-corner Glide loader and this fragment
                // as click listener, then start() begins autoplay, advancing every 5000 ms.
                mBannerMine.setImages(mBannerImgDatas)
                        .setImageLoader(new GlideCircleAngleImageLoader())
                        .setOnBannerListener(MineFragment.this)
                        //设置banner样式
                        .setBannerStyle(0)
                        //设置轮播时间
                        .setDelayTime(5000)
                        .start();
            }

            @Override
            public void failure(int code, String msg) {
                // Codes -1 and -2 are silent here; the no-network panel is shown only by the
                // user-info callback.
                if (code == -1 || code == -2) {

                } else {
                    Utils.showToast(msg);
                }
            }
        });
    }

    /**
     * Runs on the main thread, so the re-fetch and its view updates start from there; types 3, 10
     * and 11 each re-fetch user info without showing the loading dialog, and any other type is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent massage) {
        switch (massage.getType()) {
            case 3:
                //刷新用户信息
                getUserInfo();
                break;
            case 10:
                getUserInfo();
                break;
            case 11:
                getUserInfo();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initData.
        EventBus.getDefault().unregister(this);
    }

    private void showWithdrawDepositDialog() {
        AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(getActivity());
        // The message comes from a string resource, and the confirm handler adds nothing, so
        // tapping it only closes the dialog.
        normalDialog.setMessage(getText(R.string.immediately_withdraw_deposit_explain).toString());
        normalDialog.setPositiveButton(getText(R.string.confirm).toString(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        normalDialog.setNegativeButton("", null);
        normalDialog.create().show();
    }

    private void closeDialog() {
        // The null check covers a call before initData creates the dialog, and isShowing skips the
        // dismiss when the dialog is already closed.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
