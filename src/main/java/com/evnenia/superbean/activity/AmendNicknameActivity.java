/*
 * Lets the user edit a nickname passed in through the intent extra "nickname" and submit it
 * through httpProxy. The field starts filled with the current value, with the cursor at the end.
 * Two input filters block text matched by a pattern and cap the length at 8. On confirm, an empty
 * field shows a toast and an unchanged one just closes the screen. A changed nickname is sent to
 * the server: success posts a type 9 MsgEvent and closes, and failure code 10009 posts a type 2
 * MsgEvent and closes.
 */
package com.evnenia.superbean.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gyf.barlibrary.ImmersionBar;
import com.evnenia.superbean.R;
import com.evnenia.superbean.eventbus.MsgEvent;
import com.evnenia.superbean.http.ResponsStringData;
import com.evnenia.superbean.utils.LogUtils;
import com.evnenia.superbean.utils.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

public class AmendNicknameActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Original nickname from the intent; checkNicknameInfo compares against it so that no request
     * is sent when nothing changed.
     */
    private String mNickname;
    private FrameLayout mFlAmendNicknameTitle;
    private ImageView mIvAmendNicknameBack;
    private EditText mEtAmendNickname;
    private Button mBtnAmendNicknameConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amend_nickname);
        initView();
        initData();
        initEvent();
        //沉浸式 +键盘处理
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarDarkFont(true, 0.2f)
                .init();
        ImmersionBar.setTitleBar(this, mFlAmendNicknameTitle);
    }

    private void initView() {
        mFlAmendNicknameTitle = (FrameLayout) findViewById(R.id.fl_amend_nickname_title);
        mIvAmendNicknameBack = (ImageView) findViewById(R.id.iv_amend_nickname_back);
        mEtAmendNickname = (EditText) findViewById(R.id.et_amend_nickname);
        mBtnAmendNicknameConfirm = (Button) findViewById(R.id.btn_amend_nickname_confirm);
    }

    private void initData() {
        mNickname = getIntent().getStringExtra("nickname");
        mEtAmendNickname.setText(mNickname);
        // Puts the cursor after the preset text so that typing appends to it.
        mEtAmendNickname.setSelection(mNickname.length());

        InputFilter emojiFilter = new InputFilter() {
            Pattern emoji = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]",
                    Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The matcher runs over the whole source, not just start..end, so returning an
                // empty string drops the entire inserted chunk if any character in it matches. For
                // example, pasting three characters of which one matches inserts nothing.
                // Returning null keeps the input as typed.
                Matcher emojiMatcher = emoji.matcher(source);
                if (emojiMatcher.find()) {
                    return "";
                }
                return null;
            }
        };
        // Filters run in array order: the pattern check first, then LengthFilter trims what
        // remains so the field holds at most 8 chars, counted in UTF-16 units.
        mEtAmendNickname.setFilters(new InputFilter[] { emojiFilter, new InputFilter.LengthFilter(8) });
    }

    private void initEvent() {
        mIvAmendNicknameBack.setOnClickListener(this);
        mBtnAmendNicknameConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_amend_nickname_back:
                finish();
                break;
            case R.id.btn_amend_nickname_confirm:
                checkNicknameInfo();
                break;
        }
    }

    private void checkNicknameInfo() {
        String nickname = mEtAmendNickname.getText().toString();
        if (TextUtils.isEmpty(nickname)) {
            // Empty input is rejected locally without a request, and the screen stays open.
            Utils.showToast(getText(R.string.pls_input_nickname).toString());
        } else if (!mNickname.equals(nickname)) {
            //修改昵称
            httpProxy.amendUserInfo(2, "", nickname, "", new ResponsStringData() {
                @Override
                public void success(String response) {
                    //修改成功
                    LogUtils.e(response);
                    Utils.showToast(getText(R.string.nickname_amend_success).toString());
                    finish();
                    MsgEvent msgEvent = new MsgEvent();
                    msgEvent.setType(9);
                    EventBus.getDefault().post(msgEvent);
                }

                @Override
                public void failure(int code, String msg) {
                    // Every failure shows the server message. Only code 10009 also posts a type 2
                    // event and closes; other codes leave the field open for another try.
                    Utils.showToast(msg);
                    if (code == 10009) {
                        MsgEvent msgEvent = new MsgEvent();
                        msgEvent.setType(2);
                        EventBus.getDefault().post(msgEvent);
                        finish();
                    }
                }
            });
        } else {
            // The nickname is unchanged, so the screen closes without contacting the server.
            finish();
        }
    }
}
