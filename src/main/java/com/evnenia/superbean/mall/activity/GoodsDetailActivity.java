/*
 * Shows one mall item passed in through Intent extras and lets a logged-in user redeem a chosen
 * quantity through a bottom-sheet dialog. onCreate runs initView, initData and initEvent in that
 * order, because initData writes into the views that initView found and may open the dialog
 * straight away. The dialog's views are kept in fields, and every click from the page or the
 * dialog goes through the single onClick switch. That switch keeps mConversionNum,
 * mIsCanConversion and mIsConversioning in step with the stock and with the bean balance stored in
 * preferences. Confirming calls getConversionResult, which refreshes stock through getGoodsDetail
 * and posts a MsgEvent so the list screen reloads; EventBus messages of type 14 and 15 close the
 * dialog.
 */
package com.evnenia.superbean.mall.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.evnenia.superbean.R;
import com.evnenia.superbean.activity.BaseActivity;
import com.evnenia.superbean.activity.LoginNewActivity;
import com.evnenia.superbean.activity.SetReceiveActivity;
import com.evnenia.superbean.eventbus.MsgEvent;
import com.evnenia.superbean.http.ResponsJsonObjectData;
import com.evnenia.superbean.http.ResponsStringData;
import com.evnenia.superbean.mall.bean.GoodsDetailBean;
import com.evnenia.superbean.utils.DialogUtils;
import com.evnenia.superbean.utils.GlideUtils;
import com.evnenia.superbean.utils.LogUtils;
import com.evnenia.superbean.utils.PreferenceHelper;
import com.evnenia.superbean.utils.Utils;
import com.evnenia.superbean.view.RoundImageView;
import com.evnenia.superbean.view.dialog.ConversionSuccessDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 作用：商品详情页面
 */
