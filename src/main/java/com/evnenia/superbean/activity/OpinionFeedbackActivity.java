/*
 * Collects a phone number, a title, a text and at most one picked picture, then sends them in one
 * or two network steps. A pick from the image picker is copied to the cache and replaces the
 * single picture held in mPicDatas, which also feeds the horizontal preview list. On submit the
 * fields are checked in order. With no picture, opinionFeedback is called at once; otherwise
 * uploadPic runs first and its success callback calls opinionFeedback. A loading dialog is shown
 * before the first request and closed through closeDialog in the callbacks.
 */
package com.evnenia.superbean.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gyf.barlibrary.ImmersionBar;
import com.evnenia.superbean.R;
import com.evnenia.superbean.adapter.FeedbackPicAdapter;
import com.evnenia.superbean.eventbus.MsgEvent;
import com.evnenia.superbean.http.ResponsStringData;
import com.evnenia.superbean.utils.DialogUtils;
import com.evnenia.superbean.utils.FileUtils;
import com.evnenia.superbean.utils.LogUtils;
import com.evnenia.superbean.utils.PhoneUtil;
import com.evnenia.superbean.utils.Utils;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈: phone, title and text, with an optional picture. The picture is uploaded first and its
 * url sent with the feedback (opinionFeedback takes one picture url).
 */
