/*
 * Binds bean detail entries to RecyclerView rows showing the entry type, a signed amount and a
 * time. The list comes in through setData by reference, without notifying the adapter, and a null
 * list yields zero rows. Rows are inflated from one layout, and their three views are cached in
 * the holder.
 */
package com.evnenia.superbean.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnenia.superbean.Bean.BeanDetailBean;
import com.evnenia.superbean.R;

import java.util.List;

public class BeanDetailAdapter extends RecyclerView.Adapter<BeanDetailAdapter.BeanDetailViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Shared with the caller rather than copied, so the caller's later edits show up on the next
     * bind.
     */
    private List<BeanDetailBean.DataBean> mData;

    public BeanDetailAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setData(List<BeanDetailBean.DataBean> data) {
        mData = data;
    }

    @NonNull
    @Override
    public BeanDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_bean_detail, parent, false);
        return new BeanDetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BeanDetailViewHolder holder, int position) {
        holder.mTvBeanDetailType.setText(mData.get(position).getIntegralType());
        // The minus sign comes from the number itself, while zero and positives get a "+" prefix.
        // For example, -3 shows as "-3" and 12 as "+12".
        if (mData.get(position).getIntegralNum() < 0) {
            holder.mTvBeanDetailNum.setText(mData.get(position).getIntegralNum() + "");
        } else {
            holder.mTvBeanDetailNum.setText("+" + mData.get(position).getIntegralNum());
        }
        // createTime is already text here, so it is shown unchanged, with no millisecond
        // conversion.
        holder.mTvBeanDetailTime.setText(mData.get(position).getCreateTime());
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * The row's views are found once, when the holder is created, and reused on every bind.
     */
    public static class BeanDetailViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvBeanDetailType;
        private TextView mTvBeanDetailNum;
        private TextView mTvBeanDetailTime;

        public BeanDetailViewHolder(View itemView) {
            super(itemView);
            mTvBeanDetailType = itemView.findViewById(R.id.tv_bean_detail_type);
            mTvBeanDetailNum = itemView.findViewById(R.id.tv_bean_detail_num);
            mTvBeanDetailTime = itemView.findViewById(R.id.tv_bean_detail_time);
        }
    }
}
