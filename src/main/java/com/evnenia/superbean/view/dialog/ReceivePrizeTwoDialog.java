/*
 * Shows a prize dialog from values the caller passes in rather than from a request. The
 * constructor stores the prize name, photo path and win status, then fills the views and starts
 * the praise view's animation over the full screen size. Tapping the result text, which serves as
 * the confirm control, dismisses the dialog.
 */
package com.evnenia.superbean.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnenia.superbean.R;
import com.evnenia.superbean.http.HttpProxy;
import com.evnenia.superbean.praise.BezierPraiseView;
import com.evnenia.superbean.utils.GlideUtils;
import com.evnenia.superbean.utils.ScreenUtils;

/**
 * Describe:中奖弹框
 */
public class ReceivePrizeTwoDialog extends Dialog implements View.OnClickListener{
    private TextView mTvGetPrizeTitle;
    private ImageView mIvGetphonePhoto;
    private TextView mTvGetphoneResult;
    private Context mContext;
    private HttpProxy httpProxy;
    private BezierPraiseView mBpv;
    private String mGoodName;
    private String mPhoto;
    private int mWinStatus;
    private TextView mTvPrizeName;

    public ReceivePrizeTwoDialog(@NonNull Context context, String goodName,String photo,int winStatus) {
        super(context, R.style.dialog);
        setContentView(R.layout.layout_receive_prize_two);
        this.mContext = context;
        this.mGoodName  = goodName;
        this.mPhoto = photo;
        // All three fields must be assigned before initData, which reads them.
        this.mWinStatus = winStatus;
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        mTvGetPrizeTitle = (TextView) findViewById(R.id.tv_get_prize_title);
        mIvGetphonePhoto = (ImageView) findViewById(R.id.iv_getphone_photo);
        mTvGetphoneResult = (TextView) findViewById(R.id.tv_getphone_result);

        mBpv = (BezierPraiseView) findViewById(R.id.bpv);

        mTvPrizeName = (TextView) findViewById(R.id.tv_prize_name);

    }

    private void initData() {
        //奖品名称
        mTvPrizeName.setText(mContext.getText(R.string.prize_name).toString()+mGoodName);

        // The photo path is appended to a fixed host prefix to form the image URL.
        GlideUtils.setNoDefaultNetImage(mContext, "http://web.prize.example"+mPhoto, mIvGetphonePhoto);
        // 12 selects the wait_deliver_goods text, 5 selects the already_deliver_goods text, and
        // any other status selects the already_get text.
        if (mWinStatus == 12) {
            mTvGetphoneResult.setText(mContext.getText(R.string.wait_deliver_goods).toString());
        } else if (mWinStatus == 5) {
            mTvGetphoneResult.setText(mContext.getText(R.string.already_deliver_goods).toString());
        } else {
            mTvGetphoneResult.setText(mContext.getText(R.string.already_get).toString());
        }

        int screenWidth = ScreenUtils.getScreenWidth(mContext);
        int screenHeight = ScreenUtils.getScreenHeight(mContext);
        // The animation receives the full screen width and height in pixels and starts as soon as
        // the dialog is built, before it is shown.
        mBpv.startAnim(screenWidth, screenHeight);

    }

    private void initEvent() {
        // The result text is the only clickable view wired here; no close icon is looked up in
        // this dialog.
        mTvGetphoneResult.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_getphone_result: //确定
                ReceivePrizeTwoDialog.this.dismiss();
                break;
            default:
                break;
        }

    }
}
