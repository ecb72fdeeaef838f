/*
 * A settings dialog that shows the app version and cache size, lets the user clear the cache,
 * change the password and log out. The constructor loads the layout, binds the views, fills in the
 * data and attaches one click listener. That listener sends every tap through onClick. The
 * password panel opens and closes with pullDownAmendPsd and pullUpAmendPsd, which keep the
 * mIsAmendPsd flag in step with the panel. Both network actions go through the shared HttpProxy.
 * On success, the password change clears the fields and closes the panel. Logout closes the dialog
 * and posts a MsgEvent on the default EventBus.
 */
package com.evnenia.superbean.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnenia.superbean.R;
import com.evnenia.superbean.eventbus.MsgEvent;
import com.evnenia.superbean.http.HttpProxy;
import com.evnenia.superbean.http.ResponsStringData;
import com.evnenia.superbean.utils.CacheClearUtil;
import com.evnenia.superbean.utils.LogUtils;
import com.evnenia.superbean.utils.Utils;

import org.greenrobot.eventbus.EventBus;

public class SetDialog extends Dialog implements View.OnClickListener{
    private Context mContext;

    private FrameLayout mFlSetBg;
    private ImageView mIvSetBg;
    private TextView mTvSetTitle;
    private ImageView mIvSetClose;
    private TextView mTvSetVersionname;
    private TextView mTvSetCachesize;
    private TextView mTvSetClearCache;
    private RelativeLayout mRlAmendPsd;
    private ImageView mIvAmendPsdArrow;
    private RelativeLayout mRlSetOldPsd;
    private EditText mEtSetOldPsd;
    private RelativeLayout mRlSetNewPsd;
    private EditText mEtSetNewPsd;
    private RelativeLayout mRlSetAffirmNewPsd;
    private EditText mEtSetAffirmNewPsd;
    private TextView mTvSetAmend;
    private TextView mTvSetExitLogin;

    //是否拉下了修改密码项目
    private boolean mIsAmendPsd;

    /**
     * One proxy instance serves both the password-change request and the logout request.
     */
    private HttpProxy httpProxy;

