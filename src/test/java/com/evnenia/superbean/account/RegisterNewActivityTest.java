/*
 * Tests registration against the test backend, reaching RegisterNewActivity from the login
 * screen's register button. A code is requested for a fresh phone, the main looper is advanced to
 * drive the get-code countdown, and the server's recorded code, a password and an existing user's
 * invite code are submitted. Success is judged by stored login state, the login screen closing and
 * the inviter's bean count rising on the server. Other tests walk the form checks in order, let
 * the countdown expire, send a data-less success reply and request a code for an already
 * registered phone.
 */
package com.evnenia.superbean.account;

import com.evnenia.superbean.R;
import com.evnenia.superbean.ScreenTestBase;
import com.evnenia.superbean.TestSupport;
import com.evnenia.superbean.activity.LoginNewActivity;
import com.evnenia.superbean.activity.RegisterNewActivity;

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

@RunWith(RobolectricTestRunner.class)
public class RegisterNewActivityTest extends ScreenTestBase {

    /**
     * Not created in setUp, so the server treats it as new unless a test registers it first.
     */
    private static final String PHONE = "13900000002";
    /**
     * Kept to check that registering also finishes the login screen that opened this one.
     */
    private LoginNewActivity login;
    private RegisterNewActivity activity;

    @Before
    public void setUp() {
        login = launch(LoginNewActivity.class, null).get();
        click(login, R.id.btn_login_register);
        activity = launch(RegisterNewActivity.class, next(RegisterNewActivity.class)).get();
    }

    private void requestCode(String phone) {
        type(activity, R.id.et_register_phone, phone);
        clickForToast(activity, R.id.tv_register_get_code);
    }

    @Test
    public void registersWithSmsCodeAndInviterCode() {
        server.createUser("13800000001", "abc123");
        // Read before registering; the test later checks only that the count rose, not by how
        // much.
        int inviterBeans = server.beans("13800000001");

        requestCode(PHONE);
        assertEquals(str(R.string.code_send_success), ShadowToast.getTextOfLatestToast());
        assertEquals("60s", text(activity, R.id.tv_register_get_code));
        // One simulated second moves the label from 60s to 59s, so it ticks once per second.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59s", text(activity, R.id.tv_register_get_code));
        ShadowToast.reset();
        click(activity, R.id.tv_register_get_code);     // ignored while counting down
        // No toast after the reset shows the click neither ran the form checks nor sent a request.
        assertEquals(0, ShadowToast.shownToastCount());

        click(activity, R.id.tv_register_service_clause);
        // The terms link is followed only as far as the intent it started; ServiceRuleActivityTest
        // covers that screen.
        next(com.evnenia.superbean.activity.ServiceRuleActivity.class);

        type(activity, R.id.et_register_code, server.lastSmsCode(PHONE));
        type(activity, R.id.et_register_pwd, "abc123");
        // The invite code is the inviter's user code as the server knows it.
        type(activity, R.id.et_register_invite_code, server.userCode("13800000001"));
        click(activity, R.id.btn_register);
        TestSupport.waitFor(activity::isFinishing);

        assertLoggedIn(PHONE);
        // Registering closes the login screen as well.
        assertTrue(login.isFinishing());
        assertTrue(server.beans("13800000001") > inviterBeans);
    }

    @Test
    public void countdownEndsWithGetCodeAgain() {
        requestCode(PHONE);
        // 61 seconds passes the whole 60-second count, so the label returns to get_code.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(str(R.string.get_code), text(activity, R.id.tv_register_get_code));
    }

    @Test
    public void formIsCheckedInOrder() {
        // Reports come in this order: empty phone, phone format, no code requested, empty code,
        // wrong code, letters-only password, the short invite code "SB1", then the terms box.
        clickSees(activity, R.id.tv_register_get_code, R.string.pls_input_mobile_phone);
        type(activity, R.id.et_register_phone, "2390000000");
        clickSees(activity, R.id.tv_register_get_code, R.string.phone_format_error);
        clickSees(activity, R.id.btn_register, R.string.phone_format_error);
        type(activity, R.id.et_register_phone, PHONE);
        clickSees(activity, R.id.btn_register, R.string.pls_get_code);

        requestCode(PHONE);
        // Once a code was requested, an empty code field gets code_cant_empty instead of
        // pls_get_code.
        clickSees(activity, R.id.btn_register, R.string.code_cant_empty);
        type(activity, R.id.et_register_code, "123");
        clickSees(activity, R.id.btn_register, R.string.pls_input_right_code);
        type(activity, R.id.et_register_code, server.lastSmsCode(PHONE));
        type(activity, R.id.et_register_pwd, "abcdef");
        clickSees(activity, R.id.btn_register, R.string.pls_input_pwd_format);
        type(activity, R.id.et_register_pwd, "abc123");
        type(activity, R.id.et_register_invite_code, "SB1");
        clickSees(activity, R.id.btn_register, R.string.pls_input_right_invite_code);
        // Clearing the invite code passes that check, so registering without an invite code is
        // allowed.
        type(activity, R.id.et_register_invite_code, "");
        // This click leaves the terms box unticked, the last check before a request would go out.
        click(activity, R.id.cb_register_service_clause);
        clickSees(activity, R.id.btn_register, R.string.pls_agree_service_terms);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aCodeReplyWithoutDataStillStartsTheCountdown() throws Exception {
        // Under the bare stub the countdown still starts from the status alone.
        withBareSuccess(() -> requestCode(PHONE));
        assertEquals("60s", text(activity, R.id.tv_register_get_code));
    }

    @Test
    public void registeredPhoneGetsTheServerMessage() {
        server.createUser(PHONE, "abc123");
        requestCode(PHONE);
        // The server's refusal text is shown as it came, and the label stays get_code since no
        // countdown began.
        assertEquals("This phone number is already registered", ShadowToast.getTextOfLatestToast());
        assertEquals(str(R.string.get_code), text(activity, R.id.tv_register_get_code));
    }
}
