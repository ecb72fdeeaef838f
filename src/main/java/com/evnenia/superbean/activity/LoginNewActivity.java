/*
 * Runs a login screen with three ways in: phone and password, WeChat authorization and QQ
 * authorization. Each one ends in a server call through httpProxy that returns a UserBean. On
 * success the user is saved with Utils.savaUserInfo, a MsgEvent of type 1 is posted on EventBus,
 * and the screen finishes. WeChat login happens in two steps: the button sends an auth request,
 * and the flow resumes only when a MsgEvent of type 17 arrives, which triggers exchanging the
 * stored code for a token and openid. QQ login comes back through onActivityResult into
 * BaseUiListener, whose onComplete hands the token to qqLogin.
 */
package com.evnenia.superbean.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.evnenia.superbean.Bean.UserBean;
import com.evnenia.superbean.R;
import com.evnenia.superbean.eventbus.MsgEvent;
import com.evnenia.superbean.http.ResponsJsonObjectData;
import com.evnenia.superbean.http.ResponsStringTwoData;
import com.evnenia.superbean.utils.ActivityCollector;
import com.evnenia.superbean.utils.CheckAppUtil;
import com.evnenia.superbean.utils.DialogUtils;
import com.evnenia.superbean.utils.LogUtils;
import com.evnenia.superbean.utils.PhoneUtil;
import com.evnenia.superbean.utils.PreferenceHelper;
import com.evnenia.superbean.utils.Utils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginNewActivity extends BaseActivity implements View.OnClickListener {
    private FrameLayout mFlLoginTop;
    private ImageView mIvLoginBack;
    private EditText mEtLoginPhone;
    private EditText mEtLoginPwd;
    private TextView mTvLoginForgetPwd;
    private TextView mTvLoginCodeLogin;
    private Button mBtnLoginLogin;
    private Button mBtnLoginRegister;
    private ImageView mIvWechatLogin;
    private ImageView mIvQqLogin;
    /**
     * Loading dialog used only by the password path; checkLoginInfo shows it and both userLogin
     * callbacks close it through closeDialog.
     */
    private Dialog mDialog;
    /**
     * Blocks a second password login while one is in flight; it is set before userLogin and
     * cleared in both its callbacks, so the button does nothing until a reply arrives.
     */
    private boolean mIsLogining;
    /**
     * Kept in a field so onActivityResult can pass the same listener to
     * Tencent.onActivityResultData; it stays null until the QQ button is pressed with the client
     * available.
     */
    private BaseUiListener mIUiListener;


    private IWXAPI mIwxapi;
    private Tencent mTencent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_new);
        mDialog = DialogUtils.createLoadingDialog(this, "");
        //注册EventBus
        EventBus.getDefault().register(this);
        //微信
        mIwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // The app is registered with the WeChat client here, before any sendReq call from onClick.
        mIwxapi.registerApp("YOUR_WECHAT_APP_ID");
        //qq
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",getApplicationContext());


        // Order matters: views must be looked up before initData fills the phone field and
        // initEvent attaches listeners, or both would hit null views.
        initView();
        initData();
        initEvent();


        // Runs after initView so that setTitleBar receives the found mFlLoginTop rather than null.
        ImmersionBar.with(this).keyboardEnable(true).statusBarDarkFont(true, 0.2f).init();
        //修改顶部布局
        ImmersionBar.setTitleBar(this, mFlLoginTop);
    }

    private void initView() {
        mFlLoginTop = findViewById(R.id.fl_login_top);
        mIvLoginBack = findViewById(R.id.iv_login_back);
        mEtLoginPhone = findViewById(R.id.et_login_phone);
        mEtLoginPwd = findViewById(R.id.et_login_pwd);
        mTvLoginForgetPwd = findViewById(R.id.tv_login_forget_pwd);
        mTvLoginCodeLogin = findViewById(R.id.tv_login_code_login);
        mBtnLoginLogin = findViewById(R.id.btn_login_login);
        mBtnLoginRegister = findViewById(R.id.btn_login_register);
        mIvWechatLogin = findViewById(R.id.iv_wechat_login);
        mIvQqLogin = findViewById(R.id.iv_qq_login);
    }

    private void initData() {
        // Prefills the last saved phone number; an empty stored value leaves the field blank, and
        // setSelection puts the cursor at the end, for example at index 11 for an 11-character
        // value.
        String mobile = PreferenceHelper.getStringParam("telephone");
        if (!"".equals(mobile)) {
            mEtLoginPhone.setText(mobile);
            mEtLoginPhone.setSelection(mobile.length());
        }

    }

    private void initEvent() {
        mIvLoginBack.setOnClickListener(this);
        mTvLoginForgetPwd.setOnClickListener(this);
        mTvLoginCodeLogin.setOnClickListener(this);
        mBtnLoginLogin.setOnClickListener(this);
        mBtnLoginRegister.setOnClickListener(this);
        mIvWechatLogin.setOnClickListener(this);
        mIvQqLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; any id not listed here falls through and does
        // nothing.
        switch (v.getId()) {
            case R.id.iv_login_back:
                finish();
                break;
            case R.id.tv_login_forget_pwd:
                startActivity(new Intent(this,ForgetPwdActivity.class));
                break;
            case R.id.tv_login_code_login:
                startActivity(new Intent(this,PhoneLoginActivity.class));
                // The phone-code, register and bind-phone flows record this activity with
                // ActivityCollector, but the forgot-password flow does not.
                ActivityCollector.addActivity(this);
                break;
            case R.id.btn_login_login:
                checkLoginInfo();
                break;
            case R.id.btn_login_register:
                startActivity(new Intent(this,RegisterNewActivity.class));
                ActivityCollector.addActivity(this);
                break;
            case R.id.iv_wechat_login:
                //微信登录
                if (mIwxapi.isWXAppInstalled()) {
                    // Stores 1 under wechat_back_type before the request leaves, so the value is
                    // already set when the WeChat reply is handled.
                    PreferenceHelper.setIntParam("wechat_back_type",1);
                    SendAuth.Req req = new SendAuth.Req();
                    // The scope asks for user-info access; the state string travels with the
                    // request and comes back in WeChat's OAuth response.
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo_test";
                    mIwxapi.sendReq(req);
                } else {
                    Utils.showToast(getText(R.string.no_install_wechat).toString());
                }
                break;
            case R.id.iv_qq_login:
                //QQ登录
                if (CheckAppUtil.isQQClientAvailable(this)) {
                    // A new listener is created on each press and replaces the previous one, so
                    // onActivityResult always uses the most recent listener.
                    mIUiListener = new BaseUiListener();
                    mTencent.login(this, "get_user_info", mIUiListener);
                }else{
                    Utils.showToast(getText(R.string.no_install_qq).toString());
                }
                break;
        }
    }

    /**
     * 检测登录信息
     */
    private void checkLoginInfo() {
        // Checks run in order: empty fields, phone format, length of at least 6, then letters and
        // digits. Each failure shows a toast and returns before any network call. For example,
        // "abc12" has 5 characters and stops at the length check.
        if (TextUtils.isEmpty(mEtLoginPhone.getText().toString()) || TextUtils.isEmpty(mEtLoginPwd.getText().toString())){
            Utils.showToast(getText(R.string.phone_or_pwd_not_empty).toString());
            return;
        }
        if (!PhoneUtil.isChinaPhoneLegal(mEtLoginPhone.getText().toString())) {
            Utils.showToast(getText(R.string.phone_format_error).toString());
            return;
        }

        if (mEtLoginPwd.getText().toString().length() < 6) {
            Utils.showToast(getText(R.string.pls_input_pwd_format).toString());
            return;
        }

        if (!PhoneUtil.isLetterDigit(mEtLoginPwd.getText().toString())) {
            Utils.showToast(getText(R.string.pls_input_pwd_format).toString());
            return;
        }

        // A double tap while the first request is pending finds mIsLogining already true, so only
        // one login is sent and the dialog is shown once.
        if (!mIsLogining) {
            mIsLogining = true;
            mDialog.show();
            userLogin();
        }

    }

    private void userLogin() {
        // Reads both fields again at send time, so the values sent are the ones checkLoginInfo has
        // just validated.
        httpProxy.login(mEtLoginPhone.getText().toString(), mEtLoginPwd.getText().toString(), new ResponsJsonObjectData<UserBean>() {

            @Override
            public void success(UserBean t) {
                closeDialog();
                mIsLogining = false;
                Utils.savaUserInfo(t);
                //发送登录成功消息
                MsgEvent msgEvent = new MsgEvent();
                msgEvent.setType(1);
                EventBus.getDefault().post(msgEvent);
                finish();
            }

            @Override
            public void failure(int code, String msg) {
                // Clearing the flag and closing the dialog lets the user correct the input and
                // retry.
                LogUtils.e(msg);
                closeDialog();
                mIsLogining = false;
                Utils.showToast(msg);
            }

        });
    }

    /**
     * Unlike the password path, this shows no dialog and touches no in-flight flag; success
     * follows the same save, post and finish sequence.
     */
    private void qqLogin(String access_token) {
        httpProxy.qqLogin(access_token, new ResponsJsonObjectData<UserBean>() {

            @Override
            public void success(UserBean t) {
                LogUtils.e(t.toString());
                Utils.savaUserInfo(t);
                //发送登录成功消息
                MsgEvent msgEvent = new MsgEvent();
                msgEvent.setType(1);
                EventBus.getDefault().post(msgEvent);
                finish();
            }

            @Override
            public void failure(int code, String msg) {
                if (code==1) {//code==1表示用户未绑定该账号的手机号
                    // Type 2 marks a QQ token for BindPhoneActivity; the WeChat branch sends type
                    // 1 together with openId.
                    Intent intent = new Intent(LoginNewActivity.this,BindPhoneActivity.class);
                    intent.putExtra("access_token",access_token);
                    intent.putExtra("type",2);
                    startActivity(intent);
                    ActivityCollector.addActivity(LoginNewActivity.this);
                }else{
                    Utils.showToast(msg);
                }

            }

        });
    }


    private void getWechatOauth(String code) {
        // Uri.encode keeps characters such as & or = in the code from breaking the query string.
        String url="https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID" +
                "&secret=YOUR_WECHAT_APP_SECRET&code="+Uri.encode(code)+"&grant_type=authorization_code";
        httpProxy.getWechatOauth(url, new ResponsStringTwoData() {

            @Override
            public void success(String response) {
                try {
                    // getString throws if a key is missing, for example an error reply with no
                    // access_token; the exception is printed, wechatLogin is never reached, and no
                    // toast appears.
                    JSONObject jsonObject = new JSONObject(response);
                    String access_token = jsonObject.getString("access_token");
                    String openId = jsonObject.getString("openid");
                    wechatLogin(access_token,openId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void failure(int code, String msg) {

            }
        });
    }

    private void wechatLogin(String access_token,String openId) {
        httpProxy.wechatLogin(access_token,openId, new ResponsJsonObjectData<UserBean>() {

            @Override
            public void success(UserBean t) {
                LogUtils.e(t.toString());
                Utils.savaUserInfo(t);
                //发送登录成功消息
                MsgEvent msgEvent = new MsgEvent();
                msgEvent.setType(1);
                EventBus.getDefault().post(msgEvent);
                finish();
            }

            @Override
            public void failure(int code, String msg) {
                if (code==1) {//code==1表示用户未绑定该账号的手机号
                    Intent intent = new Intent(LoginNewActivity.this,BindPhoneActivity.class);
                    // Both the token and the openid are forwarded, because binding a WeChat
                    // account needs the pair that wechatLogin sent.
                    intent.putExtra("access_token",access_token);
                    intent.putExtra("openId",openId);
                    intent.putExtra("type",1);
                    startActivity(intent);
                    ActivityCollector.addActivity(LoginNewActivity.this);
                }else{
                    LogUtils.e(msg);
                    Utils.showToast(msg);
                }

            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //QQ登录的请求码
        if (requestCode == 11101)
            Tencent.onActivityResultData(requestCode, resultCode, data, mIUiListener);
        // super is called for every request code, so results meant for other handlers still reach
        // the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Receives the QQ authorization result that onActivityResult routes through
     * Tencent.onActivityResultData.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            //授权成功
            Utils.showToast(getText(R.string.authorization_success).toString());
            // The success toast is shown before parsing, so it still appears if a missing key then
            // throws here and qqLogin is never called.
            JSONObject obj = (JSONObject) response;
            try {
                String openID = obj.getString("openid");
                String accessToken = obj.getString("access_token");
                String expires = obj.getString("expires_in");
                qqLogin(accessToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError e) {
            //授权失败
            Utils.showToast(getText(R.string.authorization_failure).toString());
        }

        @Override
        public void onCancel() {
            Utils.showToast(getText(R.string.authorization_cancel).toString());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msgEvent) {
        // Only type 17 is acted on; other types, including the type 1 this activity posts itself,
        // are ignored. MAIN mode makes sure the token exchange starts on the UI thread.
        if (msgEvent.getType() == 17) getWechatOauth(PreferenceHelper.getStringParam("wechat_code"));
    }

    private void closeDialog(){
        // The null and isShowing checks let this run when the dialog was never shown or has
        // already been dismissed.
        if (mDialog!=null&&mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering matches the register call in onCreate; otherwise EventBus would keep this
        // finished activity and still deliver type 17 events to it.
        super.onDestroy();
        //反注册EventBus
        EventBus.getDefault().unregister(this);
    }

}
