/*
 * Tests WeChat login by playing the WeChat SDK's callback into WXEntryActivity, and phone binding
 * for social accounts on BindPhoneActivity, against the test backend. The wechat_back_type stored
 * before the callback selects what it does: with 1 the login screen either starts the binding
 * screen with the exchanged token and open id or logs straight in, and with 2 the callback only
 * closes. Binding requests a code, submits it with a password and on success stores the login and
 * closes the login screen; a server refusal leaves the bind button clickable.
 */
package com.evnenia.superbean.account;

import android.content.Intent;

import com.evnenia.superbean.R;
import com.evnenia.superbean.ScreenTestBase;
import com.evnenia.superbean.TestSupport;
import com.evnenia.superbean.activity.BindPhoneActivity;
import com.evnenia.superbean.activity.LoginNewActivity;
import com.evnenia.superbean.utils.PreferenceHelper;
import com.evnenia.superbean.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.evnenia.superbean.account.AccountTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WeChat login through WXEntryActivity, and phone binding for a WeChat (type 1) or QQ (type 2) account. */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest extends ScreenTestBase {

    private static final String PHONE = "13800000001";
    /**
     * Held as a controller so the WeChat test can tear the screen down and launch a fresh one for
     * the second login.
     */
    private ActivityController<LoginNewActivity> login;

    @Before
    public void setUp() {
        login = launch(LoginNewActivity.class, null);
    }

    /** Plays WeChat's part: the SDK hands WXEntryActivity the result of the login request. */
    private void wechatAnswers(int backType, String code) {
        // Stored before WXEntryActivity starts so that its onResp can tell which kind of request
        // the result answers.
        PreferenceHelper.setIntParam("wechat_back_type", backType);
        ActivityController<WXEntryActivity> entry = Robolectric.buildActivity(WXEntryActivity.class).setup();
        SendAuth.Resp resp = new SendAuth.Resp();
        // The response fields are set directly, as WeChat would fill them; ERR_OK marks a
        // successful authorization.
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        entry.get().onResp(resp);
        // WXEntryActivity closes itself after handling the result.
        assertTrue(entry.get().isFinishing());
        entry.pause().stop().destroy();
    }

    private BindPhoneActivity openBind(Intent intent) {
        return launch(BindPhoneActivity.class, intent).get();
    }

    /**
     * Shared by the WeChat and QQ bindings: asserts the code went out and the countdown began,
     * then submits without waiting so callers choose what to wait for.
     */
    private void fillAndBind(BindPhoneActivity activity, String pwd) {
        type(activity, R.id.et_mobile_phone_phone, PHONE);
        clickForToast(activity, R.id.tv_mobile_phone_getcode);
        assertEquals(str(R.string.code_send_success), ShadowToast.getTextOfLatestToast());
        assertEquals("60s", text(activity, R.id.tv_mobile_phone_getcode));
        type(activity, R.id.et_mobile_phone_code, server.lastSmsCode(PHONE));
        type(activity, R.id.et_mobile_phone_pwd, pwd);
        click(activity, R.id.btn_now_bind);
    }

    @Test
    public void wechatLoginBindsAPhoneOnCode1ThenLogsStraightIn() {
        wechatAnswers(1, "c1");
        // The bind screen is started by the login screen only after the backend answers, so the
        // test waits until something has been started.
        TestSupport.waitFor(() -> shadowOf(login.get()).peekNextStartedActivity() != null);
        Intent intent = next(BindPhoneActivity.class);
        assertEquals(1, intent.getIntExtra("type", 0));
        // Token and open id carry the code c1, as the test server builds them from it, which
        // proves the code reached the exchange.
        assertEquals("wxat-c1", intent.getStringExtra("access_token"));
        assertEquals("wx-c1", intent.getStringExtra("openId"));

        BindPhoneActivity activity = openBind(intent);
        fillAndBind(activity, "abc123");
        TestSupport.waitFor(activity::isFinishing);
        assertLoggedIn(PHONE);
        assertTrue(login.get().isFinishing());

        // Next time the same WeChat account logs in at once.
        PreferenceHelper.setBooleanParam("is_login", false);
        login.pause().stop().destroy();
        login = launch(LoginNewActivity.class, null);
        Events posted = new Events();
        // The same code now belongs to an account with a bound phone, so no bind screen opens and
        // login event 1 is posted.
        wechatAnswers(1, "c1");
        TestSupport.waitFor(login.get()::isFinishing);
        posted.stop();
        assertTrue(posted.contains(1));
        assertLoggedIn(PHONE);
    }

    @Test
    public void theWechatCodeReachesTheTokenExchangeUnchanged() {
        // A code with '+', '/' and '=' must arrive character for character; any URL decoding or
        // re-encoding would change it.
        wechatAnswers(1, "081x+Yz/Gq=");
        TestSupport.waitFor(() -> shadowOf(login.get()).peekNextStartedActivity() != null);
        assertEquals("wxat-081x+Yz/Gq=", next(BindPhoneActivity.class).getStringExtra("access_token"));
    }

    @Test
    public void wechatShareResultOnlyClosesTheCallback() {
        wechatAnswers(2, "c2");
        // Back type 2 starts nothing from the login screen and leaves it open.
        assertNull(shadowOf(login.get()).getNextStartedActivity());
        assertFalse(login.get().isFinishing());
    }

    @Test
    public void qqAccountBindsAPhone() {
        // What LoginNewActivity starts when the QQ login answers code 1.
        BindPhoneActivity activity = openBind(new Intent().putExtra("access_token", "qq-token").putExtra("type", 2));
        fillAndBind(activity, "abc123");
        TestSupport.waitFor(activity::isFinishing);
        // A QQ binding ends in the same stored login as the WeChat one.
        assertLoggedIn(PHONE);
    }

    @Test
    public void aCodeReplyWithoutDataStillStartsTheCountdown() throws Exception {
        BindPhoneActivity activity = openBind(new Intent().putExtra("access_token", "qq-token").putExtra("type", 2));
        type(activity, R.id.et_mobile_phone_phone, PHONE);
        // Only the code request goes to the bare stub; the countdown must still start.
        withBareSuccess(() -> clickForToast(activity, R.id.tv_mobile_phone_getcode));
        assertEquals("60s", text(activity, R.id.tv_mobile_phone_getcode));
    }

    @Test
    public void bindFormIsCheckedAndServerRefusalReenablesTheButton() {
        BindPhoneActivity activity = openBind(new Intent().putExtra("access_token", "qq-token").putExtra("type", 2));
        clickSees(activity, R.id.tv_mobile_phone_getcode, R.string.pls_input_mobile_phone);
        // "10000000000" has eleven digits and still fails the format check.
        type(activity, R.id.et_mobile_phone_phone, "10000000000");
        clickSees(activity, R.id.tv_mobile_phone_getcode, R.string.phone_format_error);
        type(activity, R.id.et_mobile_phone_phone, PHONE);
        clickSees(activity, R.id.btn_now_bind, R.string.pls_get_code);

        // Registering the phone with abc123 first makes binding with "zzz999" fail on the server.
        server.createUser(PHONE, "abc123");
        fillAndBind(activity, "zzz999");
        // Waits until the latest toast is no longer the code-sent one, meaning the bind reply has
        // arrived.
        TestSupport.waitFor(() -> !str(R.string.code_send_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("This phone number is registered with another password", ShadowToast.getTextOfLatestToast());
        // After the refusal the bind button is clickable again, so the user can retry.
        assertTrue(activity.findViewById(R.id.btn_now_bind).isClickable());
        assertFalse(activity.isFinishing());
    }
}
