/*
 * Shows the invite screen: it fetches invite totals and rule text, pages an invite-detail list
 * into a RecyclerView as the user scrolls, and shares a rendered invite picture to WeChat chat,
 * WeChat timeline or QQ. initData sets up the list, loading dialog and SDK clients, then starts
 * both requests; initEvent wires scroll paging and the refresh button. Sharing runs onClick, then
 * getShareData, then a Glide load, then transformBitmap, then getViewToImage, with mIsSharing
 * blocking a second share until that chain ends. mPageNo, mIsLoadingData and mIsDataOver are
 * shared between the scroll listener and getInviteDetail's callbacks to keep one page request in
 * flight.
 */
package com.evnenia.superbean.fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.gyf.barlibrary.ImmersionBar;
import com.evnenia.superbean.Bean.InviteDetailBean;
import com.evnenia.superbean.R;
import com.evnenia.superbean.adapter.InviteDetailAdapter;
import com.evnenia.superbean.eventbus.MsgEvent;
import com.evnenia.superbean.http.ResponsJsonObjectData;
import com.evnenia.superbean.http.ResponsStringData;
import com.evnenia.superbean.interfaces.QQIUiListener;
import com.evnenia.superbean.utils.DialogUtils;
import com.evnenia.superbean.utils.DpAndPxUtils;
import com.evnenia.superbean.utils.LogUtils;
import com.evnenia.superbean.utils.PreferenceHelper;
import com.evnenia.superbean.utils.QRCodeUtil;
import com.evnenia.superbean.utils.Utils;
import com.evnenia.superbean.utils.WxUtil;
import com.evnenia.superbean.view.RecyclerViewTwoDivider;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteFragment extends BaseFragment implements View.OnClickListener {

    private NestedScrollView mNsvInviteDetail;
    private TextView mTvInviteTitle, mTvInviteRuleContent, mTvInviteShareWechat, mTvInviteShareMoments, mTvInviteShareQq;
    private TextView mTvInviteFriendAmount, mTvInviteAccumulativeGetBean, mTvInviteCondition, mTvMoreFriendWaitInvite;

    private RecyclerView mRvInviteDetail;

    private ImageView mIvShareBg, mIvShareQrcode;
    private RelativeLayout mRlSharePic, mRlInvite;

    private LinearLayout mLlNoNetwork;

    public static InviteFragment newInstance() {
        return new InviteFragment();
    }

    /**
     * One-based page index; the scroll listener increments it before a request and a failed
     * request steps it back.
     */
    private int mPageNo = 1;
    /**
     * Sent as the page size; getInviteDetail's success compares against the literal 10 rather than
     * this field.
     */
    private int mPageSize = 10;
    /**
     * Rows from every loaded page accumulate here, and the adapter is handed this same list after
     * each page.
     */
    private List<InviteDetailBean.DataBean> mInviteDetailDatas = new ArrayList<>();
    private InviteDetailAdapter mInviteDetailAdapter;

    private Dialog mDialog;

    private IWXAPI api;

    private Tencent mTencent;

    /**
     * True while a scroll-triggered page request is outstanding; both getInviteDetail callbacks
     * clear it, except an empty page, where mIsDataOver stops paging instead.
     */
    private boolean mIsLoadingData;
    /**
     * Set once a page comes back empty; the scroll listener then stops asking for more pages.
     */
    private boolean mIsDataOver;

    /**
     * 1 shares to a WeChat chat, 2 to the WeChat timeline, 3 to QQ, as branched on in
     * transformBitmap.
     */
    private int mShareType;
    /**
     * Counts failed drawing-cache captures in getViewToImage; it only grows, so at most 11 capture
     * retries happen over the fragment's lifetime.
     */
    private int mShareErrorNum = 0;

    /**
     * Lock held from a share click until the share chain succeeds or fails, so repeated taps start
     * only one request.
     */
    private boolean mIsSharing;

    private Button mBtnNoNetworkRefresh;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //这个fragment允许状态栏范围内直接绘制
        ImmersionBar.setTitleBar(getActivity(), mTvInviteTitle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_invite;
    }

    /**
     * Binds every view field; initData and initEvent dereference these fields, so this must run
     * before them.
     */
    @Override
    protected void initView(View view) {
        mNsvInviteDetail = (NestedScrollView) view.findViewById(R.id.nsv_invite_detail);
        mTvInviteTitle = (TextView) view.findViewById(R.id.tv_invite_title);
        mTvInviteRuleContent = (TextView) view.findViewById(R.id.tv_invite_rule_content);
        mTvInviteShareWechat = (TextView) view.findViewById(R.id.tv_invite_share_wechat);
        mTvInviteShareMoments = (TextView) view.findViewById(R.id.tv_invite_share_moments);
        mTvInviteShareQq = (TextView) view.findViewById(R.id.tv_invite_share_qq);
        mTvInviteFriendAmount = (TextView) view.findViewById(R.id.tv_invite_friend_amount);
        mTvInviteAccumulativeGetBean = (TextView) view.findViewById(R.id.tv_invite_accumulative_get_bean);
        mTvInviteCondition = (TextView) view.findViewById(R.id.tv_invite_condition);
        mRvInviteDetail = (RecyclerView) view.findViewById(R.id.rv_invite_detail);
        mTvMoreFriendWaitInvite = (TextView) view.findViewById(R.id.tv_more_friend_wait_invite);

        mIvShareBg = (ImageView) view.findViewById(R.id.iv_share_bg);
        mIvShareQrcode = (ImageView) view.findViewById(R.id.iv_share_qrcode);
        mRlSharePic = (RelativeLayout) view.findViewById(R.id.rl_share_pic);

        mRlInvite = (RelativeLayout) view.findViewById(R.id.rl_invite);
        mLlNoNetwork = (LinearLayout) view.findViewById(R.id.ll_no_network);
        mBtnNoNetworkRefresh = (Button) view.findViewById(R.id.btn_no_network_refresh);
    }

    /**
     * Builds the list, one loading dialog shared by page loads and shares, and the WeChat and QQ
     * clients, then loads the first data.
     */
    @Override
    protected void initData() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRvInviteDetail.setLayoutManager(linearLayoutManager);
        int dividerHeight = DpAndPxUtils.dip2px(getActivity(), 1.0F);
        mRvInviteDetail.addItemDecoration(new RecyclerViewTwoDivider(getActivity(), LinearLayoutManager.VERTICAL, dividerHeight
                , ContextCompat.getColor(getActivity(), R.color.pale_gray_bg)));
        mInviteDetailAdapter = new InviteDetailAdapter(getActivity());
        mRvInviteDetail.setAdapter(mInviteDetailAdapter);

        mDialog = DialogUtils.createLoadingDialog(getActivity(), "");
        api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID");//传apk的Context 通过WXAPIFactory工厂，获取IWXApI实例
        api.registerApp("YOUR_WX_APP_ID");//将应用的appId注册到微信。
        // The QQ client is created once per fragment instance and reused if initData runs again.
        if (mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity());
        }

        mTvInviteShareWechat.setOnClickListener(this);
        mTvInviteShareMoments.setOnClickListener(this);
        mTvInviteShareQq.setOnClickListener(this);
        mRlSharePic.setOnClickListener(this);

        // Only getInviteRelevant's callbacks close this dialog; getInviteDetail never touches it.
        mDialog.show();
        getInviteRelevant();
        getInviteDetail();
    }

    @Override
    protected void initEvent() {
        mBtnNoNetworkRefresh.setOnClickListener(this);
        mNsvInviteDetail.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // getChildAt(0) on the layout manager needs at least one laid-out row, so paging
                // waits until the list has data.
                if (mInviteDetailDatas.size() > 0) {
                    int itemHeight = mRvInviteDetail.getLayoutManager().getChildAt(0).getHeight();
                    // Loads the next page when within three rows of the bottom: with content
                    // height 3000, viewport 1000 and rows of 100, it fires once scrollY passes
                    // 3000 - 1000 - 300 = 1700.
                    if (scrollY > v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight() - itemHeight * 3 && !mIsDataOver && !mIsLoadingData) {
                        // Set before the request so further scroll events during the load cannot
                        // start a duplicate page.
                        mIsLoadingData = true;
                        mPageNo++;
                        getInviteDetail();
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Each share button records its target and starts getShareData only when no share is
        // already running.
        switch (v.getId()) {
            case R.id.tv_invite_share_wechat:
                if (!mIsSharing) {
                    mIsSharing = true;
                    mDialog.show();
                    mShareType = 1;
                    getShareData(mShareType);
                }
                break;

            case R.id.tv_invite_share_moments:
                if (!mIsSharing) {
                    mIsSharing = true;
                    mDialog.show();
                    mShareType = 2;
                    getShareData(mShareType);
                }
                break;

            case R.id.tv_invite_share_qq:
                if (!mIsSharing) {
                    mIsSharing = true;
                    mDialog.show();
                    mShareType = 3;
                    getShareData(mShareType);
                }
                break;

            // Restores the main layout hidden by a -1 or -2 failure and reissues both requests
            // with the current page number.
            case R.id.btn_no_network_refresh:
                mRlInvite.setVisibility(View.VISIBLE);
                mLlNoNetwork.setVisibility(View.GONE);
                mTvInviteTitle.setVisibility(View.VISIBLE);
                mDialog.show();
                getInviteRelevant();
                getInviteDetail();
                break;

            default:
                break;
        }
    }

    /**
     * 获取邀请相关信息
     */
    private void getInviteRelevant() {
        // Fetches the invite summary; both callbacks close the loading dialog opened in initData
        // or by the refresh button.
        httpProxy.getInviteRelevant(new ResponsStringData() {
            @Override
            public void success(String data) {
                LogUtils.e(data);
                closeDialog();
                try {
                    // The response's data field is read as text and parsed again as its own object
                    // holding the counts and percentage.
                    JSONObject jsonObject = new JSONObject(data);
                    String dataRelevant = jsonObject.getString("data");
                    JSONObject jsonObjectRelevant = new JSONObject(dataRelevant);
                    mTvInviteFriendAmount.setText("" + jsonObjectRelevant.getInt("inviteNumber"));
                    mTvInviteAccumulativeGetBean.setText("" + jsonObjectRelevant.getInt("inviteTotalBean"));
                    // The condition line joins string resources with inviteNumber twice and
                    // percent followed by "%": with inviteNumber 3 and percent 10, the numbers
                    // appear as 3, 3 and 10%.
                    mTvInviteCondition.setText(getText(R.string.already_success_invite).toString() + jsonObjectRelevant.getInt("inviteNumber")
                            + getText(R.string.num_little_friend).toString()
                            + getText(R.string.in_all_get).toString()
                            + jsonObjectRelevant.getInt("inviteNumber") + getText(R.string.a).toString()
                            + jsonObjectRelevant.getInt("percent") + "%"
                            + getText(R.string.earnings).toString());
                    mTvInviteRuleContent.setText(getText(R.string.invite_rule_content_one).toString()
                            + jsonObjectRelevant.getInt("beanAmountForInvited")
                            + getText(R.string.invite_rule_content_two).toString()
                            + jsonObjectRelevant.getInt("percent")
                            + getText(R.string.invite_rule_content_three).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    mIsSharing = false;
                }
            }

            @Override
            public void failure(int errorCode, String data) {
                closeDialog();
                mIsSharing = false;
                // Code 10009 posts a MsgEvent of type 2 on the default EventBus for some other
                // subscriber; -1 or -2 swap the page for the no-network layout and hide the title;
                // anything else just shows the server message.
                if (errorCode == 10009) {
                    Utils.showToast(data);
                    MsgEvent msgEvent = new MsgEvent();
                    msgEvent.setType(2);
                    EventBus.getDefault().post(msgEvent);
                } else if (errorCode == -1 || errorCode == -2) {
                    mRlInvite.setVisibility(View.GONE);
                    mLlNoNetwork.setVisibility(View.VISIBLE);
                    mTvInviteTitle.setVisibility(View.GONE);
                } else {
                    Utils.showToast(data);
                }
            }
        });
    }

    /**
     * 获取邀请明细档案
     */
    private void getInviteDetail() {
        // Requests page mPageNo and appends its rows to the shared list.
        httpProxy.getInviteDetail(mPageNo, mPageSize, new ResponsJsonObjectData<InviteDetailBean>() {

            @Override
            public void success(InviteDetailBean object) {
                // An empty page ends paging and shows the hint that more friends are waiting to be
                // invited.
                if (object.getData().size() == 0) {
                    mIsDataOver = true;
                    mTvMoreFriendWaitInvite.setVisibility(View.VISIBLE);
                } else {
                    // A full page of 10 hides the hint; a shorter page leaves its visibility
                    // unchanged.
                    if (object.getData().size() == 10) {
                        mTvMoreFriendWaitInvite.setVisibility(View.GONE);
                    }
                    for (int i = 0; i < object.getData().size(); i++) {
                        mInviteDetailDatas.add(object.getData().get(i));
                    }
                    mInviteDetailAdapter.setData(mInviteDetailDatas);
                    mInviteDetailAdapter.notifyDataSetChanged();
                    mIsLoadingData = false;
                }
            }

            @Override
            public void failure(int errorCode, String data) {
                mIsLoadingData = false;
                // For page 1 a 10009 failure posts nothing here, so only later page loads raise
                // the type-2 event.
                if (mPageNo != 1 && errorCode == 10009) {
                    Utils.showToast(data);
                    MsgEvent msgEvent = new MsgEvent();
                    msgEvent.setType(2);
                    EventBus.getDefault().post(msgEvent);
                }
                // A failed scroll load steps back, so the next scroll asks for the same page again.
                if (mPageNo > 1) {
                    mPageNo--;
                }
            }
        });
    }

    /**
     * 获取分享数据
     */
    private void getShareData(final int shareType) {
        // Fetches the share target, draws the QR code and background into the hidden share layout,
        // then hands off to transformBitmap once the background image arrives.
        httpProxy.getShareData(new ResponsStringData() {
            @Override
            public void success(String data) {
                LogUtils.e(data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String dataShare = jsonObject.getString("data");
                    JSONObject resultJsonObject = new JSONObject(dataShare);
                    String inviteTargetUrl = resultJsonObject.getString("inviteTargetUrl");
                    String shareBigImg = resultJsonObject.getString("shareBigImg");
                    // The QR code encodes the target URL with the stored user_code appended as
                    // parentUserCode, drawn at size 300 with the launcher icon as its logo.
                    Bitmap mBitmap = QRCodeUtil.createQRCodeWithLogo(inviteTargetUrl + "?parentUserCode=" + PreferenceHelper.getStringParam("user_code"), 300, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                    mIvShareQrcode.setImageBitmap(mBitmap);

                    // The background path from the response is appended to a fixed host prefix;
                    // capture must wait for this load, because the picture is taken from the
                    // populated layout.
                    Glide.with(getActivity()).load("http://web.example" + shareBigImg).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            mIvShareBg.setImageBitmap(resource);

                            //生成二维码截图,需要先拿到这个图,拿到这个截图对象之后就可以发布了
                            transformBitmap(shareType);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            closeDialog();
                            mIsSharing = false;
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    closeDialog();
                    mIsSharing = false;
                }
            }

            @Override
            public void failure(int errorCode, String data) {
                closeDialog();
                mIsSharing = false;
                if (errorCode == 10009) {
                    MsgEvent msgEvent = new MsgEvent();
                    msgEvent.setType(2);
                    EventBus.getDefault().post(msgEvent);
                }
            }
        });
    }

    /**
     * Closes the dialog and clears mIsSharing first so every exit, including a failed capture,
     * releases the share lock.
     */
    private void transformBitmap(int shareType) {
        closeDialog();
        mIsSharing = false;
        Bitmap bitmap = getViewToImage(mRlSharePic, shareType);
        if (bitmap == null) {
            return;
        }
        // WeChat path: the full capture becomes the image and a 150x150 copy becomes the
        // thumbnail; the thumbnail is scaled before recycle because createScaledBitmap reads the
        // source pixels.
        if (shareType == 1 || shareType == 2) {
            WXImageObject imageObject = new WXImageObject(bitmap);//实例化微信的图片类型。
            WXMediaMessage mediaMessage = new WXMediaMessage();//创建一个微信Message的消息体。
            mediaMessage.mediaObject = imageObject;//将图片对象和图片缩略图对象添加到 mediaMessage 中
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);//根据需求对图片进行缩放再设置到mediaMessage中
            bitmap.recycle();
            mediaMessage.thumbData = WxUtil.bmpToByteArray(thumbBmp, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("img");
            req.message = mediaMessage;//把微信Message的消息对象放到请求中
            if (shareType == 1) {
                // Only the scene field differs between a chat share and a timeline share.
                req.scene = SendMessageToWX.Req.WXSceneSession;//分享到微信会话列表
            } else if (shareType == 2) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;//分享到微信朋友圈
            }
            // Stores 2 under wechat_back_type in preferences before the request is sent.
            PreferenceHelper.setIntParam("wechat_back_type", 2);
            api.sendReq(req);//发送消息到微信。
        } else if (shareType == 3) {
            // QQ path: the capture is written as sharePic.png in the external storage root and
            // that file's path is passed as imageLocalUrl; PNG is lossless, so the quality
            // argument 90 has no effect.
            try {
                File file = Environment.getExternalStorageDirectory();
                File file_save = new File(file, "sharePic.png");
                FileOutputStream fos = new FileOutputStream(file_save);
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                fos.close();

                Bundle params = new Bundle();
                params.putInt("req_type", 5);
                params.putString("imageLocalUrl", Environment.getExternalStorageDirectory() + "/sharePic.png");
                params.putString("appName", getText(R.string.app_name).toString());
                params.putInt("cflag", 0);
                mTencent.shareToQQ(getActivity(), params, new QQIUiListener(getActivity()));
            } catch (Exception e) {
                e.printStackTrace();
                Utils.showToast(getText(R.string.share_failure).toString());
            }
        }
    }

    /**
     * Makes a transaction tag of the type followed by the current time in milliseconds, or the
     * time alone for a null type.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Measures the view with unspecified specs, renders it through the drawing cache and returns a
     * copy. A null cache counts a failure and re-enters transformBitmap, so a successful retry
     * shares from the nested call while this call still returns null and the outer transformBitmap
     * returns early.
     */
    public Bitmap getViewToImage(View view, int shareType) {
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        if (view.getDrawingCache() == null) {
            mShareErrorNum++;
            if (mShareErrorNum < 12) {
                LogUtils.e("again");
                transformBitmap(shareType);
            }
            return null;
        }
        // Copying first lets the cache be destroyed and disabled without affecting the returned
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * Dismisses only a showing dialog, so several callbacks can call this in turn without extra
     * effect.
     */
    private void closeDialog() {
        if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
    }

}
