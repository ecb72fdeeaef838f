/*
 * Lets the user convert cash balance into beans, either by picking one of three preset tiers or by
 * typing a custom bean count. On start it shows the balance passed in the intent and asks the
 * server for the conversion proportion, which fills the tier labels and the rule text; no
 * conversion is sent until that answer has arrived. Clicks on the tiers and focus changes on the
 * custom-amount field set mType and the selected states, so at most one choice is highlighted. The
 * confirm button runs checkConversionInfo, which turns the choice into a bean count for
 * conversionBean. A successful conversion broadcasts an event and reloads the shown balance, and
 * server code 10009 from any request broadcasts a different event and closes the screen.
 */
package com.evnenia.superbean.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.evnenia.superbean.Bean.UserInfoBean;
import com.evnenia.superbean.R;
import com.evnenia.superbean.eventbus.MsgEvent;
import com.evnenia.superbean.http.ResponsJsonObjectData;
import com.evnenia.superbean.http.ResponsStringData;
import com.evnenia.superbean.utils.KeyboardUtils;
import com.evnenia.superbean.utils.LogUtils;
import com.evnenia.superbean.utils.Utils;
import com.evnenia.superbean.view.CenterTextView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversionBeanActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout mFlMyConversionBeanTitle;
    private ImageView mIvConversionBeanBack;
    private TextView mTvConversionBalanceNum;
    private LinearLayout mLlBeanXOneHundred;
    private LinearLayout mLlBeanXFiveHundred;
    private LinearLayout mLlBeanXOneThousand;
    private EditText mEtConversionBeanOtherAmount;
    private TextView mTvConversionBeanOtherAmount;
    private Button mBtnConversionBeanConversion;
    private TextView mTvConversionBeanNumOne;
    private TextView mTvConversionBeanNumTwo;
    private TextView mTvConversionBeanNumThree;
    private RelativeLayout mRlConversionBeanOtherAmount;
    private CenterTextView mTvConversionBeanRuleExplain;
    /**
     * Beans per one unit of balance, as returned by the server; it stays 0 until that request
     * succeeds, and checkConversionInfo converts nothing before then.
     */
    private int mConversionProportion;//兑换比例
    /**
     * Current choice: 0 means nothing picked yet, 1, 2 and 3 are the preset tiers, and 4 is the
     * typed amount. The tier clicks and the focus listener set it, and checkConversionInfo reads
     * it.
     */
    private int mType;
    /**
     * Bean count parsed from the custom field; it is only refreshed when that field is non-empty
     * at confirm time.
     */
    private int mOtherAmountInt;
    /**
     * Whole-unit part of the intent balance, for example 12.7 becomes 12. Only the typed-amount
     * path compares against it. getUserInfo later changes only the shown text, not this field.
     */
    private int mBalance;//用户余额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversion_bean);
        initView();
        // Sets the click and focus listeners only after initData has started the proportion
        // request; the request is asynchronous, so the views stay interactive while it runs.
        initData();
        initEvent();
        ImmersionBar.with(this)
                .keyboardEnable(true)  //解决软键盘与底部输入框冲突问题
                .statusBarDarkFont(true, 0.2f)
                .init();
        // Pads the title bar so it sits below the translucent status bar set up just above.
        ImmersionBar.setTitleBar(this,mFlMyConversionBeanTitle);
    }

    private void initView() {
        mRlConversionBeanOtherAmount = (RelativeLayout) findViewById(R.id.rl_conversion_bean_other_amount);
        mFlMyConversionBeanTitle = (FrameLayout) findViewById(R.id.fl_my_conversion_bean_title);
        mIvConversionBeanBack = (ImageView) findViewById(R.id.iv_conversion_bean_back);
        mTvConversionBalanceNum = (TextView) findViewById(R.id.tv_conversion_balance_num);
        mLlBeanXOneHundred = (LinearLayout) findViewById(R.id.ll_bean_x_one_hundred);
        mLlBeanXFiveHundred = (LinearLayout) findViewById(R.id.ll_bean_x_five_hundred);
        mLlBeanXOneThousand = (LinearLayout) findViewById(R.id.ll_bean_x_one_thousand);
        mEtConversionBeanOtherAmount = (EditText) findViewById(R.id.et_conversion_bean_other_amount);
        mBtnConversionBeanConversion = (Button) findViewById(R.id.btn_conversion_bean_conversion);
        mTvConversionBeanOtherAmount = (TextView) findViewById(R.id.tv_conversion_bean_other_amount);
        mTvConversionBeanNumOne = (TextView) findViewById(R.id.tv_conversion_bean_num_one);
        mTvConversionBeanNumTwo = (TextView) findViewById(R.id.tv_conversion_bean_num_two);
        mTvConversionBeanNumThree = (TextView) findViewById(R.id.tv_conversion_bean_num_three);
        mTvConversionBeanRuleExplain = (CenterTextView) findViewById(R.id.tv_conversion_bean_rule_explain);
    }

    private void initData() {
        // Falls back to 0 when the caller passed no "balanceAmount" extra.
        double balanceAmount = getIntent().getDoubleExtra("balanceAmount", 0);
        mTvConversionBalanceNum.setText(balanceAmount+"");
        mBalance = (int) balanceAmount;
        // Asynchronous: mConversionProportion stays 0 and the tier labels stay unset until the
        // response arrives.
        getCashConversionProportion();
    }

    private void initEvent() {
        mIvConversionBeanBack.setOnClickListener(this);
        mLlBeanXOneHundred.setOnClickListener(this);
        mLlBeanXFiveHundred.setOnClickListener(this);
        mLlBeanXOneThousand.setOnClickListener(this);
        mBtnConversionBeanConversion.setOnClickListener(this);
        mRlConversionBeanOtherAmount.setOnClickListener(this);
        mEtConversionBeanOtherAmount.setOnClickListener(this);
        // Focus on the custom field is what actually selects the "other amount" option. Clicks
        // only re-enable focus and request it, and this listener then does the selection.
        mEtConversionBeanOtherAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    mRlConversionBeanOtherAmount.setSelected(true);
                    // Stops the surrounding container from taking focus itself, so focus stays in
                    // the edit text.
                    mRlConversionBeanOtherAmount.setFocusable(false);
                    mTvConversionBeanOtherAmount.setVisibility(View.GONE);

                    mLlBeanXOneHundred.setSelected(false);
                    mLlBeanXFiveHundred.setSelected(false);
                    mLlBeanXOneThousand.setSelected(false);
                    KeyboardUtils.showKeyboard(mEtConversionBeanOtherAmount);
                    mType = 4;
                } else {
                    // When focus leaves an empty field, the placeholder label comes back. A filled
                    // field keeps its text visible instead.
                    if ("".equals(mEtConversionBeanOtherAmount.getText().toString())){
                        mTvConversionBeanOtherAmount.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_conversion_bean_back: {
                finish();
                break;
            }
            case R.id.ll_bean_x_one_hundred:{
                KeyboardUtils.hideKeyboard(mEtConversionBeanOtherAmount);
                mType = 1;
                // Clears any typed amount so it cannot be mistaken for the preset; the placeholder
                // is restored on the next line.
                mEtConversionBeanOtherAmount.setText(null);
                mTvConversionBeanOtherAmount.setVisibility(View.VISIBLE);
                mLlBeanXOneHundred.setSelected(true);
                mLlBeanXFiveHundred.setSelected(false);
                mLlBeanXOneThousand.setSelected(false);
                mRlConversionBeanOtherAmount.setSelected(false);
                // Making the field non-focusable drops its focus. A later tap then goes through
                // the click cases below, which restore focus and so re-trigger the focus listener.
                mEtConversionBeanOtherAmount.setFocusable(false);
                break;
            }
            case R.id.ll_bean_x_five_hundred:{
                KeyboardUtils.hideKeyboard(mEtConversionBeanOtherAmount);
                mType = 2;
                mEtConversionBeanOtherAmount.setText(null);
                mTvConversionBeanOtherAmount.setVisibility(View.VISIBLE);
                mLlBeanXOneHundred.setSelected(false);
                mLlBeanXFiveHundred.setSelected(true);
                mLlBeanXOneThousand.setSelected(false);
                mRlConversionBeanOtherAmount.setSelected(false);
                mEtConversionBeanOtherAmount.setFocusable(false);
                break;
            }
            case R.id.ll_bean_x_one_thousand:{
                KeyboardUtils.hideKeyboard(mEtConversionBeanOtherAmount);
                mType = 3;
                mEtConversionBeanOtherAmount.setText(null);
                mTvConversionBeanOtherAmount.setVisibility(View.VISIBLE);
                mLlBeanXOneHundred.setSelected(false);
                mLlBeanXFiveHundred.setSelected(false);
                mLlBeanXOneThousand.setSelected(true);
                mRlConversionBeanOtherAmount.setSelected(false);
                mEtConversionBeanOtherAmount.setFocusable(false);
                break;
            }
            case R.id.btn_conversion_bean_conversion: {//确定兑换
                checkConversionInfo();
                break;
            }
            case R.id.rl_conversion_bean_other_amount: {//其他金额背景
                LogUtils.e(mEtConversionBeanOtherAmount.isFocusable()+"");
                // Re-enables focus only when a preset had disabled it; if the field is already
                // focusable, the tap just logs the flag.
                if (!mEtConversionBeanOtherAmount.isFocusable()){
                    mEtConversionBeanOtherAmount.setFocusable(true);//设置输入框可聚集
                    mEtConversionBeanOtherAmount.setFocusableInTouchMode(true);//设置触摸聚焦
                    mEtConversionBeanOtherAmount.requestFocus();//请求焦点
                }
                break;
            }
            case R.id.et_conversion_bean_other_amount: {//其他金额
                mEtConversionBeanOtherAmount.setFocusable(true);//设置输入框可聚集
                mEtConversionBeanOtherAmount.setFocusableInTouchMode(true);//设置触摸聚焦
                mEtConversionBeanOtherAmount.requestFocus();//请求焦点
                break;
            }
            default: {
                break;
            }
        }
    }

    private void checkConversionInfo() {
        // A value of 0 means the proportion request has not succeeded yet. The check also guards
        // the % and / below against division by zero.
        if (mConversionProportion == 0){
            Utils.showToast(getText(R.string.network_request_failed).toString());
            return;
        }
        if (mType == 1){
            // Tier multipliers 1, 5 and 10 match the labels set in getCashConversionProportion;
            // for example, a proportion of 100 sends 100, 500 or 1000 beans. These tiers are not
            // checked against mBalance here.
            int num = 1 * mConversionProportion;
            conversionBean(num);
        } else if (mType == 2){
            int num = 5 * mConversionProportion;
            conversionBean(num);
        } else if (mType == 3){
            int num = 10 * mConversionProportion;
            conversionBean(num);
        } else if (mType == 4){
            String s = mEtConversionBeanOtherAmount.getText().toString();
            if (!"".equals(s)){
                mOtherAmountInt = Integer.parseInt(s);
            }
            if ("".equals(s)){
                Utils.showToast(getText(R.string.pls_input_bean_amount).toString());
                return;
            }
            // The typed count must be a whole multiple of the proportion. With a proportion of
            // 100, typing 250 leaves 50 and is rejected with the rule message, while 300 passes.
            if ((mOtherAmountInt%mConversionProportion)!=0){
                Utils.showToast(getText(R.string.conversion_bean_amount_must_).toString()+mConversionProportion
                        + getText(R.string.conversion_bean_rule_explain_four).toString());
                return;
            }
            // Compares the balance units the count would cost with the truncated balance. With a
            // proportion of 100 and a balance of 2, typing 300 needs 3 units and is refused.
            if ((mOtherAmountInt/mConversionProportion) > mBalance){
                Utils.showToast(getText(R.string.balance_insufficient).toString());
                return;
            }
            conversionBean(mOtherAmountInt);
        } else {
            // Reached while mType is still 0, that is, before any tier or the custom field was
            // chosen.
            Utils.showToast(getText(R.string.pls_select_conversion_bean_amount).toString());
        }
    }

    /**
     * 立即兑换U
     * @param num 需要兑换的U数量
     */
    private void conversionBean(int num) {
        // num is a bean count, not a balance amount; the server does the deduction.
        httpProxy.getBalanceConversionBean(num, new ResponsStringData() {
            @Override
            public void success(String data) {
                LogUtils.e(data);

                // Event type 3 is posted on the default EventBus for any subscribers before the
                // toast and the balance refresh.
                MsgEvent msgEvent = new MsgEvent();
                msgEvent.setType(3);
                EventBus.getDefault().post(msgEvent);
                Utils.showToast(getText(R.string.conversion_success).toString());
                // Refetches the user profile so the shown balance reflects the deduction made on
                // the server.
                getUserInfo();
            }

            @Override
            public void failure(int code, String msg) {
                Utils.showToast(msg);
                // Code 10009 is handled the same way in all three requests here: post event type
                // 2, then close this screen.
                if (code == 10009){
                    MsgEvent msgEvent = new MsgEvent();
                    msgEvent.setType(2);
                    EventBus.getDefault().post(msgEvent);
                    finish();
                }
            }
        });
    }

    /**
     * 获取兑换比例
     */
    private void getCashConversionProportion() {
        httpProxy.getCashConversionProportion(new ResponsStringData() {
            @Override
            public void success(String data) {
                LogUtils.e(data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // The proportion arrives as the string value of "data". If the key is missing,
                    // JSONException is caught below and the proportion stays 0, which keeps
                    // conversion blocked.
                    String dat = jsonObject.getString("data");
                    mConversionProportion = Integer.parseInt(dat);
                    // Labels mirror the 1, 5 and 10 multipliers used in checkConversionInfo.
                    mTvConversionBeanNumOne.setText("x"+ (mConversionProportion *1));
                    mTvConversionBeanNumTwo.setText("x"+ (mConversionProportion *5));
                    mTvConversionBeanNumThree.setText("x"+ (mConversionProportion *10));
                    // The rule text is three string resources with the raw proportion string
                    // inserted twice between them.
                    mTvConversionBeanRuleExplain.setText(getText(R.string.conversion_bean_rule_explain_one).toString()
                            + dat
                            + getText(R.string.conversion_bean_rule_explain_two).toString()
                            + dat
                            +getText(R.string.conversion_bean_rule_explain_three).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(int code, String msg) {
                Utils.showToast(msg);
                if (code == 10009){
                    MsgEvent msgEvent = new MsgEvent();
                    msgEvent.setType(2);
                    EventBus.getDefault().post(msgEvent);
                    finish();
                }
            }
        });
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo(){
        httpProxy.getUserInfo(new ResponsJsonObjectData<UserInfoBean>() {
            @Override
            public void success(UserInfoBean userInfoBean) {
                // Updates only the displayed balance text from the fresh cash amount.
                mTvConversionBalanceNum.setText(userInfoBean.getData().getCashAmount()+"");
            }

            @Override
            public void failure(int code, String msg) {
                Utils.showToast(msg);
                if (code == 10009){
                    MsgEvent msgEvent = new MsgEvent();
                    msgEvent.setType(2);
                    EventBus.getDefault().post(msgEvent);
                    finish();
                }
            }
        });
    }

}
