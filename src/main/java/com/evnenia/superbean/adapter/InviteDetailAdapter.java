/*
 * Shows invite records, each with a circular avatar, phone number, formatted time and bean total.
 * Data comes in through setData, which does not notify the RecyclerView. Avatar paths from the
 * beans are joined to a fixed host before loading. A null list yields no rows.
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

import com.evnenia.superbean.Bean.InviteDetailBean;
import com.evnenia.superbean.R;
import com.evnenia.superbean.utils.GlideUtils;
import com.evnenia.superbean.utils.TimeUtil;

import java.util.List;

/**
 * 邀请详情适配器
 */

public class InviteDetailAdapter extends RecyclerView.Adapter<InviteDetailAdapter.InviteDetailViewHolder> {

    private Context mContext;
    /**
     * Invite records bound by position; null until setData is called.
     */
    private List<InviteDetailBean.DataBean> mData;
    private LayoutInflater mInflater;

    public InviteDetailAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setData(List<InviteDetailBean.DataBean> data) {
        this.mData = data;
    }

    @NonNull
    @Override
    public InviteDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_invite_detail, parent, false);
        return new InviteDetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull InviteDetailViewHolder holder, int position) {
        // The photo value is appended directly to the host with no separator added, so it must
        // supply its own leading slash. The picture is loaded as a circle.
        GlideUtils.setNetCircleImage(mContext, "http://web.appserver.example" + mData.get(position).getUserPhoto(), holder.mIvInviteDetailHead);
        holder.mTvInviteDetailTel.setText(mData.get(position).getUserTel());
        // Long.valueOf turns createTime into a Long before formatting. If createTime is a string
        // that is not a whole number, this throws NumberFormatException during binding.
        holder.mTvInviteDetailTime.setText(TimeUtil.getDateTimeThreeFromMillisecond(Long.valueOf(mData.get(position).getCreateTime())));
        // Adding "" turns the number into text. A bare int passed to setText would be read as a
        // string resource id.
        holder.mTvInviteDetailBean.setText(mData.get(position).getInviteTotalBean() + "");
    }

    @Override
    public int getItemCount() {
        // Zero while no list is set.
        return mData == null ? 0 : mData.size();
    }

    static class InviteDetailViewHolder extends RecyclerView.ViewHolder {

        private ImageView mIvInviteDetailHead;
        private TextView mTvInviteDetailTel;
        private TextView mTvInviteDetailTime;
        private TextView mTvInviteDetailBean;

        public InviteDetailViewHolder(View itemView) {
            super(itemView);
            mIvInviteDetailHead = itemView.findViewById(R.id.iv_invite_detail_head);
            mTvInviteDetailTel = itemView.findViewById(R.id.tv_invite_detail_tel);
            mTvInviteDetailTime = itemView.findViewById(R.id.tv_invite_detail_time);
            mTvInviteDetailBean = itemView.findViewById(R.id.tv_invite_detail_bean);
        }
    }
}
