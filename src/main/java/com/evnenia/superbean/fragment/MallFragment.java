/*
 * Builds a shop screen with an image banner, a scrolling notice line, a five-column category grid,
 * a paged list of picked goods and a once-a-day pop-up ad. initData shows a loading dialog,
 * registers with EventBus and starts five requests. Only the banner callbacks close that dialog,
 * and only a banner success goes on to the pop-up ad check. Scrolling the outer NestedScrollView
 * loads further pages of picked goods. That paging state (mPageNo, mIsLoadingData, mIsDataOver,
 * mHandpickDatas) is shared between the scroll listener, the picked-goods callbacks and
 * onMsgEvent, and event 13 resets it to page one.
 */
package com.evnenia.superbean.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gyf.barlibrary.ImmersionBar;
import com.evnenia.superbean.Bean.UserInfoBean;
import com.evnenia.superbean.R;
import com.evnenia.superbean.activity.NetLinkActivity;
import com.evnenia.superbean.eventbus.MsgEvent;
import com.evnenia.superbean.http.ResponsJsonObjectData;
import com.evnenia.superbean.http.ResponsStringData;
import com.evnenia.superbean.mall.activity.GoodsListActivity;
import com.evnenia.superbean.mall.adapter.HandpickAdapter;
import com.evnenia.superbean.mall.adapter.MallGoodsCategoryAdapter;
import com.evnenia.superbean.mall.banner.GlideImageLoader;
import com.evnenia.superbean.mall.bean.GoodsListBean;
import com.evnenia.superbean.mall.bean.MallGoodsCategoryBean;
import com.evnenia.superbean.mall.bean.MallMainBannerBean;
import com.evnenia.superbean.utils.DialogUtils;
import com.evnenia.superbean.utils.DpAndPxUtils;
import com.evnenia.superbean.utils.LogUtils;
import com.evnenia.superbean.utils.PreferenceHelper;
import com.evnenia.superbean.utils.TimeUtil;
import com.evnenia.superbean.utils.Utils;
import com.evnenia.superbean.view.MarqueeView;
import com.evnenia.superbean.view.RecyclerViewDivider;
import com.evnenia.superbean.view.SpaceItemDecoration;
import com.evnenia.superbean.view.dialog.MallRuleDialog;
import com.evnenia.superbean.view.dialog.TableScreenDialog;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城
 */
public class MallFragment extends BaseFragment implements View.OnClickListener, OnBannerListener {

    private FrameLayout mFlMallMainTitle;
    private ImageView mIvMallMainRule;
    private Banner mBannerMallMain;
    private MarqueeView mMarqueeviewMallMain;
    private RecyclerView mRvMallGoodsCategory;
    private RecyclerView mRvHandpickSuperiorProducts;
    private NestedScrollView mNsvMallMain;
    private LinearLayout mLlNoNetwork;
    private Button mBtnNoNetworkRefresh;

    /**
     * Set by events 13 and 16 and consumed once by onResume, which then posts a type 3 event that
     * this fragment's own subscriber also receives.
     */
    private boolean isConversionSuccess;
    /**
     * Created in initData; only the banner request's callbacks dismiss it, through closeDialog.
     */
    private Dialog mDialog;

    /**
     * Each banner success appends image URLs here and hands the whole list to the Banner.
     */
    private List<String> mBannerImgDatas = new ArrayList<>();
    private List<String> mNoticeDatas = new ArrayList<>();

    /**
     * Last banner response; OnBannerClick reads its link by the clicked banner position.
     */
    private MallMainBannerBean mMallMainBannerBean;
    /**
     * Last category response; the item click reads typeName and typeValue from it by grid
     * position.
     */
    private MallGoodsCategoryBean mMallGoodsCategoryBean;
    private MallGoodsCategoryAdapter mMallGoodsCategoryAdapter;

