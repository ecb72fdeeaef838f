/*
 * Shows the number of beans won and closes itself after three seconds using a java.util.Timer. The
 * timer is scheduled in the constructor, so the delay counts from construction rather than from
 * show(). Pressing back closes the dialog early and cancels the timer, so the scheduled dismiss
 * does not fire.
 */
package com.evnenia.superbean.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.evnenia.superbean.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 转盘抽中豆子的提示信息框，3秒后自动关闭
 */
public class DialBeanPrizeDialog extends Dialog {

    private Context mContext;
    private TextView mTvZhuanpanBeanPrizeNum;
    private String mNum;
    private Timer timer;

    public DialBeanPrizeDialog(@NonNull Context context, String num) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_zhuanpan_bean_prize);

        mContext = context;
        mNum = num;
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        mTvZhuanpanBeanPrizeNum = (TextView) findViewById(R.id.tv_zhuanpan_bean_prize_num);
    }

    private void initData() {
        // The text is the resource prefix, the number and a trailing comma; num "20" gives prefix
        // + "20,".
        mTvZhuanpanBeanPrizeNum.setText(mContext.getText(R.string.congratulation_you_get).toString() + mNum + ",");
    }

    private void initEvent() {
        timer = new Timer();
        // The task runs once on the Timer's own thread; cancelling inside it ends that thread
        // after the dismiss.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                dismiss();
                timer.cancel();
            }
        }, 3000L);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (timer != null) {
            // Drops the pending task if back is pressed within the three seconds.
            timer.cancel();
        }
    }
}
