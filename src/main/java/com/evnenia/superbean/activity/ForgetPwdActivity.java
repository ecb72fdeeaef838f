/*
 * Runs a password reset by phone: the user enters a phone number, requests a verification code,
 * then submits the code together with a new password. getCode validates the phone, asks the server
 * to send a code, stores the returned msgId and starts a 60-second countdown on the get-code
 * label. admendPwd checks every field and that a code was requested, then sends code, msgId,
 * password and phone in one reset call and closes on success. Three boolean flags guard the
 * sequence: mIsGetCodeSuccess locks the get-code button, mIsGetCode gates the reset, and
 * mIsAdmendPwding blocks duplicate resets.
 */
package com.evnenia.superbean.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.evnenia.superbean.R;
import com.evnenia.superbean.http.ResponsEmptyData;
import com.evnenia.superbean.http.ResponsStringData;
import com.evnenia.superbean.utils.PhoneUtil;
import com.evnenia.superbean.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {


    private ImageView mIvForgetpwdBack;
    private EditText mEtForgetpwdPhone;
    private EditText mEtForgetpwdCode;
    private TextView mTvForgetpwdGetCode;
    private EditText mEtForgetpwdPwd;
    private Button mBtnForgetpwdAffirmAdmend;
    /**
     * Server-issued id from the send-code response; it is sent back with the reset so the server
     * can match the code.
     */
    private String mMsgId;
    /**
     * Becomes true once a code has been sent and never resets, so admendPwd accepts any later
     * reset attempt.
     */
    private boolean mIsGetCode;
    /**
     * Lock on the get-code button. It is cleared by validation failures, by a failed request, or
     * when the countdown ends.
     */
    private boolean mIsGetCodeSuccess;
    /**
     * Blocks a second reset request while one is in flight; only a failure clears it, because
     * success closes the screen.
     */
    private boolean mIsAdmendPwding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        initView();
        initData();
        initEvent();
        ImmersionBar.with(this)
                .keyboardEnable(true)  //解决软键盘与底部输入框冲突问题
                .statusBarDarkFont(true, 0.2f)
                .init();
        ImmersionBar.setTitleBar(this,mIvForgetpwdBack);
    }

    private void initView() {
        mIvForgetpwdBack = (ImageView) findViewById(R.id.iv_forgetpwd_back);
        mEtForgetpwdPhone = (EditText) findViewById(R.id.et_forgetpwd_phone);
        mEtForgetpwdCode = (EditText) findViewById(R.id.et_forgetpwd_code);
        mTvForgetpwdGetCode = (TextView) findViewById(R.id.tv_forgetpwd_get_code);
        mEtForgetpwdPwd = (EditText) findViewById(R.id.et_forgetpwd_pwd);
        mBtnForgetpwdAffirmAdmend = (Button) findViewById(R.id.btn_forgetpwd_affirm_admend);
    }

    private void initData() {

    }

    private void initEvent() {
        mIvForgetpwdBack.setOnClickListener(this);
        mTvForgetpwdGetCode.setOnClickListener(this);
        mBtnForgetpwdAffirmAdmend.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_forgetpwd_back:{
                finish();
                break;
            }
            case R.id.tv_forgetpwd_get_code:{//get code
                if (mIsGetCodeSuccess){
                    return;
                }
                // Taking the lock before validation means taps made while a request or countdown
                // is active return at the check above; every failed check below releases it.
                mIsGetCodeSuccess = true;
                if ("".equals(mEtForgetpwdPhone.getText().toString())){
                    Utils.showToast(getText(R.string.pls_input_mobile_phone).toString());
                    mIsGetCodeSuccess = false;
                    return;
                }
                if (!PhoneUtil.isChinaPhoneLegal(mEtForgetpwdPhone.getText().toString())){
                    Utils.showToast(getText(R.string.phone_format_error).toString());
                    mIsGetCodeSuccess = false;
                    return;
                }
                getCode();
                break;
            }
            case R.id.btn_forgetpwd_affirm_admend:{//确认修改
                admendPwd();
                break;
            }
        }
    }

    /**
     * 确定修改密码
     */
    private void admendPwd() {
        if ("".equals(mEtForgetpwdPhone.getText().toString())){
            Utils.showToast(getText(R.string.pls_input_mobile_phone).toString());
            return;
        }
        if (!PhoneUtil.isChinaPhoneLegal(mEtForgetpwdPhone.getText().toString())){
            Utils.showToast(getText(R.string.phone_format_error).toString());
            return;
        }
        if (!mIsGetCode){
            Utils.showToast(getText(R.string.pls_get_code).toString());
            return;
        }
        if (TextUtils.isEmpty(mEtForgetpwdCode.getText().toString())){
            Utils.showToast(getText(R.string.input_code).toString());
            return;
        }
        // Only the minimum of 6 characters is enforced; longer codes pass to the server.
        if (mEtForgetpwdCode.getText().toString().length()<6){
            Utils.showToast(getText(R.string.pls_input_right_code).toString());
            return;
        }
        if (!Utils.isPassWord(mEtForgetpwdPwd.getText().toString())){
            Utils.showToast(getText(R.string.pls_input_pwd_format).toString());
            return;
        }
        if (!mIsAdmendPwding){
            mIsAdmendPwding = true;
            httpProxy.forgetPassReset(mEtForgetpwdCode.getText().toString(), mMsgId,
                    mEtForgetpwdPwd.getText().toString(), mEtForgetpwdPhone.getText().toString(),
                    new ResponsEmptyData() {
                @Override
                public void success() {
                    Utils.showToast(getText(R.string.amend_success).toString());
                    finish();
                }

                @Override
                public void failure(int code, String msg) {
                    Utils.showToast(msg);
                    mIsAdmendPwding = false;
                }
            });
        }
    }

    /**
     * 获取验证码
     */
    private void getCode(){
        // Sends the code to the phone currently in the field; the reset later reads that field
        // again, so the two values can differ if it was edited.
        httpProxy.getCodeForgetPass(mEtForgetpwdPhone.getText().toString(), new ResponsStringData() {
            @Override
            public void success(String data) {
                try {
                    Utils.showToast(getText(R.string.code_send_success).toString());
                    JSONObject jsonObject = new JSONObject(data);
                    JSONObject jsonData = jsonObject.optJSONObject("data");
                    // optJSONObject returns null when "data" is missing or is not an object; the
                    // msgId is then empty.
                    mMsgId = jsonData == null ? "" : jsonData.optString("msgId");
                    // The countdown starts, and the reset is allowed, only after the response has
                    // parsed; the button lock stays held until onFinish.
                    timer.start();
                    mIsGetCode = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(int code, String msg) {
                Utils.showToast(msg);
                // Releases the button lock so the user can try again immediately; no countdown
                // runs in this case.
                mIsGetCodeSuccess = false;
            }
        });
    }


    /*定义一个倒计时的内部类*/
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            mTvForgetpwdGetCode.setText((millisUntilFinished / 1000)+"s");
        }
        @Override
        public void onFinish() {
            timer.cancel();
            // Unlocks the get-code button once the wait is over.
            mIsGetCodeSuccess = false;
            mTvForgetpwdGetCode.setText(getResources().getString(R.string.get_code));
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so they do not update the label of a destroyed activity.
        timer.cancel();
    }
}
