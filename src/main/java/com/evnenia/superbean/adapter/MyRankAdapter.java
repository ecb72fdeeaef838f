/*
 * Binds a list of strings to rows of the given layout through BaseQuickAdapter. convert sets
 * nothing on a row, so each row shows its layout as inflated.
 */
package com.evnenia.superbean.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class MyRankAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public MyRankAdapter(int layoutResId, @Nullable List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
    }
}
