/*
 * Receives callbacks from the WeChat SDK. onCreate and onNewIntent hand the incoming intent to
 * IWXAPI.handleIntent, which calls onReq or onResp on this activity. Both callbacks finish the
 * activity, so it never stays on screen. Only a successful auth reply while the stored back type
 * is 1 stores the code and posts the event.
 */
package com.evnenia.superbean.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evnenia.superbean.eventbus.MsgEvent;
import com.evnenia.superbean.utils.PreferenceHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信回调页：微信授权（wechat_back_type 为 1）成功时把 code 存入 "wechat_code" 并发送 MsgEvent 17，
 * LoginNewActivity 收到后用它换取 access_token 登录；分享（wechat_back_type 为 2）的结果直接关闭。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI mIwxapi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        mIwxapi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the newest callback when this instance is reused.
        setIntent(intent);
        mIwxapi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Any other reply, such as a failed or cancelled auth or a share result, is dropped
        // without an event.
        if (baseResp instanceof SendAuth.Resp && PreferenceHelper.getIntParam("wechat_back_type") == 1
                && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            PreferenceHelper.setStringParam("wechat_code", ((SendAuth.Resp) baseResp).code);
            MsgEvent msgEvent = new MsgEvent();
            msgEvent.setType(17);
            EventBus.getDefault().post(msgEvent);
        }
        finish();
    }
}
