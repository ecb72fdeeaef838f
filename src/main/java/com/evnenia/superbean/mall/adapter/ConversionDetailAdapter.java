/*
 * Shows a list of exchange records in a RecyclerView, one row per ConversionDetailBean.DataBean.
 * The caller creates the adapter with a Context and hands it the list through setData. The
 * RecyclerView then asks getItemCount, builds rows in onCreateViewHolder and fills them in
 * onBindViewHolder. Each row shows the goods picture, name, exchange time and count, plus a status
 * icon and explanation chosen from the record's goods status.
 */
package com.evnenia.superbean.mall.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnenia.superbean.R;
import com.evnenia.superbean.mall.bean.ConversionDetailBean;
import com.evnenia.superbean.utils.GlideUtils;
import com.evnenia.superbean.utils.TimeUtil;

import java.util.List;

public class ConversionDetailAdapter extends RecyclerView.Adapter<ConversionDetailAdapter.ConversionDetailViewHolder> {

    /**
     * Used for loading pictures through GlideUtils and for reading strings and colours while
     * binding.
     */
    private Context mContext;
    private LayoutInflater mInflater;
    private List<ConversionDetailBean.DataBean> mDatas;

    public ConversionDetailAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the list reference as given and does not notify the RecyclerView, so the caller must
     * call notifyDataSetChanged or a similar method afterwards for the rows to change; a null list
     * shows no rows.
     */
    public void setData(List<ConversionDetailBean.DataBean> datas) {
        mDatas = datas;
    }

    @NonNull
    @Override
    public ConversionDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself; the
        // holder looks up all six views once here, so each bind only sets content.
        View view = mInflater.inflate(R.layout.item_conversion_detail, parent, false);
        return new ConversionDetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ConversionDetailViewHolder holder, int position) {
        // The picture URL is a fixed prefix followed by the record's photo path, so the path must
        // be the part that comes after that prefix.
        GlideUtils.setNoDefaultNetImage(mContext,
                "http://images.example" + mDatas.get(position).getGoodsPhoto(), holder.mIvConversionDetailPic);
        holder.mTvConversionDetailName.setText(mDatas.get(position).getGoodsName());
        // The exchange time is taken as epoch milliseconds and turned into date-time text by
        // TimeUtil.
        holder.mTvConversionDetailTime.setText(TimeUtil.getDateTimeFromMillisecond(
                Long.valueOf(mDatas.get(position).getExchangeTime())));
        // The count gets an "x" in front, so 3 exchanged items reads "x3".
        holder.mTvConversionDetailNum.setText("x" + mDatas.get(position).getExchangeNumber());

        // Statuses 1 and 2 set their own icon and explanation. Any other value shows the row as
        // the layout has it, so a recycled holder keeps nothing of an earlier row.
        int goodsStatus = mDatas.get(position).getGoodsStatus();
        if (goodsStatus == 1) {
            holder.mIvConversionDetailStatus.setImageResource(R.mipmap.mall_conversion);
            holder.mTvConversionDetailExplain.setText(mContext.getText(R.string.pls_contact_service_shipments).toString());
            holder.mTvConversionDetailExplain.setTextColor(ContextCompat.getColor(mContext, R.color.conversion_detail_red));

        } else if (goodsStatus == 2) {
            holder.mIvConversionDetailStatus.setImageResource(R.mipmap.mall_shipments);
            // The explanation is the tracking-number label with the courier number appended
            // directly after it.
            holder.mTvConversionDetailExplain.setText(mContext.getText(R.string.tracking_number).toString()
                    + mDatas.get(position).getCourierNumber());
            holder.mTvConversionDetailExplain.setTextColor(ContextCompat.getColor(mContext, R.color.conversion_detail_orderno));
        } else {
            holder.mIvConversionDetailStatus.setImageResource(R.mipmap.mall_conversion);
            holder.mTvConversionDetailExplain.setText("");
            holder.mTvConversionDetailExplain.setTextColor(ContextCompat.getColor(mContext, R.color.conversion_detail_orderno));
        }
    }

    @Override
    public int getItemCount() {
        // Returning 0 for a null list means onBindViewHolder is not called before setData, so it
        // can index mDatas without a null check.
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * Holds the row's views, found once when the row is created.
     */
    static class ConversionDetailViewHolder extends RecyclerView.ViewHolder {

        private ImageView mIvConversionDetailPic;
        private ImageView mIvConversionDetailStatus;
        private TextView mTvConversionDetailName;
        private TextView mTvConversionDetailTime;
        private TextView mTvConversionDetailExplain;
        private TextView mTvConversionDetailNum;

        public ConversionDetailViewHolder(View itemView) {
            super(itemView);
            mIvConversionDetailPic = itemView.findViewById(R.id.iv_conversion_detail_pic);
            mIvConversionDetailStatus = itemView.findViewById(R.id.iv_conversion_detail_status);
            mTvConversionDetailName = itemView.findViewById(R.id.tv_conversion_detail_name);
            mTvConversionDetailTime = itemView.findViewById(R.id.tv_conversion_detail_time);
            mTvConversionDetailExplain = itemView.findViewById(R.id.tv_conversion_detail_explain);
            mTvConversionDetailNum = itemView.findViewById(R.id.tv_conversion_detail_num);
        }
    }
}
