/*
 * Exercises the forgot-password screen against the test backend held by ScreenTestBase; each test
 * reaches ForgetPwdActivity by clicking the login screen's forget link and launching from the
 * intent that click started. A phone is typed, a code requested, and the test waits for the toast
 * the backend's answer brings; the code the server recorded for that phone is then typed back with
 * a new password. Tests cover the full reset, the order in which form checks report, a success
 * reply with no data, and an unregistered phone.
 */
package com.evnenia.superbean.account;

import com.evnenia.superbean.Bean.UserBean;
import com.evnenia.superbean.R;
import com.evnenia.superbean.ScreenTestBase;
import com.evnenia.superbean.TestSupport;
import com.evnenia.superbean.activity.ForgetPwdActivity;
import com.evnenia.superbean.activity.LoginNewActivity;
import com.evnenia.superbean.http.HttpProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.evnenia.superbean.account.AccountTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ForgetPwdActivityTest extends ScreenTestBase {

    /**
     * Registered by setUp with password abc123; the other numbers in these tests are either
     * malformed or unknown to the server.
     */
    private static final String PHONE = "13800000001";
    private ForgetPwdActivity activity;

    @Before
    public void setUp() {
        server.createUser(PHONE, "abc123");
        LoginNewActivity login = launch(LoginNewActivity.class, null).get();
        click(login, R.id.tv_login_forget_pwd);
        // Launching from the intent the link started keeps the test on the path a user takes from
        // the login screen.
        activity = launch(ForgetPwdActivity.class, next(ForgetPwdActivity.class)).get();
    }

    /**
     * Types the phone and clicks get-code, returning only once the reply's toast has appeared, so
     * callers can read that toast and the button label at once.
     */
    private void requestCode(String phone) {
        type(activity, R.id.et_forgetpwd_phone, phone);
        clickForToast(activity, R.id.tv_forgetpwd_get_code);
    }

    @Test
    public void resetsThePasswordWithTheSmsCode() {
        requestCode(PHONE);
        assertEquals(str(R.string.code_send_success), ShadowToast.getTextOfLatestToast());
        // The get-code label turns into a 60-second countdown right after a successful send.
        assertEquals("60s", text(activity, R.id.tv_forgetpwd_get_code));

        // Uses the code the server recorded for this phone, so the test never depends on a fixed
        // code value.
        type(activity, R.id.et_forgetpwd_code, server.lastSmsCode(PHONE));
        type(activity, R.id.et_forgetpwd_pwd, "xyz789");
        click(activity, R.id.btn_forgetpwd_affirm_admend);
        // The screen closes on success, so waiting for isFinishing is how the test knows the reset
        // reply came back.
        TestSupport.waitFor(activity::isFinishing);
        assertEquals(str(R.string.amend_success), ShadowToast.getTextOfLatestToast());

        // The new password now logs in.
        reply(UserBean.class, answer -> new HttpProxy().login(PHONE, "xyz789", answer));
    }

    @Test
    public void formIsCheckedInOrder() {
        // Each click reports only the first failing rule, in this order: empty phone, a ten-digit
        // phone, no code requested yet, empty code, a code other than the one sent, then the
        // password "123456".
        clickSees(activity, R.id.tv_forgetpwd_get_code, R.string.pls_input_mobile_phone);
        type(activity, R.id.et_forgetpwd_phone, "1380000000");
        clickSees(activity, R.id.tv_forgetpwd_get_code, R.string.phone_format_error);
        // The affirm button checks the phone format first, so it shows the same error as get-code.
        clickSees(activity, R.id.btn_forgetpwd_affirm_admend, R.string.phone_format_error);
        type(activity, R.id.et_forgetpwd_phone, PHONE);
        clickSees(activity, R.id.btn_forgetpwd_affirm_admend, R.string.pls_get_code);

        requestCode(PHONE);
        clickSees(activity, R.id.btn_forgetpwd_affirm_admend, R.string.input_code);
        type(activity, R.id.et_forgetpwd_code, "12345");
        // A code other than the one just sent is refused with pls_input_right_code.
        clickSees(activity, R.id.btn_forgetpwd_affirm_admend, R.string.pls_input_right_code);
        type(activity, R.id.et_forgetpwd_code, server.lastSmsCode(PHONE));
        type(activity, R.id.et_forgetpwd_pwd, "123456");
        clickSees(activity, R.id.btn_forgetpwd_affirm_admend, R.string.pls_input_pwd_format);
        // None of the failed checks closed the screen.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aCodeReplyWithoutDataStillStartsTheCountdown() throws Exception {
        // The stub answers with status 0 and no data, so this checks the countdown starts from the
        // status alone.
        withBareSuccess(() -> requestCode(PHONE));
        assertEquals("60s", text(activity, R.id.tv_forgetpwd_get_code));
    }

    @Test
    public void unknownPhoneGetsTheServerMessage() {
        requestCode("13700000009");
        // The toast carries the server's own message rather than a string resource, and the label
        // stays get_code because no countdown began.
        assertEquals("This phone number is not registered", ShadowToast.getTextOfLatestToast());
        assertEquals(str(R.string.get_code), text(activity, R.id.tv_forgetpwd_get_code));
    }
}
