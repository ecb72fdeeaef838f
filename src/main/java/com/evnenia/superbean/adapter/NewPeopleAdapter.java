/*
 * Binds a list of strings to rows of the supplied layout via BaseQuickAdapter. Because convert
 * sets no view, every row keeps the content of its inflated layout.
 */
package com.evnenia.superbean.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class NewPeopleAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public NewPeopleAdapter(int layoutResId, @Nullable List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
    }
}
