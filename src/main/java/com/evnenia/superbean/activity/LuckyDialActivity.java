/*
 * Runs a ten-slot prize wheel screen. On creation it registers for EventBus messages and shows a
 * loading dialog. If the user is logged in it fetches the point total and surprise-bean progress,
 * and in every case it fetches the wheel's slot data, whose images Glide loads one by one into
 * mapBitmap until all ten let addDialData configure the wheel. A tap on the wheel's go button asks
 * the server for a winning slot and spins to it, and when the spin ends processPrize refreshes
 * state and opens the dialog for that slot. mIsStarting blocks overlapping spins and mIsPlayDial
 * makes leaving the screen post a type-3 event.
 */
package com.evnenia.superbean.activity;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.evnenia.superbean.Bean.DialBean;
import com.evnenia.superbean.Bean.NewHandActivityBean;
import com.evnenia.superbean.Bean.UserInfoBean;
import com.evnenia.superbean.R;
import com.evnenia.superbean.eventbus.MsgEvent;
import com.evnenia.superbean.http.ResponsJsonObjectData;
import com.evnenia.superbean.http.ResponsStringData;
import com.evnenia.superbean.interfaces.RotateListener;
import com.evnenia.superbean.utils.BigDecimalUtils;
import com.evnenia.superbean.utils.DialogUtils;
import com.evnenia.superbean.utils.LogUtils;
import com.evnenia.superbean.utils.MapKeyComparator;
import com.evnenia.superbean.utils.PreferenceHelper;
import com.evnenia.superbean.utils.Utils;
import com.evnenia.superbean.view.ContourTextView;
import com.evnenia.superbean.view.WheelSurfView;
import com.evnenia.superbean.view.dialog.ChallengeTensecondDialog;
import com.evnenia.superbean.view.dialog.CollectionFragmentDialog;
import com.evnenia.superbean.view.dialog.DialBeanPrizeDialog;
import com.evnenia.superbean.view.dialog.DirectionDialog;
import com.evnenia.superbean.view.dialog.FateTwoDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the back and collect-debris buttons itself, while wheel taps arrive through
 * the RotateListener set in initEvent.
 */
