/*
 * Runs a timed swipe game. The start button switches to the play screen, and a background thread
 * posts a 3-2-1 countdown to the main-thread handler. Message 101 then reveals the arrow image and
 * starts a second thread that posts a clock tick (102) each second. Each finger lift during play
 * is checked against the direction held in RadomsNumber: a match advances the level, while a wrong
 * swipe, a timeout or clearing the last level ends the game and reports it through saveResult. The
 * threads and the handler share isStartPlay and current_time as the game's state flags.
 */
package com.evnenia.superbean.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnenia.superbean.R;
import com.evnenia.superbean.eventbus.MsgEvent;
import com.evnenia.superbean.http.HttpProxy;
import com.evnenia.superbean.http.ResponsEmptyData;
import com.evnenia.superbean.utils.LogUtils;
import com.evnenia.superbean.utils.Utils;
import com.evnenia.superbean.view.widget.RateTextCircularProgressBar;

import java.util.Random;

import org.greenrobot.eventbus.EventBus;

/**
 * 方向挑战页面
 */
public class DirectionDialog extends Dialog {
    //控件初始化
    private LinearLayout mStartGame;
    private ImageView mCloseDialogBtn;
    private LinearLayout mDirectionOne;
    //游划背景图
    private ImageView mYouHua;
    private LinearLayout mDirectionTwo;
    private TextView mCurrentStepTx;
    private TextView challengeCountdown;
    private LinearLayout mCallegeBegin;
    private ImageView mSlideImg;
    private FrameLayout mSlideLayout;
    private FrameLayout fl_root;
    /**
     * Decremented once a second by the countdown thread; each value is posted as a message whose
     * what is the digit to display.
     */
    private int countdownTag=3;//挑战倒数值
    /**
     * Direction code from 1 to 8 that judySuccess checks and createImg draws. It starts at 1, so
     * the first level expects the case 1 direction, an upward swipe.
     */
    private int RadomsNumber=1;
    private Context context;

    public static final int MAX_TIME=60;//倒计时最大值60s
    public static final int MAX_PROGRESS=30;//关卡最大值30个
    /**
     * Level number starting at 1. saveResult sends it as the level reached when the game ends.
     */
    private int currentProgress=1;//当前关卡
    /**
     * Counts down from MAX_TIME. -1 means time ran out; -2 marks a game already ended by a wrong
     * swipe, a full clear or closing the dialog.
     */
    private int current_time=MAX_TIME;//当前倒计时
    private RateTextCircularProgressBar rateProgressBar;//圆形进度条
    /**
     * Set true by the countdown thread once the countdown ends and false by every game end. Swipes
     * are judged only while it is true.
     */
    private boolean isStartPlay;//判断是否开始游戏
    //控制滑动方向变量
    float xStart = 0;
    float xEnd =0;
    float yStart= 0;
    float yEnd =0;
    private HttpProxy httpProxy;

