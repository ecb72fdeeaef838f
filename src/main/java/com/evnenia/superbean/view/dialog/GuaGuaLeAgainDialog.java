/*
 * Shows a scratch-card prize result with three actions: the back and again buttons each dismiss
 * the dialog and post a MsgEvent, with type 5 or 6 respectively, while the close icon only
 * dismisses it. The constructor sets the layout, binds the views, fills the text and attaches
 * listeners, in that order.
 */
package com.evnenia.superbean.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnenia.superbean.R;
import com.evnenia.superbean.eventbus.MsgEvent;
import com.evnenia.superbean.http.HttpProxy;

import org.greenrobot.eventbus.EventBus;

/**
 * 刮刮乐弹Dialog
 */

public class GuaGuaLeAgainDialog extends Dialog implements View.OnClickListener {

    private TextView mTvGglAgainContent;
    private TextView mTvGglAgainBack;
    private TextView mTvGglAgain;
    private String mPrizeName;
    private Context mContext;
    private int mPrizeType;
    private ImageView mIvGglAgainClose;
    private HttpProxy httpProxy;

    /**
     * initData and initEvent both use the views bound by initView, so the three calls must keep
     * this order after setContentView.
     */
    public GuaGuaLeAgainDialog(Context context,String prizeName,int prizeType) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_guaguale_again);
        httpProxy = new HttpProxy();
        this.mContext = context;
        this.mPrizeName = prizeName;
        this.mPrizeType = prizeType;
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        mTvGglAgainContent = (TextView) findViewById(R.id.tv_ggl_again_content);
        mTvGglAgainBack = (TextView) findViewById(R.id.tv_ggl_again_back);
        mTvGglAgain = (TextView) findViewById(R.id.tv_ggl_again);
        mIvGglAgainClose = (ImageView) findViewById(R.id.iv_ggl_again_close);
    }

    private void initData() {
        // Only prize type 0 shows the bare prize name; any other value, negatives included,
        // prefixes it with the congratulation string.
        if (mPrizeType==0){
            mTvGglAgainContent.setText(mPrizeName);
        }else {
            mTvGglAgainContent.setText(mContext.getText(R.string.congratulation_get).toString()+mPrizeName);
        }
    }

    private void initEvent() {
        mTvGglAgainBack.setOnClickListener(this);
        mTvGglAgain.setOnClickListener(this);
        mIvGglAgainClose.setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {
        // The two action buttons differ only in the event type they post, 5 for back and 6 for
        // again; what happens next is up to the EventBus subscribers.
        switch (v.getId()) {
            case R.id.tv_ggl_again_back:
                dismiss();
                MsgEvent msgEvent = new MsgEvent();
                msgEvent.setType(5);
                EventBus.getDefault().post(msgEvent);
                break;
            case R.id.tv_ggl_again:
                dismiss();
                MsgEvent msgs = new MsgEvent();
                msgs.setType(6);
                EventBus.getDefault().post(msgs);
                break;
            // Closing posts no event, so subscribers are not told the dialog went away.
            case R.id.iv_ggl_again_close:
                dismiss();
                break;
        }
    }

}
