/*
 * Runs a stop-the-clock game in which the player tries to halt a running display between 10.00 and
 * 10.10 seconds. A background thread counts up from 0 in 10 ms steps and sends each count as the
 * what of an empty message to a Handler, which stores it in millisecondTag and secondTag and
 * prints it as seconds:hundredths. One button moves through three states held by mIsInGame,
 * mIsStartGame and mIsChallengeOver, and the third press freezes the time and passes it to
 * processResult. processResult grades the time, shows a toast and posts it through HttpProxy. The
 * timer thread and the UI share mIsChallengeOver and maxTime, which together stop both the loop
 * and the display updates.
 */
package com.evnenia.superbean.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnenia.superbean.R;
import com.evnenia.superbean.eventbus.MsgEvent;
import com.evnenia.superbean.http.HttpProxy;
import com.evnenia.superbean.http.ResponsEmptyData;
import com.evnenia.superbean.utils.LogUtils;
import com.evnenia.superbean.utils.Utils;

import org.greenrobot.eventbus.EventBus;

/**
 * 10s挑战
 */

public class ChallengeTensecondDialog extends Dialog {

    private TextView mTvChallengeTenSecond;
    private Context context;
    private LinearLayout mLlChallengeTop;
    private boolean mIsInGame;
    private TextView mTvChallengeOperationExplain;
    private TextView mTvChallengeGoplay;
    private TextView mTvChallengeGetfd;
    private TextView mSecondTx;
    private boolean mIsStartGame;
    //秒数
    private int secondTag = 0;
    //毫秒
    private long millisecondTag = 0;
    //最多可点击到毫秒数的时间
    private long maxTime = 13000;
    /**
     * Once true, the handler drops every further tick, so the shown time stays fixed; it is set by
     * the stop press, by the 12990 ms timeout and by onStop.
     */
    private boolean mIsChallengeOver;
    private String mEndTime;
    private LinearLayout mMStartGame;
    private ImageView mCloseDialogBtn;
    private int mMsg;
    /**
     * 1 when the stopped time fell in the winning window, else 0; it is sent to the server and
     * read again in the success callback.
     */
    private int mChallengeResult;
    private HttpProxy httpProxy;

