/*
 * Shows the signed-in user's profile and lets it be changed. getUserInfo fills the views and keeps
 * the reply in mUserInfo, which the nickname and address rows read when they build their intents.
 * Sex and photo changes both end in amendUserInfo, with type 3 or 1. A photo first goes through
 * the system picker, onActivityResult, a file copy and uploadPhoto, and the url that comes back is
 * then saved. A successful change reloads the profile, while some failure codes post event 2 and
 * close the screen.
 */
package com.evnenia.superbean.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.evnenia.superbean.Bean.UserInfoBean;
import com.evnenia.superbean.R;
import com.evnenia.superbean.eventbus.MsgEvent;
import com.evnenia.superbean.http.ResponsJsonObjectData;
import com.evnenia.superbean.http.ResponsStringData;
import com.evnenia.superbean.utils.DialogUtils;
import com.evnenia.superbean.utils.GlideUtils;
import com.evnenia.superbean.utils.FileUtils;
import com.evnenia.superbean.utils.LogUtils;
import com.evnenia.superbean.utils.Utils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心: the user's photo, nickname, sex and phone from getUserInfo. The nickname, password and
 * receive address rows open their own screens; sex and photo are changed here. Reloads on event 9
 * (posted by the nickname and address screens) and tells the mine tab with event 10.
 */
