/*
 * Drives a sign-up screen: the user enters a phone number, requests an SMS code, types the code, a
 * password and an optional invite code, and ticks the terms box, and the form is checked field by
 * field before one register request is sent. Creating the screen asks for the phone-state
 * permission. Whatever the answer, it then starts a background thread that looks up the public IP
 * and builds a JSON string of IP, device id and fixed fields in mReqParam, which registration
 * sends along. A successful code request must come before registering, and a 60-second countdown
 * paces repeat requests.
 */
package com.evnenia.superbean.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
 * Flags shared between click handlers and network callbacks gate the flow: mIsGetCode must be true
 * before registering, mIsGetCodeSuccess blocks repeated code requests, and mRegister blocks a
 * second submission while one is pending.
 */
public class RegisterNewActivity extends BaseActivity implements View.OnClickListener{

    private ImageView mIvRegisterBack;
    private EditText mEtRegisterPhone;
    private EditText mEtRegisterCode;
    private TextView mTvRegisterGetCode;
    private EditText mEtRegisterPwd;
    private EditText mEtRegisterInviteCode;
    private CheckBox mCbRegisterServiceClause;
    private TextView mTvRegisterServiceClause;
    private Button mBtnRegister;
    /**
     * True from the moment a code tap passes the guard until validation fails, the code request
     * fails or the countdown ends; while true, further taps on the get-code text do nothing.
     */
    private boolean mIsGetCodeSuccess = false;
    /**
     * Agreement state read by checkRegisterInfo; it starts as agreed and is flipped on each tap of
     * the checkbox.
     */
    private boolean mIsCheck = true;
    /**
     * Set once a code request succeeds and its reply parses, and never cleared, so later
     * registrations on this screen skip the "get code first" check.
     */
    private boolean mIsGetCode;
    /**
     * Taken from data.msgId of the code reply, or "" when the reply has no data object; it is
     * passed to register together with the typed code.
     */
    private String mMsgId;

    private Dialog mDialog;
    /**
     * True while a register request is in flight; both callbacks clear it.
     */
    private boolean mRegister;
    /**
     * Set by the background lookup; an empty string means no IP was obtained, which the catch
     * blocks test before building parameters.
     */
    private String mIp = "";
    private String mDeviceId = "";
    /**
     * Written on the lookup thread and read on the main thread by registerUser, hence volatile; it
     * is null until a lookup path assigns it.
     */
    private volatile String mReqParam;
    /**
     * Attempts made against the first and second lookup services; reaching 3 moves on to the next
     * fallback.
     */
    private int mTaobaoIpCount;
    private int mSouhuIpCount;

