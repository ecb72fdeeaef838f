/*
 * Runs one scratch card for the activityId passed by the list screen. It loads up to four prize
 * images and then arms the GuaGuaCardView with setStarting. When the card reports a start, it
 * requests the draw, stores the prize name and type, and loads the prize photo under the card. It
 * calls setStart once that bitmap is ready. Finishing the scratch opens GuaGuaLeAgainDialog with
 * the stored name and type, and EventBus links this screen to the list screen in both directions.
 */
package com.evnenia.superbean.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.gyf.barlibrary.ImmersionBar;
import com.evnenia.superbean.Bean.GuaGuaLePrizeBean;
import com.evnenia.superbean.R;
import com.evnenia.superbean.eventbus.MsgEvent;
import com.evnenia.superbean.http.ResponsJsonObjectData;
import com.evnenia.superbean.http.ResponsStringData;
import com.evnenia.superbean.utils.GlideUtils;
import com.evnenia.superbean.utils.LogUtils;
import com.evnenia.superbean.utils.Utils;
import com.evnenia.superbean.view.GuaGuaCardView;
import com.evnenia.superbean.view.dialog.GuaGuaLeAgainDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class GuaGuaLePrizeActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout mFlGglPrizeTitle;
    private ImageView mIvGuagualePrizeBack;
    private ImageView mIvGglPrizeOne;
    private ImageView mIvGglPrizeTwo;
    private ImageView mIvGglPrizeThree;
    private ImageView mIvGglPrizeFour;
    private GuaGuaLePrizeBean mGuaGuaLePrizeBean;
    /**
     * Read from the intent extra in initData, defaulting to 0 when the extra is absent, and sent
     * with both the list and draw requests.
     */
    private int mActivityId;
    private GuaGuaCardView mScratchCardView;
    /**
     * mPrizeName and mPrizeType hold the last drawn prize; they are written by getGuaGuaLePrize
     * and read by the completion dialog.
     */
    private String mPrizeName;
    private int mPrizeType;
    private ImageView mIvGglPrizePhoto;
    private ImageView mIvGglGuajiangchu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gua_gua_le_prize);
        EventBus.getDefault().register(this);
        initView();
        initData();
        initEvent();
        ImmersionBar.with(this)
                .keyboardEnable(false)
                .statusBarDarkFont(true, 0.2f)
                .init();
        ImmersionBar.setTitleBar(this, mFlGglPrizeTitle);

    }

    private void initView() {
        mFlGglPrizeTitle = (FrameLayout) findViewById(R.id.fl_ggl_prize_title);
        mIvGuagualePrizeBack = (ImageView) findViewById(R.id.iv_guaguale_prize_back);
        mIvGglPrizeOne = (ImageView) findViewById(R.id.iv_ggl_prize_one);
        mIvGglPrizeTwo = (ImageView) findViewById(R.id.iv_ggl_prize_two);
        mIvGglPrizeThree = (ImageView) findViewById(R.id.iv_ggl_prize_three);
        mIvGglPrizeFour = (ImageView) findViewById(R.id.iv_ggl_prize_four);
        mIvGglPrizePhoto = (ImageView) findViewById(R.id.iv_ggl_prize_photo);
        mIvGglGuajiangchu = (ImageView) findViewById(R.id.iv_ggl_guajiangchu);

        mScratchCardView = (GuaGuaCardView) findViewById(R.id.scratch_card_view);
        // Both layers use the same mipmap image.
        mScratchCardView.setDownLayer(R.mipmap.ggl_guajiangchu);
        mScratchCardView.setUpLayer(R.mipmap.ggl_guajiangchu);
    }

    private void initData() {
        mActivityId = getIntent().getIntExtra("activityId", 0);
        httpProxy.getGuaGuaLePrizeList(mActivityId, new ResponsJsonObjectData<GuaGuaLePrizeBean>() {
            @Override
            public void success(GuaGuaLePrizeBean data) {
                mGuaGuaLePrizeBean = data;
                // Any exception, such as getData returning null, is swallowed; the remaining
                // images and setStarting are then skipped with no message.
                try{
                    // Up to four preview slots are filled by list size, with each photo path
                    // appended to a fixed host prefix.
                    if (mGuaGuaLePrizeBean.getData().size() > 0)
                        GlideUtils.setNoDefaultNetImage(GuaGuaLePrizeActivity.this, "http://web.prizehost.example" + mGuaGuaLePrizeBean.getData().get(0).getPhoto(), mIvGglPrizeOne);
                    if (mGuaGuaLePrizeBean.getData().size() > 1)
                        GlideUtils.setNoDefaultNetImage(GuaGuaLePrizeActivity.this, "http://web.prizehost.example" + mGuaGuaLePrizeBean.getData().get(1).getPhoto(), mIvGglPrizeTwo);
                    if (mGuaGuaLePrizeBean.getData().size() > 2)
                        GlideUtils.setNoDefaultNetImage(GuaGuaLePrizeActivity.this, "http://web.prizehost.example" + mGuaGuaLePrizeBean.getData().get(2).getPhoto(), mIvGglPrizeThree);
                    if (mGuaGuaLePrizeBean.getData().size() > 3)
                        GlideUtils.setNoDefaultNetImage(GuaGuaLePrizeActivity.this, "http://web.prizehost.example" + mGuaGuaLePrizeBean.getData().get(3).getPhoto(), mIvGglPrizeFour);

                    mScratchCardView.setStarting();

                }catch (Exception e){

                }
            }

            @Override
            public void failure(int code, String message) {
                Utils.showToast(message);
                // Codes 257 and 258 also post a type-2 event, so the list screen closes too; other
                // codes only show the toast.
                if (code == 257 || code == 258){
                    MsgEvent msgEvent = new MsgEvent();
                    msgEvent.setType(2);
                    EventBus.getDefault().post(msgEvent);
                    finish();
                }
            }
        });
    }

    private void getGuaGuaLePrize() {
        httpProxy.getGuaGuaLePrize(mActivityId, new ResponsStringData() {
            @Override
            public void success(String data) {
                LogUtils.e(data);
                try {
                    // The response's "data" field is read as a string and parsed again as its own
                    // JSON object holding photo, name and type.
                    JSONObject jsonObject = new JSONObject(data);
                    String dataStr = jsonObject.getString("data");
                    JSONObject dataObj = new JSONObject(dataStr);
                    String photo = dataObj.getString("photo");
                    mPrizeName = dataObj.getString("name");
                    mPrizeType = dataObj.getInt("type");
                    // Loading into a SimpleTarget lets setStart run only after the bitmap is
                    // actually on the photo view beneath the card.
                    Glide.with(GuaGuaLePrizeActivity.this)
                            .load("http://web.prizehost.example" + photo)
                            .asBitmap()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    mIvGglPrizePhoto.setImageBitmap(resource);
                                    mScratchCardView.setStart();
                                }
                            });
                    // Posted as soon as the image load is queued, without waiting for it; the list
                    // screen uses it to mark a prize and refresh the total.
                    MsgEvent msgEvent = new MsgEvent();
                    msgEvent.setType(4);
                    EventBus.getDefault().post(msgEvent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(int code, String message) {
                Utils.showToast(message);
                if (code == 257 || code == 258){
                    MsgEvent msgEvent = new MsgEvent();
                    msgEvent.setType(2);
                    EventBus.getDefault().post(msgEvent);
                    finish();
                }
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initEvent() {
        mIvGuagualePrizeBack.setOnClickListener(this);
        mScratchCardView.setOnCompleteListener(new GuaGuaCardView.OnCompleteListener() {
            @Override
            public void onComplete() {
                GuaGuaLeAgainDialog guaGuaLeAgainDialog = new GuaGuaLeAgainDialog(GuaGuaLePrizeActivity.this, mPrizeName, mPrizeType);
                guaGuaLeAgainDialog.setCanceledOnTouchOutside(false);
                guaGuaLeAgainDialog.show();
            }
        });
        mScratchCardView.setOnStartListener(new GuaGuaCardView.OnStartListener() {
            @Override
            public void onStart() {
                // The draw is requested only when the prize list loaded with at least one entry.
                if (mGuaGuaLePrizeBean != null && mGuaGuaLePrizeBean.getData().size() > 0)
                    getGuaGuaLePrize();
            }
        });

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_guaguale_prize_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event) {
        int type = event.getType();
        // Type 5 closes this screen; type 6 clears the prize photo and resets the card with
        // again(), so the next start requests a fresh draw.
        if (type == 5) {
            finish();
        } else if (type == 6) {
            mIvGglPrizePhoto.setImageBitmap(null);
            mScratchCardView.again();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