public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mIvGoodsDetailBack;
    private TextView mTvGoodsDetailName;
    private TextView mTvGoodsDetailBeanNum;
    private TextView mTvGoodsDetailPrice;
    private TextView mTvGoodsDetailInventory;
    private TextView mTvGiftDetail;
    private ImageView mIvGoodsDetailPic;
    private Button mBtnGoodsdetailConversion;
    private FrameLayout mFlGoodsDetailTitle;

    /**
     * Stays null until showConversionDialog first builds it, and is replaced by a new Dialog each
     * time that method runs.
     */
    private Dialog mConversionDialog;//兑换弹窗

    /**
     * The dialog view fields below are bound only by showConversionDialog and are rebound on every
     * rebuild; getGoodsDetail writes into them, which works because its callers start from the
     * dialog's confirm button.
     */
    private TextView mTvConversionPrice;//所需的现金（弹窗上）
    private TextView mTvConversionInventory;//现在的余量（弹窗上）
    private TextView mTvConversionBeanNum;//bean的数量（弹窗上）
    private TextView mTvConversionMinus;//减号（弹窗上）
    private TextView mTvConversionNum;//兑换的数量（弹窗上）
    private TextView mTvConversionPlus;//加号（弹窗上）
    private RoundImageView mIvConversionPic;//商品图片（弹窗上）
    private Button mBtnConversionAffirm;//确认兑换（弹窗上）
    private LinearLayout mLlConversionMinus;//减号布局（弹窗上）
    private LinearLayout mLlConversionPlus;//加号布局（弹窗上）

    /**
     * Bean cost of one unit, taken from the "beanNumber" extra (0 if absent); the cost of an order
     * is this times mConversionNum.
     */
    private int mBeanNumber;
    private String mGoodsName;
    private String mGoodsNumber;
    private String mGoodsPhoto;
    private String mMoneyRMB;
    private int mGoodsId;
    private String mGoodsQuality;
    /**
     * Stock as an int, used as the upper bound of the quantity counter; getGoodsDetail overwrites
     * it after each redemption.
     */
    private int mIntGoodsNumber;
    /**
     * Quantity chosen in the dialog; the plus and minus handlers keep it between 1 and
     * mIntGoodsNumber.
     */
    private int mConversionNum = 1;
    /**
     * Whether the confirm button may submit; it is cleared when the beans cannot cover the order
     * or when stock is 0.
     */
    private boolean mIsCanConversion = true;
    /**
     * Set from submission until either callback of the redemption request returns, so only one
     * request is in flight at a time.
     */
    private boolean mIsConversioning;

    /**
     * Loading dialog shown during the redemption request and hidden again by closeDialog.
     */
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail);
        // Created before initData runs, so it already exists by the time any confirm click calls
        // show on it.
        mDialog = DialogUtils.createLoadingDialog(this, "");
        // Registration is paired with the unregister in onDestroy, so onMsgEvent is only called
        // while the activity exists.
        EventBus.getDefault().register(this);
        initView();
        initData();
        initEvent();
        ImmersionBar.with(this)
                .keyboardEnable(false)
                .statusBarDarkFont(true, 0.2f)
                .init();
        ImmersionBar.setTitleBar(this, mFlGoodsDetailTitle);
    }

    //初始化控件
    private void initView() {
        mFlGoodsDetailTitle = (FrameLayout) findViewById(R.id.fl_goods_detail_title);
        mIvGoodsDetailBack = (ImageView) findViewById(R.id.iv_goods_detail_back);
        mIvGoodsDetailPic = (ImageView) findViewById(R.id.iv_goods_detail_pic);
        mTvGoodsDetailName = (TextView) findViewById(R.id.tv_goods_detail_name);
        mTvGoodsDetailBeanNum = (TextView) findViewById(R.id.tv_goods_detail_bean_num);
        mTvGoodsDetailPrice = (TextView) findViewById(R.id.tv_goods_detail_price);
        mTvGoodsDetailInventory = (TextView) findViewById(R.id.tv_goods_detail_inventory);
        mTvGiftDetail = (TextView) findViewById(R.id.tv_gift_detail);
        mBtnGoodsdetailConversion = (Button) findViewById(R.id.btn_goodsdetail_conversion);
    }

    //初始化数据
    private void initData() {
        Intent intent = getIntent();
        // Integer extras fall back to 0 when missing; String extras come back null.
        mBeanNumber = intent.getIntExtra("beanNumber", 0);
        mGoodsName = intent.getStringExtra("goodsName");
        mGoodsNumber = intent.getStringExtra("goodsNumber");
        mGoodsPhoto = intent.getStringExtra("goodsPhoto");
        mMoneyRMB = intent.getStringExtra("moneyRMB");
        String extendGeneral = intent.getStringExtra("extendGeneral");
        int type = intent.getIntExtra("type",0);
        mGoodsId = intent.getIntExtra("goodsId", 0);
        mGoodsQuality = intent.getStringExtra("goodsQuality");

        mTvGoodsDetailName.setText(mGoodsName);
        mTvGoodsDetailBeanNum.setText(mBeanNumber + "");
        mTvGoodsDetailPrice.setText(mMoneyRMB + getText(R.string.yuan).toString());
        mTvGoodsDetailInventory.setText(getText(R.string.residue).toString() + mGoodsNumber + getText(R.string.piece).toString());
        // The image URL is a fixed host prefix followed by the relative photo path from the
        // extras.
        GlideUtils.setNoDefaultNetImage(this, "http://web.mall.example" + mGoodsPhoto, mIvGoodsDetailPic);
        mTvGoodsDetailPrice.getPaint().setAntiAlias(true);
        // Strike-through is added to the paint flags, so the anti-alias flag set on the line
        // above stays.
        mTvGoodsDetailPrice.getPaint().setFlags(mTvGoodsDetailPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // extendGeneral holds HTML that Html.fromHtml renders as styled text.
        mTvGiftDetail.setText(Html.fromHtml(extendGeneral));

        // The "goodsNumber" extra must be a decimal integer string; otherwise parseInt throws
        // while onCreate is still running.
        mIntGoodsNumber = Integer.parseInt(mGoodsNumber);

        //type为1时直接弹出兑换弹窗
        if (type==1){
            showConversionDialog();
        }

    }

    //初始化事件
    private void initEvent() {
        mIvGoodsDetailBack.setOnClickListener(this);
        mBtnGoodsdetailConversion.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The bean balance is read again from preferences on every click, so the checks below use
        // the current stored value.
        int userBean = PreferenceHelper.getIntParam("user_bean");
        switch (view.getId()){
            case R.id.iv_goods_detail_back:
                finish();
                break;
            case R.id.btn_goodsdetail_conversion:
                // A user who is not logged in is sent to the login screen, and the dialog is not
                // opened.
                if (!PreferenceHelper.getBooleanParam("is_login")) {//未登录
                    Intent intent = new Intent(this, LoginNewActivity.class);
                    startActivity(intent);
                } else {//已登录
                    // The dialog is rebuilt when none exists yet or when one is already showing; a
                    // built but hidden dialog is shown again with its count and button state
                    // unchanged.
                    if (mConversionDialog == null || mConversionDialog.isShowing()) {//未创建或已弹出
                        showConversionDialog();
                    } else {//创建未弹出
                        mConversionDialog.show();
                    }
                }
                break;
            case R.id.ll_conversion_plus:
                // The plus button stops at the stock. With stock 3 the count goes 1 to 2 to 3, and
                // at 3 the plus sign is greyed; the minus sign turns active because the count is
                // now above 1.
                if (mConversionNum<mIntGoodsNumber){
                    mTvConversionMinus.setTextColor(ContextCompat.getColor(this, R.color.collection_rule));
                    mConversionNum++;
                    if (mConversionNum == mIntGoodsNumber){
                        mTvConversionPlus.setTextColor(ContextCompat.getColor(this, R.color.conversion_num_nochange));
                    }
                    mTvConversionNum.setText("" + mConversionNum);

                    // Raising the count can only disable confirm. For example, userBean 100 and
                    // mBeanNumber 40 at count 3 give 120 > 100, so the button turns grey and
                    // mIsCanConversion becomes false.
                    if (userBean < mBeanNumber * mConversionNum) {//用户的bean不足以支付当前的兑换数量
                        mBtnConversionAffirm.setBackgroundResource(R.drawable.goodsdetail_conversion_graybtn_selector);
                        mIsCanConversion = false;
                    }
                }
                break;
            case R.id.ll_conversion_minus:
                // The minus button stops at 1. Both branches set the flag, so lowering the count
                // can enable confirm again: in the 100-bean example, going from 3 to 2 costs 80,
                // which re-enables it.
                if (mConversionNum>1){
                    mTvConversionPlus.setTextColor(ContextCompat.getColor(this, R.color.collection_rule));
                    mConversionNum--;
                    if (mConversionNum == 1){
                        mTvConversionMinus.setTextColor(ContextCompat.getColor(this, R.color.conversion_num_nochange));
                    }
                    mTvConversionNum.setText("" + mConversionNum);
                    if (userBean < mBeanNumber * mConversionNum) {//用户的bean不足以支付当前的兑换数量
                        mBtnConversionAffirm.setBackgroundResource(R.drawable.goodsdetail_conversion_graybtn_selector);
                        mIsCanConversion = false;

                    } else {
                        mBtnConversionAffirm.setBackgroundResource(R.drawable.goodsdetail_conversion_btn_selector);
                        mIsCanConversion = true;
                    }
                }
                break;
            case R.id.btn_conversion_affirm:
                // A request is sent only when confirm is allowed and none is pending; the guard is
                // set before the request, so further taps are ignored until a callback clears it.
                if (mIsCanConversion && !mIsConversioning) {
                    mIsConversioning = true;
                    mDialog.show();
                    getConversionResult();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 调用商品兑换方法的请求
     */
    private void getConversionResult() {
        // Sends the goods id with the quantity chosen at the time of the tap.
        httpProxy.getConversionResult(mGoodsId, mConversionNum, new ResponsStringData() {
            @Override
            public void success(String resultData) {
                LogUtils.e(resultData);

                // The success dialog shows the item name and does not close when the user touches
                // outside it.
                ConversionSuccessDialog successDialog = new ConversionSuccessDialog(GoodsDetailActivity.this, mGoodsName);
                successDialog.setCanceledOnTouchOutside(false);
                successDialog.show();

                // The loading dialog and the guard are cleared before stock is refreshed, so the
                // user can redeem again.
                closeDialog();
                mIsConversioning = false;
                getGoodsDetail();
                // Posts event type 13 when mGoodsQuality is "yes" and 16 otherwise;
                // GoodsListActivity reloads its list on either type.
                if ("yes".equals(mGoodsQuality)) {
                    MsgEvent msgEvent = new MsgEvent();
                    msgEvent.setType(13);
                    EventBus.getDefault().post(msgEvent);
                } else {
                    MsgEvent msgEvent = new MsgEvent();
                    msgEvent.setType(16);
                    EventBus.getDefault().post(msgEvent);
                }
            }

            @Override
            public void failure(int code, String errMsg) {
                Utils.showToast(errMsg);
                closeDialog();
                mIsConversioning = false;

                // Codes 257 and 258 close the dialog, post event type 2, which makes
                // GoodsListActivity finish, and then finish this screen.
                if (code == 257 || code == 258) {
                    if (mConversionDialog != null && mConversionDialog.isShowing()) {
                        mConversionDialog.dismiss();
                    }
                    MsgEvent msgEvent = new MsgEvent();
                    msgEvent.setType(2);
                    EventBus.getDefault().post(msgEvent);
                    finish();
                }

                // Code 1018 posts the same event as success and refreshes stock, but shows no
                // success dialog.
                if (code == 1018) {
                    if ("yes".equals(mGoodsQuality)) {
                        MsgEvent msgEvent = new MsgEvent();
                        msgEvent.setType(13);
                        EventBus.getDefault().post(msgEvent);
                    } else {
                        MsgEvent msgEvent = new MsgEvent();
                        msgEvent.setType(16);
                        EventBus.getDefault().post(msgEvent);
                    }

                    getGoodsDetail();
                }
            }

        });
    }

    /**
     * 获取具体的商品信息的请求
     */
    private void getGoodsDetail() {
        // Fetches the item again after a redemption attempt so that the stock and the counter
        // match the server.
        httpProxy.getGoodsDetail(mGoodsId, new ResponsJsonObjectData<GoodsDetailBean>() {
            @Override
            public void success(GoodsDetailBean goodsDetailBean) {

                String goodsNumber = goodsDetailBean.getData().getGoodsNumber();
                mTvGoodsDetailInventory.setText(getText(R.string.residue).toString() + goodsNumber + getText(R.string.piece).toString());
                // The stock text is updated on both the page and the dialog before the new value
                // bounds the counter.
                mTvConversionInventory.setText(getText(R.string.residue).toString() + goodsNumber + getText(R.string.piece).toString());
                mIntGoodsNumber = Integer.parseInt(goodsNumber);

                //库存为0
                if (mIntGoodsNumber == 0) {
                    mConversionNum = 1;
                    mTvConversionNum.setText("1");
                    mBtnConversionAffirm.setBackgroundResource(R.drawable.goodsdetail_conversion_graybtn_selector);
                    mIsCanConversion = false;
                    mTvConversionPlus.setTextColor(ContextCompat.getColor(GoodsDetailActivity.this, R.color.conversion_num_nochange));
                    mTvConversionMinus.setTextColor(ContextCompat.getColor(GoodsDetailActivity.this, R.color.conversion_num_nochange));
                } else if (mIntGoodsNumber == 1) {
                    mConversionNum = 1;
                    mTvConversionNum.setText("1");
                    mTvConversionPlus.setTextColor(ContextCompat.getColor(GoodsDetailActivity.this, R.color.conversion_num_nochange));
                    mTvConversionMinus.setTextColor(ContextCompat.getColor(GoodsDetailActivity.this, R.color.conversion_num_nochange));
                } else {
                    // With more than 1 in stock, the count is only clamped when it has reached the
                    // new stock. For example, count 5 with stock 3 becomes 3, the plus sign turns
                    // grey and minus turns active.
                    if (mConversionNum >= mIntGoodsNumber) {
                        mConversionNum = mIntGoodsNumber;
                        mTvConversionNum.setText(mConversionNum+"");
                        mTvConversionPlus.setTextColor(ContextCompat.getColor(GoodsDetailActivity.this, R.color.conversion_num_nochange));
                        mTvConversionMinus.setTextColor(ContextCompat.getColor(GoodsDetailActivity.this, R.color.collection_rule));
                    }
                }

            }

            @Override
            public void failure(int code, String errMsg) {
                Utils.showToast(errMsg);

                // Codes 257 and 258 are handled the same way as in getConversionResult: close the
                // dialog, post type 2 and finish.
                if (code == 257 || code == 258) {
                    if (mConversionDialog != null && mConversionDialog.isShowing()) {
                        mConversionDialog.dismiss();
                    }
                    MsgEvent msgEvent = new MsgEvent();
                    msgEvent.setType(2);
                    EventBus.getDefault().post(msgEvent);
                    finish();
                }
            }

        });
    }

    /**
     * Inflates a new dialog on every call and rebinds the dialog fields and listeners; the
     * starting values come from the current fields, so mConversionNum carries over from earlier
     * dialogs.
     */
    private void showConversionDialog() {
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();

        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_conversion, null);

        mTvConversionPrice = (TextView) dialogView.findViewById(R.id.tv_conversion_price);//所需的现金
        mTvConversionInventory = (TextView) dialogView.findViewById(R.id.tv_conversion_inventory);//现在的余量
        mTvConversionBeanNum = (TextView) dialogView.findViewById(R.id.tv_conversion_bean_num);//bean的数量
        mTvConversionMinus = (TextView) dialogView.findViewById(R.id.tv_conversion_minus);//减号
        mTvConversionNum = (TextView) dialogView.findViewById(R.id.tv_conversion_num);//兑换的数量
        mTvConversionPlus = (TextView) dialogView.findViewById(R.id.tv_conversion_plus);//加号
        mIvConversionPic = (RoundImageView) dialogView.findViewById(R.id.iv_conversion_pic);//商品图片
        mBtnConversionAffirm = (Button) dialogView.findViewById(R.id.btn_conversion_affirm);//确认兑换
        mLlConversionMinus = (LinearLayout) dialogView.findViewById(R.id.ll_conversion_minus);//减号布局
        mLlConversionPlus = (LinearLayout) dialogView.findViewById(R.id.ll_conversion_plus);//加号布局

        mLlConversionMinus.setOnClickListener(this);
        mLlConversionPlus.setOnClickListener(this);
        mBtnConversionAffirm.setOnClickListener(this);

        int userBean = PreferenceHelper.getIntParam("user_bean");
        // The starting state is disabled when the beans cannot cover the current count or when
        // nothing is in stock. For example, userBean 30 with mBeanNumber 40 and count 1 gives 30 <
        // 40.
        if (userBean < mBeanNumber * mConversionNum||mIntGoodsNumber==0) {//用户的bean不足以支付当前的兑换数量或无库存
            mBtnConversionAffirm.setBackgroundResource(R.drawable.goodsdetail_conversion_graybtn_selector);
            mIsCanConversion = false;
            mTvConversionPlus.setTextColor(ContextCompat.getColor(GoodsDetailActivity.this, R.color.conversion_num_nochange));
        }

        // With one item in stock the count cannot rise, so the plus sign starts greyed.
        if (mIntGoodsNumber==1){
            mTvConversionPlus.setTextColor(ContextCompat.getColor(GoodsDetailActivity.this, R.color.conversion_num_nochange));
        }

        mTvConversionPrice.setText(mMoneyRMB + getText(R.string.yuan).toString());
        mTvConversionPrice.getPaint().setAntiAlias(true);
        mTvConversionPrice.getPaint().setFlags(mTvConversionPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        mTvConversionInventory.setText(getText(R.string.residue).toString() + mIntGoodsNumber + getText(R.string.piece).toString());
        mTvConversionBeanNum.setText(mBeanNumber + "");
        GlideUtils.setNoDefaultNetImage(this, "http://web.mall.example" + mGoodsPhoto, mIvConversionPic);

        // A minimum width equal to the screen width, together with bottom-left gravity and zero
        // offsets, makes the dialog a full-width sheet at the bottom of the screen.
        dialogView.setMinimumWidth(display.getWidth());

        mConversionDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        mConversionDialog.setContentView(dialogView);

        mConversionDialog.setCancelable(true);
        mConversionDialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = mConversionDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        mConversionDialog.show();
    }

    //关闭dialog
    private void closeDialog() {
        // Does nothing when the loading dialog is missing or already hidden, so both request
        // callbacks can call it unconditionally.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    //监听到eventBus
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgEvent(MsgEvent msgEvent) {
        int type = msgEvent.getType();
        //设置寄送地址
        if (type == 14) {
            if (mConversionDialog != null && mConversionDialog.isShowing()) {
                mConversionDialog.dismiss();
            }
            String receiverName = PreferenceHelper.getStringParam("recipients_name");
            String cardNo = PreferenceHelper.getStringParam("identity_card_no");
            String receiveAddr = PreferenceHelper.getStringParam("where_area");
            String receiveAddrDetail = PreferenceHelper.getStringParam("detail_address");

            Intent intent = new Intent(GoodsDetailActivity.this, SetReceiveActivity.class);
            intent.putExtra("receiverName", receiverName);
            intent.putExtra("cardNo", cardNo);
            intent.putExtra("receiveAddr", receiveAddr);
            intent.putExtra("receiveAddrDetail", receiveAddrDetail);
            startActivity(intent);
            finish();
        } else if (type == 15) {
            if (mConversionDialog != null && mConversionDialog.isShowing()) {
                mConversionDialog.dismiss();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so no events reach a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

}
