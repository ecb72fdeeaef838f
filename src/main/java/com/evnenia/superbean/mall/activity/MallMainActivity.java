/*
 * Builds a mall home screen from several independent server requests: banner image URLs, scrolling
 * notice strings, goods categories, the user's point total and a paged list of picked goods.
 * onCreate registers with the default EventBus, binds the views, starts all five requests, then
 * sets up both lists and the click and scroll listeners. Each callback fills its own field or
 * adapter whenever its response arrives. Scrolling the outer NestedScrollView near its bottom asks
 * for the next page, guarded by the mIsDataOver and mIsLoadingData flags that the request
 * callbacks also set. EventBus messages can refresh the points, reset paging and reload page one,
 * or close the screen.
 */
package com.evnenia.superbean.mall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnenia.superbean.Bean.UserBean;
import com.evnenia.superbean.R;
import com.evnenia.superbean.activity.BaseActivity;
import com.evnenia.superbean.activity.LoginNewActivity;
import com.evnenia.superbean.eventbus.MsgEvent;
import com.evnenia.superbean.http.ResponsJsonObjectData;
import com.evnenia.superbean.http.ResponsStringData;
import com.evnenia.superbean.mall.adapter.HandpickAdapter;
import com.evnenia.superbean.mall.adapter.MallGoodsCategoryAdapter;
import com.evnenia.superbean.mall.banner.GlideImageLoader;
import com.evnenia.superbean.mall.bean.GoodsListBean;
import com.evnenia.superbean.mall.bean.MallGoodsCategoryBean;
import com.evnenia.superbean.mall.bean.MallMainBannerBean;
import com.evnenia.superbean.utils.DpAndPxUtils;
import com.evnenia.superbean.utils.LogUtils;
import com.evnenia.superbean.utils.PreferenceHelper;
import com.evnenia.superbean.utils.TimeUtil;
import com.evnenia.superbean.utils.Utils;
import com.evnenia.superbean.view.MarqueeView;
import com.evnenia.superbean.view.RecyclerViewDivider;
import com.evnenia.superbean.view.SpaceItemDecoration;
import com.evnenia.superbean.view.dialog.MallRuleDialog;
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
 * Serves as its own click listener for the back, rule and detail views, and as the banner's click
 * listener.
 */
