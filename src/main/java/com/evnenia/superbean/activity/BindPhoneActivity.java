/*
 * Collects a phone number, an SMS code and a password, and registers them through httpProxy
 * together with an access token taken from the launching Intent. onCreate wires the views, reads
 * the Intent extras and requests READ_PHONE_STATE, and every outcome of that request starts a
 * background lookup that writes mReqParam, a JSON string holding the public IP, the device id and
 * fixed fields. Requesting a code stores mMsgId and starts a 60-second countdown. Submitting
 * validates the fields and then calls one of two register methods, chosen by mType, passing mMsgId
 * and mReqParam. On success the user is saved, an event is posted and the activities tracked by
 * ActivityCollector are finished.
 */
package com.evnenia.superbean.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnenia.superbean.Bean.UserBean;
import com.evnenia.superbean.R;
import com.evnenia.superbean.eventbus.MsgEvent;
import com.evnenia.superbean.http.KsResponsStringData;
import com.evnenia.superbean.http.ResponsJsonObjectData;
import com.evnenia.superbean.utils.ActivityCollector;
import com.evnenia.superbean.utils.DialogUtils;
import com.evnenia.superbean.utils.LogUtils;
import com.evnenia.superbean.utils.PhoneUtil;
import com.evnenia.superbean.utils.Utils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for the back icon, the get-code text and the bind button.
 */
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mIvBindPhoneBack;
    private EditText mEtMobilePhonePhone;
    private EditText mEtMobilePhoneCode;
    private TextView mTvMobilePhoneGetcode;
    private EditText mEtMobilePhonePwd;
    private Button mBtnNowBind;

    /**
     * Guards the get-code text against repeated taps: it is set before the request starts and
     * cleared on a validation failure, on a send failure, or when the countdown ends.
     */
    private boolean mIsGetCodeSuccess;

    /**
     * A value of 1 selects the register call that also sends mOpenId; any other value, including
     * the default 0, selects the other call.
     */
    private int mType;
    private String mOpenId;
    /**
     * Set only after the server accepts a code request, and checkBindInfo refuses to submit until
     * it is true. Nothing here resets it, so submission is still allowed after the countdown has
     * ended.
     */
    private boolean mIsGetCode;
    /**
     * Identifier returned along with the sent code; the register call sends it paired with the
     * code the user typed.
     */
    private String mMsgId;
    private String mAccessToken;
    /**
     * JSON request body written on the background lookup thread and read on the UI thread in
     * registerUser, hence volatile. It stays null until one of the lookup paths assigns it.
     */
    private volatile String mReqParam;
    /**
     * Attempt counters for the two IP services; each lookup calls itself again while its counter
     * is below 3.
     */
    private int mTaobaoIpCount;
    private int mSouhuIpCount;
    /**
     * Last known public IP and device id. Both start empty so the exception paths can tell whether
     * an IP has already been obtained.
     */
    private String mIp = "";
    private String mDeviceId = "";
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);

        mDialog = DialogUtils.createLoadingDialog(this, "");
        initView();
        initData();
        initEvent();
        // The permission request starts after the views exist, and its callback starts the IP
        // lookup, so mReqParam begins filling in as soon as the screen opens.
        checkPermission(Manifest.permission.READ_PHONE_STATE);
    }


    private void initView() {
        mIvBindPhoneBack = (ImageView) findViewById(R.id.iv_bind_phone_back);
        mEtMobilePhonePhone = (EditText) findViewById(R.id.et_mobile_phone_phone);
        mEtMobilePhoneCode = (EditText) findViewById(R.id.et_mobile_phone_code);
        mTvMobilePhoneGetcode = (TextView) findViewById(R.id.tv_mobile_phone_getcode);
        mEtMobilePhonePwd = (EditText) findViewById(R.id.et_mobile_phone_pwd);
        mBtnNowBind = (Button) findViewById(R.id.btn_now_bind);

    }

    private void initData() {
        Intent intent = getIntent();
        // getIntExtra returns 0 when "type" is absent, which falls into the else branch that reads
        // only the access token.
        mType = intent.getIntExtra("type", 0);
        if (mType == 1) {
            mAccessToken = intent.getStringExtra("access_token");
            mOpenId = intent.getStringExtra("openId");

        } else {
            mAccessToken = intent.getStringExtra("access_token");
        }

    }

    private void initEvent() {
        mIvBindPhoneBack.setOnClickListener(this);
        mTvMobilePhoneGetcode.setOnClickListener(this);
        mBtnNowBind.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_bind_phone_back:
                finish();
                break;
            case R.id.tv_mobile_phone_getcode:
                // A tap while a code request is pending or the countdown is running is ignored.
                if (mIsGetCodeSuccess) {
                    return;
                }
                // The guard is set before getCode runs so that a second tap during the network
                // call is blocked as well.
                mIsGetCodeSuccess = true;
                getCode();
                break;
            case R.id.btn_now_bind:
                checkBindInfo();
                break;
            default:
                break;
        }
    }

    /**
     * Validates in order and stops at the first failure with a toast: empty phone, phone format,
     * no code requested yet, empty code, code shorter than 6 characters, then password format. A
     * 5-character code is rejected, while a 7-character code passes this check.
     */
    private void checkBindInfo() {
        if ("".equals(mEtMobilePhonePhone.getText().toString())) {
            Utils.showToast(getText(R.string.pls_input_mobile_phone).toString());
            return;
        }
        if (!PhoneUtil.isChinaPhoneLegal(mEtMobilePhonePhone.getText().toString())) {
            Utils.showToast(getText(R.string.phone_format_error).toString());
            return;
        }
        if (!mIsGetCode) {
            Utils.showToast(getText(R.string.pls_get_code).toString());
            return;
        }

        if (TextUtils.isEmpty(mEtMobilePhoneCode.getText().toString())) {
            Utils.showToast(getText(R.string.input_code).toString());
            return;
        }

        if (mEtMobilePhoneCode.getText().toString().length() < 6) {
            Utils.showToast(getText(R.string.pls_input_right_code).toString());
            return;
        }

        if (!Utils.isPassWord(mEtMobilePhonePwd.getText().toString())) {
            Utils.showToast(getText(R.string.pls_input_pwd_format).toString());
            return;
        }
        // Disabled to stop a double submission; the failure callbacks turn it back on.
        mBtnNowBind.setClickable(false);
        registerUser();
    }

    private void registerUser() {
        // Both branches send the same password, phone, msgId, code, mReqParam and access token,
        // and only the mType 1 branch adds mOpenId.
        if (mType == 1) {
            httpProxy.wechatLoginRegister(mEtMobilePhonePwd.getText().toString(), mEtMobilePhonePhone.getText().toString(), mMsgId,
                    mEtMobilePhoneCode.getText().toString(), mReqParam, mAccessToken, mOpenId, new ResponsJsonObjectData<UserBean>() {
                        @Override
                        public void success(UserBean bean) {
                            LogUtils.e(bean.toString());
                            // The user is saved, an event of type 1 is posted on the default
                            // EventBus, and then every activity tracked by ActivityCollector is
                            // closed along with this one.
                            Utils.savaUserInfo(bean);
                            MsgEvent event = new MsgEvent();
                            event.setType(1);
                            //发送数据
                            EventBus.getDefault().post(event);
                            ActivityCollector.finishAll();
                            finish();
                        }

                        @Override
                        public void failure(int errorCode, String msg) {
                            Utils.showToast(msg);
                            mBtnNowBind.setClickable(true);
                        }
                    });
        } else {
            httpProxy.qqLoginRegister(mEtMobilePhonePwd.getText().toString(), mEtMobilePhonePhone.getText().toString(), mMsgId,
                    mEtMobilePhoneCode.getText().toString(), mReqParam, mAccessToken, new ResponsJsonObjectData<UserBean>() {
                        @Override
                        public void success(UserBean bean) {
                            LogUtils.e(bean.toString());
                            Utils.savaUserInfo(bean);
                            MsgEvent event = new MsgEvent();
                            event.setType(1);
                            //发送数据
                            EventBus.getDefault().post(event);
                            ActivityCollector.finishAll();
                            mBtnNowBind.setClickable(true);
                            finish();
                        }

                        @Override
                        public void failure(int errorCode, String msg) {
                            Utils.showToast(msg);
                            mBtnNowBind.setClickable(true);
                        }
                    });
        }
    }

    /**
     * Checks the phone the same way checkBindInfo does and clears the tap guard on each early
     * return so the user can try again. Only then does it ask the server to send a code.
     */
    private void getCode() {
        if ("".equals(mEtMobilePhonePhone.getText().toString())) {
            Utils.showToast(getText(R.string.pls_input_mobile_phone).toString());
            mIsGetCodeSuccess = false;
            return;
        }
        if (!PhoneUtil.isChinaPhoneLegal(mEtMobilePhonePhone.getText().toString())) {
            Utils.showToast(getText(R.string.phone_format_error).toString());
            mIsGetCodeSuccess = false;
            return;
        }
        httpProxy.getBindMobileCode(mEtMobilePhonePhone.getText().toString(), new KsResponsStringData() {
            @Override
            public void success(String json) {
                try {
                    Utils.showToast(getText(R.string.code_send_success).toString());
                    JSONObject jsonObject = new JSONObject(json);
                    JSONObject data = jsonObject.optJSONObject("data");
                    // mMsgId is sent with the bind request alongside the typed code; if "data" is
                    // absent, data is null and the msgId is empty.
                    mMsgId = data == null ? "" : data.optString("msgId");
                    // The success toast appears before parsing. If the JSON cannot be parsed, the
                    // catch only logs, so the timer does not start and mIsGetCode stays false.
                    timer.start();
                    mIsGetCode = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(int errorCode, String msg) {
                Utils.showToast(msg);
                mIsGetCodeSuccess = false;
            }
        });
    }

    /**
     * Counts down 60 seconds in 1-second ticks on the get-code text. For example, a
     * millisUntilFinished of 45300 gives 45300 / 1000 = 45 by integer division, shown as "45s".
     */
    CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            mTvMobilePhoneGetcode.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            // Ending the countdown re-enables the get-code tap and restores its label.
            mIsGetCodeSuccess = false;
            mTvMobilePhoneGetcode.setText(getResources().getString(R.string.get_code));
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from writing to the views of a destroyed activity.
        timer.cancel();
    }


    /**
     * requestEach emits one Permission per requested name, and here there is just one. All three
     * branches call getIp, so the IP lookup runs whether the permission is granted, denied, or
     * denied permanently.
     */
    @SuppressLint("CheckResult")
    private void checkPermission(final String permissionName) {

        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.requestEach(permissionName)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            getIp();
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // Denied permission without ask never again
                            getIp();
                        } else {
                            // Denied permission with ask never again
                            getIp();
                        }
                    }
                });
    }

    /**
     * Network calls cannot run on the main thread, so the lookup runs on a plain background
     * thread; the request body it writes (mReqParam, volatile) is read later from the UI thread.
     */
    private void getIp() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetNetIp();
            }
        }).start();
    }

    // Looks up the public IP via Taobao, retrying up to 3 times before falling back to Sohu
    @SuppressLint("MissingPermission")
    private void GetNetIp() {
        // Starts empty, and is replaced by the response's "data" object when the service reports
        // success, so the catch block below may add fields to either object.
        JSONObject jsonObject = new JSONObject();
        URL infoUrl = null;
        InputStream inStream = null;
        try {
            infoUrl = new URL("http://ip.taobao.com/service/getIpInfo2.php?ip=myip");
            HttpURLConnection connection = (HttpURLConnection) infoUrl.openConnection();
            connection.setUseCaches(false);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("user-agent", "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/51.0.2704.7 Safari/537.36");
            // getResponseCode performs the request, and any I/O failure here jumps to the catch.
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inStream = connection.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(inStream));
                String line;
                StringBuilder result = new StringBuilder();
                // Reads the whole body line by line; the newlines appended between lines do not
                // affect the JSON parser.
                while ((line = br.readLine()) != null) {
                    result.append(line + "\n");
                }
                br.close();
                connection.disconnect();
                LogUtils.e(result.toString());
                JSONObject jsonObject1 = new JSONObject(result.toString());
                String code = jsonObject1.getString("code");
                // Only a "code" of "0" counts as success; any other value is treated as a failed
                // attempt.
                if (code.equals("0")) {
                    jsonObject = jsonObject1.getJSONObject("data");
                    mIp = jsonObject.getString("ip");
                    // getDeviceId needs READ_PHONE_STATE. If it throws, mIp has already been set,
                    // so the catch below still builds mReqParam using the current mDeviceId.
                    TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
                    String deviceId = tm.getDeviceId();
                    mDeviceId = deviceId;
                    jsonObject.put("deviceId", deviceId);
                    jsonObject.put("fromProduct", "2");
                    jsonObject.put("deviceType", "Android");
                    jsonObject.put("platform", "1");
                    mReqParam = jsonObject.toString();
                    LogUtils.e(mReqParam);
                } else {
                    // Counter trace: it starts at 0, and the first two failures raise it to 1 and
                    // then 2, each retrying by recursion. The third failure makes it 3 and hands
                    // over to GetNetIpTwo, so this service gets at most three attempts.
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
                    GetNetIp();
                } else {
                    GetNetIpTwo();
                }
            }
        } catch (Exception e) {
            // A non-empty mIp means the failure came after the IP was read, so the request is
            // built from that IP instead of retrying.
            if (!"".equals(mIp)) {
                try {
                    jsonObject.put("ip", mIp);
                    LogUtils.e(jsonObject.toString());
                    jsonObject.put("deviceId", mDeviceId);
                    jsonObject.put("fromProduct", "2");
                    jsonObject.put("deviceType", "Android");
                    jsonObject.put("platform", "1");
                    mReqParam = jsonObject.toString();
                    LogUtils.e(mReqParam);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            } else {
                // With no IP yet, an exception counts against the same three-attempt limit as a
                // bad response.
                mTaobaoIpCount++;
                if (mTaobaoIpCount < 3) {
                    GetNetIp();
                } else {
                    GetNetIpTwo();
                }
            }
        }
    }

    // Fallback public IP lookup via Sohu; after 3 failed attempts builds the request params with whatever IP is known
    @SuppressLint("MissingPermission")
    private void GetNetIpTwo() {
        JSONObject jsonObject = new JSONObject();
        URL infoUrl2 = null;
        InputStream inStream2 = null;
        try {
            // This service returns script text with a JSON object embedded in it, so everything
            // before the first "{" is cut off before parsing.
            infoUrl2 = new URL("http://pv.sohu.com/cityjson?ie=utf-8");

            HttpURLConnection connection2 = (HttpURLConnection) infoUrl2.openConnection();

            connection2.setUseCaches(false);
            connection2.setRequestMethod("GET");
            connection2.setRequestProperty("user-agent", "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/51.0.2704.7 Safari/537.36");
            int responseCode2 = connection2.getResponseCode();
            if (responseCode2 == HttpURLConnection.HTTP_OK) {
                inStream2 = connection2.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(inStream2));
                String line;
                StringBuilder result2 = new StringBuilder();
                while ((line = br.readLine()) != null) {
                    result2.append(line + "\n");
                }
                br.close();
                connection2.disconnect();
                LogUtils.e(result2.toString());
                String string = result2.toString();
                // If no "{" is present, indexOf returns -1 and substring(-1) throws, which lands
                // in the catch like any other failure.
                int i = string.indexOf("{");
                string = string.substring(i);
                JSONObject jsonObject1 = new JSONObject(string);
                // getString throws if "cip" is missing, and that also routes to the catch.
                String ip = jsonObject1.getString("cip");
                jsonObject.put("ip", ip);
                mIp = ip;
                LogUtils.e(jsonObject.toString());
                TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
                String deviceId = tm.getDeviceId();
                mDeviceId = deviceId;
                jsonObject.put("deviceId", deviceId);
                jsonObject.put("fromProduct", "2");
                jsonObject.put("deviceType", "Android");
                jsonObject.put("platform", "1");
                mReqParam = jsonObject.toString();
                LogUtils.e(mReqParam);
            } else {
                // Follows the same counter pattern as the first service, with three attempts.
                // After the third non-OK response the request is still built, even if mIp is
                // empty.
                mSouhuIpCount++;
                if (mSouhuIpCount < 3) {
                    GetNetIpTwo();
                } else {
                    jsonObject.put("ip", mIp);
                    LogUtils.e(jsonObject.toString());
                    TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
                    String deviceId = tm.getDeviceId();
                    mDeviceId = deviceId;
                    jsonObject.put("deviceId", deviceId);
                    jsonObject.put("fromProduct", "2");
                    jsonObject.put("deviceType", "Android");
                    jsonObject.put("platform", "1");
                    mReqParam = jsonObject.toString();
                    LogUtils.e(mReqParam);
                }
            }
        } catch (Exception e) {
            // As in GetNetIp, a known IP ends the lookup at once instead of retrying.
            if (!"".equals(mIp)) {
                try {
                    jsonObject.put("ip", mIp);
                    LogUtils.e(jsonObject.toString());
                    jsonObject.put("deviceId", mDeviceId);
                    jsonObject.put("fromProduct", "2");
                    jsonObject.put("deviceType", "Android");
                    jsonObject.put("platform", "1");
                    mReqParam = jsonObject.toString();
                    LogUtils.e(mReqParam);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            } else {
                mSouhuIpCount++;
                if (mSouhuIpCount < 3) {
                    GetNetIpTwo();
                } else {

                    // After the third exception the request is built anyway, so mReqParam is
                    // assigned even when no IP was ever obtained. Unlike the non-OK branch, this
                    // branch reuses mDeviceId instead of reading the device id again.
                    try {
                        jsonObject.put("ip", mIp);
                        LogUtils.e(jsonObject.toString());
                        jsonObject.put("deviceId", mDeviceId);
                        jsonObject.put("fromProduct", "2");
                        jsonObject.put("deviceType", "Android");
                        jsonObject.put("platform", "1");
                        mReqParam = jsonObject.toString();
                        LogUtils.e(mReqParam);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                }
            }
        }
    }

}