    /**
     * setContentView must run before initView, because findViewById only finds views once the
     * layout is set. initView must run before initData and initEvent, because both use the fields
     * it fills.
     */
    public SetDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_set);
        httpProxy = new HttpProxy();
        this.mContext = context;
        initView();
        initData();
        initEvent();

    }

    private void initView() {
        mFlSetBg = (FrameLayout) findViewById(R.id.fl_set_bg);
        mIvSetBg = (ImageView) findViewById(R.id.iv_set_bg);
        mTvSetTitle = (TextView) findViewById(R.id.tv_set_title);
        mIvSetClose = (ImageView) findViewById(R.id.iv_set_close);
        mTvSetVersionname = (TextView) findViewById(R.id.tv_set_versionname);
        mTvSetCachesize = (TextView) findViewById(R.id.tv_set_cachesize);
        mTvSetClearCache = (TextView) findViewById(R.id.tv_set_clear_cache);
        mRlAmendPsd = (RelativeLayout) findViewById(R.id.rl_amend_psd);
        mIvAmendPsdArrow = (ImageView) findViewById(R.id.iv_amend_psd_arrow);
        mRlSetOldPsd = (RelativeLayout) findViewById(R.id.rl_set_old_psd);
        mEtSetOldPsd = (EditText) findViewById(R.id.et_set_old_psd);
        mRlSetNewPsd = (RelativeLayout) findViewById(R.id.rl_set_new_psd);
        mEtSetNewPsd = (EditText) findViewById(R.id.et_set_new_psd);
        mRlSetAffirmNewPsd = (RelativeLayout) findViewById(R.id.rl_set_affirm_new_psd);
        mEtSetAffirmNewPsd = (EditText) findViewById(R.id.et_set_affirm_new_psd);
        mTvSetAmend = (TextView) findViewById(R.id.tv_set_amend);
        mTvSetExitLogin = (TextView) findViewById(R.id.tv_set_exit_login);

        // The typeface is read from the app assets each time a dialog is built and is applied only
        // to the title and the three action labels. createFromAsset throws if the asset cannot be
        // found.
        Typeface type = Typeface.createFromAsset(mContext.getAssets(), "huakanghaibao.ttc");
        mTvSetTitle.setTypeface(type);
        mTvSetClearCache.setTypeface(type);
        mTvSetAmend.setTypeface(type);
        mTvSetExitLogin.setTypeface(type);
    }

    private void initData() {
        try {
            // The version name and the cache size share one try block. If getPackageInfo throws,
            // the cache size label is also left unset.
            String versionName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            mTvSetVersionname.setText(versionName);
            String cacheSize = CacheClearUtil.getTotalCacheSize(mContext);
            mTvSetCachesize.setText(cacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initEvent() {
        // Only these five views get a listener, so onClick's switch only ever sees these ids.
        mRlAmendPsd.setOnClickListener(this);
        mIvSetClose.setOnClickListener(this);
        mTvSetClearCache.setOnClickListener(this);
        mTvSetAmend.setOnClickListener(this);
        mTvSetExitLogin.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_amend_psd:
                // mIsAmendPsd is false when the dialog is created, so the first tap on the row
                // opens the panel and the next tap closes it.
                if (!mIsAmendPsd) {
                    pullDownAmendPsd();
                } else {
                    pullUpAmendPsd();
                }
                break;
            case R.id.iv_set_close:
                dismiss();
                break;
            case R.id.tv_set_clear_cache:
                CacheClearUtil.clearAllCache(mContext);
                // The label is set to a fixed "0MB" after clearing instead of measuring the cache
                // again.
                mTvSetCachesize.setText("0MB");
                break;
            case R.id.tv_set_amend:
                checkAmendPsdInfo();
                break;
            case R.id.tv_set_exit_login:
                exitLogin();
                break;
            default:
                break;
        }
    }
    //拉下了修改密码项目
    private void pullDownAmendPsd(){
        // This flips the flag rather than setting it to true, so it only matches the panel when
        // called while the panel is closed.
        mIsAmendPsd = !mIsAmendPsd;
        mRlSetOldPsd.setVisibility(View.VISIBLE);
        mRlSetNewPsd.setVisibility(View.VISIBLE);
        mRlSetAffirmNewPsd.setVisibility(View.VISIBLE);

        // The cast requires the background's layout params to be FrameLayout.LayoutParams. Growing
        // the container to the sw_dp_256 dimension makes room for the three rows that were just
        // shown.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mFlSetBg.getLayoutParams();
        int height = mContext.getResources().getDimensionPixelSize(R.dimen.sw_dp_256);
        layoutParams.height = height;
        mFlSetBg.setLayoutParams(layoutParams);
    }
    //拉上修改密码项目
    private void pullUpAmendPsd(){
        // This flips the flag rather than setting it to false, and resizes the container to the
        // sw_dp_167 dimension.
        mIsAmendPsd = !mIsAmendPsd;
        mRlSetOldPsd.setVisibility(View.GONE);
        mRlSetNewPsd.setVisibility(View.GONE);
        mRlSetAffirmNewPsd.setVisibility(View.GONE);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mFlSetBg.getLayoutParams();
        int height = mContext.getResources().getDimensionPixelSize(R.dimen.sw_dp_167);
        layoutParams.height = height;
        mFlSetBg.setLayoutParams(layoutParams);
    }

    /**
     * The checks run in a fixed order and stop at the first failure, with one toast per failure.
     * For example, an empty old password only reports that the field is empty. The new password
     * and its confirmation are compared only after both the old and the new password pass
     * Utils.isPassWord.
     */
    private void checkAmendPsdInfo() {
        String oldPws = mEtSetOldPsd.getText().toString();
        String newPws = mEtSetNewPsd.getText().toString();
        String affirmNewPws = mEtSetAffirmNewPsd.getText().toString();
        if ("".equals(oldPws)) {
            Utils.showToast(mContext.getText(R.string.pls_fill_in_original_pwd).toString());
        } else if(!Utils.isPassWord(oldPws)){
            Utils.showToast(mContext.getText(R.string.pls_input_right_pre_pwd).toString());
        }else if ("".equals(newPws)) {
            Utils.showToast(mContext.getText(R.string.pls_input_new_pwd).toString());
        } else if(!Utils.isPassWord(newPws)){
            Utils.showToast(mContext.getText(R.string.pls_input_pwd_format).toString());
        }else if ("".equals(affirmNewPws)) {
            Utils.showToast(mContext.getText(R.string.pls_input_confirm_pwd).toString());
        } else if (!newPws.equals(affirmNewPws)){
            Utils.showToast(mContext.getText(R.string.new_pwd_unequal_to_confirm_pwd).toString());
        }else {
            // The request is sent only when all six checks pass.
            amendPsd(oldPws, newPws);
        }

    }

    private void amendPsd(String pwdOld, String pwdNew) {
        httpProxy.amendPsdNoCode(pwdOld, pwdNew, new ResponsStringData() {
            @Override
            public void success(String response) {
                LogUtils.e(response);
                // The three fields are cleared before the panel closes, so a reopened panel starts
                // empty.
                mEtSetOldPsd.setText("");
                mEtSetNewPsd.setText("");
                mEtSetAffirmNewPsd.setText("");
                pullUpAmendPsd();
                Utils.showToast(mContext.getText(R.string.amend_success).toString());
            }

            @Override
            public void failure(int code, String msg) {
                // A failed change shows the server's message and leaves the fields and the panel
                // as they are.
                Utils.showToast(msg);
            }
        });
    }

    private void exitLogin() {
        httpProxy.exitLogin(new ResponsStringData() {
            @Override
            public void success(String response) {
                LogUtils.e(response);
                // The dialog closes before type 0 is posted. Subscribers elsewhere on the default
                // EventBus handle the logout, and this dialog plays no further part.
                dismiss();
                MsgEvent event = new MsgEvent();
                event.setType(0);
                EventBus.getDefault().post(event);
            }

            @Override
            public void failure(int code, String msg) {
                // If logout fails, the dialog stays open and only the message is shown.
                Utils.showToast(msg);
            }
        });
    }

}
