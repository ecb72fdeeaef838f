/*
 * Shows a list of goods in a RecyclerView, one row per GoodsListBean.DataBean, and opens the goods
 * detail screen from it. setData supplies the list, and onBindViewHolder writes the name, bean
 * price, struck-through money price, stock and picture into each row. It also tags the row and its
 * exchange button with the row's position. onClick, shared by both views, looks the item up by
 * that tag and starts GoodsDetailActivity with its fields. For the exchange button it first sends
 * a user without the saved login flag to LoginNewActivity.
 */
package com.evnenia.superbean.mall.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnenia.superbean.R;
import com.evnenia.superbean.activity.LoginNewActivity;
import com.evnenia.superbean.mall.activity.GoodsDetailActivity;
import com.evnenia.superbean.mall.bean.GoodsListBean;
import com.evnenia.superbean.utils.GlideUtils;
import com.evnenia.superbean.utils.PreferenceHelper;

import java.util.List;

public class HandpickAdapter extends RecyclerView.Adapter<HandpickAdapter.GoodsListViewHolder>
        implements View.OnClickListener {

    /**
     * Inflates rows, loads pictures, reads strings and starts the detail and login screens from
     * onClick.
     */
    private Context mContext;
    private LayoutInflater mInflater;
    private List<GoodsListBean.DataBean> mDatas;

    public HandpickAdapter(Context mContext) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Only keeps the reference; the RecyclerView is not told, so callers must notify it after
     * calling this. Null gives an empty list.
     */
    public void setData(List<GoodsListBean.DataBean> datas) {
        mDatas = datas;
    }

    @NonNull
    @Override
    public GoodsListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_mall_goods_list, parent, false);
        GoodsListViewHolder holder = new GoodsListViewHolder(view);
        // Attached once per holder, so recycled rows keep the listener; onClick tells the row from
        // the button by view id.
        holder.mRlItemGoodsList.setOnClickListener(this);
        holder.mBtnGoodsListConversion.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull GoodsListViewHolder holder, int position) {
        holder.mTvGoodsListName.setText(mDatas.get(position).getGoodsName());
        // The "" turns the int into text, since setText with an int would look up a string
        // resource with that id.
        holder.mTvGoodsListBeanNum.setText(mDatas.get(position).getBeanNumber() + "");
        holder.mTvGoodsListPrice.setText(mDatas.get(position).getMoneyRMB() + mContext.getText(R.string.yuan).toString());
        // Built as the residue label, then the stock count, then the piece label, with no spaces
        // added.
        holder.mTvGoodsListInventory.setText(mContext.getText(R.string.residue).toString()
                + mDatas.get(position).getGoodsNumber() + mContext.getText(R.string.piece).toString());
        // The photo path from the item is appended to a fixed URL prefix.
        GlideUtils.setNoDefaultNetImage(mContext,
                "http://images.example" + mDatas.get(position).getGoodsPhoto(), holder.mIvGoodsListIcon);

        holder.mTvGoodsListPrice.getPaint().setAntiAlias(true);//抗锯齿
        // Strike-through is added to the paint flags, so the antialias flag just set stays.
        holder.mTvGoodsListPrice.getPaint().setFlags(holder.mTvGoodsListPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // Holds the position from this bind; onClick reads it back to find the item, so rows must
        // be rebound after the list changes for taps to hit the right goods.
        holder.mRlItemGoodsList.setTag(position);
        holder.mBtnGoodsListConversion.setTag(position);
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public void onClick(View view) {
        // Both views that call this were tagged with an Integer position during binding, so the
        // cast yields that position.
        int position = (int) view.getTag();
        int goodsId = mDatas.get(position).getGoodsId();
        int beanNumber = mDatas.get(position).getBeanNumber();
        String goodsName = mDatas.get(position).getGoodsName();
        String goodsNumber = mDatas.get(position).getGoodsNumber();
        String goodsPhoto = mDatas.get(position).getGoodsPhoto();
        String moneyRMB = mDatas.get(position).getMoneyRMB();
        String extendGeneral = mDatas.get(position).getExtendGeneral();
        String goodsQuality = mDatas.get(position).getGoodsQuality();

        Intent intent;
        switch (view.getId()) {
            // Opening from the row passes type 0 and needs no login.
            case R.id.rl_item_goods_list://查看商品详情界面
                intent = new Intent(mContext, GoodsDetailActivity.class);
                intent.putExtra("beanNumber", beanNumber);
                intent.putExtra("goodsName", goodsName);
                intent.putExtra("goodsNumber", goodsNumber);
                intent.putExtra("goodsPhoto", goodsPhoto);
                intent.putExtra("moneyRMB", moneyRMB);
                intent.putExtra("extendGeneral", extendGeneral);
                intent.putExtra("type", 0);
                intent.putExtra("goodsId", goodsId);//商品ID
                intent.putExtra("goodsQuality", goodsQuality);
                mContext.startActivity(intent);
                break;

            // Opening from the exchange button passes type 1 with the same extras, but only when
            // the is_login preference is true.
            case R.id.btn_goods_list_conversion://点击立即兑换按钮
                if (!PreferenceHelper.getBooleanParam("is_login")) {//未登陆则前往登陆
                    intent = new Intent(mContext, LoginNewActivity.class);
                    mContext.startActivity(intent);
                } else {//登陆前往兑换详情页面
                    intent = new Intent(mContext, GoodsDetailActivity.class);
                    intent.putExtra("beanNumber", beanNumber);
                    intent.putExtra("goodsName", goodsName);
                    intent.putExtra("goodsNumber", goodsNumber);
                    intent.putExtra("goodsPhoto", goodsPhoto);
                    intent.putExtra("moneyRMB", moneyRMB);
                    intent.putExtra("extendGeneral", extendGeneral);
                    intent.putExtra("type", 1);
                    intent.putExtra("goodsId", goodsId);//商品ID
                    intent.putExtra("goodsQuality", goodsQuality);
                    mContext.startActivity(intent);
                }
                break;
        }
    }

    /**
     * Holder for one goods row, with the views looked up once per created row.
     */
    static class GoodsListViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout mRlItemGoodsList;
        private ImageView mIvGoodsListIcon;
        private TextView mTvGoodsListName;
        private TextView mTvGoodsListBeanNum;
        private TextView mTvGoodsListPrice;
        private TextView mTvGoodsListInventory;
        private Button mBtnGoodsListConversion;

        public GoodsListViewHolder(View itemView) {
            super(itemView);
            mRlItemGoodsList = itemView.findViewById(R.id.rl_item_goods_list);
            mIvGoodsListIcon = itemView.findViewById(R.id.iv_goods_list_icon);
            mTvGoodsListName = itemView.findViewById(R.id.tv_goods_list_name);
            mTvGoodsListBeanNum = itemView.findViewById(R.id.tv_goods_list_bean_num);
            mTvGoodsListPrice = itemView.findViewById(R.id.tv_goods_list_price);
            mTvGoodsListInventory = itemView.findViewById(R.id.tv_goods_list_inventory);
            mBtnGoodsListConversion = itemView.findViewById(R.id.btn_goods_list_conversion);
        }
    }
}
