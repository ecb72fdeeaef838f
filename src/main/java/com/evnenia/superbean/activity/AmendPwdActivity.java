/*
 * Change-password screen that checks three fields locally and, if all pass, calls
 * httpProxy.amendPsdNoCode with the original and the new password. checkAmendPwdInfo stops at the
 * first failing check and shows its toast, so each tap produces at most one message. A successful
 * response shows a toast and closes the screen. A failure shows the server message and, for code
 * 10009, also posts a type 2 MsgEvent and closes.
 */
package com.evnenia.superbean.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gyf.barlibrary.ImmersionBar;
import com.evnenia.superbean.R;
import com.evnenia.superbean.eventbus.MsgEvent;
import com.evnenia.superbean.http.ResponsStringData;
import com.evnenia.superbean.utils.LogUtils;
import com.evnenia.superbean.utils.Utils;

import org.greenrobot.eventbus.EventBus;

public class AmendPwdActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout mFlAmendPwdTitle;
    private ImageView mIvAmendPwdBack;
    private EditText mEtAmendPwdOriginalPwd;
    private EditText mEtAmendPwdNewPwd;
    private EditText mEtAmendPwdConfirmPwd;
    private Button mBtnAmendPwdConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amend_pwd);
        initView();
        initData();
        initEvent();
        //沉浸式 +键盘处理
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarDarkFont(true, 0.2f)
                .init();
        ImmersionBar.setTitleBar(this, mFlAmendPwdTitle);
    }

    private void initView() {
        mFlAmendPwdTitle = (FrameLayout) findViewById(R.id.fl_amend_pwd_title);
        mIvAmendPwdBack = (ImageView) findViewById(R.id.iv_amend_pwd_back);
        mEtAmendPwdOriginalPwd = (EditText) findViewById(R.id.et_amend_pwd_original_pwd);
        mEtAmendPwdNewPwd = (EditText) findViewById(R.id.et_amend_pwd_new_pwd);
        mEtAmendPwdConfirmPwd = (EditText) findViewById(R.id.et_amend_pwd_confirm_pwd);
        mBtnAmendPwdConfirm = (Button) findViewById(R.id.btn_amend_pwd_confirm);
    }

    /**
     * Empty; onCreate still calls it between initView and initEvent.
     */
    private void initData() {

    }

    private void initEvent() {
        mIvAmendPwdBack.setOnClickListener(this);
        mBtnAmendPwdConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_amend_pwd_back:
                finish();
                break;
            case R.id.btn_amend_pwd_confirm:
                checkAmendPwdInfo();
                break;
        }
    }

    /**
     * Checks run in this order: original present, original passes Utils.isPassWord, new present,
     * new passes Utils.isPassWord, confirmation present, confirmation equals new. For example,
     * with new "abc123" and confirmation "abc124", the mismatch toast appears only if isPassWord
     * accepted both the original and "abc123". The confirmation is never format-checked itself; it
     * only has to equal the already-checked new password.
     */
    private void checkAmendPwdInfo() {
        String originalPwd = mEtAmendPwdOriginalPwd.getText().toString();
        String newPwd = mEtAmendPwdNewPwd.getText().toString();
        String confirmPwd = mEtAmendPwdConfirmPwd.getText().toString();
        // Empty fields are caught before isPassWord, so the user gets the fill-in message rather
        // than the format message.
        if ("".equals(originalPwd)) {
            Utils.showToast(getText(R.string.pls_fill_in_original_pwd).toString());
        } else if (!Utils.isPassWord(originalPwd)) {
            Utils.showToast(getText(R.string.pls_fill_in_right_original_pwd).toString());
        } else if ("".equals(newPwd)) {
            Utils.showToast(getText(R.string.pls_input_new_pwd).toString());
        } else if (!Utils.isPassWord(newPwd)) {
            Utils.showToast(getText(R.string.pls_input_pwd_format).toString());
        } else if ("".equals(confirmPwd)) {
            Utils.showToast(getText(R.string.pls_input_confirm_pwd).toString());
        } else if (!newPwd.equals(confirmPwd)) {
            Utils.showToast(getText(R.string.new_pwd_unequal_to_confirm_pwd).toString());
        } else {
            amendPsd(originalPwd, newPwd);
        }
    }

    /**
     * Called only from the final branch of checkAmendPwdInfo, so both arguments are non-empty and
     * have passed isPassWord.
     */
    private void amendPsd(String originalPwd, String newPwd) {
        httpProxy.amendPsdNoCode(originalPwd, newPwd, new ResponsStringData() {
            @Override
            public void success(String response) {
                LogUtils.e(response);
                Utils.showToast(getText(R.string.amend_success).toString());
                finish();
            }

            @Override
            public void failure(int code, String msg) {
                // The server message is shown for every failure. For codes other than 10009 the
                // screen stays open with the fields intact, so the user can correct them.
                Utils.showToast(msg);
                if (code == 10009) {
                    MsgEvent msgEvent = new MsgEvent();
                    msgEvent.setType(2);
                    EventBus.getDefault().post(msgEvent);
                    finish();
                }
            }
        });
    }
}