    /**
     * Counts down 60 seconds in 1-second ticks; integer division shows, for example, 42500 ms left
     * as "42s".
     */
    CountDownTimer timer = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            mTvRegisterGetCode.setText((millisUntilFinished / 1000) + "s");
        }

        @Override
        public void onFinish() {
            // Clearing the flag when the countdown ends lets the user request a new code.
            mIsGetCodeSuccess = false;
            mTvRegisterGetCode.setText(getResources().getString(R.string.get_code));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register_new);

        // One loading dialog is built here, shown when a registration starts and hidden by
        // closeDialog.
        mDialog = DialogUtils.createLoadingDialog(this, "");

        initView();
        initData();
        initEvent();

        // The permission result triggers the IP lookup, so mReqParam starts being filled as soon
        // as the screen opens.
        checkPermission("android.permission.READ_PHONE_STATE");

        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarDarkFont(true, (float) 0.2)
                .init();
        ImmersionBar.setTitleBar(this, mIvRegisterBack);
    }

    private void initView() {
        mIvRegisterBack = findViewById(R.id.iv_register_back);
        mEtRegisterPhone = findViewById(R.id.et_register_phone);
        mEtRegisterCode = findViewById(R.id.et_register_code);
        mTvRegisterGetCode = findViewById(R.id.tv_register_get_code);
        mEtRegisterPwd = findViewById(R.id.et_register_pwd);
        mEtRegisterInviteCode = findViewById(R.id.et_register_invite_code);
        mCbRegisterServiceClause = findViewById(R.id.cb_register_service_clause);
        mTvRegisterServiceClause = findViewById(R.id.tv_register_service_clause);
        mBtnRegister = findViewById(R.id.btn_register);
    }

    private void initData() {

    }

    private void initEvent() {
        mIvRegisterBack.setOnClickListener(this);
        mTvRegisterGetCode.setOnClickListener(this);
        mCbRegisterServiceClause.setOnClickListener(this);
        mTvRegisterServiceClause.setOnClickListener(this);
        mBtnRegister.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_register_back:

                finish();

                break;

            case R.id.tv_register_get_code:

                // Taps during the countdown or during a pending request are ignored.
                if (mIsGetCodeSuccess) {
                    return;
                }
                // The flag is raised before validation so a double tap cannot send two requests;
                // each validation failure below lowers it again.
                mIsGetCodeSuccess = true;

                if ("".equals(mEtRegisterPhone.getText().toString())) {
                    Utils.showToast(getText(R.string.pls_input_mobile_phone).toString());
                    mIsGetCodeSuccess = false;
                    return;
                }
                if (!PhoneUtil.isChinaPhoneLegal(mEtRegisterPhone.getText().toString())) {
                    Utils.showToast(getText(R.string.phone_format_error).toString());
                    mIsGetCodeSuccess = false;
                    return;
                }

                getCode();

                break;

            case R.id.cb_register_service_clause:
                // mIsCheck and the checkbox are set together so the state read on register matches
                // what is shown.
                if (mIsCheck) {
                    mIsCheck = false;
                    mCbRegisterServiceClause.setChecked(false);
                } else {
                    mIsCheck = true;
                    mCbRegisterServiceClause.setChecked(true);
                }
                break;

            case R.id.tv_register_service_clause:

                startActivity(new Intent(this, ServiceRuleActivity.class));

                break;

            case R.id.btn_register:

                checkRegisterInfo();

                break;

            default:

                break;
        }
    }

    /**
     * Checks run in a fixed order, and the first failure shows one toast and stops. For example, a
     * five-character code such as "12345" fails the length check, while an empty invite code
     * passes because only a non-empty one must have at least six characters.
     */
    private void checkRegisterInfo() {
        if ("".equals(mEtRegisterPhone.getText().toString())) {
            Utils.showToast(getText(R.string.pls_input_mobile_phone).toString());
            return;
        }
        if (!PhoneUtil.isChinaPhoneLegal(mEtRegisterPhone.getText().toString())) {
            Utils.showToast(getText(R.string.phone_format_error).toString());
            return;
        }

        if (!mIsGetCode) {
            Utils.showToast(getText(R.string.pls_get_code).toString());
            return;
        }

        if (TextUtils.isEmpty(mEtRegisterCode.getText().toString())) {
            Utils.showToast(getText(R.string.code_cant_empty).toString());
            return;
        }

        if (mEtRegisterCode.getText().toString().length() < 6) {
            Utils.showToast(getText(R.string.pls_input_right_code).toString());
            return;
        }

        if (!Utils.isPassWord(mEtRegisterPwd.getText().toString())) {
            Utils.showToast(getText(R.string.pls_input_pwd_format).toString());
            return;
        }

        if (!("".equals(mEtRegisterInviteCode.getText().toString())) && mEtRegisterInviteCode.getText().toString().length() < 6) {
            Utils.showToast(getText(R.string.pls_input_right_invite_code).toString());
            return;
        }

        if (!mIsCheck) {
            Utils.showToast(getText(R.string.pls_agree_service_terms).toString());
            return;
        }

        // Only one request runs at a time: mRegister stays true until a callback clears it, so
        // repeated taps on the button are dropped.
        if (!mRegister) {
            mDialog.show();
            mRegister = true;
            registerUser();
        }
    }

    private void registerUser() {
        // All field values are read when the request is built; mReqParam goes along as whatever
        // the lookup thread has stored so far.
        String inviteCode = mEtRegisterInviteCode.getText().toString();
        httpProxy.register(mEtRegisterPwd.getText().toString(), mEtRegisterPhone.getText().toString(),
                mMsgId, mEtRegisterCode.getText().toString(), mReqParam,
                inviteCode, new ResponsJsonObjectData<UserBean>() {
                    @Override
                    public void success(UserBean bean) {
                        closeDialog();
                        LogUtils.e(bean.toString());

                        // On success the user is saved, subscribers receive a MsgEvent of type 1,
                        // every activity tracked by ActivityCollector is finished, and then this
                        // one.
                        Utils.savaUserInfo(bean);
                        MsgEvent event = new MsgEvent();
                        event.setType(1);
                        EventBus.getDefault().post(event);
                        ActivityCollector.finishAll();
                        mRegister = false;
                        finish();
                    }

                    @Override
                    public void failure(int errCode, String msg) {
                        // On failure the dialog closes, the server message is shown and mRegister
                        // is cleared so the user can submit again.
                        closeDialog();
                        Utils.showToast(msg);
                        mRegister = false;
                    }
                });
    }

    /**
     * Requests an SMS code for the typed number. Success parses the reply for the message id,
     * starts the countdown and marks a code as sent, while failure shows the message and reopens
     * the get-code button.
     */
    private void getCode() {

        httpProxy.getCode(mEtRegisterPhone.getText().toString(), new ResponsStringData() {
            @Override
            public void success(String bean) {
                try {
                    Utils.showToast(getText(R.string.code_send_success).toString());
                    // When the reply has no "data" object, mMsgId becomes "" and the countdown
                    // still starts.
                    JSONObject json = new JSONObject(bean).optJSONObject("data");
                    mMsgId = json == null ? "" : json.optString("msgId");
                    timer.start();
                    mIsGetCode = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void failure(int errCode, String msg) {
                Utils.showToast(msg);
                mIsGetCodeSuccess = false;
            }
        });
    }

    @SuppressLint("CheckResult")
    private void checkPermission(String permission) {
        RxPermissions rxPermissions = new RxPermissions(this); // where this is an Activity or Fragment instance
        rxPermissions.requestEach(permission)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        // Every branch starts the IP lookup, so it runs whether or not the
                        // permission was granted; the permission matters for reading the device
                        // id.
                        if (permission.granted) {
                            getIp();
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // 用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
                            getIp();
                        } else {
                            // 用户拒绝了该权限，并且选中『不再询问』
                            getIp();
                        }
                    }
                });
    }

    /**
     * The lookup uses blocking HttpURLConnection calls, which Android rejects on the main thread,
     * so it runs on its own thread.
     */
    private void getIp() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                GetNetIp();

            }
        }).start();
    }

    /**
     * Queries the first service, which must answer 200 with code "0" and a data object holding ip.
     * A bad status, another code, or an exception with no IP yet counts as a failed attempt.
     * Attempts recurse on this thread: failures one and two retry here, and the third hands over
     * to GetNetIpTwo.
     */
    @SuppressLint("MissingPermission")
    private void GetNetIp() {

        JSONObject obj = new JSONObject();

        URL infoUrl = null;

        try {
            infoUrl = new URL("http://ip.taobao.com/service/getIpInfo2.php?ip=myip");
            HttpURLConnection connection = (HttpURLConnection) infoUrl.openConnection();

            //设置HttpURLConnection的参数
            connection.setUseCaches(false);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("user-agent",
                    "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/51.0.2704.7 Safari/537.36");

            int responseCode = connection.getResponseCode();
            if (responseCode == 200) {
                InputStream inputStream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder response = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    response.append(line + '\n');
                }
                reader.close();
                connection.disconnect();

                LogUtils.e(response.toString());
                JSONObject jsonObject = new JSONObject(response.toString());
                String code = jsonObject.getString("code");
                if (code.equals("0")) {
                    // obj becomes the service's own data object, so the device and product fields
                    // are added next to whatever it returned.
                    obj = jsonObject.getJSONObject("data");
                    mIp = obj.getString("ip");
                    TelephonyManager mTm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                    // getDeviceId needs the phone-state permission; if it throws, the catch below
                    // finds mIp already set and still builds mReqParam.
                    mDeviceId = mTm.getDeviceId();
                    obj.put("deviceId", mDeviceId);
                    obj.put("fromProduct", "2");
                    obj.put("deviceType", "Android");
                    obj.put("platform", "1");

                    mReqParam = obj.toString();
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
                    GetNetIp();
                } else {
                    GetNetIpTwo();
                }
            }

        } catch (Exception e) {
            // A non-empty mIp means the IP was read before the failure, so parameters are built
            // from it instead of retrying; obj is then either empty or the data object assigned
            // above.
            if (!("".equals(mIp))) {

                try {
                    obj.put("ip", mIp);
                    LogUtils.e(obj.toString());

                    obj.put("deviceId", mDeviceId);
                    obj.put("fromProduct", "2");
                    obj.put("deviceType", "Android");
                    obj.put("platform", "1");

                    mReqParam = obj.toString();
                    LogUtils.e(mReqParam);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            } else {
                mTaobaoIpCount++;
                if (mTaobaoIpCount < 3) {
                    GetNetIp();
                } else {
                    GetNetIpTwo();
                }
            }
        }

    }

    /**
     * Fallback lookup against the second service, with its own three-attempt budget. When all
     * three attempts fail, mReqParam is still built using mIp as it stands, which may be "".
     */
    @SuppressLint("MissingPermission")
    private void GetNetIpTwo() {

        JSONObject obj = new JSONObject();

        URL infoUrl = null;

        try {
            infoUrl = new URL("http://pv.sohu.com/cityjson?ie=utf-8");
            HttpURLConnection connection = (HttpURLConnection) infoUrl.openConnection();

            //设置HttpURLConnection的参数
            connection.setUseCaches(false);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("user-agent",
                    "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/51.0.2704.7 Safari/537.36");

            int responseCode = connection.getResponseCode();
            if (responseCode == 200) {
                InputStream inputStream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder response = new StringBuilder();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    response.append(line + '\n');
                }
                reader.close();
                connection.disconnect();

                LogUtils.e(response.toString());

                // The reply wraps a JSON object in other text, so everything before the first "{"
                // is dropped. With no "{" the index is -1, substring throws, and the catch handles
                // it as a failed attempt.
                int endIndex = response.toString().indexOf("{");
                String substring = response.toString().substring(endIndex);
                JSONObject jsonObject = new JSONObject(substring);
                mIp = jsonObject.getString("cip");

                obj.put("ip", mIp);
                LogUtils.e(obj.toString());
                TelephonyManager mTm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                mDeviceId = mTm.getDeviceId();
                obj.put("deviceId", mDeviceId);
                obj.put("fromProduct", "2");
                obj.put("deviceType", "Android");
                obj.put("platform", "1");

                mReqParam = obj.toString();
                LogUtils.e(mReqParam);

            } else {
                // Non-200 replies retry until the third attempt, which builds parameters with no
                // newly read IP.
                mSouhuIpCount++;
                if (mSouhuIpCount < 3) {
                    GetNetIpTwo();
                } else {
                    obj.put("ip", mIp);
                    LogUtils.e(obj.toString());

                    TelephonyManager mTm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                    mDeviceId = mTm.getDeviceId();
                    obj.put("deviceId", mDeviceId);
                    obj.put("fromProduct", "2");
                    obj.put("deviceType", "Android");
                    obj.put("platform", "1");

                    mReqParam = obj.toString();
                    LogUtils.e(mReqParam);
                }
            }

        } catch (Exception e) {
            // Same rule as the first lookup: an IP already read is used rather than retried.
            if (!("".equals(mIp))) {

                try {
                    obj.put("ip", mIp);
                    LogUtils.e(obj.toString());

                    obj.put("deviceId", mDeviceId);
                    obj.put("fromProduct", "2");
                    obj.put("deviceType", "Android");
                    obj.put("platform", "1");

                    mReqParam = obj.toString();
                    LogUtils.e(mReqParam);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            } else {
                mSouhuIpCount++;
                if (mSouhuIpCount < 3) {
                    GetNetIpTwo();
                } else {
                    // The last attempt failed with no IP, so the parameters are built anyway,
                    // leaving ip empty and deviceId as last assigned.
                    try {
                        obj.put("ip", mIp);
                        LogUtils.e(obj.toString());

                        obj.put("deviceId", mDeviceId);
                        obj.put("fromProduct", "2");
                        obj.put("deviceType", "Android");
                        obj.put("platform", "1");

                        mReqParam = obj.toString();
                        LogUtils.e(mReqParam);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }

    }

    private void closeDialog() {
        // Dismissing only a showing dialog lets both callbacks call this without extra checks.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick from writing to the label after the screen is gone.
        timer.cancel();
    }
}