public class OpinionFeedbackActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The request code matched in onActivityResult, so only the picker's result adds a picture.
     */
    private static final int REQUEST_PICK_PIC = 1;

    private FrameLayout mFlOpinionFeedbackTitle;
    private ImageView mIvOpinionFeedbackBack;
    private EditText mEtOpinionFeedbackPhone;
    private EditText mEtOpinionFeedbackTitle;
    private EditText mEtOpinionFeedbackContent;
    private RecyclerView mRvOpinionFeedbackPic;
    private ImageView mIvOpinionFeedbackAddPic;
    private Button mBtnOpinionFeedbackSubmit;

    private FeedbackPicAdapter mFeedbackPicAdapter;
    /**
     * Holds at most one path, because each successful pick clears the list first. It is handed to
     * the adapter in initData and later changed in place.
     */
    private ArrayList<String> mPicDatas = new ArrayList<>();
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opinion_feedback);
        // initView must run before initData and initEvent, which use the views it finds, and
        // before setTitleBar below, which receives mFlOpinionFeedbackTitle.
        initView();
        initData();
        initEvent();
        //沉浸式 +键盘处理
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarDarkFont(true, 0.2f)
                .init();
        ImmersionBar.setTitleBar(this, mFlOpinionFeedbackTitle);
    }

    private void initView() {
        mFlOpinionFeedbackTitle = findViewById(R.id.fl_opinion_feedback_title);
        mIvOpinionFeedbackBack = findViewById(R.id.iv_opinion_feedback_back);
        mEtOpinionFeedbackPhone = findViewById(R.id.et_opinion_feedback_phone);
        mEtOpinionFeedbackTitle = findViewById(R.id.et_opinion_feedback_title);
        mEtOpinionFeedbackContent = findViewById(R.id.et_opinion_feedback_content);
        mRvOpinionFeedbackPic = findViewById(R.id.rv_opinion_feedback_pic);
        mIvOpinionFeedbackAddPic = findViewById(R.id.iv_opinion_feedback_add_pic);
        mBtnOpinionFeedbackSubmit = findViewById(R.id.btn_opinion_feedback_submit);
    }

    private void initData() {
        // Created once here, before any click can show it; the same dialog serves both requests.
        mDialog = DialogUtils.createLoadingDialog(this, "");
        mRvOpinionFeedbackPic.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mFeedbackPicAdapter = new FeedbackPicAdapter(this);
        mFeedbackPicAdapter.setData(mPicDatas);
        mRvOpinionFeedbackPic.setAdapter(mFeedbackPicAdapter);
    }

    private void initEvent() {
        mIvOpinionFeedbackBack.setOnClickListener(this);
        mIvOpinionFeedbackAddPic.setOnClickListener(this);
        mBtnOpinionFeedbackSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_opinion_feedback_back:
                finish();
                break;
            case R.id.iv_opinion_feedback_add_pic:
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                // ACTION_GET_CONTENT returns a content Uri rather than a file path, which is why
                // onActivityResult copies it to the cache first.
                startActivityForResult(pick, REQUEST_PICK_PIC);
                break;
            case R.id.btn_opinion_feedback_submit:
                checkFeedbackInfo();
                break;
        }
    }

    private void checkFeedbackInfo() {
        String phone = mEtOpinionFeedbackPhone.getText().toString();
        String title = mEtOpinionFeedbackTitle.getText().toString();
        String content = mEtOpinionFeedbackContent.getText().toString();
        // The checks run in this order and stop at the first failure, so only one toast appears;
        // for example, an empty phone with an empty title reports only the phone.
        if (TextUtils.isEmpty(phone)) {
            Utils.showToast(getText(R.string.pls_input_mobile_phone).toString());
        } else if (!PhoneUtil.isChinaPhoneLegal(phone)) {
            Utils.showToast(getText(R.string.phone_format_error).toString());
        } else if (TextUtils.isEmpty(title)) {
            Utils.showToast(getText(R.string.mine_pls_input_feedback_title).toString());
        } else if (TextUtils.isEmpty(content)) {
            Utils.showToast(getText(R.string.mine_pls_input_feedback_content).toString());
        } else if (mPicDatas.size() == 0) {
            mDialog.show();
            opinionFeedback(phone, title, content, "", 0);
        } else {
            mDialog.show();
            // Only the first path is sent, matching the single picture that onActivityResult
            // keeps.
            uploadPic(new File(mPicDatas.get(0)), phone, title, content);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a Uri, leaves the current picture as it is.
        if (requestCode == REQUEST_PICK_PIC && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The Uri is copied into a file under the cache so that uploadPic can read it as a
            // File; a null result adds nothing.
            File file = FileUtils.copyToCache(this, data.getData(), "feedback");
            if (file != null) {
                // One picture: a new pick replaces the one shown.
                mPicDatas.clear();
                mPicDatas.add(file.getAbsolutePath());
                mFeedbackPicAdapter.notifyDataSetChanged();
            }
        }
    }

    private void uploadPic(File file, final String phone, final String title, final String content) {
        httpProxy.commonUploadImage(true, file, "feedback", new ResponsStringData() {
            @Override
            public void success(String data) {
                LogUtils.e(data);
                try {
                    // Reads data.url from the upload reply and passes it on with type 1; the
                    // dialog stays open until the feedback request ends.
                    String url = new JSONObject(data).getJSONObject("data").getString("url");
                    opinionFeedback(phone, title, content, url, 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply without data.url ends here: the dialog closes, no feedback is sent
                    // and no toast is shown.
                    closeDialog();
                }
            }

            @Override
            public void failure(int code, String msg) {
                closeDialog();
                Utils.showToast(msg);
                // 257 / 258: 登录凭证失效
                if (code == 257 || code == 258) {
                    MsgEvent msgEvent = new MsgEvent();
                    msgEvent.setType(2);
                    EventBus.getDefault().post(msgEvent);
                    finish();
                }
            }
        });
    }

    /**
     * type 1 sends the picture url too.
     */
    private void opinionFeedback(String phone, String title, String content, String picUrl, int type) {
        httpProxy.opinionFeedback(phone, title, content, picUrl, type, new ResponsStringData() {
            @Override
            public void success(String data) {
                LogUtils.e(data);
                closeDialog();
                Utils.showToast(getText(R.string.mine_feedback_success).toString());
                // The page closes only after the server has accepted the feedback.
                finish();
            }

            @Override
            public void failure(int code, String msg) {
                // A failure only shows the message and leaves the page open, so the filled fields
                // can be submitted again.
                closeDialog();
                Utils.showToast(msg);
            }
        });
    }

    private void closeDialog() {
        // Checking isShowing makes a repeated call harmless, so several callback paths can call
        // this without tracking any state.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