    //挑战倒数
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==101){
                setVisibleStatus();
            }else if(msg.what==102){
                // Each tick takes a second off here. Only a natural timeout reaches -1 and saves a
                // failure. A game already ended (-2: the ending path saved, or the dialog was
                // closed) skips the save.
                current_time--;
                // Starting from 60, the first tick shows 59 and the sixtieth tick shows 0.
                if(current_time>=0){
                    //刷新进度条
                    rateProgressBar.setProgress(current_time);
                }else{
                    //倒计时结束
                    isStartPlay=false;
                    if(current_time==-1){
                        //游戏时间结束
                        Utils.showToast(context.getResources().getString(R.string.challege_error));
                        saveResult(0);
                    }
                }
            }else{
                //挑战倒数
                challengeCountdown.setText(msg.what+"");
            }
        };
    };

    public DirectionDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.layout_directiontwo_dialog);
        // Kept for resources, toasts and loading the font asset.
        this.context=context;
        httpProxy=new HttpProxy();
        initView();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closing the dialog ends the game as a wrong swipe does, without a result: the clock
        // stops and a countdown still running starts no clock.
        current_time=-2;
    }
    /**
     * 初始化控件
     */
    private void initView() {
        mStartGame = (LinearLayout) findViewById(R.id.mStartGame);
        mCloseDialogBtn = (ImageView) findViewById(R.id.mCloseDialogBtn);
        // The close button only dismisses; the onStop override then marks the game as ended.
        mCloseDialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mDirectionOne = (LinearLayout) findViewById(R.id.mDirection_one);
        mYouHua = (ImageView) findViewById(R.id.mYouHua);
        mDirectionTwo = (LinearLayout) findViewById(R.id.mDirection_two);
        mCurrentStepTx = (TextView) findViewById(R.id.mCurrentStepTx);
        mSlideImg = (ImageView) findViewById(R.id.mSlideImg);
        challengeCountdown = (TextView) findViewById(R.id.challengeCountdown);
        mCallegeBegin = (LinearLayout) findViewById(R.id.mCallegeBegin);
        // Hides the intro panel, shows the game panel and starts the three-second countdown before
        // play begins.
        mStartGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转
                mDirectionOne.setVisibility(View.GONE);
                mDirectionTwo.setVisibility(View.VISIBLE);
                //开始第一次的倒计时
                startCountdown();
            }
        });
        mSlideLayout = (FrameLayout) findViewById(R.id.mSlideLayout);
        rateProgressBar = (RateTextCircularProgressBar) findViewById(R.id.rate_progress_bar);
        TextView tv_now_start= (TextView) findViewById(R.id.tv_now_start);
        TextView tv_direction_goplay= (TextView) findViewById(R.id.tv_direction_goplay);
        TextView tv_direction_getfd= (TextView) findViewById(R.id.tv_direction_getfd);
        fl_root = (FrameLayout) findViewById(R.id.fl_root);
        //初始化圆形进度条
        rateProgressBar.setMax(MAX_TIME);
        rateProgressBar.getCircularProgressBar().setCircleWidth(20);
        rateProgressBar.setProgress(current_time);
        rateProgressBar.setTextColor(ContextCompat.getColor(context, R.color.degree_color));

        // The typeface is read from the app's assets and applied to the five text views that use
        // it.
        Typeface fontType = Typeface.createFromAsset(context.getAssets(), "huakanghaibao.ttc");
        mCurrentStepTx.setTypeface(fontType);
        tv_now_start.setTypeface(fontType);
        challengeCountdown.setTypeface(fontType);
        tv_direction_goplay.setTypeface(fontType);
        tv_direction_getfd.setTypeface(fontType);
    }

    /**
     * 判断滑动方向切换下一关
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Only DOWN and UP are handled, so the path between them is ignored; a swipe is judged
        // only by its start and end points.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                //起始坐标
                xStart = event.getX();
                yStart = event.getY();
                break;
            }
            case MotionEvent.ACTION_UP:{
                //终止坐标
                xEnd = event.getX();
                yEnd = event.getY();
                // Lifts before the countdown ends or after the game is over are not judged,
                // although their coordinates are still stored.
                if(isStartPlay){
                    judySuccess(yStart,yEnd,xStart,xEnd);
                }

                break;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 切换下一关之前先判断
     * @param yStart
     * @param yEnd
     * @param xStart
     * @param xEnd
     */
    private void judySuccess(float yStart, float yEnd, float xStart, float xEnd) {
        //根据随机数去判断
        switch (RadomsNumber) {
            // Screen y grows downward, so 1 and 6 need yEnd < yStart (up). Each direction must
            // outweigh the movement across it, so a tap or a sideways swipe fails.
            case 1:
            case 6:
                //判断上下水平
                if((yStart-yEnd)<=Math.abs(xStart-xEnd)){
                    saveResult(0);
                    //刷新状态
                    isStartPlay=false;
                    current_time=-2;
                    Utils.showToast(context.getResources().getString(R.string.challege_error));
                }else{
                    goToNext();
                }
                break;
            case 2:
            case 5:
                // Cases 2 and 5 need a downward swipe, where yEnd is greater than yStart by more
                // than the sideways travel.
                if((yEnd-yStart)>Math.abs(xStart-xEnd)){
                    goToNext();
                }else{
                    // The failure is saved with the level the player failed on. Setting
                    // current_time to -2 then stops the clock without a second, timeout save.
                    saveResult(0);
                    //刷新状态
                    isStartPlay=false;
                    current_time=-2;
                    Utils.showToast(context.getResources().getString(R.string.challege_error));
                }
                break;
            // Cases 3 and 8 need a rightward swipe. For example, x moving from 100 to 300 while y
            // moves from 500 to 450 gives 200 > 50, so the player advances.
            case 3:
            case 8:
                if((xEnd-xStart)>Math.abs(yStart-yEnd)){
                    goToNext();
                }else{
                    saveResult(0);
                    //刷新状态
                    isStartPlay=false;
                    current_time=-2;
                    Utils.showToast(context.getResources().getString(R.string.challege_error));
                }
                break;
            // 4 and 7 need a leftward swipe, with xEnd less than xStart.
            case 4:
            case 7:
                if((xStart-xEnd)<=Math.abs(yStart-yEnd)){
                    saveResult(0);
                    //刷新状态
                    isStartPlay=false;
                    current_time=-2;
                    Utils.showToast(context.getResources().getString(R.string.challege_error));
                }else{
                    goToNext();
                }
                break;
            // RadomsNumber is only ever set to 1 or to a value from 1 to 8, so this branch is not
            // reached.
            default:
                break;
        }

    }

    private void goToNext() {
        // The level starts at 1 and each correct swipe below 30 adds one, so the thirtieth correct
        // swipe clears the game and saves success with progress 30.
        if(currentProgress==MAX_PROGRESS){
            //游戏通关
            Utils.showToast(context.getResources().getString(R.string.challege_success));
            isStartPlay=false;
            current_time=-2;
            saveResult(1);
        }else{
            currentProgress++;
            // nextInt(8) gives 0 to 7 and %8 leaves it unchanged, so +1 yields 1 to 8. The new
            // direction may repeat the previous one.
            RadomsNumber=new Random().nextInt(8)%8+1;
            // The image must be updated together with RadomsNumber so that the arrow shown matches
            // the direction judySuccess checks.
            createImg();
            if(currentProgress<=MAX_PROGRESS){
                // The label reads the step prefix followed by, for example, "5/30".
                mCurrentStepTx.setText(context.getResources().getString(R.string.current_step)+currentProgress+"/"+MAX_PROGRESS);
            }
        }
    }

    /**
     * 挑战前的倒计时
     */
    private void startCountdown() {
        // Posts 3, 2 and 1 one second apart, then sets isStartPlay on this worker thread and posts
        // 101, about three seconds after the start button is pressed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while(countdownTag>0){
                    handler.sendEmptyMessage(countdownTag);
                    try {
                        Thread.sleep(1000);
                        countdownTag--;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                //开始游玩
                if(countdownTag==0){
                    isStartPlay=true;
                    handler.sendEmptyMessage(101);
                }
            }
        }).start();
    }

    /**
     * 切换游戏界面的控件显示状态
     */
    private void setVisibleStatus() {
        // Swaps the countdown panel for the arrow image, then starts the per-second game clock.
        mCallegeBegin.setVisibility(View.GONE);
        mSlideImg.setVisibility(View.VISIBLE);
        startGameCurtDown();
    }

    /**
     * 开始游戏的倒计时
     */
    private void startGameCurtDown() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each second posts a tick; the handler decrements the time on the main thread,
                // where a game's end sets -2, so no tick overwrites that marker. Starting at 60,
                // the 61st tick gives -1, which ends the loop and triggers the timeout save.
                while(current_time>=0){
                    try {
                        Thread.sleep(1000);
                        handler.sendEmptyMessage(102);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * 生成图片上下左右
     * 1、2：上下     3、4:左右
     * 5、6：上下     7、8:左右
     */
    private void createImg() {
        // Each code picks one of eight drawables: 1 to 4 use the lan_ set and 5 to 8 the hong_
        // set. The same value drives the check in judySuccess.
        switch (RadomsNumber) {
            case 1:
                mSlideImg.setImageResource(R.mipmap.lan_shang);
                break;
            case 2:
                mSlideImg.setImageResource(R.mipmap.lan_xia);
                break;
            case 3:
                mSlideImg.setImageResource(R.mipmap.lan_you);
                break;
            case 4:
                mSlideImg.setImageResource(R.mipmap.lan_zuo);
                break;
            case 5:
                mSlideImg.setImageResource(R.mipmap.hong_shang);
                break;
            case 6:
                mSlideImg.setImageResource(R.mipmap.hong_xia);
                break;
            case 7:
                mSlideImg.setImageResource(R.mipmap.hong_you);
                break;
            case 8:
                mSlideImg.setImageResource(R.mipmap.hong_zuo);
                break;
            default:
                break;
        }
    }

    /**
     * 保存游戏结果到服务器,1为成功通关，0为未通关
     */
    private void saveResult(int success){
        LogUtils.e(success+"");
        httpProxy.commitGameResult("play_fangxiangdaren", success, currentProgress,new ResponsEmptyData() {
            @Override
            public void success() {
                MsgEvent msgEvent = new MsgEvent();
                msgEvent.setType(4);
                EventBus.getDefault().post(msgEvent);
            }

            @Override
            public void failure(int code, String msg) {
                Utils.showToast(msg);
                if (code == 257 || code == 258) {
                    MsgEvent msgEvent = new MsgEvent();
                    msgEvent.setType(2);
                    EventBus.getDefault().post(msgEvent);
                    dismiss();
                }
            }
        });
    }
}