public class LuckyDialActivity extends BaseActivity implements View.OnClickListener{
    private TextView mTvLuckydailBean;
    private ImageView mIvLuckydailBack;
    private ImageView mIvLuckydailSurpriseBean;
    private ImageView mIvLuckydailCollectDebris;
    private ContourTextView mCtvZhuanpanSurpriseBean;
    private WheelSurfView mWheelSurfView;
    private Dialog mDialog;
    /**
     * Result list from the last getDialWinData call; only element 0 is ever read.
     */
    private List<DialBean.DataBean> mDialWinDataBean;
    /**
     * Worth of the last winning slot, passed on to FateTwoDialog for positions 4 and 7.
     */
    private String mWorth;
    /**
     * Slot position of the last win; it picks both the rotation target in getDialWinData and the
     * prize dialog in processPrize, and it starts at 0.
     */
    private int mPosition;
    //转盘是否已开始
    private boolean mIsStarting;
    /**
     * Slot images keyed by position 1 to 10; Glide callbacks fill it in any order, and the wheel
     * is built only when its size reaches exactly 10.
     */
    private Map<Integer,Bitmap> mapBitmap = new TreeMap<>();
    /**
     * Replaced by a fresh Timer on every processPrize call, because a cancelled Timer cannot
     * schedule again; the back paths cancel it.
     */
    private Timer timer = new Timer();
    //是否有幸运抽奖机会
    private boolean mIsHaveLucky;
    //是否已转过转盘
    private boolean mIsPlayDial;
    //轮盘数据是否加载成功
    private boolean mDialDataOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lucky_dial);
        EventBus.getDefault().register(this);
        // The loading dialog must exist before initData, which shows it, and before any network
        // callback calls closeDialog.
        mDialog = DialogUtils.createLoadingDialog(this, "");
        // Views are looked up before any request is sent, because the success callbacks write
        // straight into them.
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        mTvLuckydailBean = (TextView) findViewById(R.id.tv_luckydail_bean);
        mIvLuckydailBack = (ImageView) findViewById(R.id.iv_luckydail_back);
        mIvLuckydailSurpriseBean = (ImageView) findViewById(R.id.iv_luckydail_surprise_bean);
        mIvLuckydailCollectDebris = (ImageView) findViewById(R.id.iv_luckydail_collect_debris);
        mWheelSurfView = (WheelSurfView) findViewById(R.id.wheelSurfView);
        mCtvZhuanpanSurpriseBean = (ContourTextView) findViewById(R.id.ctv_zhuanpan_surprise_bean);
    }

    /**
     * Point and surprise-bean requests need a login flag, but wheel data is fetched for guests
     * too, so the wheel can still be drawn for them.
     */
    private void initData() {
        if (PreferenceHelper.getBooleanParam("is_login")){
            getUserInfo();
            getSurpriseBean();
        }
        //获取转盘数据
        getDialData();
        // Shown after the requests are issued; closeDialog in processDialData or in a failure
        // callback hides it again.
        mDialog.show();

    }

    private void initEvent() {
        mIvLuckydailBack.setOnClickListener(this);
        mIvLuckydailCollectDebris.setOnClickListener(this);
        // rotateBefore runs on a go-button tap and starts the server request, and rotateEnd runs
        // once the spin animation stops; rotating is left empty.
        mWheelSurfView.setRotateListener(new RotateListener() {
            @Override
            public void rotating(ValueAnimator va) {

            }
            @Override
            public void rotateEnd(int position, String des) {
                processPrize();
            }

            @Override
            public void rotateBefore(ImageView go) {
                // A guest is sent to the login screen and no spin starts.
                if (!PreferenceHelper.getBooleanParam("is_login")) {
                    Intent intent = new Intent(LuckyDialActivity.this, LoginNewActivity.class);
                    startActivity(intent);
                    return;
                }
                //转盘数据未加载完成时不可抽奖
                if (!mDialDataOk){
                    return;
                }
                //防止转动中重复抽奖
                if (!mIsStarting){
                    // The flag is set before the request goes out, so a second tap while waiting
                    // for the network is ignored; it is cleared in the failure callback or by the
                    // timer in processPrize.
                    mIsStarting = true;
                    mDialog.show();
                    getDialWinData();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        boolean is_login = PreferenceHelper.getBooleanParam("is_login");
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_luckydail_back:
                // Same cleanup as onBackPressed: stop the wheel animation, cancel the pending
                // re-enable timer and, if a spin happened, post a type-3 event before closing.
                if (mWheelSurfView!=null){
                    mWheelSurfView.stopDialAnim();
                }
                if (timer!=null){
                    timer.cancel();
                }
                if (mIsPlayDial){
                    MsgEvent event = new MsgEvent();
                    event.setType(3);
                    EventBus.getDefault().post(event);
                }
                finish();
                break;
            case R.id.iv_luckydail_collect_debris:
                if (!is_login) {
                    intent = new Intent(this, LoginNewActivity.class);
                    startActivity(intent);
                    return;
                }
                // The debris dialog is not opened while a spin is running or waiting for its
                // result.
                if (!mIsStarting) {
                    showCollectionFragmentDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the point total: values of 10000 or more go through BigDecimalUtils.longParseString
     * and get a "W" suffix, while smaller values are shown as they are, e.g. 9999 shows "9999".
     */
    private void getUserInfo() {
        httpProxy.getUserInfo(new ResponsJsonObjectData<UserInfoBean>() {
            @Override
            public void success(UserInfoBean userInfoBean) {
                int integralSum = userInfoBean.getData().getIntegralSum();
                if (integralSum >= 10000){
                    String s = BigDecimalUtils.longParseString(integralSum);
                    mTvLuckydailBean.setText(s + "W");
                }else {
                    mTvLuckydailBean.setText(integralSum+"");
                }
            }
            @Override
            public void failure(int resultCode, String msg) {
                Utils.showToast(msg);
                // For result code 10009 the loading dialog is closed, a type-2 event is posted and
                // the screen finishes; any other failure only shows a toast.
                if (resultCode==10009){
                    closeDialog();
                    MsgEvent event = new MsgEvent();
                    event.setType(2);
                    EventBus.getDefault().post(event);
                    finish();
                }
            }
        });
    }

    //获取惊喜豆当前数量
    private void getSurpriseBean() {
        httpProxy.getNewHandActivityList(new ResponsJsonObjectData<NewHandActivityBean>() {
            @Override
            public void success(NewHandActivityBean newHandActivityBean) {
                // Scans the activity list for the entry whose code is "play_jingxifudou" and shows
                // its progress as current/total, e.g. 3 of 10 reads "3/10". If several entries
                // match, the last one wins, and on failure the old text stays.
                int size = newHandActivityBean.getData().size();
                for (int i=0;i<size;i++){
                    String miniGameCode = newHandActivityBean.getData().get(i).getMiniGameCode();
                    if ("play_jingxifudou".equals(miniGameCode)){
                        mCtvZhuanpanSurpriseBean.setText(newHandActivityBean.getData().get(i).getCurrentPlayTimes() + "/" + newHandActivityBean.getData().get(i).getTotalNeedTimes());
                    }
                }
            }
            @Override
            public void failure(int resultCode, String msg) {

            }
        });
    }

    //获取幸运抽奖次数并刷新抽奖按钮
    private void getLucky() {
        httpProxy.lucky(new ResponsStringData() {
            @Override
            public void success(String result) {
                LogUtils.e(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optInt yields 0 when "data" is missing, which falls to the normal draw
                    // button.
                    int data = jsonObject.optInt("data");
                    // Any positive count marks a lucky draw as held and swaps in the lucky button
                    // image. This method never clears mIsHaveLucky; processPrize does that after a
                    // spin uses the chance.
                    if (data > 0){
                        mIsHaveLucky = true;
                        mWheelSurfView.changeButton(R.mipmap.zhuanpan_lucky_cj);
                    }else{
                        mWheelSurfView.changeButton(R.mipmap.zhuanpan_kscj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(int resultCode, String msg) {

            }
        });

    }

    private void getDialData(){
        // On failure mDialDataOk stays false, so rotateBefore keeps refusing spins until wheel
        // data loads.
        httpProxy.getDialData(12L, new ResponsJsonObjectData<DialBean>() {
            @Override
            public void success(DialBean dialBean) {
                processDialData(dialBean);
            }
            @Override
            public void failure(int resultCode, String msg) {
                Utils.showToast(msg);
                closeDialog();
            }
        });
    }

    private void  getDialWinData(){
        httpProxy.getDialWinData(12L, new ResponsJsonObjectData<DialBean>() {
            @Override
            public void success(DialBean dialBean) {
                closeDialog();
                mDialWinDataBean = dialBean.getData();
                // Only the first returned entry decides the outcome.
                mPosition = mDialWinDataBean.get(0).getPosition();
                mWorth = mDialWinDataBean.get(0).getWorth();
                // Positions 0 and 9 both lead to startRotate(3) and both open the collection
                // dialog in processPrize. Any other position p is passed as 12 - p, e.g. position
                // 4 gives startRotate(8) and position 10 gives startRotate(2).
                if (mPosition == 0 || mPosition == 9){
                    mWheelSurfView.startRotate(3);
                }else{
                    mWheelSurfView.startRotate(12-mPosition);
                }
            }
            @Override
            public void failure(int resultCode, String msg) {
                // Clearing the flag lets the user tap again after a failed request, since no spin
                // will reach processPrize.
                mIsStarting = false;
                Utils.showToast(msg);
                closeDialog();
                // These two result codes also end the screen and post a type-2 event; other codes
                // only show a toast.
                if (resultCode == 0x101 || resultCode == 0x102){
                    MsgEvent event = new MsgEvent();
                    event.setType(2);
                    EventBus.getDefault().post(event);
                    finish();
                }
            }
        });
    }

    /**
     * Keeps only positions 1 to 10, skipping 0 and anything 11 or above, so at most ten photo
     * paths remain. A duplicate position keeps the last photo seen.
     */
    private void processDialData(DialBean dialBean){
        Map<Integer,String> keyPhotoUrl = new TreeMap<>();
        for (int i=0;i<dialBean.getData().size();i++){
            if (dialBean.getData().get(i).getPosition()==0||dialBean.getData().get(i).getPosition()>=11){
                continue;
            }
            keyPhotoUrl.put( dialBean.getData().get(i).getPosition(),dialBean.getData().get(i).getPhoto());

        }
        Map<Integer, String> sortMap = sortMapByKey(keyPhotoUrl);
        Iterator<Map.Entry<Integer,String>> iterator = sortMap.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry entry=iterator.next();
            Object key = entry.getKey();
            Object value = entry.getValue();
        }

        //因为图片转化为bitmap需要异步处理
        if (sortMap.size()>0){
            // Each block below loads one slot's photo by appending its path to a fixed prefix and
            // stores the bitmap under that fixed key. Whichever callback arrives tenth triggers
            // addDialData, so with fewer than ten slots the wheel is never configured and spinning
            // stays blocked.
            Glide.with(this).load("http://web.dial.example"+sortMap.get(1)).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    // Images can arrive in any order; keying by slot number lets addDialData
                    // rebuild the order 1 to 10 afterwards.
                    mapBitmap.put(1,resource);
                    if (LuckyDialActivity.this.mapBitmap.size()==10){
                        addDialData();
                    }

                }
            });
        }

        if (sortMap.size()>1){
            Glide.with(this).load("http://web.dial.example"+sortMap.get(2)).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    mapBitmap.put(2,resource);
                    if (LuckyDialActivity.this.mapBitmap.size()==10){
                        addDialData();
                    }
                }
            });
        }

        if (sortMap.size()>2){
            Glide.with(this).load("http://web.dial.example"+sortMap.get(3)).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    mapBitmap.put(3,resource);
                    if (LuckyDialActivity.this.mapBitmap.size()==10){
                        addDialData();
                    }
                }
            });
        }

        if (sortMap.size()>3){
            Glide.with(this).load("http://web.dial.example"+sortMap.get(4)).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    mapBitmap.put(4,resource);
                    if (LuckyDialActivity.this.mapBitmap.size()==10){
                        addDialData();
                    }
                }
            });
        }

        if (sortMap.size()>4){
            Glide.with(this).load("http://web.dial.example"+sortMap.get(5)).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    mapBitmap.put(5,resource);
                    if (LuckyDialActivity.this.mapBitmap.size()==10){
                        addDialData();
                    }
                }
            });
        }

        if (sortMap.size()>5){
            Glide.with(this).load("http://web.dial.example"+sortMap.get(6)).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    mapBitmap.put(6,resource);
                    if (LuckyDialActivity.this.mapBitmap.size()==10){
                        addDialData();
                    }
                }
            });
        }

        if (sortMap.size()>6){
            Glide.with(this).load("http://web.dial.example"+sortMap.get(7)).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    mapBitmap.put(7,resource);
                    if (LuckyDialActivity.this.mapBitmap.size()==10){
                        addDialData();
                    }
                }
            });
        }

        if (sortMap.size()>7){
            Glide.with(this).load("http://web.dial.example"+sortMap.get(8)).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    mapBitmap.put(8,resource);
                    if (LuckyDialActivity.this.mapBitmap.size()==10){
                        addDialData();
                    }
                }
            });
        }

        if (sortMap.size()>8){
            Glide.with(this).load("http://web.dial.example"+sortMap.get(9)).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    mapBitmap.put(9,resource);
                    if (LuckyDialActivity.this.mapBitmap.size()==10){
                        addDialData();
                    }
                }
            });
        }

        if (sortMap.size()>9){
            Glide.with(this).load("http://web.dial.example"+sortMap.get(10)).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    mapBitmap.put(10,resource);
                    if (LuckyDialActivity.this.mapBitmap.size()==10){
                        addDialData();
                    }
                }
            });
        }
        // The loading dialog closes as soon as the loads are queued, not when the images arrive.
        closeDialog();
    }

    /**
     * Builds the wheel once all ten bitmaps exist. Icons are taken in key order, so icon i belongs
     * to position i, and each of the ten colors and the labels "1" to "10" line up with those
     * slots, matching setmTypeNum(10).
     */
    private void addDialData(){
        List<Bitmap> mIcons = new ArrayList<>();
        Map<Integer, Bitmap> bitmapMap = sortMapBitmapByKey(LuckyDialActivity.this.mapBitmap);
        Iterator<Map.Entry<Integer, Bitmap>> iterator = bitmapMap.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry<Integer, Bitmap> entry = iterator.next();
            mIcons.add(entry.getValue());
        }
        Integer[] mColors = {Color.parseColor("#ffda4d"), Color.parseColor("#f85858"), Color.parseColor("#21a2fd"), Color.parseColor("#a2d000"),Color.parseColor("#ffda4d"), Color.parseColor("#21a2fd"),Color.parseColor("#a2d000"),Color.parseColor("#ffda4d"), Color.parseColor("#f85858"), Color.parseColor("#a2d000")};

        String[] mDeses = {"1", "2", "3", "4", "5","6", "7","8", "9","10"};
        // The icons are passed through WheelSurfView.rotateBitmaps before being handed to the
        // builder.
        List<Bitmap> rotateBitmaps = WheelSurfView.rotateBitmaps(mIcons);
        WheelSurfView.Builder builder = new WheelSurfView.Builder()
                .setmColors(mColors)
                .setmDeses(mDeses)
                .setmIcons(rotateBitmaps)
                .setmType(1)
                .setmTypeNum(10)
                .build();
        mWheelSurfView.setConfig(builder);
        // The button image depends on the lucky-draw count, so it is fetched only after the wheel
        // is configured.
        getLucky();
        // Set last, so rotateBefore allows a spin only after the wheel has its configuration.
        mDialDataOk = true;
    }

    /** 使用 Map按key进行排序 */
    public  Map<Integer, String> sortMapByKey(Map<Integer, String> map) {
        // Returns null for a null or empty map; otherwise a copy ordered by MapKeyComparator.
        if (map == null || map.isEmpty()) {
            return null; } Map<Integer, String> sortMap = new TreeMap<Integer, String>( new MapKeyComparator()); sortMap.putAll(map); return sortMap;
    }

    /** 使用 Map按key进行排序 */
    public  Map<Integer, Bitmap> sortMapBitmapByKey(Map<Integer, Bitmap> map) {
        // Same as sortMapByKey but for bitmaps; it returns null when no image has loaded.
        if (map == null || map.isEmpty()) {
            return null; } Map<Integer, Bitmap> sortMap = new TreeMap<Integer, Bitmap>( new MapKeyComparator()); sortMap.putAll(map); return sortMap;
    }

    /**
     * Runs when a spin stops. It marks that a spin happened, refreshes the point total and, if the
     * spin used a held lucky chance, clears it and reloads the button state.
     */
    private void processPrize() {
        mIsPlayDial = true;
        // 刷新用户信息
       getUserInfo();
        // 用掉幸运抽奖机会后刷新抽奖按钮
        if (mIsHaveLucky) {
            mIsHaveLucky = !mIsHaveLucky;
            getLucky();
        }
        // mPosition comes from the last server result. Positions 1, 5 and 8 give bean prizes 1, 2
        // and 3; 4 and 7 give fate-two variants 1 and 2; 2 only refreshes surprise-bean progress;
        // and unknown values show nothing.
        switch (mPosition) {
            case 0:
            case 9:
                showCollectionFragmentDialog();
                break;
            case 1:
                showBeanPrizeDialog(1);
                break;
            case 2:
                getSurpriseBean();
                break;
            case 3:
                showDirectionDialog();
                break;
            case 4:
                showFateTwoDialog(1);
                break;
            case 5:
                showBeanPrizeDialog(2);
                break;
            case 6:
                challegeTensecond();
                break;
            case 7:
                showFateTwoDialog(2);
                break;
            case 8:
                showBeanPrizeDialog(3);
                break;
            // Position 10 sets the lucky flag at once, before getLucky's asynchronous reply
            // arrives to update the button.
            case 10:
                getLucky();
                mIsHaveLucky = true;
                break;
            default:
                break;
        }
              // 1秒后允许再次抽奖
        timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mIsStarting = false;
                if (timer!=null){
                    timer.cancel();
                }
            }
        }, 1000);
    }
