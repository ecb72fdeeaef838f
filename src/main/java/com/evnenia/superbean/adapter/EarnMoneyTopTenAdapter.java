/*
 * Shows an earnings leaderboard in a RecyclerView. Each row has a rank marker, an avatar, a
 * nickname and an amount. The first three positions show a dedicated image each and hide the
 * numeric rank, while later positions hide the image and show their 1-based rank as text. Rank
 * comes purely from list order, so the caller must pass the list already sorted. Data is set by
 * reference through setData without notifying the adapter, and a null list gives zero rows.
 */
package com.evnenia.superbean.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnenia.superbean.Bean.EarnMoneyTopTenBean;
import com.evnenia.superbean.R;
import com.evnenia.superbean.utils.GlideUtils;

import java.util.List;

public class EarnMoneyTopTenAdapter extends RecyclerView.Adapter<EarnMoneyTopTenAdapter.EarnMoneyTopTenViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Held by reference, so the order the caller built is the order shown.
     */
    private List<EarnMoneyTopTenBean.DataBean> mData;

    public EarnMoneyTopTenAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setData(List<EarnMoneyTopTenBean.DataBean> mData) {
        this.mData = mData;
    }

    @NonNull
    @Override
    public EarnMoneyTopTenViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_earn_money_top_ten, parent, false);
        return new EarnMoneyTopTenViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EarnMoneyTopTenViewHolder holder, int position) {
        // Every branch sets the visibility of both the image and the rank text, because holders
        // are recycled. A holder that showed the image at position 0 may be reused for position 5
        // and must hide it again there.
        if (position == 0) {
            holder.mIvEarnMoneyTopThree.setVisibility(View.VISIBLE);
            holder.mIvEarnMoneyTopThree.setImageResource(R.mipmap.earn_top_ten_one);
            holder.mTvEarnMoneyTopTenRank.setVisibility(View.GONE);
        } else if (position == 1) {
            holder.mIvEarnMoneyTopThree.setVisibility(View.VISIBLE);
            holder.mIvEarnMoneyTopThree.setImageResource(R.mipmap.earn_top_ten_two);
            holder.mTvEarnMoneyTopTenRank.setVisibility(View.GONE);
        } else if (position == 2) {
            holder.mIvEarnMoneyTopThree.setVisibility(View.VISIBLE);
            holder.mIvEarnMoneyTopThree.setImageResource(R.mipmap.earn_top_ten_three);
            holder.mTvEarnMoneyTopTenRank.setVisibility(View.GONE);
        } else {
            holder.mIvEarnMoneyTopThree.setVisibility(View.GONE);
            holder.mTvEarnMoneyTopTenRank.setVisibility(View.VISIBLE);
            // The rank is the position plus one, so position 3 displays "4" and position 9
            // displays "10".
            holder.mTvEarnMoneyTopTenRank.setText((position + 1) + "");
        }
        holder.mTvEarnMoneyTopTenName.setText(mData.get(position).getNickName());
        // The amount is turned into text by string concatenation, so it prints in Java's default
        // form for its type.
        holder.mTvEarnMoneyTopTenEarn.setText(mData.get(position).getAmount() + "");
        // The avatar is a relative path joined to the same fixed host the other adapters use.
        GlideUtils.setNetCircleImage(mContext, "http://web.sample-host.example" + mData.get(position).getPhoto(), holder.mIvEarnMoneyTopTenHead);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * Caches the row's five views when the row is inflated, so each bind only sets images, text
     * and visibility.
     */
    static class EarnMoneyTopTenViewHolder extends RecyclerView.ViewHolder {
        private ImageView mIvEarnMoneyTopThree;

        private TextView mTvEarnMoneyTopTenRank;

        private ImageView mIvEarnMoneyTopTenHead;

        private TextView mTvEarnMoneyTopTenName;

        private TextView mTvEarnMoneyTopTenEarn;

        public EarnMoneyTopTenViewHolder(View itemView) {
            super(itemView);
            mIvEarnMoneyTopThree = itemView.findViewById(R.id.iv_earn_money_top_three);
            mTvEarnMoneyTopTenRank = itemView.findViewById(R.id.tv_earn_money_top_ten_rank);
            mIvEarnMoneyTopTenHead = itemView.findViewById(R.id.iv_earn_money_top_ten_head);
            mTvEarnMoneyTopTenName = itemView.findViewById(R.id.tv_earn_money_top_ten_name);
            mTvEarnMoneyTopTenEarn = itemView.findViewById(R.id.tv_earn_money_top_ten_earn);
        }
    }
}