    private HandpickAdapter mHandpickAdapter;//为你精选adapter
    /**
     * Set by the scroll listener before a page request, and cleared by a non-empty page, by a
     * failure and by event 13. An empty page leaves it set, but mIsDataOver alone then stops
     * further requests.
     */
    private boolean mIsLoadingData;//是否正在加载数据
    /**
     * Set once a page comes back empty; only event 13 clears it again.
     */
    private boolean mIsDataOver;//数据是否加载完毕
    /**
     * One-based page index. The scroll listener raises it before each request, and a failed
     * request steps it back.
     */
    private int mPageNo = 1;
    private int mPageSize = 10;
    /**
     * Holds every page loaded so far; the whole list is handed to mHandpickAdapter after each
     * non-empty page.
     */
    private List<GoodsListBean.DataBean> mHandpickDatas = new ArrayList<>();

    private TableScreenDialog mTableScreenDialog;
    /**
     * Lets onResume know the pop-up ad should be dismissed on return to this screen.
     */
    private boolean mIsTableScreenShow;//首页弹窗广告dialog是否处于显示状态

    public static MallFragment newInstance() {
        return new MallFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mall;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mFlMallMainTitle must already be bound here, since it is passed straight to
        // ImmersionBar.
        ImmersionBar.setTitleBar(getActivity(), mFlMallMainTitle);
    }

    @Override
    protected void initView(View view) {
        mFlMallMainTitle = (FrameLayout) view.findViewById(R.id.fl_mall_main_title);
        mIvMallMainRule = (ImageView) view.findViewById(R.id.iv_mall_main_rule);
        mBannerMallMain = (Banner) view.findViewById(R.id.banner_mall_main);
        mMarqueeviewMallMain = (MarqueeView) view.findViewById(R.id.marqueeview_mall_main);
        mRvMallGoodsCategory = (RecyclerView) view.findViewById(R.id.rv_mall_goods_category);
        mRvHandpickSuperiorProducts = (RecyclerView) view.findViewById(R.id.rv_handpick_superior_products);
        mNsvMallMain = (NestedScrollView) view.findViewById(R.id.nsv_mall_main);
        mLlNoNetwork = (LinearLayout) view.findViewById(R.id.ll_no_network);
        mBtnNoNetworkRefresh = (Button) view.findViewById(R.id.btn_no_network_refresh);
    }

