package com.evnenia.superbean.account;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.evnenia.superbean.R;
import com.evnenia.superbean.TestSupport;
import com.evnenia.superbean.activity.LoginNewActivity;
import com.evnenia.superbean.activity.PhoneLoginActivity;
import com.evnenia.superbean.activity.PhoneLoginCodeActivity;
import com.evnenia.superbean.view.VerifyCodeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import beanserver.BackendServer;

import static android.os.Looper.getMainLooper;
import static com.evnenia.superbean.account.AccountTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Code login in two steps: LoginNew → PhoneLoginActivity (phone) → PhoneLoginCodeActivity (code). */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {

    private static final String PHONE = "13800000001";
    private BackendServer server;
    private ActivityController<LoginNewActivity> login;
    private ActivityController<PhoneLoginActivity> step1;
    private ActivityController<PhoneLoginCodeActivity> step2;

    @Before
    public void setUp() {
        server = TestSupport.startBackend();
        server.createUser(PHONE, "abc123");
        login = Robolectric.buildActivity(LoginNewActivity.class).setup();
        click(login.get(), R.id.tv_login_code_login);
        step1 = Robolectric.buildActivity(PhoneLoginActivity.class, next(login.get(), PhoneLoginActivity.class)).setup();
    }

    @After
    public void tearDown() {
        if (step2 != null) {
            step2.pause().stop().destroy();
        }
        step1.pause().stop().destroy();
        login.pause().stop().destroy();
        server.stop();
    }

    private PhoneLoginCodeActivity openStep2() {
        type(step1.get(), R.id.et_phone_login_phone, PHONE);
        click(step1.get(), R.id.btn_phone_login_next);
        Intent intent = next(step1.get(), PhoneLoginCodeActivity.class);
        assertEquals(PHONE, intent.getStringExtra("phone"));
        step2 = Robolectric.buildActivity(PhoneLoginCodeActivity.class, intent).setup();
        TestSupport.waitFor(() -> server.lastSmsCode(PHONE) != null && ShadowToast.getTextOfLatestToast() != null);
        return step2.get();
    }

    private static void typeCode(PhoneLoginCodeActivity activity, String code) {
        VerifyCodeView view = activity.findViewById(R.id.verify_code_view);
        ((EditText) view.getChildAt(1)).setText(code);
    }

    @Test
    public void logsInWithTheSmsCode() {
        PhoneLoginCodeActivity activity = openStep2();
        assertEquals(string(R.string.code_send_success), ShadowToast.getTextOfLatestToast());
        assertEquals(string(R.string.code_already_send_to) + "*******0001",
                text(activity, R.id.tv_phone_login_verify_already_send));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_after_again_send).getVisibility());

        typeCode(activity, server.lastSmsCode(PHONE));
        click(activity, R.id.btn_phone_login_verify);
        TestSupport.waitFor(activity::isFinishing);

        assertLoggedIn(PHONE);
        assertTrue(step1.get().isFinishing());
        assertTrue(login.get().isFinishing());
    }

    @Test
    public void phoneIsCheckedBeforeTheCodeScreen() {
        clickSees(step1.get(), R.id.btn_phone_login_next, R.string.pls_input_mobile_phone);
        type(step1.get(), R.id.et_phone_login_phone, "12345678901");
        clickSees(step1.get(), R.id.btn_phone_login_next, R.string.phone_format_error);
        assertEquals(null, shadowOf(step1.get()).getNextStartedActivity());
    }

    @Test
    public void incompleteOrWrongCodeIsRefusedAndCodeCanBeResent() {
        PhoneLoginCodeActivity activity = openStep2();
        typeCode(activity, "123");
        clickSees(activity, R.id.btn_phone_login_verify, R.string.input_code);

        String sent = server.lastSmsCode(PHONE);
        typeCode(activity, sent.equals("000000") ? "111111" : "000000");
        click(activity, R.id.btn_phone_login_verify);
        TestSupport.waitFor(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(string(R.string.again_send), text(activity, R.id.tv_again_send_time));
        ShadowToast.reset();
        click(activity, R.id.tv_again_send_time);
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(string(R.string.code_send_success), ShadowToast.getTextOfLatestToast());
    }
}
