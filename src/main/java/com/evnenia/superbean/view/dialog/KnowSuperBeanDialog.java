/*
 * Shows a static introduction dialog whose only behaviour is a title drawn in a custom asset font
 * and a close icon that dismisses it; all other content comes from the layout.
 */
package com.evnenia.superbean.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnenia.superbean.R;

/**
 * Describe:认识超级豆
 */
public class KnowSuperBeanDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private ImageView mIvKnowSuperBeanClose;
    private TextView mTvKnowSuperBeanTitle;

    public KnowSuperBeanDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_know_super_bean);
        this.mContext = context;
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        mTvKnowSuperBeanTitle = (TextView) findViewById(R.id.tv_know_super_bean_title);
        mIvKnowSuperBeanClose = (ImageView) findViewById(R.id.iv_know_super_bean_close);

        // The font is read from the app assets on every construction and is applied only to the
        // title.
        Typeface mFace = Typeface.createFromAsset(mContext.getAssets(), "huakanghaibao.ttc");
        mTvKnowSuperBeanTitle.setTypeface(mFace);
    }

    /**
     * Nothing is loaded here; the dialog's text comes entirely from the layout.
     */
    private void initData() {

    }

    private void initEvent() {
        mIvKnowSuperBeanClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the close icon registers this listener, so clicks reach the default branch from no
        // view set up here.
        switch (view.getId()){
            case R.id.iv_know_super_bean_close: //关闭dialog
                KnowSuperBeanDialog.this.dismiss();
                break;
            default:
                break;
        }

    }
}
