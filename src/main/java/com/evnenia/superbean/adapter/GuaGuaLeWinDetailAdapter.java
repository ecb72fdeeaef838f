/*
 * Lists scratch-card prize records, one row per DataBean, showing the prize name and a formatted
 * creation time. The caller hands the list to setData and must then refresh the RecyclerView
 * itself, because setData does not notify it. Rows are inflated from item_guaguale_win_detail and
 * bound by position.
 */
package com.evnenia.superbean.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnenia.superbean.Bean.GuaGuaLeWinListBean;
import com.evnenia.superbean.R;
import com.evnenia.superbean.utils.TimeUtil;

import java.util.List;

/**
 * 刮刮乐中奖记录适配器
 */

public class GuaGuaLeWinDetailAdapter extends RecyclerView.Adapter<GuaGuaLeWinDetailAdapter.GuaGuaLeWinDetailViewHolder> {

    private Context mContext;

    private LayoutInflater mInflater;
    /**
     * Prize records in display order; null before setData, which getItemCount treats as empty.
     */
    private List<GuaGuaLeWinListBean.DataBean> mData;

    public GuaGuaLeWinDetailAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setData(List<GuaGuaLeWinListBean.DataBean> mData) {
        this.mData = mData;
    }

    @NonNull
    @Override
    public GuaGuaLeWinDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_guaguale_win_detail, parent, false);
        return new GuaGuaLeWinDetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GuaGuaLeWinDetailViewHolder holder, int position) {
        holder.mTvGuagualePrizename.setText(mData.get(position).getGoodName());

        // createTime goes through TimeUtil.getDateTimeFourFromMillisecond, and the returned string
        // is shown unchanged.
        String time = TimeUtil.getDateTimeFourFromMillisecond(mData.get(position).getCreateTime());
        holder.mTvGuagualePrizetime.setText(time);
    }

    @Override
    public int getItemCount() {
        // Zero rows while no list is set, so onBindViewHolder never reads a null list.
        return mData == null ? 0 : mData.size();
    }

    /**
     * Caches the two text views once per inflated row, so binding avoids repeated findViewById
     * calls.
     */
    public static class GuaGuaLeWinDetailViewHolder extends RecyclerView.ViewHolder {

        private TextView mTvGuagualePrizename;
        private TextView mTvGuagualePrizetime;

        public GuaGuaLeWinDetailViewHolder(View itemView) {
            super(itemView);
            mTvGuagualePrizename = itemView.findViewById(R.id.tv_guaguale_prizename);
            mTvGuagualePrizetime = itemView.findViewById(R.id.tv_guaguale_prizetime);
        }
    }

}
