/*
 * Drives the second step of phone login: on open it requests an SMS code for the number passed in
 * the intent, runs a 60-second resend countdown, and logs in with the code once the user has typed
 * all of it. In parallel, once the phone-state permission request resolves, a background thread
 * looks up the public IP from up to two lookup services, trying each up to three times. It then
 * stores mReqParam, a JSON string with the IP, the device ID and fixed fields. codeLogin sends the
 * phone, the msgId returned by the code request, the code and mReqParam to the server.
 */
package com.evnenia.superbean.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.evnenia.superbean.Bean.UserBean;
import com.evnenia.superbean.R;
import com.evnenia.superbean.eventbus.MsgEvent;
import com.evnenia.superbean.http.ResponsJsonObjectData;
import com.evnenia.superbean.http.ResponsStringData;
import com.evnenia.superbean.utils.ActivityCollector;
import com.evnenia.superbean.utils.DialogUtils;
import com.evnenia.superbean.utils.LogUtils;
import com.evnenia.superbean.utils.Utils;
import com.evnenia.superbean.view.VerifyCodeView;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneLoginCodeActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mIvPhoneLoginCodeBack;
    private TextView mTvPhoneLoginVerifyAlreadySend;
    private VerifyCodeView mVerifyCodeView;
    private Button mBtnPhoneLoginVerify;
    private TextView mTvNoReceiveVerify;
    private TextView mTvAgainSendTime;
    private Dialog mDialog;
    private TextView mTvAfterAgainSend;
    private String mPhone;
    /**
     * Gates the resend link: it is true only after the countdown ends or a code request fails, and
     * clicking resend clears it first, so repeated taps send one request.
     */
    private boolean mReceiveCoding;
    /**
     * Id returned with a sent code and passed back on login; it is "" when the response has no
     * data object.
     */
    private String mMsgId;
    /**
     * Set by the verify view's completion callback and read by the login button; login is refused
     * while it is false.
     */
    private boolean mIsCodeOk;
    private String mCode;
    private String mIp = "";
    private String mDeviceId = "";
    /**
     * Written on the IP lookup thread and read on the main thread by codeLogin, hence volatile; it
     * stays null until a lookup path assigns it, so an early login sends null.
     */
    private volatile String mReqParam;
    /**
     * Attempt counters for the two IP lookups; each reaching 3 ends retries at that service.
     */
    private int mTaobaoIpCount;
    private int mSouhuIpCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login_code);
        // The loading dialog is created before any request so codeLogin and closeDialog always
        // find it non-null.
        mDialog = DialogUtils.createLoadingDialog(this, "");
        initView();
        // initData needs the views from initView, and it sends the first code request at once.
        initData();
        initEvent();
        // Starts the IP lookup indirectly, since every permission outcome calls getIp.
        checkPermission(Manifest.permission.READ_PHONE_STATE);
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarDarkFont(true, 0.2f)
                .init();

        //通过一个 View 参照，设置状态栏的高度
        ImmersionBar.setTitleBar(this, mIvPhoneLoginCodeBack);
    }

    private void initView() {
        mIvPhoneLoginCodeBack = findViewById(R.id.iv_phone_login_code_back);
        mTvPhoneLoginVerifyAlreadySend = findViewById(R.id.tv_phone_login_verify_already_send);
        mVerifyCodeView = findViewById(R.id.verify_code_view);
        mBtnPhoneLoginVerify = findViewById(R.id.btn_phone_login_verify);
        mTvNoReceiveVerify = findViewById(R.id.tv_no_receive_verify);
        mTvAgainSendTime = findViewById(R.id.tv_again_send_time);
        mTvAfterAgainSend = findViewById(R.id.tv_after_again_send);
    }

    private void initData() {
        Intent intent = getIntent();
        mPhone = intent.getStringExtra("phone");
        String head = "*******";
        // Keeps everything after the seventh character and prefixes seven asterisks, so an
        // 11-digit number shows as seven stars plus its last four digits; the extra must have at
        // least 7 characters.
        String end = mPhone.substring(7, mPhone.length());
        String phone = head + end;

        mTvPhoneLoginVerifyAlreadySend.setText(getText(R.string.code_already_send_to).toString() + phone);

        getCode();
    }

    private void initEvent() {
        // 点击事件
        mIvPhoneLoginCodeBack.setOnClickListener(this);
        mBtnPhoneLoginVerify.setOnClickListener(this);
        mTvAgainSendTime.setOnClickListener(this);


        // 验证码监听
        mVerifyCodeView.setInputCompleteListener(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void inputComplete() {
                // The code is captured here, so login uses the value present when input completed.
                mIsCodeOk = true;
                mCode = mVerifyCodeView.getEditContent();

            }

            @Override
            public void invalidContent() {

                // Only a shortened entry clears the flag, so an invalid callback on a
                // still-complete entry keeps login enabled.
                if (mVerifyCodeView.getEditContent().length() < 6) {
                    mIsCodeOk = false;
                }

            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_phone_login_code_back:
                finish();
                break;
            case R.id.tv_again_send_time:  // 重新发送验证码
                if (mReceiveCoding) {
                    mReceiveCoding = false;
                    getCode();
                }
                break;
            case R.id.btn_phone_login_verify:// 验证码登录
                if (mIsCodeOk) {
                    // Disabled until the request returns, so a second tap cannot send a duplicate
                    // login; failure re-enables it.
                    mBtnPhoneLoginVerify.setClickable(false);
                    mDialog.show();
                    codeLogin();
                } else {
                    Utils.showToast(getText(R.string.input_code).toString());
                }
                break;
        }
    }

    private void codeLogin() {
        httpProxy.codeLogin(mPhone, mMsgId, mCode, mReqParam, new ResponsJsonObjectData<UserBean>() {
            @Override
            public void success(UserBean bean) {
                closeDialog();
                // On success the user is saved, a type-1 MsgEvent is broadcast, then every
                // activity tracked by ActivityCollector and this one are finished.
                Utils.savaUserInfo(bean);
                MsgEvent msgEvent = new MsgEvent();
                msgEvent.setType(1);
                EventBus.getDefault().post(msgEvent);
                ActivityCollector.finishAll();
                finish();
            }

            @Override
            public void failure(int code, String msg) {
                closeDialog();
                Utils.showToast(msg);
                mBtnPhoneLoginVerify.setClickable(true);
            }
        });


    }

    /**
     * Counts 60 seconds in 1-second ticks; the label shows whole seconds left, e.g. 45500 ms shows
     * "45s".
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            mTvAgainSendTime.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {

            timer.cancel();

            // Restores the resend label, hides the hint texts and sets mReceiveCoding so the next
            // resend tap goes through.
            mTvAgainSendTime.setText(getResources().getString(R.string.again_send));
            mTvNoReceiveVerify.setVisibility(View.GONE);
            mTvAfterAgainSend.setVisibility(View.GONE);
            mReceiveCoding = true;
        }
    };

    //获取验证码
    private void getCode() {
        // The false argument is passed as shown; the success callback parses the raw string
        // itself.
        httpProxy.getCodeLogin(mPhone, false, new ResponsStringData() {
            @Override
            public void success(String bean) {
                try {
                    // The success toast is shown before parsing, so it appears even if the JSON is
                    // malformed.
                    Utils.showToast(getText(R.string.code_send_success).toString());
                    JSONObject json = new JSONObject(bean);
                    JSONObject data = json.optJSONObject("data");
                    mMsgId = data == null ? "" : data.optString("msgId");
                    // The hint texts and the countdown start only after the msgId is stored.
                    mTvNoReceiveVerify.setVisibility(View.VISIBLE);
                    mTvAfterAgainSend.setVisibility(View.VISIBLE);
                    timer.start();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void failure(int code, String msg) {
                Utils.showToast(msg);
                // A failed request re-enables resend at once instead of waiting for the countdown.
                mReceiveCoding = true;
                mTvAgainSendTime.setText(getResources().getString(R.string.again_send));
                mTvNoReceiveVerify.setVisibility(View.GONE);
                mTvAfterAgainSend.setVisibility(View.GONE);
            }
        });
    }

    @SuppressLint("CheckResult")
    private void checkPermission(String permission) {
        // requestEach emits one Permission per requested name; here there is one, so accept runs
        // once.
        new RxPermissions(this)
                .requestEach(permission) // 申请的权限
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            // `permission.name` is granted !
                            //权限申请成功
                            // 获取IP地址获取到权限了
                            getIp();
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            //权限申请失败  但是没有勾选不在提示
                            // Denied permission without ask never again
                            // 获取IP没有获取到权限
                            getIp();

                        } else {
                            // Denied permission with ask never again
                            //权限申请失败  勾选了不在提示
                            // 获取IP没有获取到权限
                            getIp();
                        }
                    }
                });
    }

    private void getIp() {
        // The lookup uses blocking HttpURLConnection calls, so it must stay off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetNetIp();
            }
        }).start();
    }

    //ip地址
    @SuppressLint("MissingPermission")
    private void GetNetIp() {
        JSONObject jsonIp = new JSONObject();
        try {
            URL infoUrl;
            InputStream inStream;
            infoUrl = new URL("http://ip.taobao.com/service/getIpInfo2.php?ip=myip");

            URLConnection connection = infoUrl.openConnection();
            HttpURLConnection httpConnection = (HttpURLConnection) connection;
            httpConnection.setUseCaches(false);
            //由于这个是get请求要声明
            httpConnection.setRequestMethod("GET");
            httpConnection.setRequestProperty("user-agent", "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/51.0.2704.7 Safari/537.36");
            int responseCode = httpConnection.getResponseCode();
            // A non-200 status, a "code" other than "0", or an exception with mIp still empty each
            // count one attempt; attempts 1 and 2 recurse, and the third switches to the second
            // service.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // 以输入流的形式把connection的返回值传递进来
                inStream = httpConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line).append("\n");
                }
                reader.close();
                httpConnection.disconnect();
                LogUtils.e(response.toString());
                JSONObject ipJson = new JSONObject(response.toString());
                if (ipJson.getString("code").equals("0")) {
                    //访问成功
                    jsonIp = ipJson.getJSONObject("data");
                    mIp = jsonIp.getString("ip");

                    TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                    // getDeviceId needs READ_PHONE_STATE; if that was refused it throws
                    // SecurityException, which lands in the catch below with mIp already set.
                    mDeviceId = tm.getDeviceId();

                    // The returned data object is sent whole, with the device ID and three fixed
                    // fields added to it.
                    jsonIp.put("deviceId", mDeviceId);
                    jsonIp.put("fromProduct", "2");
                    jsonIp.put("deviceType", "Android");
                    jsonIp.put("platform", "1");

                    mReqParam = jsonIp.toString();
                    LogUtils.e(mReqParam);

                } else {
                    mTaobaoIpCount++;
                    if (mTaobaoIpCount < 3) {
                        GetNetIp();
                    } else {
                        GetNetIpTwo();
                    }
                }
            } else {
                mTaobaoIpCount++;
                if (mTaobaoIpCount < 3) {
                    GetNetIp(); //重试
                } else {
                    GetNetIpTwo();
                }
            }
        } catch (Exception e) {
            // A non-empty mIp means the IP was parsed before the failure, so the parameter is
            // built from what is known; mDeviceId keeps its "" default if its lookup failed.
            if (!("").equals(mIp)) {
                try {
                    jsonIp.put("ip", mIp);
                    LogUtils.e(jsonIp.toString());
                    jsonIp.put("deviceId", mDeviceId);
                    jsonIp.put("fromProduct", "2");
                    jsonIp.put("deviceType", "Android");
                    jsonIp.put("platform", "1");

                    mReqParam = jsonIp.toString();
                    LogUtils.e(mReqParam);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            } else {
                mTaobaoIpCount++;
                if (mTaobaoIpCount < 3) {
                    GetNetIp(); //重试
                } else {
                    GetNetIpTwo();
                }
            }
        }

    }

    // 从第二个Ip地址获取
    @SuppressLint("MissingPermission")
    private void GetNetIpTwo() {
        // Unlike the first lookup, this builds a fresh object that holds only the ip field, not
        // the response's other data.
        JSONObject jsonIp = new JSONObject();
        try {
            URL infoUrl_one;
            InputStream inStream;
            infoUrl_one = new URL("http://pv.sohu.com/cityjson?ie=utf-8");

            URLConnection connection_one = infoUrl_one.openConnection();
            HttpURLConnection httpConnectionOne = (HttpURLConnection) connection_one;
            httpConnectionOne.setUseCaches(false);
            httpConnectionOne.setRequestMethod("GET");
            httpConnectionOne.setRequestProperty("user-agent", "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/51.0.2704.7 Safari/537.36");
            //请求成功的状态码为200
            int responseCode_one = httpConnectionOne.getResponseCode();
            if (responseCode_one == HttpURLConnection.HTTP_OK) {
                // 以输入流的形式把connection的返回值传递进来
                inStream = httpConnectionOne.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(inStream));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = rd.readLine()) != null) {
                    response.append(line).append("\n");
                }
                rd.close();
                httpConnectionOne.disconnect();
                LogUtils.e(response.toString());


                // The response is script text wrapping a JSON object, so parsing starts at the
                // first brace.
                int startIp = response.toString().indexOf("{");
                String ipJson = response.toString().substring(startIp);
                JSONObject jsonS = new JSONObject(ipJson);

                // The address is read from the "cip" key of that object.
                mIp = jsonS.getString("cip");
                jsonIp.put("ip", mIp);
                LogUtils.e(jsonIp.toString());

                TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                mDeviceId = tm.getDeviceId();

                jsonIp.put("deviceId", mDeviceId);
                jsonIp.put("fromProduct", "2");
                jsonIp.put("deviceType", "Android");
                jsonIp.put("platform", "1");

                mReqParam = jsonIp.toString();
                LogUtils.e(mReqParam);
            } else {
                // After three failed attempts the parameter is built anyway, with mIp possibly
                // still "".
                mSouhuIpCount += 1;
                if (mSouhuIpCount < 3) {
                    GetNetIpTwo();
                } else {
                    jsonIp.put("ip", mIp);
                    LogUtils.e(jsonIp.toString());


                    TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                    mDeviceId = tm.getDeviceId();

                    jsonIp.put("deviceId", mDeviceId);
                    jsonIp.put("fromProduct", "2");
                    jsonIp.put("deviceType", "Android");
                    jsonIp.put("platform", "1");

                    mReqParam = jsonIp.toString();
                    LogUtils.e(mReqParam);
                }
            }
        } catch (Exception e) {

            // As in GetNetIp, an IP already parsed before the exception is used directly rather
            // than retried.
            if (!("").equals(mIp)) {


                try {
                    jsonIp.put("ip", mIp);
                    LogUtils.e(jsonIp.toString());
                    jsonIp.put("deviceId", mDeviceId);
                    jsonIp.put("fromProduct", "2");
                    jsonIp.put("deviceType", "Android");
                    jsonIp.put("platform", "1");

                    mReqParam = jsonIp.toString();
                    LogUtils.e(mReqParam);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            } else {
                mSouhuIpCount += 1;
                if (mSouhuIpCount < 3) {
                    GetNetIpTwo();
                } else {
                    // Last resort: once both services have failed their three attempts, the
                    // parameter is still assigned, so codeLogin sends an object with whatever mIp
                    // and mDeviceId hold.
                    try {
                        jsonIp.put("ip", mIp);
                        LogUtils.e(jsonIp.toString());
                        jsonIp.put("deviceId", mDeviceId);
                        jsonIp.put("fromProduct", "2");
                        jsonIp.put("deviceType", "Android");
                        jsonIp.put("platform", "1");

                        mReqParam = jsonIp.toString();
                        LogUtils.e(mReqParam);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }

        }

    }

    private void closeDialog() {
        // Both request callbacks call this, and the dialog may already be hidden, hence the
        // isShowing check.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its callbacks no longer update views after the activity is
        // destroyed.
        timer.cancel();
    }
}
