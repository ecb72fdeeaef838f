/*
 * Shows a static dialog built entirely from its layout; the only control wired in code is the
 * close icon, which dismisses the dialog when tapped.
 */
package com.evnenia.superbean.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.evnenia.superbean.R;

/**
 * Describe:夺金城游戏规则说明
 */
public class MallRuleDialog extends Dialog implements View.OnClickListener{
    private Context mContext;
    private ImageView mIvMallMainRuleClose;

    public MallRuleDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_mall_rule);
        this.mContext = context;
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        // The close icon is the only view looked up, because it is the only one the code acts on.
        mIvMallMainRuleClose = (ImageView) findViewById(R.id.iv_mall_main_rule_close);
    }

    private void initData() {

    }

    private void initEvent() {
        mIvMallMainRuleClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Clicks are dispatched by view id, and only the close icon has this listener.
        switch (view.getId()){
            case R.id.iv_mall_main_rule_close:  //关闭dialog
                MallRuleDialog.this.dismiss();
                break;
            default:
                break;
        }

    }
}
