/*
 * Shows a backpack dialog whose contents come from a single server request. The titled grid is set
 * up, its adapter is filled once the reply arrives, and the close icon dismisses the dialog. The
 * constructor order matters: views must be found before the grid is configured, and the adapter
 * must exist before the request whose reply fills it. A failed request shows the server message as
 * a toast and leaves the grid empty.
 */
package com.evnenia.superbean.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnenia.superbean.Bean.KnapsackBean;
import com.evnenia.superbean.R;
import com.evnenia.superbean.adapter.KnapsackAdapter;
import com.evnenia.superbean.http.HttpProxy;
import com.evnenia.superbean.http.ResponsJsonObjectData;
import com.evnenia.superbean.utils.DpAndPxUtils;
import com.evnenia.superbean.utils.Utils;
import com.evnenia.superbean.view.SpaceItemDecoration;

/**
 * Describe:背包弹框
 */
public class KnapsackDialog extends Dialog implements View.OnClickListener{
    private RecyclerView mRvKnapsack;
    private KnapsackAdapter mKnapsackAdapter;
    private HttpProxy httpProxy;
    /**
     * Kept as an Activity and used both to load the title font from assets and to build the
     * adapter.
     */
    private Activity mContext;
    private ImageView mIvKnapsackClose;
    private TextView mTvKnapsackTitle;

    public KnapsackDialog(@NonNull Activity context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_knapsack);
        httpProxy = new HttpProxy();
        this.mContext = context;
        initView();
        initData();
        initEvent();
    }

    /**
     * 获取控件
     */
    private void initView() {
        mTvKnapsackTitle = (TextView) findViewById(R.id.tv_knapsack_title);
        mIvKnapsackClose = (ImageView) findViewById(R.id.iv_knapsack_close);
        mRvKnapsack = (RecyclerView) findViewById(R.id.rv_knapsack);
        // The title uses a custom font loaded from the app assets, and it is loaded again each
        // time a dialog is built.
        Typeface mFace = Typeface.createFromAsset(mContext.getAssets(), "huakanghaibao.ttc");
        mTvKnapsackTitle.setTypeface(mFace);
    }

    /**
     * 填充数据
     */
    private void initData() {
        // 创建一个网格布局管理者
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 4, GridLayoutManager.VERTICAL, false);
        // The grid places four items per row and scrolls vertically in normal order.
        mRvKnapsack.setLayoutManager(gridLayoutManager); // 设置显示的布局管理者

        // 10 dp converted to pixels gives the item spacing passed to the decoration.
        int space = DpAndPxUtils.dip2px(mContext, 10);
        mRvKnapsack.addItemDecoration(new SpaceItemDecoration(space, 0, true, 1));
        mKnapsackAdapter = new KnapsackAdapter(mContext);
        mRvKnapsack.setAdapter(mKnapsackAdapter);
        // Called last, after the adapter is set, because the success callback writes into that
        // adapter.
        getKnapsackPro(); //获取背包商品
    }

    /**
     * 添加事件监听器
     */
    private void initEvent() {
        mIvKnapsackClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_knapsack_close: //关闭dialog
                KnapsackDialog.this.dismiss();
                break;
            default:
                break;
        }

    }

    /**
     * 获取背包商品
     */
    private void getKnapsackPro() {
        httpProxy.getKnapsackPro(new ResponsJsonObjectData<KnapsackBean>() {

            @Override
            public void success(KnapsackBean data) {
                // Hands the response's item list to the adapter and then redraws the whole grid.
                mKnapsackAdapter.setData(data.getData());
                mKnapsackAdapter.notifyDataSetChanged();
            }

            @Override
            public void failure(int errorCode, String msg) {
                Utils.showToast(msg);
            }
        });
    }

}
