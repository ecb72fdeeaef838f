/*
 * Lists bean award records in a RecyclerView, one row per record, giving the task name inside a
 * fixed Chinese sentence, the time and the awarded amount. The owner supplies data with setData as
 * a shared reference, with no change notification. A null list counts as zero rows.
 */
package com.evnenia.superbean.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnenia.superbean.Bean.BeanAwardRecordBean;
import com.evnenia.superbean.R;
import com.evnenia.superbean.utils.TimeUtil;

import java.util.List;

public class BeanAwardRecordAdapter extends RecyclerView.Adapter<BeanAwardRecordAdapter.BeanAwardRecordViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Kept by reference, so edits the caller makes to the list show on the next bind.
     */
    private List<BeanAwardRecordBean.DataBean> mData;

    public BeanAwardRecordAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setData(List<BeanAwardRecordBean.DataBean> data) {
        mData = data;
    }

    @NonNull
    @Override
    public BeanAwardRecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_bean_award_record, parent, false);
        return new BeanAwardRecordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BeanAwardRecordViewHolder holder, int position) {
        // The sentence reads as completing the named task and earning the reward. The ad name sits
        // inside full-width quotation marks.
        holder.mTvBeanAwardRecordName.setText("完成“" + mData.get(position).getAdName() + "”任务获得");
        // Unlike the balance list, createTime arrives as a string and is parsed with Long.valueOf.
        // A value that is not a number throws NumberFormatException while this row is bound.
        holder.mTvBeanAwardRecordTime.setText(TimeUtil.getDateTimeFromMillisecond(Long.valueOf(mData.get(position).getCreateTime())));
        // Every award gets a leading plus, so 20 shows as "+20".
        holder.mTvBeanAwardRecordBeanNum.setText("+" + mData.get(position).getIntegral());
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * Caches the three text views of a row at inflation, so binding does not search the layout
     * again.
     */
    static class BeanAwardRecordViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvBeanAwardRecordName;

        private TextView mTvBeanAwardRecordTime;

        private TextView mTvBeanAwardRecordBeanNum;

        public BeanAwardRecordViewHolder(View itemView) {
            super(itemView);
            mTvBeanAwardRecordName = itemView.findViewById(R.id.tv_bean_award_record_name);
            mTvBeanAwardRecordTime = itemView.findViewById(R.id.tv_bean_award_record_time);
            mTvBeanAwardRecordBeanNum = itemView.findViewById(R.id.tv_bean_award_record_bean_num);
        }
    }
}