    public ChallengeTensecondDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.layout_challenge_ten_second_dialog);
        httpProxy = new HttpProxy();
        this.context = context;
        initView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closing the dialog ends the game: the timer thread stops and no result is sent.
        mIsChallengeOver = true;
        // Setting maxTime to 1 makes the loop test i < maxTime false at its next check, since i is
        // already 0 or more.
        maxTime = 1;
    }

    private void initView() {
        mTvChallengeTenSecond = (TextView) findViewById(R.id.tv_challenge_ten_second);
        mLlChallengeTop = (LinearLayout) findViewById(R.id.ll_challenge_top);
        mTvChallengeOperationExplain = (TextView) findViewById(R.id.tv_challenge_operation_explain);
        mMStartGame = (LinearLayout) findViewById(R.id.mStartGame);
        mTvChallengeGoplay = (TextView) findViewById(R.id.tv_challenge_goplay);
        mTvChallengeGetfd = (TextView) findViewById(R.id.tv_challenge_getfd);
        mSecondTx = (TextView) findViewById(R.id.mSecondTx);
        mCloseDialogBtn = (ImageView) findViewById(R.id.mCloseDialogBtn);
        // Loads the font from the app assets each time the dialog is built, and the three headline
        // texts share it.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "huakanghaibao.ttc");
        mTvChallengeTenSecond.setTypeface(typeface);
        mTvChallengeGoplay.setTypeface(typeface);
        mTvChallengeGetfd.setTypeface(typeface);
        mCloseDialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mMStartGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First press: swaps the intro panel for the instructions and relabels the button
                // as start; no timer runs yet.
                if (!mIsInGame) {
                    mIsInGame = !mIsInGame;
                    mLlChallengeTop.setVisibility(View.INVISIBLE);
                    mTvChallengeOperationExplain.setVisibility(View.VISIBLE);
                    mTvChallengeGetfd.setVisibility(View.GONE);
                    mTvChallengeGoplay.setText(context.getText(R.string.start).toString());
                    mTvChallengeGoplay.setTextSize(24);
                } else if (!mIsStartGame) {
                    mIsStartGame = !mIsStartGame;
                    mTvChallengeGoplay.setText(context.getText(R.string.stop).toString());
                    beginTimer();
                } else if (!mIsChallengeOver) {
                    mIsChallengeOver = !mIsChallengeOver;
                    maxTime = 1;
                    // mMsg holds the last millisecond value sent, so only that pending update is
                    // removed; the loop may still have posted others, which the handler ignores.
                    handler.removeMessages(mMsg);
                    // Hundredths are millisecondTag % 1000 / 10, and a single digit gets a leading
                    // zero. Example: 10050 ms gives secondTag 10 and 10050 % 1000 / 10 = 5, shown
                    // as 10:05 rather than 10:5.
                    if ((millisecondTag % 1000 / 10 + "").length() == 1) {
                        mEndTime = secondTag + ":0" + millisecondTag % 1000 / 10;
                        mSecondTx.setText(mEndTime);
                        processResult(mEndTime);
                    } else {
                        mEndTime = secondTag + ":" + millisecondTag % 1000 / 10;
                        mSecondTx.setText(mEndTime);
                        processResult(mEndTime);
                    }
                }
            }
        });
    }

    private void processResult(String endTime) {
        // Turns seconds:hundredths into a decimal string, e.g. 10:05 into 10.05, so it parses as a
        // double.
        String replace = endTime.replace(":", ".");
        double second = Double.parseDouble(replace);
        // The window is inclusive: 10.00 and 10.10 both win, while 9.99 or 10.11 loses.
        if (second <= 10.10 && second >= 10.00) {
            //挑战成功
            Utils.showToast(context.getText(R.string.challege_success_award_onehundred_bean).toString());
            mChallengeResult = 1;
        } else {
            Utils.showToast(context.getText(R.string.challege_error).toString());
            mChallengeResult = 0;
        }
        double time = Double.parseDouble(replace);
        LogUtils.e(mChallengeResult + "挑战结果");
        // The server receives the game key, the 0 or 1 result and the time in seconds.
        httpProxy.commitGameResult("play_10_second", mChallengeResult, time, new ResponsEmptyData() {
            @Override
            public void success() {
                // Only a win posts MsgEvent type 4, and only after the server accepts it.
                if (mChallengeResult == 1) {
                    MsgEvent msgEvent = new MsgEvent();
                    msgEvent.setType(4);
                    EventBus.getDefault().post(msgEvent);
                }
            }

            @Override
            public void failure(int code, String message) {
                Utils.showToast(message);
                // For codes 257 and 258 the dialog also posts MsgEvent type 2 and closes; any
                // other failure only shows the message.
                if (code == 257 || code == 258) {
                    MsgEvent msgEvent = new MsgEvent();
                    msgEvent.setType(2);
                    EventBus.getDefault().post(msgEvent);
                    dismiss();
                }
            }
        });
    }

    /**
     * Built during construction with the no-argument Handler constructor, so it runs on the looper
     * of the thread that created the dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mIsChallengeOver) {
                return;
            }
            millisecondTag = msg.what;
            secondTag = (int) (millisecondTag / 1000);
            if (("" + millisecondTag % 1000 / 10).length() == 1) {
                mSecondTx.setText(secondTag + ":0" + millisecondTag % 1000 / 10);
            } else {
                mSecondTx.setText(secondTag + ":" + millisecondTag % 1000 / 10);
            }
            // With maxTime at 13000 the loop's last count is 12990, so reaching it ends the game
            // as a loss with the fixed time 12:99.
            if (millisecondTag == 12990) {
                mIsChallengeOver = true;
                processResult("12:99");
            }
        }

    };

    /**
     * 定时器线程
     */
    private void beginTimer() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Counts i = 0, 10, 20 and so on while i < maxTime; with the default 13000 that is
                // 1300 messages sent roughly 10 ms apart.
                for (int i = 0; i < maxTime; i += 10) {
                    mMsg = i;
                    // The count travels as Message.what, which the handler reads back as
                    // milliseconds.
                    handler.sendEmptyMessage(i);
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

}
