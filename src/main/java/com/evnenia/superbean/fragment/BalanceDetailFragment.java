/*
 * Pages through the user's balance history. initData binds the adapter to mBalanceDetailDatas and
 * asks for page 1. The scroll listener added in initEvent then asks for the next page once the
 * last row is on screen. The list is shared with the adapter, so each page is appended in place
 * and notifyDataSetChanged redraws it. mPageNo, mIsLoadingData and mIsDataOver decide which page
 * to request and keep a scroll from requesting again while a scroll-triggered page is loading.
 * Requests stop once the server returns an empty later page.
 */
package com.evnenia.superbean.fragment;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evnenia.superbean.Bean.AccountDetailBean;
import com.evnenia.superbean.R;
import com.evnenia.superbean.adapter.BalanceDetailAdapter;
import com.evnenia.superbean.eventbus.MsgEvent;
import com.evnenia.superbean.http.ResponsJsonObjectData;
import com.evnenia.superbean.utils.DpAndPxUtils;
import com.evnenia.superbean.utils.Utils;
import com.evnenia.superbean.view.RecyclerViewTwoDivider;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Balance detail tab of MyAccountActivity: the user's balance changes, ten a page; the next page is asked
 * for when the list is scrolled to its end.
 */
public class BalanceDetailFragment extends BaseFragment {

    private RecyclerView mRvBalanceDetail;
    private BalanceDetailAdapter mBalanceDetailAdapter;

    /**
     * Number of the page most recently asked for, starting at 1.
     */
    private int mPageNo = 1;
    /**
     * Every request asks for this many rows.
     */
    private int mPageSize = 10;
    /**
     * mIsDataOver is set once a page after the first comes back empty, and nothing clears it.
     * mIsLoadingData is set by the scroll listener and cleared by both callbacks.
     */
    private boolean mIsDataOver, mIsLoadingData;
    /**
     * Handed to the adapter once in initData. Pages are appended to it and it is never cleared, so
     * the adapter always sees every row loaded so far.
     */
    private ArrayList<AccountDetailBean.DataBean> mBalanceDetailDatas = new ArrayList<>();

    public static BalanceDetailFragment newInstance() {
        BalanceDetailFragment fragment = new BalanceDetailFragment();
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_balance_detail;
    }

    @Override
    protected void initView(View view) {
        mRvBalanceDetail = (RecyclerView) view.findViewById(R.id.rv_balance_detail);
    }

    @Override
    protected void initData() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRvBalanceDetail.setLayoutManager(linearLayoutManager);
        int dividerHeight = DpAndPxUtils.dip2px(getActivity(), 1.0f);
        mRvBalanceDetail.addItemDecoration(new RecyclerViewTwoDivider(getActivity(), LinearLayoutManager.VERTICAL,
                dividerHeight, ContextCompat.getColor(getActivity(), R.color.shallow_gray_bg)));
        mBalanceDetailAdapter = new BalanceDetailAdapter(getActivity());
        mBalanceDetailAdapter.setData(mBalanceDetailDatas);
        mRvBalanceDetail.setAdapter(mBalanceDetailAdapter);

        getBalanceDetail();
    }

    @Override
    protected void initEvent() {
        mRvBalanceDetail.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // Only downward scrolls count. Example: 10 rows loaded, first visible position 4
                // and 6 rows on screen gives 4 + 6 = 10, which is at least 10, so page 2 is
                // requested.
                if (dy > 0 && !mIsDataOver && !mIsLoadingData
                        && (visibleItemCount + firstVisibleItem) >= totalItemCount) {
                    // The flag is set before the request goes out, so further scroll events during
                    // the request fall through.
                    mIsLoadingData = true;
                    mPageNo++;
                    getBalanceDetail();
                }
            }
        });
    }

    private void getBalanceDetail() {
        httpProxy.getBalanceDetail(mPageNo, mPageSize, new ResponsJsonObjectData<AccountDetailBean>() {
            @Override
            public void success(AccountDetailBean bean) {
                // An empty page after the first marks the end, so scrolling stops asking for more.
                if (bean.getData() == null || bean.getData().size() == 0) {
                    if (mPageNo > 1) {
                        mIsDataOver = true;
                    }
                } else {
                    // Rows are added in page order, so the list grows from the top downward.
                    mBalanceDetailDatas.addAll(bean.getData());
                    mBalanceDetailAdapter.notifyDataSetChanged();
                }
                mIsLoadingData = false;
            }

            @Override
            public void failure(int code, String msg) {
                Utils.showToast(msg);
                // The failed page is asked for again on the next scroll.
                if (mPageNo > 1) {
                    // Example: if page 3 fails, mPageNo goes back to 2, and the next qualifying
                    // scroll increments it to 3 again. Page 1 is never decremented below 1.
                    mPageNo--;
                }
                mIsLoadingData = false;
                // 10009: the login has expired; MyAccountActivity closes on type 2.
                if (code == 10009) {
                    // Posted before anything else reacts, so the owning activity can close itself.
                    MsgEvent msgEvent = new MsgEvent();
                    msgEvent.setType(2);
                    EventBus.getDefault().post(msgEvent);
                }
            }
        });
    }
}