/*1、2、3分别对应30、20、10豆*/
    private void showBeanPrizeDialog(int whichBeanprize) {
        // Values other than 1, 2 or 3 open no dialog. Each dialog ignores outside taps, so it
        // closes only through its own controls.
        if (whichBeanprize==1){
            DialBeanPrizeDialog dialBeanPrizeDialog = new DialBeanPrizeDialog(this,getText(R.string.thirty_bean).toString());
            dialBeanPrizeDialog.setCanceledOnTouchOutside(false);
            dialBeanPrizeDialog.show();
        }
        else if (whichBeanprize==2){
            DialBeanPrizeDialog dialBeanPrizeDialog = new DialBeanPrizeDialog(this,getText(R.string.twenty_bean).toString());
            dialBeanPrizeDialog.setCanceledOnTouchOutside(false);
            dialBeanPrizeDialog.show();
        }
        else if (whichBeanprize==3){
            DialBeanPrizeDialog dialBeanPrizeDialog = new DialBeanPrizeDialog(this,getText(R.string.ten_bean).toString());
            dialBeanPrizeDialog.setCanceledOnTouchOutside(false);
            dialBeanPrizeDialog.show();
        }
    }

    private void showDirectionDialog() {
        DirectionDialog directionDialog = new DirectionDialog(this);
        directionDialog.setCanceledOnTouchOutside(false);
        directionDialog.show();
    }

    private void showFateTwoDialog(int whichfatetwo) {
        // mWorth still holds the worth from the win that led here.
        FateTwoDialog fateTwoDialog = new FateTwoDialog(this,mWorth,whichfatetwo);
        fateTwoDialog.setCanceledOnTouchOutside(false);
        fateTwoDialog.show();
    }

    private void challegeTensecond() {
        ChallengeTensecondDialog tensecondDialog = new ChallengeTensecondDialog(this);
        tensecondDialog.setCanceledOnTouchOutside(false);
        tensecondDialog.show();
    }

    private void showCollectionFragmentDialog() {
        // Opened both by the debris button and by a win at position 0 or 9.
        CollectionFragmentDialog collectionFragmentDialog = new CollectionFragmentDialog(this);
        collectionFragmentDialog.setCanceledOnTouchOutside(false);
        collectionFragmentDialog.show();
    }

    //接收事件处理函数
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent event){
        int type = event.getType();
        if (type==1){
            getUserInfo();
            getSurpriseBean();
            getLucky();
        }else if (type==4){
            getUserInfo();
            mIsPlayDial = true;
        }else if (type ==2){
            finish();
        }
    }

    private void closeDialog() {
        // The isShowing check makes repeated calls do nothing once the dialog is dismissed.
        if (mDialog!=null&&mDialog.isShowing()){
            mDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // super runs first and closes the screen; the cleanup after it is the same as the
        // back-button click.
        super.onBackPressed();
        if (mWheelSurfView!=null){
            mWheelSurfView.stopDialAnim();
        }
        if (timer!=null){
            timer.cancel();
        }
        if (mIsPlayDial){
            MsgEvent event = new MsgEvent();
            event.setType(3);
            EventBus.getDefault().post(event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so no events reach this activity after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
}
