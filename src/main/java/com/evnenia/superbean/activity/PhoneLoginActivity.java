/*
 * Checks the typed phone number. When it is non-empty and passes the format check, the code page
 * is opened with the number under the extra key "phone". The back icon only closes this page.
 */
package com.evnenia.superbean.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.gyf.barlibrary.ImmersionBar;
import com.evnenia.superbean.R;
import com.evnenia.superbean.utils.ActivityCollector;
import com.evnenia.superbean.utils.PhoneUtil;
import com.evnenia.superbean.utils.Utils;

/**
 * 验证码登录第一步：输入手机号，校验后进入 PhoneLoginCodeActivity（它在打开时发送验证码）。
 * 登录成功时第二步调用 ActivityCollector.finishAll()，所以本页也加入 ActivityCollector。
 */
public class PhoneLoginActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mIvPhoneLoginBack;
    private EditText mEtPhoneLoginPhone;
    private Button mBtnPhoneLoginNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        initView();
        initData();
        initEvent();
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarDarkFont(true, 0.2f)
                .init();
        // Needs mIvPhoneLoginBack to be found already, which is why this runs after initView.
        ImmersionBar.setTitleBar(this, mIvPhoneLoginBack);
    }

    private void initView() {
        mIvPhoneLoginBack = findViewById(R.id.iv_phone_login_back);
        mEtPhoneLoginPhone = findViewById(R.id.et_phone_login_phone);
        mBtnPhoneLoginNext = findViewById(R.id.btn_phone_login_next);
    }

    /**
     * Empty; kept so that onCreate follows the same initView, initData, initEvent order as
     * OpinionFeedbackActivity.
     */
    private void initData() {

    }

    private void initEvent() {
        mIvPhoneLoginBack.setOnClickListener(this);
        mBtnPhoneLoginNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_phone_login_back:
                finish();
                break;
            case R.id.btn_phone_login_next:
                String phone = mEtPhoneLoginPhone.getText().toString();
                // Only the empty string is caught here; anything else, spaces included, goes on to
                // the format check.
                if ("".equals(phone)) {
                    Utils.showToast(getText(R.string.pls_input_mobile_phone).toString());
                    // return leaves onClick, so no page opens and this page is not registered.
                    return;
                }
                if (!PhoneUtil.isChinaPhoneLegal(phone)) {
                    Utils.showToast(getText(R.string.phone_format_error).toString());
                    return;
                }
                Intent intent = new Intent(this, PhoneLoginCodeActivity.class);
                intent.putExtra("phone", phone);
                startActivity(intent);
                // Registered only after a valid number has opened the next page, not in onCreate;
                // each successful click calls addActivity again.
                ActivityCollector.addActivity(this);
                break;
            default:
                break;
        }
    }
}
