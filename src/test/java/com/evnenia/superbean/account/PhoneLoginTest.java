/*
 * Drives SMS-code login through both screens against the test backend, each test starting from the
 * login screen's code-login link. openStep2 carries the phone from the first screen to the second
 * through the "phone" extra; the second screen requests a code on its own when it starts, which is
 * why the helper waits for both a recorded code and a toast. Tests cover a full login that closes
 * all three screens, a data-less success reply, phone validation, and a wrong code followed by a
 * resend once the countdown ends.
 */
package com.evnenia.superbean.account;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.evnenia.superbean.R;
import com.evnenia.superbean.ScreenTestBase;
import com.evnenia.superbean.TestSupport;
import com.evnenia.superbean.activity.LoginNewActivity;
import com.evnenia.superbean.activity.PhoneLoginActivity;
import com.evnenia.superbean.activity.PhoneLoginCodeActivity;
import com.evnenia.superbean.view.VerifyCodeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static com.evnenia.superbean.account.AccountTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Code login in two steps: LoginNew → PhoneLoginActivity (phone) → PhoneLoginCodeActivity (code). */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest extends ScreenTestBase {

    /**
     * Registered with the server in setUp; its last four digits appear in the masked number on the
     * code screen.
     */
    private static final String PHONE = "13800000001";
    private LoginNewActivity login;
    /**
     * Kept so a test can check that a successful code login also finishes the phone screen.
     */
    private PhoneLoginActivity step1;

    @Before
    public void setUp() {
        server.createUser(PHONE, "abc123");
        login = launch(LoginNewActivity.class, null).get();
        click(login, R.id.tv_login_code_login);
        step1 = launch(PhoneLoginActivity.class, next(PhoneLoginActivity.class)).get();
    }

    private PhoneLoginCodeActivity openStep2() {
        type(step1, R.id.et_phone_login_phone, PHONE);
        click(step1, R.id.btn_phone_login_next);
        // The typed phone travels as the "phone" extra, checked here before the code screen is
        // launched from this same intent.
        Intent intent = next(PhoneLoginCodeActivity.class);
        assertEquals(PHONE, intent.getStringExtra("phone"));
        PhoneLoginCodeActivity step2 = launch(PhoneLoginCodeActivity.class, intent).get();
        // No click is needed: the code screen asks for a code as soon as it starts, so the wait
        // covers both the server recording a code and the reply's toast.
        TestSupport.waitFor(() -> server.lastSmsCode(PHONE) != null && ShadowToast.getTextOfLatestToast() != null);
        return step2;
    }

    /**
     * Writes the whole code into the VerifyCodeView's second child, cast to EditText; the test
     * relies on that child being the view's input field.
     */
    private static void typeCode(PhoneLoginCodeActivity activity, String code) {
        VerifyCodeView view = activity.findViewById(R.id.verify_code_view);
        ((EditText) view.getChildAt(1)).setText(code);
    }

    @Test
    public void logsInWithTheSmsCode() {
        PhoneLoginCodeActivity activity = openStep2();
        assertEquals(str(R.string.code_send_success), ShadowToast.getTextOfLatestToast());
        // The phone is shown masked: seven asterisks then 0001, the last four digits of
        // 13800000001.
        assertEquals(str(R.string.code_already_send_to) + "*******0001",
                text(activity, R.id.tv_phone_login_verify_already_send));
        // The resend countdown is visible right after the code is sent.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_after_again_send).getVisibility());

        typeCode(activity, server.lastSmsCode(PHONE));
        click(activity, R.id.btn_phone_login_verify);
        TestSupport.waitFor(activity::isFinishing);

        assertLoggedIn(PHONE);
        // A code login finishes the phone screen and the login screen, not only the code screen.
        assertTrue(step1.isFinishing());
        assertTrue(login.isFinishing());
    }

    @Test
    public void aCodeReplyWithoutDataStillStartsTheCountdown() throws Exception {
        // This first step runs against the real test backend; only the code screen's own request
        // goes to the bare stub.
        type(step1, R.id.et_phone_login_phone, PHONE);
        click(step1, R.id.btn_phone_login_next);
        withBareSuccess(() -> {
            PhoneLoginCodeActivity step2 = launch(PhoneLoginCodeActivity.class, next(PhoneLoginCodeActivity.class)).get();
            TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(View.VISIBLE, step2.findViewById(R.id.tv_after_again_send).getVisibility());
            // Accepts any count of seconds, since the exact value depends on how far the countdown
            // has ticked.
            assertTrue(text(step2, R.id.tv_again_send_time).matches("\\d+s"));
        });
    }

    @Test
    public void phoneIsCheckedBeforeTheCodeScreen() {
        // Empty phone is checked first, then format; "12345678901" has eleven digits yet still
        // fails.
        clickSees(step1, R.id.btn_phone_login_next, R.string.pls_input_mobile_phone);
        type(step1, R.id.et_phone_login_phone, "12345678901");
        clickSees(step1, R.id.btn_phone_login_next, R.string.phone_format_error);
        // No activity is started while the phone is invalid.
        assertEquals(null, shadowOf(step1).getNextStartedActivity());
    }

    @Test
    public void incompleteOrWrongCodeIsRefusedAndCodeCanBeResent() {
        PhoneLoginCodeActivity activity = openStep2();
        // Three digits are not a complete code and get input_code without a request.
        typeCode(activity, "123");
        clickSees(activity, R.id.btn_phone_login_verify, R.string.input_code);

        String sent = server.lastSmsCode(PHONE);
        // Picks a six-digit code that is sure to differ from the one sent, so the server refuses
        // it.
        typeCode(activity, sent.equals("000000") ? "111111" : "000000");
        click(activity, R.id.btn_phone_login_verify);
        TestSupport.waitFor(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        // Advancing the main looper 61 seconds runs past the 60-second countdown, after which the
        // label offers a resend.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(str(R.string.again_send), text(activity, R.id.tv_again_send_time));
        // The resend goes to the backend again and brings another success toast.
        clickForToast(activity, R.id.tv_again_send_time);
        assertEquals(str(R.string.code_send_success), ShadowToast.getTextOfLatestToast());
    }
}
