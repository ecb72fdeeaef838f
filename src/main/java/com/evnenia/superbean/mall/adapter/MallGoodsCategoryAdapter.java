/*
 * Shows goods categories in a RecyclerView, each with a name and picture, and passes taps on a row
 * to an outside listener. The caller supplies the list through setData and a listener through
 * setOnItemClickListener. onBindViewHolder stores each row's position as the row's tag, and
 * onClick hands that position to the listener.
 */
package com.evnenia.superbean.mall.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnenia.superbean.R;
import com.evnenia.superbean.mall.bean.MallGoodsCategoryBean;
import com.evnenia.superbean.utils.GlideUtils;

import java.util.List;

public class MallGoodsCategoryAdapter extends RecyclerView.Adapter<MallGoodsCategoryAdapter.GoodsCategoryViewHolder>
            implements View.OnClickListener {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<MallGoodsCategoryBean.DataBean> mDatas;
    /**
     * Read at click time, so it can be set or replaced after rows exist; while it is null, taps do
     * nothing.
     */
    private OnItemClickListener mOnItemClickListener;

    public MallGoodsCategoryAdapter(Context mContext) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Stores the reference without notifying the RecyclerView, so the caller must call
     * notifyDataSetChanged afterwards; a null list shows no rows.
     */
    public void setData(List<MallGoodsCategoryBean.DataBean> datas) {
        mDatas = datas;
    }

    @NonNull
    @Override
    public GoodsCategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_mall_goods_category, parent, false);
        GoodsCategoryViewHolder holder = new GoodsCategoryViewHolder(view);
        // The whole row is the click target, and the adapter is its only listener, set once per
        // created row.
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull GoodsCategoryViewHolder holder, int position) {
        holder.mTvGoodsCategoryName.setText(mDatas.get(position).getTypeName());
        // The category picture URL is a fixed prefix followed by the category's photo path.
        GlideUtils.setNoDefaultNetImage(mContext,
                "http://images.example" + mDatas.get(position).getTypePhoto(), holder.mIvGoodsCategoryIcon);
        // onClick passes this bind-time position on, so after the list changes, rows must be
        // rebound before the positions match again.
        holder.itemView.setTag(position);
    }

    //回调点击事件
    @Override
    public void onClick(View view) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(view, (int) view.getTag());
        }
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    static class GoodsCategoryViewHolder extends RecyclerView.ViewHolder {

        private ImageView mIvGoodsCategoryIcon;
        private TextView mTvGoodsCategoryName;

        public GoodsCategoryViewHolder(View itemView) {
            super(itemView);
            mIvGoodsCategoryIcon = itemView.findViewById(R.id.iv_goods_category_icon);
            mTvGoodsCategoryName = itemView.findViewById(R.id.tv_goods_category_name);
        }
    }

    /**
     * Receives the tapped row view and the position stored in its tag.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
