/*
 * Shows account detail entries in a RecyclerView, one row per entry, with its type, a signed
 * amount and a creation time formatted from milliseconds. The owner hands over the list with
 * setData. setData sends no change notification, so the caller has to trigger the refresh.
 * getItemCount treats a null list as empty, so the adapter can be attached before any data
 * arrives.
 */
package com.evnenia.superbean.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnenia.superbean.Bean.AccountDetailBean;
import com.evnenia.superbean.R;
import com.evnenia.superbean.utils.TimeUtil;

import java.util.List;

public class BalanceDetailAdapter extends RecyclerView.Adapter<BalanceDetailAdapter.BalanceDetailViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Held by reference, not copied, so later changes the caller makes to the list appear on the
     * next bind.
     */
    private List<AccountDetailBean.DataBean> mData;

    /**
     * The inflater is built once from the context and reused for every row.
     */
    public BalanceDetailAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setData(List<AccountDetailBean.DataBean> data) {
        mData = data;
    }
    @NonNull
    @Override
    public BalanceDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_balance_detail, parent, false);
        return new BalanceDetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BalanceDetailViewHolder holder, int position) {
        holder.mTvAccountDetailType.setText(mData.get(position).getIntegralType());
        // Negative amounts already carry their minus sign. Zero and positive amounts get an
        // explicit plus, so 0 shows as "+0" and -5 as "-5".
        if (mData.get(position).getIntegralNum() < 0) {
            holder.mTvAccountDetailNum.setText(mData.get(position).getIntegralNum() + "");
        } else {
            holder.mTvAccountDetailNum.setText("+" + mData.get(position).getIntegralNum());
        }
        // Here createTime is a number of milliseconds, so it is turned into display text before
        // being shown.
        String dateTimeFromMillisecond = TimeUtil.getDateTimeFromMillisecond(mData.get(position).getCreateTime());
        holder.mTvAccountDetailTime.setText(dateTimeFromMillisecond);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * Looks up the row's views once, when the row is inflated, so each bind only sets their
     * contents.
     */
    public static class BalanceDetailViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvAccountDetailType;
        private TextView mTvAccountDetailTime;
        private TextView mTvAccountDetailBean;
        private TextView mTvAccountDetailNum;

        public BalanceDetailViewHolder(View itemView) {
            super(itemView);
            mTvAccountDetailType = itemView.findViewById(R.id.tv_account_detail_type);
            mTvAccountDetailTime = itemView.findViewById(R.id.tv_account_detail_time);
            mTvAccountDetailBean = itemView.findViewById(R.id.tv_account_detail_bean);
            mTvAccountDetailNum = itemView.findViewById(R.id.tv_account_detail_num);
        }
    }
}
