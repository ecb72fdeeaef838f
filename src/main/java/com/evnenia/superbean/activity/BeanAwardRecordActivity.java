/*
 * Shows the user's bean award records as a paged list and fetches the next page whenever the user
 * scrolls to the bottom. If the first page comes back empty, a placeholder appears with a button.
 * That button asks for phone-state and storage permissions and then opens an offers wall,
 * depending on an online config value. The scroll listener and the response callbacks share
 * mPageNo, mIsLoadingData and mIsDataOver to keep one load in flight at a time. mGoBalloon makes
 * onResume reload records after the offers wall was opened.
 */
package com.evnenia.superbean.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.evnenia.superbean.Bean.BeanAwardRecordBean;
import com.evnenia.superbean.R;
import com.evnenia.superbean.adapter.BeanAwardRecordAdapter;
import com.evnenia.superbean.eventbus.MsgEvent;
import com.evnenia.superbean.http.ResponsJsonObjectData;
import com.evnenia.superbean.utils.DialogUtils;
import com.evnenia.superbean.utils.DpAndPxUtils;
import com.evnenia.superbean.utils.LogUtils;
import com.evnenia.superbean.utils.PreferenceHelper;
import com.evnenia.superbean.utils.Utils;
import com.evnenia.superbean.view.RecyclerViewTwoDivider;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import ad.manager.AdManager;
import ad.manager.onlineconfig.OnlineConfigCallBack;
import ad.manager.os.OffersBrowserConfig;
import ad.manager.os.OffersManager;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class BeanAwardRecordActivity extends BaseActivity implements View.OnClickListener {


    private ImageView mIvBeanAwardRecordBack;
    private RecyclerView mRvBeanAwardRecord;
    private BeanAwardRecordAdapter mBeanAwardRecordAdapter;

    /**
     * One-based page number sent with each request; the scroll listener raises it and a failed
     * scroll load lowers it again.
     */
    private int mPageNo = 1;
    private int mPageSize = 10;
    /**
     * mIsDataOver becomes true once a later page comes back empty and is never cleared, so scroll
     * loading stops for good; mIsLoadingData blocks overlapping scroll loads.
     */
    private boolean mIsDataOver, mIsLoadingData;
    /**
     * Rows from every page loaded so far; the adapter is handed this same list after each append.
     */
    private ArrayList<BeanAwardRecordBean.DataBean> mBeanAwardRecordDatas = new ArrayList<>();
    private FrameLayout mFlBeanAwardRecordTitle;
    private LinearLayout mLlNoRecord;
    private TextView mTvNoRecord;
    private Button mBtnNoRecordGo;

    private Dialog mDialog;
    /**
     * Set when the offers flow starts and consumed by the next onResume.
     */
    private boolean mGoBalloon;
    /**
     * Each permission flag is set as its grant arrives; the offers flow starts only once both are
     * true.
     */
    private boolean mPhonePermission;
    private boolean mStoragePermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bean_award_record);

        // initView must run first because initData and initEvent use the views it looks up;
        // initData also sends the page 1 request.
        initView();
        initData();
        initEvent();

        //沉浸式状态栏
        ImmersionBar.with(this).keyboardEnable(false).statusBarDarkFont(true, 0.2f).init();
        // Pads the title bar so it sits below the status bar in immersive mode.
        ImmersionBar.setTitleBar(this, mFlBeanAwardRecordTitle);
    }

    private void initView() {
        mFlBeanAwardRecordTitle = (FrameLayout) findViewById(R.id.fl_bean_award_record_title);
        mIvBeanAwardRecordBack = (ImageView) findViewById(R.id.iv_bean_award_record_back);
        mRvBeanAwardRecord = (RecyclerView) findViewById(R.id.rv_bean_award_record);
        mLlNoRecord = (LinearLayout) findViewById(R.id.ll_no_record);
        mTvNoRecord = (TextView) findViewById(R.id.tv_no_record);
        mBtnNoRecordGo = (Button) findViewById(R.id.btn_no_record_go);
    }

    private void initData() {
        // Loading dialog with an empty message; checkPermission shows it and goSeeIt dismisses it.
        mDialog = DialogUtils.createLoadingDialog(this, "");

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRvBeanAwardRecord.setLayoutManager(linearLayoutManager);
        // One dp converted to pixels sets the divider thickness, e.g. 3 px on a density-3.0
        // screen.
        int itemDecoration = DpAndPxUtils.dip2px(this, 1.0f);
        mRvBeanAwardRecord.addItemDecoration(new RecyclerViewTwoDivider(this, LinearLayoutManager.VERTICAL,
                itemDecoration, ContextCompat.getColor(this, R.color.shallow_gray_bg)));

        mBeanAwardRecordAdapter = new BeanAwardRecordAdapter(this);
        mRvBeanAwardRecord.setAdapter(mBeanAwardRecordAdapter);

        // The first load does not set mIsLoadingData, so a failure here leaves mPageNo at 1.
        getBeanAwardRecord();
    }

    private void initEvent() {
        mIvBeanAwardRecordBack.setOnClickListener(this);
        mBtnNoRecordGo.setOnClickListener(this);

        mRvBeanAwardRecord.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // Only downward scrolls can trigger a load; upward scrolls and layout passes with
                // dy of 0 are ignored.
                if (dy > 0) {
                    if (!mIsDataOver && !mIsLoadingData) {
                        // Fires when the last row is on screen, e.g. 10 items with the first
                        // visible at 5 and 5 rows visible gives 10 >= 10.
                        if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                            // Set before the request so further scroll events during the same load
                            // don't bump mPageNo again; the reply clears it.
                            mIsLoadingData = true;

                            mPageNo++;
                            getBeanAwardRecord();
                        }

                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_bean_award_record_back:
                finish();
                break;
            case R.id.btn_no_record_go:
                // Both permissions must be granted in this request before goSeeIt runs.
                checkPermission(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                break;
        }
    }

    private void getBeanAwardRecord() {
        httpProxy.getBeanAwardRecord(mPageNo, mPageSize, new ResponsJsonObjectData<BeanAwardRecordBean>() {
            @Override
            public void success(BeanAwardRecordBean beanAwardRecordBean) {
                // The first page chooses between the list and the empty placeholder; later pages
                // either append rows or mark the end.
                if (mPageNo == 1) {
                    if (beanAwardRecordBean.getData().size() == 0) {
                        mRvBeanAwardRecord.setVisibility(View.GONE);
                        mLlNoRecord.setVisibility(View.VISIBLE);

                        mTvNoRecord.setText(getText(R.string.you_no_demo).toString());
                        mBtnNoRecordGo.setText(getText(R.string.go_see_it).toString());
                    } else {
                        mRvBeanAwardRecord.setVisibility(View.VISIBLE);
                        mLlNoRecord.setVisibility(View.GONE);

                        for (BeanAwardRecordBean.DataBean dataBean : beanAwardRecordBean.getData()) {
                            mBeanAwardRecordDatas.add(dataBean);
                        }
                        // The full list is handed over again and every row is redrawn, not just
                        // the new ones.
                        mBeanAwardRecordAdapter.setData(mBeanAwardRecordDatas);
                        mBeanAwardRecordAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (beanAwardRecordBean.getData().size() == 0) {
                        // mPageNo stays on the empty page, but mIsDataOver stops any further
                        // requests.
                        mIsDataOver = true;
                    } else {
                        for (BeanAwardRecordBean.DataBean dataBean : beanAwardRecordBean.getData()) {
                            mBeanAwardRecordDatas.add(dataBean);
                        }

                        mBeanAwardRecordAdapter.setData(mBeanAwardRecordDatas);
                        mBeanAwardRecordAdapter.notifyDataSetChanged();
                    }
                }
                // Cleared after every reply, empty or not, so the next scroll at the bottom can
                // load again.
                mIsLoadingData = false;
            }

            @Override
            public void failure(int errorCode, String errorMessage) {
                Utils.showToast(errorMessage);
                // A failed scroll load steps back, so the next scroll asks for the same page again.
                if (mIsLoadingData) {
                    mIsLoadingData = false;
                    mPageNo--;
                }
                // This error code posts a type-2 MsgEvent on the default EventBus and closes the
                // screen.
                if (errorCode == 10009) {
                    MsgEvent msgEvent = new MsgEvent();
                    msgEvent.setType(2);
                    EventBus.getDefault().post(msgEvent);

                    finish();
                }
            }
        });
    }

    private void goSeeIt() {
        mGoBalloon = true;
        // With config value "1" the offers wall opens directly, and any other value opens nothing.
        // If the config lookup fails, initIntegral sets up the offers SDK and then opens the wall.
        AdManager.getInstance(this).asyncGetOnlineConfig("integral", new OnlineConfigCallBack() {
            @Override
            public void onGetOnlineConfigSuccessful(String key, String value) {
                if ("1".equals(value)) {
                    OffersManager.getInstance(BeanAwardRecordActivity.this).showOffersWall();
                }
            }

            @Override
            public void onGetOnlineConfigFailed(String msg) {
                initIntegral();
            }
        });
        // Runs right after the async lookup is started, so the loading dialog closes before either
        // callback fires.
        closeDialog();
    }

    private void initIntegral() {
        // The stored user id is passed as the offers user id in string form, e.g. 42 becomes "42".
        int userId = PreferenceHelper.getIntParam("userid");
        // AdManager is initialised before the OffersManager calls that follow it.
        AdManager.getInstance(BeanAwardRecordActivity.this).init("YOUR_APP_ID", "YOUR_APP_SECRET", true);
        OffersManager.getInstance(BeanAwardRecordActivity.this).setUsingServerCallBack(true);
        OffersManager.getInstance(BeanAwardRecordActivity.this).setCustomUserId(userId + "");
        OffersManager.getInstance(BeanAwardRecordActivity.this).onAppLaunch();

        // Sets the offers browser title from a string resource and hides its points panel and logo
        // before the wall is shown.
        OffersBrowserConfig.getInstance(BeanAwardRecordActivity.this).setBrowserTitleText(getText(R.string.gain_bean).toString());
        OffersBrowserConfig.getInstance(BeanAwardRecordActivity.this).setPointsLayoutVisibility(false);
        OffersBrowserConfig.getInstance(BeanAwardRecordActivity.this).setLogoVisibility(false);

        OffersManager.getInstance(BeanAwardRecordActivity.this).showOffersWall();
    }

    private void closeDialog() {
        // Safe to call when the dialog was never shown.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @SuppressLint("CheckResult")
    private void checkPermission(String permission1, String permission2) {
        RxPermissions rxPermissions = new RxPermissions(this);
        // requestEach emits one Permission per name, so accept runs once for each of the two
        // permissions.
        rxPermissions.requestEach(permission1, permission2)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            if (permission.name.equals(Manifest.permission.READ_PHONE_STATE)) {
                                mPhonePermission = true;
                            } else if (permission.name.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                mStoragePermission = true;
                            }

                            // Both flags are reset after starting the flow, so a later button tap
                            // needs both grants again.
                            if (mPhonePermission && mStoragePermission) {
                                mDialog.show();
                                goSeeIt();

                                mPhonePermission = false;
                                mStoragePermission = false;
                            }
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // Denied permission without ask never again
                        } else {
                            // Denied permission with ask never again
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.e("onResume");
        // Only after goSeeIt ran: reloads records using the current mPageNo and posts a type-3
        // MsgEvent on the default EventBus.
        if (mGoBalloon) {
            mGoBalloon = false;
            getBeanAwardRecord();

            MsgEvent msgEvent = new MsgEvent();
            msgEvent.setType(3);
            EventBus.getDefault().post(msgEvent);
        }
    }
}
