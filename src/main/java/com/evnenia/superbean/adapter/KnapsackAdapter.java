/*
 * Drives a backpack grid that always shows at least 20 cells. Items fill the first cells, and any
 * remaining cells up to 20 are bound blank. Tapping a filled cell either calls the public
 * onItemClickListener, when one was set before binding, or opens a small popup above the cell with
 * the item's name and remark. Every cell shares one mWindow field, so opening a new popup first
 * dismisses the one already on screen.
 */
package com.evnenia.superbean.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v4.widget.PopupWindowCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evnenia.superbean.Bean.KnapsackBean;
import com.evnenia.superbean.R;
import com.evnenia.superbean.utils.DpAndPxUtils;
import com.evnenia.superbean.utils.GlideUtils;
import com.evnenia.superbean.view.ContourTextView;

import java.util.List;

/**
 * 背包适配器
 */

public class KnapsackAdapter extends RecyclerView.Adapter<KnapsackAdapter.KnapsackViewHolder> {

    /**
     * The Activity is needed as the context for inflating the popup and loading pictures.
     */
    private Activity mContext;
    /**
     * The popup currently shown, if any; each click replaces it.
     */
    private PopupWindow mWindow;
    private List<KnapsackBean.DataBean> mData;

    private LayoutInflater mInflater;

    public KnapsackAdapter(Activity context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setData(List<KnapsackBean.DataBean> mData) {
        this.mData = mData;
    }

    @NonNull
    @Override
    public KnapsackViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = this.mInflater.inflate(R.layout.item_knapsack, parent, false);
        return new KnapsackViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull KnapsackViewHolder holder, int position) {
        // Empty slots that fill the grid up to 20 cells stay blank, also when a recycled holder comes in
        if (mData.size() <= 20 && position >= mData.size()) {
            holder.mTvKnapsackProNum.setText("");
            // Clearing the picture cancels any load still pending from the holder's earlier item,
            // so the blank cell does not show an old picture.
            Glide.clear(holder.mIvKnapsackProPhoto);
            // Removing the listener keeps a blank cell from opening the popup, which would call
            // mData.get past the end of the list.
            holder.mRlKnapsackItem.setOnClickListener(null);
            return;
        }

        // Adding "" makes the count text rather than a resource id.
        holder.mTvKnapsackProNum.setText(mData.get(position).getGoodNumber() + "");

        // The path is appended straight to the host, so it must carry its own leading slash.
        String photoStr = "http://web.appserver.example" + mData.get(position).getGoodPhoto();
        GlideUtils.setNoDefaultNetImage(mContext, photoStr, holder.mIvKnapsackProPhoto);

        // The listener is checked at bind time, so setting onItemClickListener later only affects
        // cells bound afterwards.
        if (onItemClickListener != null) {
            holder.mRlKnapsackItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClickListener.onItemClick(holder.mRlKnapsackItem, position);
                }
            });
        } else {
            // Without a caller's listener, a click shows the item's popup.
            holder.mRlKnapsackItem.setOnClickListener(new onItemClick(position));
        }
    }

    @Override
    public int getItemCount() {
        if (mData == null) return 0;

        // Pads to 20 cells. For example, 7 items give 20 cells, with 13 blank, while 25 items give
        // exactly 25.
        return mData.size() >= 20 ? mData.size() : 20;
    }

    /**
     * Turns a popup width or height into a MeasureSpec. WRAP_CONTENT becomes UNSPECIFIED, so the
     * content picks its own size, and any other value becomes EXACTLY that many pixels. With a
     * width of 240 px, for example, the result is EXACTLY 240.
     */
    private int makeDropDownMeasureSpec(int measureSpec) {
        int mode;
        if (measureSpec == ViewGroup.LayoutParams.WRAP_CONTENT) {
            mode = View.MeasureSpec.UNSPECIFIED;
        } else {
            mode = View.MeasureSpec.EXACTLY;
        }
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(measureSpec), mode);
    }

    static class KnapsackViewHolder extends RecyclerView.ViewHolder {

        private ImageView mIvKnapsackProPhoto;
        private ContourTextView mTvKnapsackProNum;
        private RelativeLayout mRlKnapsackItem;

        public KnapsackViewHolder(View itemView) {
            super(itemView);
            mRlKnapsackItem = itemView.findViewById(R.id.rl_knapsack_item);
            mIvKnapsackProPhoto = itemView.findViewById(R.id.iv_knapsack_pro_photo);
            mTvKnapsackProNum = itemView.findViewById(R.id.tv_knapsack_pro_num);
        }
    }

    /**
     * Click handler that remembers the clicked cell's position and builds the detail popup for it.
     */
    class onItemClick implements View.OnClickListener {
        private int position;

        public onItemClick(int mPosition) {
            position = mPosition;
        }

        @Override
        public void onClick(View view) {
            // Closing the previous popup first keeps only one on screen at a time.
            if (mWindow != null && mWindow.isShowing()) {
                mWindow.dismiss();
            }
            mWindow = new PopupWindow();
            mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            mWindow.setWidth(DpAndPxUtils.dip2px(mContext, 120));
            // Neither outside touches nor focus close the popup; it stays until the next click on
            // a cell replaces it.
            mWindow.setOutsideTouchable(false);
            mWindow.setFocusable(false);
            mWindow.setClippingEnabled(false);
            mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            View contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_knapsack, null, false);
            TextView mTvKnapsackName = (TextView) contentView.findViewById(R.id.tv_knapsack_pop_goodname);
            TextView mTvKnapsackRemark = (TextView) contentView.findViewById(R.id.tv_knapsack_pop_goodremark);
            mTvKnapsackName.setText(mData.get(position).getGoodName());
            mTvKnapsackRemark.setText(mData.get(position).getGoodRemark());
            mWindow.setContentView(contentView);
            // The content is measured before showing so that its size is known for the offsets
            // below.
            contentView.measure(makeDropDownMeasureSpec(mWindow.getWidth()), makeDropDownMeasureSpec(mWindow.getHeight()));
            // Center the popup horizontally above the clicked item
            int offsetX = (view.getWidth() - mWindow.getContentView().getMeasuredWidth()) / 2;
            // showAsDropDown starts at the anchor's bottom, so moving up by the view height plus
            // the content height puts the popup's bottom at the cell's top. With a 100 px cell and
            // 80 px content, the offset is -180. Horizontally, a 200 px cell and 240 px content
            // give offsetX = -20.
            int offsetY = -(mWindow.getContentView().getMeasuredHeight() + view.getHeight());
            PopupWindowCompat.showAsDropDown(mWindow, view, offsetX, offsetY, Gravity.START);
        }
    }

    /**
     * Lets a caller replace the popup with its own handling. It receives the cell's root layout
     * and the position captured at bind time.
     */
    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    //声明自定义的接口
    public OnItemClickListener onItemClickListener;
}
