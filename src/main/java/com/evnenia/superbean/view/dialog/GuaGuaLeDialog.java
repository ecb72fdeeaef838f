/*
 * Builds a dialog that, depending on the type passed in, either shows a server-backed list of
 * prize winners that loads more pages as the user scrolls down, or reveals a static game-rules
 * panel. The constructor sets the layout, looks up the views, prepares the chosen section and then
 * attaches the listeners. In list mode, the scroll listener and the request callback share the
 * page counter and the loading and end-of-data flags. A scroll near the bottom advances the page
 * and sets the loading flag, a non-empty reply appends rows and clears it, an empty reply ends
 * paging, and a failure steps the page back.
 */
package com.evnenia.superbean.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evnenia.superbean.Bean.GuaGuaLeWinListBean;
import com.evnenia.superbean.R;
import com.evnenia.superbean.adapter.GuaGuaLeWinDetailAdapter;
import com.evnenia.superbean.http.HttpProxy;
import com.evnenia.superbean.http.ResponsJsonObjectData;
import com.evnenia.superbean.utils.DpAndPxUtils;
import com.evnenia.superbean.utils.Utils;
import com.evnenia.superbean.view.RecyclerViewDivider;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe:刮刮乐规则弹框
 */
public class GuaGuaLeDialog extends Dialog implements View.OnClickListener{
    private RecyclerView mRvGglPrizedetail;
    /**
     * Holds every row received so far across all pages; each successful reply appends to it and
     * hands the whole list to the adapter again.
     */
    private List<GuaGuaLeWinListBean.DataBean> mDetailDatas = new ArrayList<>();
    private GuaGuaLeWinDetailAdapter mDetailAdapter;
    private Context mContext;
    private HttpProxy httpProxy;
    /**
     * 1 selects the winners list and 2 the rules panel; any other value changes no visibility and
     * starts no request.
     */
    private int mType;
    private ImageView mIvGglDialogClose;
    private NestedScrollView mNsvGglGamerule;
    private LinearLayout mLlGglPrizedetail;
    /**
     * Page to request next; starts at 1, is raised before each load-more request and is lowered
     * again if that request fails.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * Set once a page comes back empty; after that the scroll listener never requests another
     * page.
     */
    private boolean mIsDataOver;
    /**
     * Prevents overlapping requests: it is set before a load-more request and cleared when a
     * non-empty page or a failure arrives.
     */
    private boolean mIsLoadingData;

    public GuaGuaLeDialog(Context context, int type) {
        super(context, R.style.dialog);
        // The layout must be set before initView, since findViewById only finds views inside it.
        setContentView(R.layout.dialog_guaguale_rule_detail);
        httpProxy = new HttpProxy();
        this.mContext = context;
        this.mType = type;
        initView();
        initData();
        initEvent();
    }

    /**
     * 获取控件
     */
    private void initView() {
        mRvGglPrizedetail = (RecyclerView) findViewById(R.id.rv_ggl_prizedetail);
        mIvGglDialogClose = (ImageView) findViewById(R.id.iv_ggl_dialog_close);
        mNsvGglGamerule = (NestedScrollView) findViewById(R.id.nsv_ggl_gamerule);
        mLlGglPrizedetail = (LinearLayout) findViewById(R.id.ll_ggl_prizedetail);
    }

    /**
     * 填充数据
     */
    private void initData() {
        if (mType == 1){ //获奖详情
            mLlGglPrizedetail.setVisibility(View.VISIBLE);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            mRvGglPrizedetail.setLayoutManager(linearLayoutManager);
            // The divider is 0.2 dp thick, converted to pixels for the current screen density.
            int dividerHeight = DpAndPxUtils.dip2px(mContext, 0.2f);
            int color = ContextCompat.getColor(mContext, R.color.ggl_detail_line);
            mRvGglPrizedetail.addItemDecoration(new RecyclerViewDivider(mContext, LinearLayoutManager.VERTICAL, dividerHeight,
                    color));
            mDetailAdapter = new GuaGuaLeWinDetailAdapter(mContext);
            // The adapter is attached before the first request for page 1, because the reply
            // callback writes into it.
            mRvGglPrizedetail.setAdapter(mDetailAdapter);
            //获取刮刮乐获奖详情
            getGuaGuaLePrizeDetail();
        }else if (mType ==2 ){  //游戏玩法
            mNsvGglGamerule.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 添加事件监听器
     */
    private void initEvent() {
        mIvGglDialogClose.setOnClickListener(this);
        mRvGglPrizedetail.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager)
                        recyclerView.getLayoutManager();
                //获取可视的item数量
                int visibleItemCount = layoutManager.getChildCount();
                //获取总共item的数量
                int totalItemCount = layoutManager.getItemCount();
                //第一个可见的位置
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                // Only downward scrolls (dy > 0) can trigger a load, and only while more data may
                // exist and no request is in flight.
                if (dy > 0 && !mIsDataOver && !mIsLoadingData) {
                    // Fires once the last item is on screen. For example, 4 visible items starting
                    // at position 6 give 10, which reaches a total of 10 items, so page 2 is
                    // requested.
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount) {
                        mIsLoadingData = true;

                        //开始加载更多
                        pageNo = pageNo + 1;
                        getGuaGuaLePrizeDetail();

                    }
                }

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_ggl_dialog_close: //关闭dialog
                GuaGuaLeDialog.this.dismiss();
                break;
            default:
                break;
        }

    }

    /**
     * 获取刮刮乐获奖详情
     */
    private void getGuaGuaLePrizeDetail() {
        httpProxy.getGuaGuaLeWinList(pageNo, pageSize, new ResponsJsonObjectData<GuaGuaLeWinListBean>() {
            @Override
            public void success(GuaGuaLeWinListBean data) {
                // An empty page marks the end of the data; the loading flag stays set, but the end
                // flag alone already stops further requests.
                if (data.getData().size() == 0) {
                    mIsDataOver = true;
                } else {
                    for (int i = 0; i < data.getData().size(); i++) {
                        mDetailDatas.add(data.getData().get(i));
                    }
                    // The adapter gets the full accumulated list, not just the new page, and the
                    // whole list is then redrawn.
                    mDetailAdapter.setData(mDetailDatas);
                    mDetailAdapter.notifyDataSetChanged();
                    mIsLoadingData = false;
                }
            }

            @Override
            public void failure(int errorCode, String msg) {
                Utils.showToast(msg);
                // The failed page number is rolled back, so the next scroll requests it again.
                pageNo = pageNo - 1;
                mIsLoadingData = false;
            }
        });
    }
}
