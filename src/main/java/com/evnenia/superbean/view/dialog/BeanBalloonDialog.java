/*
 * Shows a modal message box whose text and single button label are picked by the integer type
 * given to the constructor: 1 builds a task-complete message with the app name and bean count, 2 a
 * follow-success message, and 3 an invitation-code error. The constructor sets the layout, then
 * finds the views, fills the texts and attaches the click listener, in that order, since each step
 * uses the views found by the one before. Pressing the button dismisses the dialog, and for type 2
 * it first posts a MsgEvent of type 8 on the default EventBus.
 */
package com.evnenia.superbean.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.evnenia.superbean.R;
import com.evnenia.superbean.eventbus.MsgEvent;
import com.evnenia.superbean.utils.PreferenceHelper;
import com.evnenia.superbean.view.CenterTextView;
import com.evnenia.superbean.view.StrokeTextView;

import org.greenrobot.eventbus.EventBus;

public class BeanBalloonDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private StrokeTextView mTvBeanBalloonBtncontent;
    private CenterTextView mTvBeanBalloonDialogcontent;
    /**
     * Selects the message variant; any value other than 1, 2 or 3 leaves the layout's own text and
     * button label untouched.
     */
    private int mType;
    private String mAppName;
    private int mBean;

    public BeanBalloonDialog(@NonNull Context context, String appName, int bean, int type) {
        super(context, R.style.dialog);
        // The layout must be set before initView, because findViewById only finds views in content
        // that has already been set.
        setContentView(R.layout.dialog_bean_balloon);
        mContext = context;
        mAppName = appName;
        mBean = bean;
        mType = type;
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        mTvBeanBalloonDialogcontent = (CenterTextView) findViewById(R.id.tv_bean_balloon_dialogcontent);
        mTvBeanBalloonBtncontent = (StrokeTextView) findViewById(R.id.tv_bean_balloon_btncontent);
    }

    private void initData() {
        if (mType == 1) {
            //做任务成功
            mTvBeanBalloonDialogcontent.setText(mContext.getText(R.string.congratulation_you_complete).toString() + mAppName + mContext.getText(R.string.task_point).toString() + "\n" + mContext.getText(R.string.get).toString() + mBean + mContext.getText(R.string.bean_prize).toString());
            mTvBeanBalloonBtncontent.setText(mContext.getText(R.string.i_know).toString());
            // Resets the stored bean_balloon_bean preference to 0 as soon as a type 1 dialog is
            // built, not when its button is pressed.
            PreferenceHelper.setIntParam("bean_balloon_bean", 0);
        } else if (mType == 2) {
            //关注公众号成功
            mTvBeanBalloonDialogcontent.setText(mContext.getText(R.string.attention_wechat_success).toString() + "\n" + mContext.getText(R.string.congratulation_you_get_twohundred_bean).toString());
            mTvBeanBalloonBtncontent.setText(mContext.getText(R.string.i_know).toString());
        } else if (mType == 3) {
            //输入邀请码错误
            mTvBeanBalloonDialogcontent.setText(mContext.getText(R.string.you_code_input_error).toString());
            mTvBeanBalloonBtncontent.setText(mContext.getText(R.string.input_again).toString());
        }
    }

    private void initEvent() {
        mTvBeanBalloonBtncontent.setOnClickListener(this);
    }

    @Override
    public void onClick(View v){
        switch (v.getId()) {
            case R.id.tv_bean_balloon_btncontent:
                // Only the type 2 variant notifies other components; types 1 and 3 simply close.
                if (mType == 2) {
                    MsgEvent msgEvent = new MsgEvent();
                    msgEvent.setType(8);
                    EventBus.getDefault().post(msgEvent);
                }
                dismiss();
                break;
            default:
                break;
        }
    }
}
