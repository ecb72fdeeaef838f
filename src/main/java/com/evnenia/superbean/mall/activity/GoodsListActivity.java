/*
 * Lists the mall items of one category and pages through them while the user scrolls. initData
 * sets up the RecyclerView and requests page 1. The scroll listener asks for the next page once
 * the last item is in view, and getMallGoodsList appends each page to mGoodsListDatas and hands
 * that list to the adapter. mIsLoadingData prevents overlapping scroll loads, and mIsDataOver
 * stops paging once a page comes back empty. EventBus messages from the detail screen either close
 * this screen or reset paging and reload from page 1.
 */
package com.evnenia.superbean.mall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.evnenia.superbean.R;
import com.evnenia.superbean.activity.BaseActivity;
import com.evnenia.superbean.eventbus.MsgEvent;
import com.evnenia.superbean.http.ResponsJsonObjectData;
import com.evnenia.superbean.mall.adapter.GoodsListAdapter;
import com.evnenia.superbean.mall.bean.GoodsListBean;
import com.evnenia.superbean.utils.DpAndPxUtils;
import com.evnenia.superbean.utils.Utils;
import com.evnenia.superbean.view.RecyclerViewDivider;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 作用：商城商品列表页面
 */
public class GoodsListActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mIvGoodsListBack;
    private TextView mTvGoodsListTitle;
    private RecyclerView mRvGoodsList;
    private FrameLayout mFlGoodsListTitle;

    /**
     * Page numbers start at 1, and every page asks for 10 items.
     */
    private int mPageNo = 1;
    private int mPageSize = 10;

    private GoodsListAdapter mGoodsListAdapter;
    /**
     * True while a scroll-started request is in flight; cleared by a non-empty success, by a
     * failure, or by a reload event.
     */
    private boolean mIsLoadingData;
    /**
     * Set when a page comes back empty, and it alone blocks further scroll loads until a reload
     * event clears it.
     */
    private boolean mIsDataOver;
    /**
     * Holds the rows of every page loaded so far, and the same list is passed to the adapter after
     * each page.
     */
    private List<GoodsListBean.DataBean> mGoodsListDatas = new ArrayList<>();

    private int mTypeValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_list);
        EventBus.getDefault().register(this);
        initView();
        initData();
        initEvent();
        ImmersionBar.with(this)
                .keyboardEnable(false)
                .statusBarDarkFont(true, 0.2f)
                .init();
        ImmersionBar.setTitleBar(this, mFlGoodsListTitle);
    }

    //初始化控件
    private void initView() {
        mFlGoodsListTitle = (FrameLayout) findViewById(R.id.fl_goods_list_title);
        mIvGoodsListBack = (ImageView) findViewById(R.id.iv_goods_list_back);
        mTvGoodsListTitle = (TextView) findViewById(R.id.tv_goods_list_title);
        mRvGoodsList = (RecyclerView) findViewById(R.id.rv_goods_list);
    }

    //初始化数据
    private void initData() {
        Intent intent = getIntent();
        String typeName = intent.getStringExtra("typeName");
        // The category value selects which items the request returns; it is 0 when the extra is
        // missing.
        mTypeValue = intent.getIntExtra("typeValue", 0);

        mTvGoodsListTitle.setText(typeName);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRvGoodsList.setLayoutManager(manager);
        // The 1 dp divider height is converted to pixels for this screen's density.
        int dividerPx = DpAndPxUtils.dip2px(this, 1);
        mRvGoodsList.addItemDecoration(new RecyclerViewDivider(this, LinearLayoutManager.VERTICAL, dividerPx, ContextCompat.getColor(this, R.color.shallow_gray_bg)));
        mGoodsListAdapter = new GoodsListAdapter(this);
        mRvGoodsList.setAdapter(mGoodsListAdapter);

        // The first page is requested directly rather than through the scroll listener, so
        // mIsLoadingData is not set for it.
        getMallGoodsList();
    }

    //初始化事件
    private void initEvent() {
        mIvGoodsListBack.setOnClickListener(this);
        mRvGoodsList.addOnScrollListener(new RecyclerView.OnScrollListener() {//滑动recyclerView的监听加载更多数据
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int visibleItemCount = layoutManager.getChildCount();
                int totalCount = layoutManager.getItemCount();
                int first = layoutManager.findFirstVisibleItemPosition();

                // Loads only on a downward scroll once the last item is visible. For example, 10
                // visible items starting at position 5 with 15 in total give 15 >= 15, so page 2
                // is requested.
                if (dy > 0) {
                    if (!mIsDataOver) {
                        if (!mIsLoadingData) {
                            if ((visibleItemCount + first) >= totalCount) {
                                mIsLoadingData = true;
                                // The page number is raised before the request; the failure
                                // callback lowers it again.
                                mPageNo++;
                                getMallGoodsList();
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case  R.id.iv_goods_list_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 获取商品列表的请求
     */
    private void getMallGoodsList() {
        httpProxy.getMallGoodsList(mTypeValue, mPageNo, mPageSize, new ResponsJsonObjectData<GoodsListBean>() {
            @Override
            public void success(GoodsListBean goodsListBean) {
                // An empty page ends paging by setting mIsDataOver, and no rows are added.
                if (goodsListBean.getData().size()==0){
                    mIsDataOver = true;
                }else {
                    for (int i=0;i< goodsListBean.getData().size();i++){
                        mGoodsListDatas.add(goodsListBean.getData().get(i));
                    }

                    // The whole accumulated list goes to the adapter, followed by a full refresh
                    // rather than an insert of only the new rows.
                    mGoodsListAdapter.setData(mGoodsListDatas);
                    mGoodsListAdapter.notifyDataSetChanged();

                    mIsLoadingData = false;
                }
            }

            @Override
            public void failure(int code, String errMsg) {
                Utils.showToast(errMsg);
                // Clears the loading flag and steps back the page number the scroll raised, so the
                // next scroll retries the same page.
                mIsLoadingData = false;
                if (mPageNo > 1){
                    mPageNo--;
                }

            }

        });
    }

    //监听到eventBus
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msgEvent){
        int type = msgEvent.getType();

        // Type 2, which GoodsDetailActivity posts on codes 257 and 258, and type 14 both close
        // this screen.
        if (type==2){
            finish();
        }else  if (type==14){
            finish();
        }else if (type==13||type==16){//兑换后重新加载商品列表
            mIsLoadingData = false;
            mIsDataOver = false;
            mPageNo = 1;
            mPageSize = 10;
            mGoodsListDatas.clear();
            getMallGoodsList();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

}
