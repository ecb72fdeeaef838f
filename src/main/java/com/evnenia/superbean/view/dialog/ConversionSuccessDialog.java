/*
 * Shows a success message that names the exchanged goods, then turns either button press into an
 * EventBus MsgEvent and closes itself. The constructor's order matters: setContentView must run
 * before initView looks up the views, and initView must run before initData and initEvent use
 * them. Close posts type 15 and edit-address posts type 14, so receivers can tell the two buttons
 * apart. Clicks from any other view fall through the switch and do nothing.
 */
package com.evnenia.superbean.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.evnenia.superbean.R;
import com.evnenia.superbean.eventbus.MsgEvent;
import com.evnenia.superbean.view.CenterTextView;

import org.greenrobot.eventbus.EventBus;

/**
 * 兑换成功后弹出的Dialog
 */
public class ConversionSuccessDialog extends Dialog implements View.OnClickListener {

    private CenterTextView mTvConversionSuccessHint;
    private TextView mTvConversionClose;
    private TextView mTvConversionEditAddress;
    private Context mContext;
    private String mGoodsName;

    public ConversionSuccessDialog(@NonNull Context context, String goodsName) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_conversion_success);
        mContext = context;
        mGoodsName = goodsName;
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        mTvConversionSuccessHint = (CenterTextView) findViewById(R.id.tv_conversion_success_hint);
        mTvConversionClose = (TextView) findViewById(R.id.tv_conversion_close);
        mTvConversionEditAddress = (TextView) findViewById(R.id.tv_conversion_edit_address);
    }

    private void initData() {
        // The hint is the first string resource, the goods name and the second resource joined
        // together. For goods "X" it reads prefix + "X" + suffix; a null name is appended as the
        // text "null".
        mTvConversionSuccessHint.setText(mContext.getText(R.string.congratulation_you_success_conversion).toString() + mGoodsName + mContext.getText(R.string.pls_perfect_and_send).toString());
    }

    private void initEvent() {
        mTvConversionClose.setOnClickListener(this);
        mTvConversionEditAddress.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_conversion_close:
                //关闭当前的Dialog
                MsgEvent msgEvent = new MsgEvent();
                // The event is posted before dismiss, so the dialog's own state is still intact
                // when it is sent.
                msgEvent.setType(15);
                EventBus.getDefault().post(msgEvent);
                dismiss();
                break;
            case R.id.tv_conversion_edit_address:
                //跳转到用户地址编辑界面
                MsgEvent msgEvent2 = new MsgEvent();
                msgEvent2.setType(14);
                EventBus.getDefault().post(msgEvent2);
                dismiss();
                break;
        }
    }
}
