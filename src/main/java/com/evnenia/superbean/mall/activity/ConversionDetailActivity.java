/*
 * Shows a paged list of exchange records, requested ten at a time through httpProxy with a 1-based
 * page number. Each non-empty page is appended to one shared list, and that list is handed back to
 * the adapter. A scroll listener asks for the next page when the last row is visible during a
 * downward scroll. mIsLoadingData and mIsDataOver stop duplicate or needless requests. An empty
 * first page swaps the list for a no-record panel. Failures show a toast and undo the page step,
 * and codes 257 or 258 also post an event and close the screen.
 */
package com.evnenia.superbean.mall.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.evnenia.superbean.R;
import com.evnenia.superbean.activity.BaseActivity;
import com.evnenia.superbean.eventbus.MsgEvent;
import com.evnenia.superbean.http.ResponsJsonObjectData;
import com.evnenia.superbean.mall.adapter.ConversionDetailAdapter;
import com.evnenia.superbean.mall.bean.ConversionDetailBean;
import com.evnenia.superbean.utils.DpAndPxUtils;
import com.evnenia.superbean.utils.Utils;
import com.evnenia.superbean.view.RecyclerViewDivider;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * @Title: 兑换记录的Activity
 */

public class ConversionDetailActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout mFlConversionDetailTitle;
    private ImageView mIvConversionDetailBack;
    private RecyclerView mRvConversionDetail;
    private ConversionDetailAdapter mConversionDetailAdapter;
    /**
     * Raised by the scroll listener before each request, and lowered again on failure so the same
     * page is retried.
     */
    private int mPageNo = 1;
    private int mPageSize = 10;
    /**
     * Set only when a page after the first comes back empty, and never cleared, so paging stops
     * for the life of this screen.
     */
    private boolean mIsDataOver;
    /**
     * True while a scroll-triggered request is in flight; the first load from initData does not
     * set it.
     */
    private boolean mIsLoadingData;
    /**
     * Collects every page received; the adapter is given this same list after each append.
     */
    private List<ConversionDetailBean.DataBean> mConversionDetailDatas = new ArrayList<>();
    private LinearLayout mLlNoRecord;
    private TextView mTvNoRecord;
    private Button mBtnNoRecordGo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversion_detail);

        initView();

        initData();

        initEvent();

        ImmersionBar.with(this).keyboardEnable(false).statusBarDarkFont(true,0.2f).init();
        ImmersionBar.setTitleBar(this, mFlConversionDetailTitle);
    }

    private void initView() {
        //标题
        mFlConversionDetailTitle = (FrameLayout) findViewById(R.id.fl_conversion_detail_title);
        mIvConversionDetailBack = (ImageView) findViewById(R.id.iv_conversion_detail_back);

        //兑换记录
        mRvConversionDetail = (RecyclerView) findViewById(R.id.rv_conversion_detail);

        //无记录显示内容
        mLlNoRecord = (LinearLayout) findViewById(R.id.ll_no_record);
        mTvNoRecord = (TextView) findViewById(R.id.tv_no_record);
        mBtnNoRecordGo = (Button) findViewById(R.id.btn_no_record_go);
    }

    private void initData() {
        //设置RecycleView显示模型
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRvConversionDetail.setLayoutManager(layoutManager);
        // Converts 1 dp to pixels to use as the divider's thickness.
        int size = DpAndPxUtils.dip2px(this,1);
        mRvConversionDetail.addItemDecoration(new RecyclerViewDivider(this, LinearLayoutManager.VERTICAL, size,
                ContextCompat.getColor(this, R.color.shallow_gray_bg)));
        mConversionDetailAdapter = new ConversionDetailAdapter(this);
        mRvConversionDetail.setAdapter(mConversionDetailAdapter);

        // Loads page 1; every later page is requested from the scroll listener.
        getConversionDetail();
    }

    private void initEvent() {
        mIvConversionDetailBack.setOnClickListener(this);
        mBtnNoRecordGo.setOnClickListener(this);
        mRvConversionDetail.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast relies on the LinearLayoutManager installed in initData.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // Only downward scrolls can trigger paging, so scrolling back up never sends a
                // request.
                if (dy > 0){
                    if (mIsDataOver){
                        return;
                    }
                    if (mIsLoadingData){
                        return;
                    }
                    // Example: firstVisibleItem 3 plus visibleItemCount 7 is 10, which reaches a
                    // totalItemCount of 10, so the last row is on screen and the next page is
                    // fetched.
                    if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                        //开始加载数据
                        mIsLoadingData = true;
                        mPageNo++;
                        getConversionDetail();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_conversion_detail_back:
                finish();
                break;
            case R.id.btn_no_record_go:
                MsgEvent msgEvent = new MsgEvent();
                // Posts event type 12 before closing; what that type triggers is decided by its
                // subscribers.
                msgEvent.setType(12);
                EventBus.getDefault().post(msgEvent);
                finish();
                break;
        }
    }

    /**
     * 获取兑换记录列表
     */
    private void getConversionDetail() {
        httpProxy.getConversionDetail(mPageNo, mPageSize, new ResponsJsonObjectData<ConversionDetailBean>() {
            @Override
            public void success(ConversionDetailBean conversionDetailBean) {
                // A non-empty page is appended in order after the rows already shown.
                if(conversionDetailBean.getData().size() > 0){
                    for (int i = 0;i < conversionDetailBean.getData().size();i++){
                        mConversionDetailDatas.add(conversionDetailBean.getData().get(i));
                    }
                    // The whole list is passed again and the full data set is redrawn, not just
                    // the new range.
                    mConversionDetailAdapter.setData(mConversionDetailDatas);
                    mConversionDetailAdapter.notifyDataSetChanged();
                    mIsLoadingData = false;
                }else{
                    // An empty first page means no records exist at all, so the no-record panel
                    // replaces the list. An empty later page only marks the end of the data.
                    if (mPageNo == 1){
                        //无兑换记录
                        mLlNoRecord.setVisibility(View.VISIBLE);
                        mRvConversionDetail.setVisibility(View.GONE);
                        mTvNoRecord.setText(getText(R.string.you_no_conversion).toString());
                        mBtnNoRecordGo.setText(getText(R.string.go_stroll).toString());
                    }else{
                        mIsDataOver = true;
                    }
                }
            }

            @Override
            public void failure(int code, String errorMsg) {
                Utils.showToast(errorMsg);
                // Cleared on failure so scrolling can retry; a page number raised by the scroll is
                // stepped back, so the retry asks for the same page.
                mIsLoadingData = false;
                if (mPageNo > 1){
                    mPageNo--;
                }
                // For these two codes an event of type 2 is posted and the screen closes, after
                // the toast and page rollback above.
                if (code == 257 || code == 258){
                    MsgEvent msgEvent = new MsgEvent();
                    msgEvent.setType(2);
                    EventBus.getDefault().post(msgEvent);
                    ConversionDetailActivity.this.finish();
                }
            }
        });
    }
}
