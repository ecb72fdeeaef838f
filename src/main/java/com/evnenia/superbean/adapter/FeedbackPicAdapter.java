/*
 * Shows a list of image URL strings as rounded network pictures, one row per string, each inflated
 * from item_feedback_pic. setData only swaps the list reference without notifying the adapter, so
 * the caller must trigger a RecyclerView refresh afterwards. A null list counts as zero rows.
 */
package com.evnenia.superbean.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evnenia.superbean.R;
import com.evnenia.superbean.utils.GlideUtils;

import java.util.List;

/**
 * 反馈上传图片
 */

public class FeedbackPicAdapter extends RecyclerView.Adapter<FeedbackPicAdapter.FeedbackPicViewHolder> {

    private Context mContext;

    /**
     * Image URLs, one per row; may be null until setData is called.
     */
    private List<String> mDatas;
    private LayoutInflater mInflater;

    public FeedbackPicAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setData(List<String> data) {
        this.mDatas = data;
    }

    @NonNull
    @Override
    public FeedbackPicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_feedback_pic, parent, false);
        return new FeedbackPicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FeedbackPicViewHolder holder, int position) {
        // RecyclerView only asks for positions below getItemCount, so mDatas is non-null here and
        // the position is in range.
        GlideUtils.setNetRoundImage(mContext, mDatas.get(position), holder.mIvFeedbackPic);
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so nothing is bound before setData.
        return mDatas == null ? 0 : mDatas.size();
    }

    static class FeedbackPicViewHolder extends RecyclerView.ViewHolder {

        private ImageView mIvFeedbackPic;

        public FeedbackPicViewHolder(View itemView) {
            super(itemView);
            mIvFeedbackPic = itemView.findViewById(R.id.iv_feedback_pic);
        }
    }
}
