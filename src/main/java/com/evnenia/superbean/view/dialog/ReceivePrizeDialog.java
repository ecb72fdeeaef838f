/*
 * Shows a prize dialog whose content is fetched from the server when the dialog is built. The
 * reply is parsed as JSON, and the prize name, image and delivery state are written into the
 * views; the close icon dismisses the dialog. initView must run before initData starts the
 * request, because the callback writes into those views. A failed request only shows a toast, and
 * an unparseable reply is logged and leaves the views as the layout defined them.
 */
package com.evnenia.superbean.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnenia.superbean.R;
import com.evnenia.superbean.http.HttpProxy;
import com.evnenia.superbean.http.ResponsStringData;
import com.evnenia.superbean.utils.GlideUtils;
import com.evnenia.superbean.utils.LogUtils;
import com.evnenia.superbean.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe:中奖弹框
 */
public class ReceivePrizeDialog extends Dialog implements View.OnClickListener {
    private TextView mTvGetphoneTitle;
    private ImageView mIvGetphoneClose;
    private TextView mTvGetphoneName;
    private ImageView mIvGetphonePhoto;
    private TextView mTvGetphoneResult;
    /**
     * Used for the asset font, the string resources and image loading.
     */
    private Context context;
    private HttpProxy httpProxy;

    public ReceivePrizeDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.layout_receive_prize);
        this.context = context;
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        mTvGetphoneTitle = (TextView) findViewById(R.id.tv_getphone_title);
        mIvGetphoneClose = (ImageView) findViewById(R.id.iv_getphone_close);
        mTvGetphoneName = (TextView) findViewById(R.id.tv_getphone_name);
        mIvGetphonePhoto = (ImageView) findViewById(R.id.iv_getphone_photo);
        mTvGetphoneResult = (TextView) findViewById(R.id.tv_getphone_result);

        // The title and the result line both use the same asset font.
        Typeface mFace = Typeface.createFromAsset(context.getAssets(), "huakanghaibao.ttc");
        mTvGetphoneTitle.setTypeface(mFace);
        mTvGetphoneResult.setTypeface(mFace);
    }

    private void initData() {
        httpProxy = new HttpProxy();
        //获取碎片完成结果
        httpProxy.getDebrisCompleteResult(new ResponsStringData() {
            @Override
            public void success(String data) {
                LogUtils.e(data);
                try {
                    // The data field is read as text and parsed again as a separate JSON object
                    // holding goodName, photo and winStatus. If any key is missing, an exception
                    // is thrown before any view is updated.
                    JSONObject object = new JSONObject(data);
                    String dataJson = object.getString("data");
                    JSONObject object2 = new JSONObject(dataJson);
                    String goodName = object2.getString("goodName");
                    String photo = object2.getString("photo");
                    int winStatus = object2.getInt("winStatus");

                    // The name line joins the congratulation text, the prize name and the prize
                    // suffix in that order.
                    mTvGetphoneName.setText(context.getText(R.string.congratulation_you_get).toString() + goodName
                            +context.getText(R.string.prize).toString());
                    // The photo value is a path appended to a fixed host prefix to form the image
                    // URL.
                    GlideUtils.setNetImage(context, "http://web.prize.example"+photo, mIvGetphonePhoto);
                    // A winStatus of 12 selects the wait_deliver_goods text, 5 selects the
                    // already_deliver_goods text, and any other value selects the already_get
                    // text.
                    if (winStatus == 12) {
                        mTvGetphoneResult.setText(context.getText(R.string.wait_deliver_goods).toString());
                    } else if (winStatus == 5) {
                        mTvGetphoneResult.setText(context.getText(R.string.already_deliver_goods).toString());
                    } else {
                        mTvGetphoneResult.setText(context.getText(R.string.already_get).toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(int errorCode, String msg) {
                Utils.showToast(msg);
            }
        });


    }

    private void initEvent() {
        mIvGetphoneClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_getphone_close: //关闭dialog
                ReceivePrizeDialog.this.dismiss();
                break;
            default:
                break;
        }

    }
}