public class MallMainActivity extends BaseActivity implements View.OnClickListener,
        OnBannerListener {
    private ImageView mIvMallMainBack;
    private ImageView mIvMallMainRule;
    private Banner mBannerMallMain;
    private MarqueeView mMarqueeviewMallMain;
    private RecyclerView mRvMallGoodsCategory;
    private MallGoodsCategoryAdapter mMallGoodsCategoryAdapter;
    /**
     * Holds the latest category response; the category click handler reads from it by position, so
     * it stays null until categories have loaded.
     */
    private MallGoodsCategoryBean mMallGoodsCategoryBean;
    private TextView mTvMallMainBean;
    private TextView mTvMallMainConversionDetail;
    private RecyclerView mRvHandpickSuperiorProducts;
    private HandpickAdapter mHandpickAdapter;
    private NestedScrollView mNsvMallMain;
    /**
     * Each banner response appends to this list; it is never cleared here.
     */
    private List<String> mBannerImgDatas = new ArrayList<>();
    private List<String> mNoticeDatas = new ArrayList<>();
    /**
     * The 1-based page to request: scrolling raises it before a request, a failure lowers it but
     * never below 1, and message type 13 resets it to 1.
     */
    private int mPageNo = 1;
    private int mPageSize = 10;
    /**
     * Every loaded page is appended here, and the adapter is handed this same list after each
     * page.
     */
    private List<GoodsListBean.DataBean> mHandpickDatas = new ArrayList<>();
    /**
     * Set when a page comes back empty, which stops further loads from scrolling until message
     * type 13 clears it.
     */
    private boolean mIsDataOver;
    /**
     * Set by the scroll listener before a request and cleared by a non-empty success or a failure,
     * so scrolling starts at most one page request at a time.
     */
    private boolean mIsLoadingData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_main);
        // Registering first means onMsgEvent can receive messages for the screen's whole life;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        // initView must run first because initData and initEvent use the bound views, and
        // initEvent needs the category adapter that initData creates.
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        mIvMallMainBack = findViewById(R.id.iv_mall_main_back);
        mIvMallMainRule = findViewById(R.id.iv_mall_main_rule);
        mBannerMallMain = findViewById(R.id.banner_mall_main);
        mMarqueeviewMallMain = findViewById(R.id.marqueeview_mall_main);
        mRvMallGoodsCategory = findViewById(R.id.rv_mall_goods_category);
        mTvMallMainBean = findViewById(R.id.tv_mall_main_bean);
        mTvMallMainConversionDetail = findViewById(R.id.tv_mall_main_conversion_detail);
        mRvHandpickSuperiorProducts = findViewById(R.id.rv_handpick_superior_products);
        mNsvMallMain = findViewById(R.id.nsv_mall_main);
    }

    private void initData() {
        // The callbacks use the adapters created further down in this method, so they must not run
        // before it returns.
        getMallMainBanner();
        getConversionNotice();
        getMallGoodsCategory();
        getUserInfo();
        getHandpickSuperiorProducts();
        // Five categories per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 5,
                GridLayoutManager.VERTICAL, false);
        mRvMallGoodsCategory.setLayoutManager(gridLayoutManager);
        //设置分割线之间的间隔为10dp
        mRvMallGoodsCategory.addItemDecoration(new SpaceItemDecoration(
                DpAndPxUtils.dip2px(this, 10), 0, false, 1));
        mMallGoodsCategoryAdapter = new MallGoodsCategoryAdapter(this);
        mRvMallGoodsCategory.setAdapter(mMallGoodsCategoryAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRvHandpickSuperiorProducts.setLayoutManager(linearLayoutManager);
        mRvHandpickSuperiorProducts.addItemDecoration(new RecyclerViewDivider(this,
                LinearLayoutManager.VERTICAL, DpAndPxUtils.dip2px(this, 1),
                ContextCompat.getColor(this, R.color.shallow_gray_bg)));
        mHandpickAdapter = new HandpickAdapter(this);
        mRvHandpickSuperiorProducts.setAdapter(mHandpickAdapter);
        // Turning off nested scrolling lets the outer NestedScrollView scroll the whole page, so
        // paging is driven by that view's scroll listener.
        mRvHandpickSuperiorProducts.setNestedScrollingEnabled(false);
    }

    private void initEvent() {
        mIvMallMainBack.setOnClickListener(this);
        mIvMallMainRule.setOnClickListener(this);
        mTvMallMainConversionDetail.setOnClickListener(this);
        mMallGoodsCategoryAdapter.setOnItemClickListener(new MallGoodsCategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(MallMainActivity.this, GoodsListActivity.class);
                // The position indexes the data list of the stored response, which is the same
                // list the adapter was given.
                intent.putExtra("typeName", mMallGoodsCategoryBean.getData().get(position).getTypeName());
                intent.putExtra("typeValue", mMallGoodsCategoryBean.getData().get(position).getTypeValue());
                startActivity(intent);
            }
        });
        mNsvMallMain.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // With no row of the picked list laid out yet (no page shown, or an empty one)
                // there is no row height, so paging waits.
                View first = mRvHandpickSuperiorProducts.getLayoutManager().getChildAt(0);
                if (first == null) {
                    return;
                }
                int height = first.getHeight();
                // The first row's height stands for every row's height. Example: content 5000 px
                // tall, viewport 1800, row 200: the maximum scroll is 3200 and the threshold is
                // 3200 - 600 = 2600. A load starts once scrollY passes 2600, about three rows
                // before the bottom.
                if (scrollY > (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) - height * 3) {
                    if (!mIsDataOver && !mIsLoadingData) {
                        mIsLoadingData = true;
                        // The page number is raised before the request; a failed load steps it back.
                        ++mPageNo;
                        getHandpickSuperiorProducts();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_mall_main_back:
                finish();
                break;
            case R.id.iv_mall_main_rule:
                MallRuleDialog mallRuleDialog = new MallRuleDialog(this);
                mallRuleDialog.setCanceledOnTouchOutside(false);
                mallRuleDialog.show();
                break;
            case R.id.tv_mall_main_conversion_detail:
                // The "is_login" preference decides whether the tap opens the login screen or the
                // conversion detail screen.
                boolean isLogin = PreferenceHelper.getBooleanParam("is_login");
                if (!isLogin) {
                    startActivity(new Intent(this, LoginNewActivity.class));
                } else {
                    startActivity(new Intent(MallMainActivity.this, ConversionDetailActivity.class));
                }
                break;
            default:
                break;
        }
    }

    private void getMallMainBanner() {
        httpProxy.getMallMainBanner(3, 15, new ResponsJsonObjectData<MallMainBannerBean>() {
            @Override
            public void success(MallMainBannerBean mallMainBannerBean) {
                // Each image URL is appended to the existing list, which the banner is then
                // restarted with.
                for (int i = 0; i < mallMainBannerBean.getData().size(); i++) {
                    mBannerImgDatas.add(mallMainBannerBean.getData().get(i).getImgUrl());
                }
                mBannerMallMain.setImages(mBannerImgDatas).setImageLoader(new GlideImageLoader())
                        .setOnBannerListener(MallMainActivity.this).setBannerStyle(0).start();
                // The table-screen check runs only after a successful banner load.
                showTableScreen();
            }

            @Override
            public void failure(int errorCode, String msg) {
                Utils.showToast(msg);
            }
        });
    }

    @Override
    public void OnBannerClick(int position) {

    }

    private void showTableScreen() {
        // The dialog logic runs only when "kill_process" is true. If TimeUtil reports that now and
        // the stored "show_table_screen_time" are not the same day, "no_hint" is reset to false
        // and the dialog is shown. On the same day, the dialog is shown only while "no_hint" is
        // false.
        boolean kill_process = PreferenceHelper.getBooleanParam("kill_process");
        boolean no_hint = PreferenceHelper.getBooleanParam("no_hint");
        long show_table_screen_time = PreferenceHelper.getLongParam("show_table_screen_time");
        long curTimeMillis = System.currentTimeMillis();
        if (kill_process) {
            if (!TimeUtil.isSameDayOfMillis(curTimeMillis, show_table_screen_time)) {
                PreferenceHelper.setBooleanParam("no_hint", false);
                showTableScreenDialog();
            } else {
                if (!no_hint) {
                    showTableScreenDialog();
                }
            }
        }
    }

    private void showTableScreenDialog() {

    }

    private void getConversionNotice() {
        httpProxy.getMallConversionNotice(new ResponsStringData() {
            @Override
            public void success(String result) {
                // The raw response is logged before it is parsed.
                LogUtils.e(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A top-level "data" array is expected, and each element is cast to String.
                    // Malformed JSON or a missing "data" key lands in the catch, and the marquee
                    // keeps its previous content.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        mNoticeDatas.add((String) jsonArray.get(i));
                    }
                    mMarqueeviewMallMain.setContent(mNoticeDatas);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(int errorCode, String msg) {
                Utils.showToast(msg);
            }
        });
    }

    private void getMallGoodsCategory() {
        httpProxy.getMallGoodsCategory(new ResponsJsonObjectData<MallGoodsCategoryBean>() {
            @Override
            public void success(MallGoodsCategoryBean mallCategoryBean) {
                // The response is kept so the click handler can read typeName and typeValue by
                // position.
                mMallGoodsCategoryBean = mallCategoryBean;
                mMallGoodsCategoryAdapter.setData(mallCategoryBean.getData());
                mMallGoodsCategoryAdapter.notifyDataSetChanged();
            }

            @Override
            public void failure(int errorCode, String msg) {
                Utils.showToast(msg);
            }
        });
    }

    private void getUserInfo() {
        httpProxy.findUserInfo(new ResponsJsonObjectData<UserBean>() {
            @Override
            public void success(UserBean userBean) {
                // The point total is both shown and cached under the "user_bean" preference.
                int integralSum = userBean.getData().getIntegralSum();
                mTvMallMainBean.setText(integralSum + "");
                PreferenceHelper.setIntParam("user_bean", userBean.getData().getIntegralSum());
            }

            @Override
            public void failure(int errorCode, String msg) {
                // Only these two codes get a response: a toast, a MsgEvent of type 0 posted to
                // other subscribers, and the screen closing. Any other failure code is ignored.
                if (errorCode == 0x101 || errorCode == 0x102) {
                    Utils.showToast(msg);
                    MsgEvent msgEvent = new MsgEvent();
                    msgEvent.setType(0);
                    EventBus.getDefault().post(msgEvent);
                    finish();
                }
            }
        });
    }

    private void getHandpickSuperiorProducts() {
        httpProxy.getHandpickSuperiorProducts(mPageNo, mPageSize, new ResponsJsonObjectData<GoodsListBean>() {
            @Override
            public void success(GoodsListBean goodsListBean) {
                // An empty page marks the end of the data, and that alone blocks further loads
                // from scrolling.
                if (goodsListBean.getData().size() == 0) {
                    mIsDataOver = true;
                } else {
                    for (int i = 0; i < goodsListBean.getData().size(); i++) {
                        // New items are appended to the accumulated list, and the whole list is
                        // redrawn.
                        mHandpickDatas.add(goodsListBean.getData().get(i));
                    }
                    mHandpickAdapter.setData(mHandpickDatas);
                    mHandpickAdapter.notifyDataSetChanged();
                    mIsLoadingData = false;
                }
            }

            @Override
            public void failure(int errorCode, String msg) {
                Utils.showToast(msg);
                mIsLoadingData = false;
                // A page number raised by the scroll is stepped back, so the next scroll asks for
                // the same page again.
                if (mPageNo > 1) {
                    mPageNo--;
                }
            }
        });
    }

    /**
     * MAIN mode delivers messages on the UI thread, so the views and paging fields are changed
     * there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msgEvent) {
        switch (msgEvent.getType()) {
            case 1:
                getUserInfo();
                break;
            case 12:
                finish();
                break;
            case 13:
                // Reloads the point total and restarts paging from page one. The flags, page
                // number and size are reset and earlier items are cleared before the request.
                getUserInfo();
                mIsLoadingData = false;
                mIsDataOver = false;
                mPageNo = 1;
                mPageSize = 10;
                mHandpickDatas.clear();
                getHandpickSuperiorProducts();
                break;
            case 14:
                finish();
                break;
            case 16:
                getUserInfo();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Banner auto-play runs only between onStart and onStop, while the screen is visible.
        mBannerMallMain.startAutoPlay();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mBannerMallMain.stopAutoPlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