public class UserCenterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code sent with the picker intent; onActivityResult only acts on a result carrying
     * this code.
     */
    private static final int REQUEST_PICK_PHOTO = 1;

    private FrameLayout mFlUserCenterTitle;
    private ImageView mIvUserCenterBack;
    private LinearLayout mLlUserCenterHead;
    private ImageView mIvUserCenterHead;
    private LinearLayout mLlUserCenterNickname;
    private TextView mTvUserCenterNickname;
    private LinearLayout mLlUserCenterSex;
    private TextView mTvUserCenterSex;
    private TextView mTvUserCenterPhone;
    private LinearLayout mLlUserCenterAmendPwd;
    private LinearLayout mLlUserCenterReceiveAddress;
    private TextView mTvUserCenterReceiveAddress;

    /**
     * Loading dialog built once in initData. Only uploadPhoto shows it, and closeDialog hides it
     * again on every end of the upload and amend chain.
     */
    private Dialog mDialog;
    /**
     * Latest profile from getUserInfo. It stays null until the first reply arrives, so the
     * nickname and address rows do nothing when tapped before then.
     */
    private UserInfoBean.DataBean mUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView has to run before initData and initEvent, because both use the view fields it
        // assigns. getUserInfo is asynchronous, so its reply always comes after onCreate has
        // finished.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        initView();
        initData();
        initEvent();
        ImmersionBar.with(this)
                .keyboardEnable(false)
                .statusBarDarkFont(true, 0.2f)
                .init();
        ImmersionBar.setTitleBar(this, mFlUserCenterTitle);
        // Subscribes onMsgEvent; onDestroy unregisters it, so events are only handled while the
        // activity exists.
        EventBus.getDefault().register(this);
    }

    private void initView() {
        mFlUserCenterTitle = findViewById(R.id.fl_user_center_title);
        mIvUserCenterBack = findViewById(R.id.iv_user_center_back);
        mLlUserCenterHead = findViewById(R.id.ll_user_center_head);
        mIvUserCenterHead = findViewById(R.id.iv_user_center_head);
        mLlUserCenterNickname = findViewById(R.id.ll_user_center_nickname);
        mTvUserCenterNickname = findViewById(R.id.tv_user_center_nickname);
        mLlUserCenterSex = findViewById(R.id.ll_user_center_sex);
        mTvUserCenterSex = findViewById(R.id.tv_user_center_sex);
        mTvUserCenterPhone = findViewById(R.id.tv_user_center_phone);
        mLlUserCenterAmendPwd = findViewById(R.id.ll_user_center_amend_pwd);
        mLlUserCenterReceiveAddress = findViewById(R.id.ll_user_center_receive_address);
        mTvUserCenterReceiveAddress = findViewById(R.id.tv_user_center_receive_address);
    }

    private void initData() {
        // Built here but not shown; it is first shown when a photo upload starts.
        mDialog = DialogUtils.createLoadingDialog(this, "");
        getUserInfo();
    }

    private void initEvent() {
        mIvUserCenterBack.setOnClickListener(this);
        mLlUserCenterHead.setOnClickListener(this);
        mLlUserCenterNickname.setOnClickListener(this);
        mLlUserCenterSex.setOnClickListener(this);
        mLlUserCenterAmendPwd.setOnClickListener(this);
        mLlUserCenterReceiveAddress.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_user_center_back:
                finish();
                break;
            case R.id.ll_user_center_head:
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(pick, REQUEST_PICK_PHOTO);
                break;
            case R.id.ll_user_center_nickname:
                // The nickname screen needs a non-null "nickname" extra.
                if (mUserInfo != null) {
                    Intent intentNickname = new Intent(this, AmendNicknameActivity.class);
                    intentNickname.putExtra("nickname", notNull(mUserInfo.getNickName()));
                    startActivity(intentNickname);
                }
                break;
            case R.id.ll_user_center_sex:
                showSexDialog();
                break;
            case R.id.ll_user_center_amend_pwd:
                startActivity(new Intent(this, AmendPwdActivity.class));
                break;
            case R.id.ll_user_center_receive_address:
                // The address screen compares all four extras with equals, so none may be null.
                if (mUserInfo != null) {
                    Intent intentAddress = new Intent(this, SetReceiveActivity.class);
                    intentAddress.putExtra("receiverName", notNull(mUserInfo.getReceiverName()));
                    intentAddress.putExtra("cardNo", notNull(mUserInfo.getCardNo()));
                    intentAddress.putExtra("receiveAddr", notNull(mUserInfo.getReceiveAddr()));
                    intentAddress.putExtra("receiveAddrDetail", notNull(mUserInfo.getReceiveAddrDetail()));
                    startActivity(intentAddress);
                }
                break;
        }
    }

    /**
     * Maps null to "" and passes every other value unchanged: notNull(null) gives "",
     * notNull("Tom") gives "Tom".
     */
    private static String notNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        // Each success replaces mUserInfo and rewrites every profile view. That is why
        // amendUserInfo and onMsgEvent call this again instead of patching single fields.
        httpProxy.getUserInfo(new ResponsJsonObjectData<UserInfoBean>() {
            @Override
            public void success(UserInfoBean bean) {
                mUserInfo = bean.getData();
                // The server returns the photo as a path that is appended to a fixed host. For
                // example "/h/7.jpg" becomes host + "/h/7.jpg". An empty or null path leaves the
                // previous image in place.
                if (!TextUtils.isEmpty(mUserInfo.getPhotoUrl())) {
                    GlideUtils.setNetCircleImage(UserCenterActivity.this,
                            "http://web.images.example" + mUserInfo.getPhotoUrl(), mIvUserCenterHead);
                }
                mTvUserCenterNickname.setText(mUserInfo.getNickName());
                // sex: "1" male, "2" female, anything else not set.
                if ("1".equals(mUserInfo.getSex())) {
                    mTvUserCenterSex.setText(getText(R.string.mine_male).toString());
                } else if ("2".equals(mUserInfo.getSex())) {
                    mTvUserCenterSex.setText(getText(R.string.mine_female).toString());
                } else {
                    mTvUserCenterSex.setText(getText(R.string.mine_not_set).toString());
                }
                mTvUserCenterPhone.setText(mUserInfo.getTelephone());
                // Both parts are joined with no separator. When both are null the row is cleared
                // to "".
                mTvUserCenterReceiveAddress.setText(notNull(mUserInfo.getReceiveAddr())
                        + notNull(mUserInfo.getReceiveAddrDetail()));
            }

            @Override
            public void failure(int code, String msg) {
                Utils.showToast(msg);
                // Event 2 is posted before finish, so subscribers learn about it while this screen
                // is still registered.
                if (code == 10009) {
                    postEvent(2);
                    finish();
                }
            }
        });
    }

    private void showSexDialog() {
        // The item index picks the value: 0 is male and 1 is female. The listener turns that index
        // into the server's code.
        String[] items = {getText(R.string.mine_male).toString(), getText(R.string.mine_female).toString()};
        AlertDialog.Builder sexDialog = new AlertDialog.Builder(this);
        sexDialog.setTitle(getText(R.string.mine_select_sex).toString());
        sexDialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which 0 sends "1" and which 1 sends "2", the same codes getUserInfo reads back.
                // The photo url is left empty because type 3 changes only the sex.
                amendUserInfo(3, "", which == 0 ? "1" : "2");
            }
        });
        sexDialog.create().show();
    }

    /**
     * type 1 changes the photo url, type 3 the sex.
     */
    private void amendUserInfo(int type, String photoUrl, String sex) {
        // The third argument is always passed as "" here; only photoUrl or sex carries a value,
        // depending on type.
        httpProxy.amendUserInfo(type, photoUrl, "", sex, new ResponsStringData() {
            @Override
            public void success(String data) {
                LogUtils.e(data);
                // After a sex change the dialog was never shown. closeDialog checks isShowing, so
                // it does nothing in that case.
                closeDialog();
                Utils.showToast(getText(R.string.amend_success).toString());
                // Reloads this screen first, then posts event 10 so the mine tab can refresh as
                // well.
                getUserInfo();
                postEvent(10);
            }

            @Override
            public void failure(int code, String msg) {
                closeDialog();
                Utils.showToast(msg);
                if (code == 10009) {
                    postEvent(2);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker does not return RESULT_OK, and a result with no data or no uri is
        // ignored, so nothing is uploaded in those cases.
        if (requestCode == REQUEST_PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // Turns the picked uri into a File. When that returns null, the upload is skipped and
            // the dialog is never shown.
            File file = FileUtils.copyToCache(this, data.getData(), "head");
            if (file != null) {
                uploadPhoto(file);
            }
        }
    }

    /**
     * Uploads the picture, then saves its url as the user's photo.
     */
    private void uploadPhoto(File file) {
        // Stays visible through both the upload and the amendUserInfo call that follows it.
        // Whichever callback ends the chain closes it.
        mDialog.show();
        httpProxy.commonUploadImage(true, file, "head", new ResponsStringData() {
            @Override
            public void success(String data) {
                LogUtils.e(data);
                try {
                    // Expects a reply shaped like {"data":{"url":"..."}}. Any other shape throws
                    // JSONException, which closes the dialog without a toast or an amend call.
                    String url = new JSONObject(data).getJSONObject("data").getString("url");
                    amendUserInfo(1, url, "");
                } catch (JSONException e) {
                    e.printStackTrace();
                    closeDialog();
                }
            }

            @Override
            public void failure(int code, String msg) {
                closeDialog();
                Utils.showToast(msg);
                // 257 / 258: 登录凭证失效
                if (code == 257 || code == 258) {
                    postEvent(2);
                    finish();
                }
            }
        });
    }

    /**
     * All events from this screen go through here; only the type differs.
     */
    private void postEvent(int type) {
        MsgEvent msgEvent = new MsgEvent();
        msgEvent.setType(type);
        EventBus.getDefault().post(msgEvent);
    }

    private void closeDialog() {
        // Guards against a dialog that was never created or is already dismissed, so it can be
        // called from any callback.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msgEvent) {
        if (msgEvent.getType() == 9) {//昵称、收货地址已修改
            getUserInfo();
            postEvent(10);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate, so the destroyed activity no longer receives
        // events.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
