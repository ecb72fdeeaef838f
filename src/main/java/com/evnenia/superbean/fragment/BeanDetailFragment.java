/*
 * Loads the user's bean history in pages. initData sets up the list with a one-dp divider, binds
 * mBeanDetailDatas to the adapter and fetches page 1. Scrolling down to the last row increments
 * mPageNo and fetches again. Each reply is appended to the same list the adapter holds. A failure
 * rolls the page number back so the same page is retried. A later page that comes back empty sets
 * mIsDataOver and ends paging for good.
 */
package com.evnenia.superbean.fragment;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evnenia.superbean.Bean.BeanDetailBean;
import com.evnenia.superbean.R;
import com.evnenia.superbean.adapter.BeanDetailAdapter;
import com.evnenia.superbean.eventbus.MsgEvent;
import com.evnenia.superbean.http.ResponsJsonObjectData;
import com.evnenia.superbean.utils.DpAndPxUtils;
import com.evnenia.superbean.utils.Utils;
import com.evnenia.superbean.view.RecyclerViewTwoDivider;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Bean detail tab of MyAccountActivity: the user's bean changes, ten a page; the next page is asked
 * for when the list is scrolled to its end.
 */
public class BeanDetailFragment extends BaseFragment {

    private RecyclerView mRvBeanDetail;
    private BeanDetailAdapter mBeanDetailAdapter;

    /**
     * Page last requested; begins at 1 and only the scroll listener raises it.
     */
    private int mPageNo = 1;
    /**
     * Fixed row count per request.
     */
    private int mPageSize = 10;
    /**
     * mIsLoadingData blocks overlapping scroll-triggered requests until a callback clears it.
     * mIsDataOver, once true, blocks all further paging.
     */
    private boolean mIsDataOver, mIsLoadingData;
    /**
     * The same list object the adapter displays. Appending here and then notifying is how new rows
     * appear.
     */
    private ArrayList<BeanDetailBean.DataBean> mBeanDetailDatas = new ArrayList<>();

    public static BeanDetailFragment newInstance() {
        BeanDetailFragment fragment = new BeanDetailFragment();
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bean_detail;
    }

    @Override
    protected void initView(View view) {
        mRvBeanDetail = (RecyclerView) view.findViewById(R.id.rv_bean_detail);
    }

    @Override
    protected void initData() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRvBeanDetail.setLayoutManager(linearLayoutManager);
        int dividerHeight = DpAndPxUtils.dip2px(getActivity(), 1.0f);
        mRvBeanDetail.addItemDecoration(new RecyclerViewTwoDivider(getActivity(), LinearLayoutManager.VERTICAL,
                dividerHeight, ContextCompat.getColor(getActivity(), R.color.shallow_gray_bg)));
        mBeanDetailAdapter = new BeanDetailAdapter(getActivity());
        mBeanDetailAdapter.setData(mBeanDetailDatas);
        mRvBeanDetail.setAdapter(mBeanDetailAdapter);

        getBeanDetail();
    }

    @Override
    protected void initEvent() {
        mRvBeanDetail.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // The load starts when the first visible position plus the visible child count
                // reaches the item count. Example: 20 items, first visible 15 and 5 visible gives
                // 20, so the next page loads.
                if (dy > 0 && !mIsDataOver && !mIsLoadingData
                        && (visibleItemCount + firstVisibleItem) >= totalItemCount) {
                    // Marked busy before mPageNo changes and the call starts, so a second scroll
                    // event cannot skip a page.
                    mIsLoadingData = true;
                    mPageNo++;
                    getBeanDetail();
                }
            }
        });
    }

    private void getBeanDetail() {
        httpProxy.getBeanDetail(mPageNo, mPageSize, new ResponsJsonObjectData<BeanDetailBean>() {
            @Override
            public void success(BeanDetailBean bean) {
                // An empty page after the first marks the end, so scrolling stops asking for more.
                if (bean.getData() == null || bean.getData().size() == 0) {
                    if (mPageNo > 1) {
                        mIsDataOver = true;
                    }
                } else {
                    // A null or empty list skips this branch, so the adapter is only told to
                    // redraw when rows were really added.
                    mBeanDetailDatas.addAll(bean.getData());
                    mBeanDetailAdapter.notifyDataSetChanged();
                }
                mIsLoadingData = false;
            }

            @Override
            public void failure(int code, String msg) {
                Utils.showToast(msg);
                // The failed page is asked for again on the next scroll.
                if (mPageNo > 1) {
                    // Example: page 2 fails, so mPageNo drops back to 1 and the next trigger
                    // requests page 2 again.
                    mPageNo--;
                }
                mIsLoadingData = false;
                // 10009: the login has expired; MyAccountActivity closes on type 2.
                if (code == 10009) {
                    // Type 2 is what the hosting activity listens for to close.
                    MsgEvent msgEvent = new MsgEvent();
                    msgEvent.setType(2);
                    EventBus.getDefault().post(msgEvent);
                }
            }
        });
    }
}
