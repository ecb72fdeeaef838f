/*
 * Shows either a form for entering a code to claim a reward or a notice that the reward was
 * already taken, and submits the code through httpProxy. On creation it registers with EventBus
 * and asks the server whether the user has claimed, and the answer picks which layout becomes
 * visible. The flag mIsCheckCode lets only one submission run at a time: it is set on tap and
 * cleared on empty input, on an ordinary failure, or by a one-shot Timer one second after a
 * success or a failure with code 11001351. A type 8 MsgEvent received on the main thread switches
 * the screen to the already-claimed layout.
 */
package com.evnenia.superbean.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gyf.barlibrary.ImmersionBar;
import com.evnenia.superbean.R;
import com.evnenia.superbean.eventbus.MsgEvent;
import com.evnenia.superbean.http.ResponsStringData;
import com.evnenia.superbean.utils.DialogUtils;
import com.evnenia.superbean.utils.LogUtils;
import com.evnenia.superbean.utils.Utils;
import com.evnenia.superbean.view.StrokeTextView;
import com.evnenia.superbean.view.dialog.BeanBalloonDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class AttentionWechatActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout mFlAttentionWechatTitle;
    private ImageView mIvAttentionWechatBack;
    private RelativeLayout mRlAttentionwechatBg;
    private LinearLayout mLlAttentionwechatInputcode;
    private EditText mEtAttentionwechatCode;
    private StrokeTextView mTvAttentionwechatGetbean;
    private LinearLayout mLlAttentionwechatAlreadyGet;
    //等待对话框
    private Dialog mDialog;
    //标注是否正在获取小焙豆奖励
    private boolean mIsCheckCode;
    /**
     * Holds the most recent one-shot timer that clears mIsCheckCode. It is reassigned on each
     * success or 11001351 failure and cancelled by the back button.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attention_wechat);
        // Paired with unregister in onDestroy; without this registration onMsgEvent would never
        // receive the type 8 event.
        EventBus.getDefault().register(this);
        // Created before any request so that checkCode can show it immediately.
        mDialog = DialogUtils.createLoadingDialog(this, "");
        initView();
        initData();
        initEvent();
        //沉浸式 +键盘处理
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarDarkFont(true, 0.2f)
                .init();
        ImmersionBar.setTitleBar(this, mFlAttentionWechatTitle);
    }

    private void initView() {
        mFlAttentionWechatTitle = (FrameLayout) findViewById(R.id.fl_attention_wechat_title);
        mIvAttentionWechatBack = (ImageView) findViewById(R.id.iv_attention_wechat_back);
        mRlAttentionwechatBg = (RelativeLayout) findViewById(R.id.rl_attentionwechat_bg);
        mLlAttentionwechatInputcode = (LinearLayout) findViewById(R.id.ll_attentionwechat_inputcode);
        mEtAttentionwechatCode = (EditText) findViewById(R.id.et_attentionwechat_code);
        mTvAttentionwechatGetbean = (StrokeTextView) findViewById(R.id.tv_attentionwechat_getbean);
        mLlAttentionwechatAlreadyGet = (LinearLayout) findViewById(R.id.ll_attentionwechat_already_get);
    }

    private void initData() {
        getUserIsGetPrize();
    }

    private void initEvent() {
        mIvAttentionWechatBack.setOnClickListener(this);
        mTvAttentionwechatGetbean.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_attention_wechat_back:
                // Cancels a pending timer so that its task does not run while the screen is
                // closing.
                if (timer != null) {
                    timer.cancel();
                }
                finish();
                break;
            case R.id.tv_attentionwechat_getbean:
                // Guards against repeated taps: a tap while a check is pending does nothing.
                if (!mIsCheckCode) {
                    mIsCheckCode = true;
                    checkCode();
                }
                break;
        }
    }

    /**
     * 查看用户是否领取过微信奖励
     */
    private void getUserIsGetPrize() {
        // Only the exact string "no" in the data field shows the code form and sets the main_bg
        // background. Any other value shows the already-claimed block.
        httpProxy.getUserIsGetWechatPrize(new ResponsStringData() {
            @Override
            public void success(String response) {
                LogUtils.e(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String data = jsonObject.getString("data");
                    if ("no".equals(data)) {
                        mLlAttentionwechatInputcode.setVisibility(View.VISIBLE);
                        mRlAttentionwechatBg.setBackgroundResource(R.mipmap.main_bg);
                    } else {
                        mLlAttentionwechatAlreadyGet.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // A response without a data string only logs the exception and leaves both
                    // blocks as the layout set them.
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(int code, String msg) {
                Utils.showToast(msg);
                // Codes 257 and 258 post a type 2 event and close this screen; other codes only
                // show the message.
                if (code == 257 || code == 258) {
                    MsgEvent msgEvent = new MsgEvent();
                    msgEvent.setType(2);
                    EventBus.getDefault().post(msgEvent);
                    finish();
                }
            }
        });
    }

    private void checkCode() {
        String code = mEtAttentionwechatCode.getText().toString().trim();
        // The code is trimmed first, so input made only of spaces counts as empty and clears the
        // guard flag for a new try.
        if (code == null || "".equals(code)) {
            Utils.showToast(getText(R.string.code_cant_empty).toString());
            //重置标记
            mIsCheckCode = false;
        } else {
            // The dialog is shown before the request and dismissed by closeDialog in either
            // callback.
            mDialog.show();
            verifyCode(code);
        }
    }

    //验证输入的核验码（小焙豆奖励）
    private void verifyCode(String code) {
        httpProxy.getWechatPrize(code, new ResponsStringData() {
            @Override
            public void success(String response) {
                closeDialog();
                LogUtils.e(response);
                MsgEvent msgEvent = new MsgEvent();
                // Posts a type 3 event for other subscribers, then shows the balloon dialog with
                // type 2.
                msgEvent.setType(3);
                EventBus.getDefault().post(msgEvent);
                showBeanBalloonDialog("", 0, 2);

                //重置标记
                timer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        mIsCheckCode = false;
                        if (timer != null) {
                            timer.cancel();
                        }
                    }
                };
                // The flag is cleared 1000 ms later rather than at once, so taps during that
                // second are still ignored. The task then cancels its own timer, which ends the
                // timer's thread.
                timer.schedule(timerTask, 1000);
            }

            @Override
            public void failure(int code, String msg) {
                closeDialog();
                // Codes 257 and 258 close the screen without clearing mIsCheckCode, because the
                // activity is finishing.
                if (code == 257 || code == 258) {
                    Utils.showToast(msg);
                    MsgEvent msgEvent = new MsgEvent();
                    msgEvent.setType(2);
                    EventBus.getDefault().post(msgEvent);
                    finish();
                } else if (code == 11001351) {
                    showBeanBalloonDialog("", 0, 3);

                    timer = new Timer();
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            mIsCheckCode = false;
                            if (timer != null) {
                                timer.cancel();
                            }
                        }
                    };
                    timer.schedule(timerTask, 1000);
                } else {
                    // Any other failure clears the flag at once so the user can correct the code
                    // and resubmit.
                    Utils.showToast(msg);
                    //重置标记，允许再次提交
                    mIsCheckCode = false;
                }
            }
        });
    }

    //显示小焙豆气泡的动画
    private void showBeanBalloonDialog(String title, int num, int type) {
        // Both callers pass an empty title and 0 for num; only type differs, 2 after a success and
        // 3 after code 11001351.
        BeanBalloonDialog beanBalloonDialog = new BeanBalloonDialog(
                AttentionWechatActivity.this, title, num, type);
        beanBalloonDialog.setCanceledOnTouchOutside(false);//点击Dialog外部区域不关闭Dialog
        beanBalloonDialog.show();

    }

    private void closeDialog() {
        // Checks isShowing, so a call while the dialog is already hidden does nothing.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msgEvent) {
        // Only type 8 is handled: it hides the code form, switches the background to white and
        // shows the already-claimed block. Other types are ignored.
        if (msgEvent.getType() == 8) {
            mLlAttentionwechatInputcode.setVisibility(View.GONE);
            mRlAttentionwechatBg.setBackgroundColor(ContextCompat.getColor(
                    AttentionWechatActivity.this, R.color.white));
            mLlAttentionwechatAlreadyGet.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from delivering events to this destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
