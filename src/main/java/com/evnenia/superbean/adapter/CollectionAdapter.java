/*
 * Renders a list of collectible fragments through BaseQuickAdapter, which calls convert once per
 * item with a recycled view holder. Each item's photo is loaded from a fixed host plus its
 * relative path. For the first nine adapter positions, the row also gets a 1-based number drawn in
 * a custom font, an "x" count label, and a cover image that hides once the count is above zero.
 * The font is loaded from assets once in the constructor and shared by every row.
 */
package com.evnenia.superbean.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evnenia.superbean.Bean.DebrisBean;
import com.evnenia.superbean.R;
import com.evnenia.superbean.utils.GlideUtils;

import java.util.List;

public class CollectionAdapter extends BaseQuickAdapter<DebrisBean.DataBean.DebrisListBean, BaseViewHolder> {

    /**
     * Loaded once per adapter so each bind reuses the same Typeface instead of reading the font
     * file again. If the asset is absent, createFromAsset throws and the adapter cannot be built.
     */
    private Typeface typeface;
    private Context mContext;
    public CollectionAdapter(Context mContext, int layoutResId, @Nullable List<DebrisBean.DataBean.DebrisListBean> data) {
        super(layoutResId, data);
        this.mContext = mContext;
        //  设置数字字体
        typeface = Typeface.createFromAsset(mContext.getAssets(), "huakanghaibao.ttc");
    }

    @Override
    protected void convert(BaseViewHolder helper, DebrisBean.DataBean.DebrisListBean item) {
        ImageView fragmentImg = helper.getView(R.id.mFragmentImg);
        // The item's photo field is a relative path that is joined to the fixed host.
        GlideUtils.setNoDefaultNetImage(mContext, "http://web.sample-host.example" + item.getPhoto(), fragmentImg);
        // The adapter position, not any field of the item, picks the number shown: position 0 gets
        // "1" and position 8 gets "9". Every case runs the same steps, and only that label
        // changes.
        switch (helper.getAdapterPosition()) {
            case 0:
                // 得到每个TextView并且设置字体样式
                TextView mTvFragmentOne = helper.getView(R.id.mFragmentNumber);
                // The font is applied on every bind, because holders are recycled and the number
                // view must carry the custom typeface whichever row it last served.
                mTvFragmentOne.setTypeface(typeface);
                ImageView mengban0 = helper.getView(R.id.iv_debris_mengban);
                // The cover shows for a count of 0 or less and hides for 1 or more. An item with
                // num 2 appears uncovered.
                if (item.getNum() > 0) {
                    mengban0.setVisibility(View.GONE);
                } else {
                    mengban0.setVisibility(View.VISIBLE);
                }
                helper.setText(R.id.mFragmentNumber, "1");
                // The count is prefixed with "x", so num 3 shows as "x3" and an unowned fragment
                // shows "x0".
                helper.setText(R.id.tv_debris_num, "x" + item.getNum());
                break;
            case 1:
                TextView mTvFragmentTwo = helper.getView(R.id.mFragmentNumber);
                mTvFragmentTwo.setTypeface(typeface);
                ImageView mengban1 = helper.getView(R.id.iv_debris_mengban);
                if (item.getNum() > 0) {
                    mengban1.setVisibility(View.GONE);
                } else {
                    mengban1.setVisibility(View.VISIBLE);
                }
                helper.setText(R.id.mFragmentNumber, "2");
                helper.setText(R.id.tv_debris_num, "x" + item.getNum());
                break;
            case 2:
                TextView mTvFragmentThree = helper.getView(R.id.mFragmentNumber);
                mTvFragmentThree.setTypeface(typeface);
                ImageView mengban2 = helper.getView(R.id.iv_debris_mengban);
                if (item.getNum() > 0) {
                    mengban2.setVisibility(View.GONE);
                } else {
                    mengban2.setVisibility(View.VISIBLE);
                }
                helper.setText(R.id.mFragmentNumber, "3");
                helper.setText(R.id.tv_debris_num, "x" + item.getNum());
                break;
            case 3:
                TextView mTvFragmentFour = helper.getView(R.id.mFragmentNumber);
                mTvFragmentFour.setTypeface(typeface);
                ImageView mengban3 = helper.getView(R.id.iv_debris_mengban);
                if (item.getNum() > 0) {
                    mengban3.setVisibility(View.GONE);
                } else {
                    mengban3.setVisibility(View.VISIBLE);
                }
                helper.setText(R.id.mFragmentNumber, "4");
                helper.setText(R.id.tv_debris_num, "x" + item.getNum());
                break;
            case 4:
                TextView mTvFragmentFive = helper.getView(R.id.mFragmentNumber);
                mTvFragmentFive.setTypeface(typeface);
                ImageView mengban4 = helper.getView(R.id.iv_debris_mengban);
                if (item.getNum() > 0) {
                    mengban4.setVisibility(View.GONE);
                } else {
                    mengban4.setVisibility(View.VISIBLE);
                }
                helper.setText(R.id.mFragmentNumber, "5");
                helper.setText(R.id.tv_debris_num, "x" + item.getNum());
                break;
            // Position 5 is the sixth fragment, so it gets the label "6" with the same cover and
            // count rules.
            case 5:
                TextView mTvFragmentSix = helper.getView(R.id.mFragmentNumber);
                mTvFragmentSix.setTypeface(typeface);
                ImageView mengban5 = helper.getView(R.id.iv_debris_mengban);
                if (item.getNum() > 0) {
                    mengban5.setVisibility(View.GONE);
                } else {
                    mengban5.setVisibility(View.VISIBLE);
                }
                helper.setText(R.id.mFragmentNumber, "6");
                helper.setText(R.id.tv_debris_num, "x" + item.getNum());
                break;
            case 6:
                TextView mTvFragmentSeven = helper.getView(R.id.mFragmentNumber);
                mTvFragmentSeven.setTypeface(typeface);
                ImageView mengban6 = helper.getView(R.id.iv_debris_mengban);
                if (item.getNum() > 0) {
                    mengban6.setVisibility(View.GONE);
                } else {
                    mengban6.setVisibility(View.VISIBLE);
                }
                helper.setText(R.id.mFragmentNumber, "7");
                helper.setText(R.id.tv_debris_num, "x" + item.getNum());
                break;
            case 7:
                TextView mTvFragmentEight = helper.getView(R.id.mFragmentNumber);
                mTvFragmentEight.setTypeface(typeface);
                ImageView mengban7 = helper.getView(R.id.iv_debris_mengban);
                if (item.getNum() > 0) {
                    mengban7.setVisibility(View.GONE);
                } else {
                    mengban7.setVisibility(View.VISIBLE);
                }
                helper.setText(R.id.mFragmentNumber, "8");
                helper.setText(R.id.tv_debris_num, "x" + item.getNum());
                break;
            // Position 8 is the last numbered slot, labelled "9".
            case 8:
                TextView mTvFragmentNine = helper.getView(R.id.mFragmentNumber);
                mTvFragmentNine.setTypeface(typeface);
                ImageView mengban8 = helper.getView(R.id.iv_debris_mengban);
                if (item.getNum() > 0) {
                    mengban8.setVisibility(View.GONE);
                } else {
                    mengban8.setVisibility(View.VISIBLE);
                }
                helper.setText(R.id.mFragmentNumber, "9");
                helper.setText(R.id.tv_debris_num, "x" + item.getNum());
                break;
            // From position 9 onward only the photo is set, and the number, count and cover are
            // not touched by this method.
            default:
                break;
        }
    }
}
