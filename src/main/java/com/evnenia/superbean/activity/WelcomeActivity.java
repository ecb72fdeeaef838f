/*
 * Runs the splash screen. On creation it asks the server for an advert and starts a 3-second
 * fallback timer that opens the main screen if nothing else does first. When the advert bitmap
 * arrives through Glide, the fallback is cancelled, the image is shown, and a second timer counts
 * the advert's play time down once per second before opening the main screen. Tapping the image
 * leaves for a web page at the advert's jump URL, tapping skip goes straight to the main screen,
 * and onDestroy cancels whichever timers exist. The two Timer fields are the shared state that
 * every exit path cancels.
 */
package com.evnenia.superbean.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.evnenia.superbean.R;
import com.evnenia.superbean.http.HttpProxy;
import com.evnenia.superbean.http.ResponsStringData;
import com.evnenia.superbean.utils.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class WelcomeActivity extends Activity implements View.OnClickListener{

    private ImageView mIvWelcomeAdvert;
    private LinearLayout mLlSkip;
    private TextView mTvSkipTime;
    private HttpProxy httpProxy;
    private Timer mDefaultTime;
    /**
     * Filled from the response's data object in getWelcomeAdvert. mPlayTime is also the live
     * countdown value that task decrements on each tick.
     */
    private String mJumpUrl;
    private int mButtonMark;
    private int mPlayTime;
    private boolean mIsJump;
    /**
     * Created only after the advert bitmap is ready, so it stays null on a splash without an
     * advert.
     */
    private Timer mAdvertTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        httpProxy = new HttpProxy();
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        mIvWelcomeAdvert = (ImageView) findViewById(R.id.iv_welcome_advert);
        mLlSkip = (LinearLayout) findViewById(R.id.ll_skip);
        mTvSkipTime = (TextView) findViewById(R.id.tv_skip_time);
    }

    private void initData() {
        getWelcomeAdvert();
        //  计时器
        mDefaultTime = new Timer();
        // Fires once after 3000 ms unless onResourceReady or onDestroy cancels it first. For
        // example, if the advert image arrives at 1.2 s, this path is stopped and the countdown
        // takes over.
        mDefaultTime.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mDefaultTime != null) {
                    mDefaultTime.cancel();
                    Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, 3000);

    }

    private void initEvent() {
        mIvWelcomeAdvert.setOnClickListener(this);
        mLlSkip.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_welcome_advert:
                if (!"".equals(mJumpUrl)) {
                    if (!mJumpUrl.contains("http")) {
                        mJumpUrl = "http://" + mJumpUrl;
                    }
                    // The countdown is stopped before leaving, so its tick does not also start the
                    // main screen behind the web page.
                    if (mAdvertTime != null) {
                        mAdvertTime.cancel();
                    }
                    Intent intent = new Intent(WelcomeActivity.this, NetLinkActivity.class);
                    intent.putExtra("webPath", mJumpUrl);
                    intent.putExtra("from", 1);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.ll_skip:
                // Skip acts only once the countdown timer exists, which is after the advert image
                // has been shown. Before that the tap is ignored and the fallback timer still
                // applies.
                if (mAdvertTime != null) {
                    mAdvertTime.cancel();
                    startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                    finish();
                }
                break;
            default:
                break;
        }
    }

    private void getWelcomeAdvert() {
        httpProxy.getWelcomeAdvert(new ResponsStringData() {
            @Override
            public void success(String data) {
                LogUtils.e(data);
                try {
                    JSONObject object = new JSONObject(data);
                    String dataStr = object.optString("data");
                    // optString returns "" rather than null for a missing key, so an absent data
                    // field fails to parse below and lands in the catch. Missing keys in getString
                    // or getInt end there too. An empty "{}" object or a destroyed activity skips
                    // the advert. In every one of these cases only the fallback timer remains.
                    if (dataStr != null && !"{}".equals(dataStr) && !isDestroyed()) {
                        JSONObject dataObj = new JSONObject(dataStr);
                        mJumpUrl = dataObj.getString("jumpUrl");
                        String photoUrl = dataObj.getString("photoUrl");
                        mButtonMark = dataObj.getInt("buttonMark");
                        mPlayTime = dataObj.getInt("playTime");
                        // photoUrl is a path appended to a fixed host. The bitmap is delivered
                        // later, in onResourceReady.
                        Glide.with(WelcomeActivity.this).load("http://web.sample-host.example" + photoUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                // Cancelling the fallback first hands the exit to the countdown,
                                // so the splash stays for playTime seconds instead of 3.
                                if (mDefaultTime != null) {
                                    mDefaultTime.cancel();
                                }
                                mIvWelcomeAdvert.setImageBitmap(resource);
                                mIvWelcomeAdvert.setVisibility(View.VISIBLE);
                                // A buttonMark of 1 is the only value that reveals the skip
                                // control with its starting number. Otherwise the countdown still
                                // runs, but out of sight.
                                if (mButtonMark == 1) {
                                    mLlSkip.setVisibility(View.VISIBLE);
                                    mTvSkipTime.setText(mPlayTime + "");
                                }
                                mAdvertTime = new Timer();
                                // The first tick comes one second after the image appears, then
                                // one every second. The task field is a single TimerTask, and
                                // java.util.Timer accepts any TimerTask for scheduling only once.
                                mAdvertTime.schedule(task, 1000, 1000);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(int code, String message) {

            }
        });
    }


    /**
     * Runs on the Timer's background thread and moves each tick to the UI thread, because it
     * updates a view and starts an activity. With playTime 5, the label shows 4, 3, 2, 1, 0 on
     * successive ticks, and the fifth tick, about 5 s after the image appeared, opens the main
     * screen.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPlayTime--;
                    mTvSkipTime.setText(mPlayTime+"");
                    // A playTime of 0 or less ends the countdown at the first tick.
                    if (mPlayTime <= 0) {
                        // Cancelling here stops further ticks before the activity finishes, so the
                        // main screen is started once.
                        if (mAdvertTime != null) {
                            mAdvertTime.cancel();
                            Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
            });
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash stops both timers, so neither opens the main screen afterwards.
        if (mDefaultTime != null) {
            mDefaultTime.cancel();
        }
        if (mAdvertTime != null) {
            mAdvertTime.cancel();
        }
    }
}