    @Override
    protected void initData() {
        // This loading dialog is closed only when the banner request finishes, whatever happens to
        // the other four requests.
        mDialog = DialogUtils.createLoadingDialog(getActivity(), "");
        EventBus.getDefault().register(this);
        mDialog.show();
        getMallMainBanner();
        getConversionNotice();
        getMallGoodsCategory();
        getUserInfo();
        getHandpickSuperiorProducts();
        // The category grid has five columns.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 5, LinearLayoutManager.VERTICAL, false);
        mRvMallGoodsCategory.setLayoutManager(gridLayoutManager);
        // The 10 dp spacing is converted to pixels for the current screen density.
        mRvMallGoodsCategory.addItemDecoration(new SpaceItemDecoration(DpAndPxUtils.dip2px(getActivity(), 10f), 0, false, 1));
        // The adapters are created after the requests start, so their success callbacks depend on
        // arriving after initData has returned.
        mMallGoodsCategoryAdapter = new MallGoodsCategoryAdapter(getActivity());
        mRvMallGoodsCategory.setAdapter(mMallGoodsCategoryAdapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRvHandpickSuperiorProducts.setLayoutManager(linearLayoutManager);
        // A 1 dp divider in the light gray background color separates the picked goods.
        int dimen = DpAndPxUtils.dip2px(getActivity(), 1f);
        mRvHandpickSuperiorProducts.addItemDecoration(new RecyclerViewDivider(getActivity(), LinearLayoutManager.VERTICAL, dimen, ContextCompat.getColor(getActivity(), R.color.shallow_gray_bg)));
        mHandpickAdapter = new HandpickAdapter(getActivity());
        mRvHandpickSuperiorProducts.setAdapter(mHandpickAdapter);
        // With nested scrolling off, the list moves with the outer NestedScrollView, whose scroll
        // listener is what drives paging.
        mRvHandpickSuperiorProducts.setNestedScrollingEnabled(false);
    }

    @Override
    protected void initEvent() {
        mIvMallMainRule.setOnClickListener(this);
        mBtnNoNetworkRefresh.setOnClickListener(this);

        // Needs mMallGoodsCategoryAdapter, which initData creates.
        mMallGoodsCategoryAdapter.setOnItemClickListener(new MallGoodsCategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), GoodsListActivity.class);
                // The position indexes the same data list that was handed to the adapter, so both
                // stay in step.
                intent.putExtra("typeName", mMallGoodsCategoryBean.getData().get(position).getTypeName());
                intent.putExtra("typeValue", mMallGoodsCategoryBean.getData().get(position).getTypeValue());
                startActivity(intent);
            }
        });

        mNsvMallMain.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            //当滚动到底部时不断加载数据
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                //得到HandpickAdapter的item的高度
                RecyclerView.LayoutManager manager = mRvHandpickSuperiorProducts.getLayoutManager();
                // The first attached item stands in for the height of every item.
                View view = manager.getChildAt(0);
                if (view == null) {//列表中还没有item
                    return;
                }
                // For example, with content 3000 px tall, a 1000 px viewport and 200 px items, the
                // threshold is 3000 - 1000 - 600 = 1400, so a scrollY of 1450 asks for the next
                // page.
                int height = view.getHeight();
                //在最底部少3个item时加载更多
                if (scrollY > (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight() - (height * 3))) {
                    if (!mIsDataOver && !mIsLoadingData) { //确保没有正在发送请求并且数据没有加载完毕
                        mIsLoadingData = true;
                        // The page number is raised before the request so that the request reads
                        // the new value; the failure callback undoes this.
                        mPageNo++;
                        getHandpickSuperiorProducts();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_mall_main_rule:
                MallRuleDialog mallRuleDialog = new MallRuleDialog(getActivity());
                mallRuleDialog.setCanceledOnTouchOutside(false);
                mallRuleDialog.show();
                break;
            case R.id.btn_no_network_refresh://无网络时的重新加载
                // The views hidden by the banner's network-failure branch are shown again.
                mLlNoNetwork.setVisibility(View.GONE);
                mFlMallMainTitle.setVisibility(View.VISIBLE);
                mNsvMallMain.setVisibility(View.VISIBLE);
                mDialog.show();
                getMallMainBanner();
                getConversionNotice();
                getMallGoodsCategory();
                getUserInfo();
                // Asks for the current mPageNo and not page one, and adds to the items already
                // loaded.
                getHandpickSuperiorProducts();
                break;
        }
    }

    @Override
    public void OnBannerClick(int position) {
        // An empty link means the banner is not clickable.
        if (!"".equals(mMallMainBannerBean.getData().get(position).getLinkUrl())) {
            Intent intentWebView = new Intent(getActivity(), NetLinkActivity.class);
            intentWebView.putExtra("webPath", mMallMainBannerBean.getData().get(position).getLinkUrl());
            startActivity(intentWebView);
        }
    }

    private void getMallMainBanner() {
        httpProxy.getMallMainBanner(3, 15, new ResponsJsonObjectData<MallMainBannerBean>() {
            @Override
            public void success(MallMainBannerBean result) {
                // Closes the loading dialog before anything else, so a failure further down this
                // callback still leaves it dismissed.
                closeDialog();
                mMallMainBannerBean = result;
                // URLs are appended in response order.
                for (int i = 0; i < result.getData().size(); i++) {
                    mBannerImgDatas.add(result.getData().get(i).getImgUrl());
                }
                mBannerMallMain.setImages(mBannerImgDatas)
                        .setImageLoader(new GlideImageLoader())
                        .setOnBannerListener(MallFragment.this)
                        .setBannerStyle(0)
                        .start();

                // The pop-up ad is only considered after the banner loads.
                showTableScreen();
            }

            @Override
            public void failure(int code, String msg) {
                closeDialog();
                // Codes -1 and -2 are treated as network failure. The other requests stay silent
                // on these codes, leaving this page to show the no-network layout.
                if (code == -1 || code == -2) {//网络异常时显示无网络页面
                    mLlNoNetwork.setVisibility(View.VISIBLE);
                    mFlMallMainTitle.setVisibility(View.GONE);
                    mNsvMallMain.setVisibility(View.GONE);
                } else {
                    Utils.showToast(msg);
                }
            }
        });
    }

    //显示首页弹窗广告
    private void showTableScreen() {
        boolean kill_process = PreferenceHelper.getBooleanParam("kill_process");
        boolean no_hint = PreferenceHelper.getBooleanParam("no_hint");
        long showTime = PreferenceHelper.getLongParam("show_table_screen_time");
        long currentTime = System.currentTimeMillis();
        // No pop-up is ever asked for unless kill_process is true. showTableScreenDialog sets it
        // back to false, so each time kill_process is set true allows at most one pop-up.
        if (kill_process) {
            // On a new day the "no hint" choice is reset and the ad is requested. On the same day
            // it is requested only if that choice is not set.
            if (!TimeUtil.isSameDayOfMillis(currentTime, showTime)) {//是否是同一天
                PreferenceHelper.setBooleanParam("no_hint", false);
                getTableScreen();//请求首页弹窗广告接口
            } else {
                if (!no_hint) {//是否不再提示
                    getTableScreen();//请求首页弹窗广告接口
                }
            }
        }
    }

    //请求首页弹窗广告接口
    private void getTableScreen() {
        httpProxy.getTableScreen(new ResponsStringData() {
            @Override
            public void success(String result) {
                LogUtils.e(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optString gives an empty string for a missing key, and parsing that throws
                    // the JSONException caught below.
                    String dataResp = jsonObject.optString("data");
                    // An empty object means there is no ad to show.
                    if (dataResp == null || "{}".equals(dataResp)) {
                        return;
                    }
                    JSONObject object = new JSONObject(dataResp);
                    String advImg = object.optString("advImg");
                    String linkUrl = object.optString("linkUrl");
                    showTableScreenDialog(advImg, linkUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(int code, String msg) {

            }
        });
    }

    //首页弹窗广告显示
    private void showTableScreenDialog(String advImg, String linkUrl) {
        // Stores the time the ad was shown, which showTableScreen compares against on later loads.
        PreferenceHelper.setLongParam("show_table_screen_time", System.currentTimeMillis());//记录本次弹窗显示的时间
        PreferenceHelper.setBooleanParam("kill_process", false);
        mTableScreenDialog = new TableScreenDialog(getActivity(), advImg, linkUrl);
        mTableScreenDialog.setCanceledOnTouchOutside(false);
        mTableScreenDialog.show();
        mIsTableScreenShow = true;
    }

    //实时兑换公告
    private void getConversionNotice() {
        httpProxy.getMallConversionNotice(new ResponsStringData() {
            @Override
            public void success(String result) {
                LogUtils.e(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing or non-array "data" field throws and is caught below, leaving the
                    // marquee unchanged.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Notices are appended to the entries from earlier calls.
                        mNoticeDatas.add((String) jsonArray.get(i));
                    }
                    mMarqueeviewMallMain.setContent(mNoticeDatas);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(int code, String msg) {
                if (code != -1 && code != -2) {
                    Utils.showToast(msg);
                }
            }
        });
    }

    //获取商城商品分类
    private void getMallGoodsCategory() {
        httpProxy.getMallGoodsCategory(new ResponsJsonObjectData<MallGoodsCategoryBean>() {
            @Override
            public void success(MallGoodsCategoryBean result) {
                mMallGoodsCategoryBean = result;
                // The adapter receives the same list the item click reads from.
                mMallGoodsCategoryAdapter.setData(result.getData());
                mMallGoodsCategoryAdapter.notifyDataSetChanged();
            }

            @Override
            public void failure(int code, String msg) {
                if (code != -1 && code != -2) {
                    Utils.showToast(msg);
                }
            }
        });
    }

    //获取用户信息
    private void getUserInfo() {
        httpProxy.getUserInfo(new ResponsJsonObjectData<UserInfoBean>() {
            @Override
            public void success(UserInfoBean result) {
                // Stores the user's integralSum under the key "user_bean".
                PreferenceHelper.setIntParam("user_bean", result.getData().getIntegralSum());//保存当前用户大豆数
            }

            @Override
            public void failure(int code, String msg) {
                // Code 10009 posts a type 2 event for other subscribers; onMsgEvent here does not
                // handle type 2. Codes 10020, -1 and -2 show no toast.
                if (code == 10009) {
                    Utils.showToast(msg);
                    MsgEvent msgEvent = new MsgEvent();
                    msgEvent.setType(2);
                    EventBus.getDefault().post(msgEvent);
                } else if (code != -1 && code != -2 && code != 10020) {
                    Utils.showToast(msg);
                }
            }
        });
    }

    //获取为你精心推荐的商品集合
    private void getHandpickSuperiorProducts() {
        httpProxy.getHandpickSuperiorProducts(mPageNo, mPageSize, new ResponsJsonObjectData<GoodsListBean>() {
            @Override
            public void success(GoodsListBean result) {
                // An empty page marks the end of the data; the page number is not stepped back.
                if (result.getData().size() == 0) {
                    mIsDataOver = true;
                } else {
                    // New items go after the earlier pages, and the adapter is then given the
                    // whole accumulated list.
                    for (int i = 0; i < result.getData().size(); i++) {
                        mHandpickDatas.add(result.getData().get(i));//为你精选
                    }
                    mHandpickAdapter.setData(mHandpickDatas);//为你精选adapter
                    mHandpickAdapter.notifyDataSetChanged();
                    mIsLoadingData = false;
                }
            }

            @Override
            public void failure(int code, String msg) {
                if (code != -1 && code != -2) {
                    Utils.showToast(msg);
                }
                // The flag is cleared on failure too, and a page number raised by the scroll is
                // stepped back, so a later scroll asks for the same page again.
                mIsLoadingData = false;
                // Never lowers the page below one.
                if (mPageNo > 1) {
                    mPageNo--;
                }
            }
        });
    }

    //关闭网络请求dialog
    private void closeDialog() {
        // The dialog is null only before initData has run.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onStart() {
        // Autoplay runs only while the fragment is started; onStop pauses it.
        super.onStart();
        //开始轮播
        mBannerMallMain.startAutoPlay();

    }

    @Override
    public void onStop() {
        super.onStop();
        //结束轮播
        mBannerMallMain.stopAutoPlay();
    }

    /**
     * EventBus接收信号
     *
     * @param msgEvent 事件Event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msgEvent) {
        // Types 1 and 3 reload user info. Type 13 also marks a conversion and reloads the picked
        // goods from page one into an emptied list. Type 16 only marks a conversion, so the next
        // onResume posts type 3.
        int type = msgEvent.getType();
        switch (type) {
            case 1:
            case 3:
                getUserInfo();//获取用户信息
                break;
            case 13:
                isConversionSuccess = true;
                mIsLoadingData = false;
                mIsDataOver = false;
                mPageNo = 1;
                mPageSize = 10;
                // The list is emptied before the request so the first page is not added after the
                // old items.
                mHandpickDatas.clear();
                getHandpickSuperiorProducts();//获取为你精心推荐的商品集合
                break;
            case 16:
                isConversionSuccess = true;
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initData.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before posting, so each conversion triggers just one user-info
        // refresh on return.
        if (isConversionSuccess) {
            isConversionSuccess = false;
            MsgEvent msgEvent = new MsgEvent();
            msgEvent.setType(3);
            EventBus.getDefault().post(msgEvent);
        }

        //首页弹窗广告dialog显示时关闭
        if (mIsTableScreenShow && mTableScreenDialog != null && mTableScreenDialog.isShowing()) {
            // The flag is cleared together with the dismiss so a later resume does not try again.
            mIsTableScreenShow = false;
            mTableScreenDialog.dismiss();
        }
    }
}
