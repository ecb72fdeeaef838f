/*
 * A dialog that shows a remote image, in GIF form or as a still image. Tapping the image opens
 * NetLinkActivity with the stored link. A checkbox saves a "no_hint" preference, and a close
 * button dismisses the dialog. advImg and linkUrl come from the constructor. getTableScreen can
 * replace both from a server response, which also sets mIsDataOk.
 */
package com.evnenia.superbean.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evnenia.superbean.R;
import com.evnenia.superbean.activity.NetLinkActivity;
import com.evnenia.superbean.http.HttpProxy;
import com.evnenia.superbean.http.ResponsStringData;
import com.evnenia.superbean.utils.GlideUtils;
import com.evnenia.superbean.utils.LogUtils;
import com.evnenia.superbean.utils.PreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class TableScreenDialog extends Dialog implements View.OnClickListener {

    private ImageView mIvTableScreen;
    private ImageView mIvTableScreenClose;
    private CheckBox mCbTableScreenNoHint;

    private Context mContext;

    private String mAdvImg;
    /**
     * Normalised in place when the image is tapped, so later taps reuse the prefixed value.
     */
    private String mLinkUrl;
    /**
     * Starts false and is flipped on each checkbox tap. It is the source of truth that the
     * checkbox and the stored preference are made to match.
     */
    private boolean mIsCheck;
    private boolean mIsJump;
    private boolean mIsDataOk;
    private HttpProxy httpProxy;

    /**
     * advImg and linkUrl must be non-null, because initData and onClick call contains on them.
     */
    public TableScreenDialog(Context context, String advImg, String linkUrl) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_table_screen);
        httpProxy = new HttpProxy();
        this.mContext = context;
        this.mAdvImg = advImg;
        this.mLinkUrl = linkUrl;
        initView();
        initData();
        initEvent();

    }

    private void initView() {
        mIvTableScreen = (ImageView) findViewById(R.id.iv_table_screen);
        mIvTableScreenClose = (ImageView) findViewById(R.id.iv_table_screen_close);
        mCbTableScreenNoHint = (CheckBox) findViewById(R.id.cb_table_screen_no_hint);
    }

    private void initData() {
        // Any path containing "gif", such as "/a/b.gif", is loaded with asGif and caches the
        // source bytes. Every other path goes through GlideUtils.
        if (mAdvImg.contains("gif")) {
            Glide.with(mContext).load("http://media.example" + mAdvImg)
                    .asGif()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(mIvTableScreen);
        } else {
            GlideUtils.setNoDefaultNetImage(mContext, "http://media.example" + mAdvImg, mIvTableScreen);
        }

    }

    private void getTableScreen() {
        httpProxy.getTableScreen(new ResponsStringData() {
            @Override
            public void success(String response) {
                LogUtils.e(response);
                try {
                    JSONObject object = new JSONObject(response);
                    String data = object.optString("data");
                    // optString returns an empty string for a missing key, so the null test never
                    // fires. Only a literal "{}" payload is skipped, and then the image, the link
                    // and mIsDataOk stay unchanged.
                    if (null != data && !"{}".equals(data)) {
                        JSONObject jData = new JSONObject(data);
                        String advImg = jData.optString("advImg");
                        mLinkUrl = jData.optString("linkUrl");
                        if (advImg.contains("gif")) {
                            Glide.with(mContext).load("http://media.example" + advImg)
                                    .asGif()
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .into(mIvTableScreen);
                        } else {
                            GlideUtils.setNoDefaultNetImage(mContext, "http://media.example" + advImg, mIvTableScreen);
                        }
                        // mIsDataOk is set only after the link is replaced and the image load has
                        // started. A JSONException from parsing leaves it unchanged.
                        mIsDataOk = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(int code, String msg) {

            }
        });
    }

    private void initEvent() {
        mIvTableScreen.setOnClickListener(this);
        mIvTableScreenClose.setOnClickListener(this);
        mCbTableScreenNoHint.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_table_screen:

                if (!mLinkUrl.contains("http")) {
                    mLinkUrl = "http://" + mLinkUrl;
                }
                Intent intent = new Intent(mContext, NetLinkActivity.class);
                intent.putExtra("webPath", mLinkUrl);
                // The "from" extra is 0 and "webPath" holds the normalised link. NetLinkActivity
                // reads both.
                intent.putExtra("from", 0);
                mContext.startActivity(intent);
                break;
            case R.id.cb_table_screen_no_hint:
                // The CheckBox toggles itself on click. setChecked forces it back to match
                // mIsCheck, which is also what gets saved under "no_hint".
                if (mIsCheck) {
                    mIsCheck = !mIsCheck;
                    mCbTableScreenNoHint.setChecked(false);
                    PreferenceHelper.setBooleanParam("no_hint", false);
                } else {
                    mIsCheck = !mIsCheck;
                    mCbTableScreenNoHint.setChecked(true);
                    PreferenceHelper.setBooleanParam("no_hint",true);
                }
                break;
            case R.id.iv_table_screen_close:
                dismiss();
                break;
            default:
                break;
        }
    }
}
