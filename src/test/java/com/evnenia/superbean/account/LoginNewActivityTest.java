/*
 * Tests the password login screen against the test backend: typing phone and password and clicking
 * login either stores the session in PreferenceHelper and closes the screen, or shows a toast and
 * leaves it open. A successful login is checked against the server's own record of token, user id
 * and user code, and against an event captured by an Events recorder opened before the click and
 * stopped after. Input checks run before any request, and the QQ and WeChat buttons report that
 * their apps are not installed.
 */
package com.evnenia.superbean.account;

import com.evnenia.superbean.R;
import com.evnenia.superbean.ScreenTestBase;
import com.evnenia.superbean.TestSupport;
import com.evnenia.superbean.activity.LoginNewActivity;
import com.evnenia.superbean.utils.PreferenceHelper;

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
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginNewActivityTest extends ScreenTestBase {

    private LoginNewActivity activity;

    @Before
    public void setUp() {
        server.createUser("13800000001", "abc123");
        activity = launch(LoginNewActivity.class, null).get();
    }

    /**
     * Fills both fields and clicks without waiting; callers wait on isFinishing or a toast
     * depending on whether a request goes out.
     */
    private void logIn(String phone, String pwd) {
        type(activity, R.id.et_login_phone, phone);
        type(activity, R.id.et_login_pwd, pwd);
        click(activity, R.id.btn_login_login);
    }

    @Test
    public void passwordLoginStoresTheUserAndPostsLoginEvent() {
        // Recording starts before the click so the event posted on success is caught; stop() ends
        // it before contains is checked.
        Events posted = new Events();
        logIn("13800000001", "abc123");
        TestSupport.waitFor(activity::isFinishing);
        posted.stop();

        assertLoggedIn("13800000001");
        assertTrue(server.tokenValid(PreferenceHelper.getStringParam("token")));
        assertEquals(server.userId("13800000001"), PreferenceHelper.getIntParam("userid"));
        assertEquals(server.userCode("13800000001"), PreferenceHelper.getStringParam("user_code"));
        // The posted events include the value 1, the event this test treats as login.
        assertTrue(posted.contains(1));

        // The next login screen offers the stored phone number.
        ActivityController<LoginNewActivity> again = Robolectric.buildActivity(LoginNewActivity.class).setup();
        // A fresh screen built after login prefills the phone field with the stored telephone.
        assertEquals("13800000001", text(again.get(), R.id.et_login_phone));
        // The second controller is torn down inside the test since nothing else owns it.
        again.pause().stop().destroy();
    }

    @Test
    public void wrongPasswordShowsTheServerMessage() {
        logIn("13800000001", "abc999");
        // Waits for the reply's toast; afterwards the screen stays open and is_login stays false.
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong phone number or password", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(PreferenceHelper.getBooleanParam("is_login"));
    }

    @Test
    public void inputIsCheckedBeforeAnyRequest() {
        type(activity, R.id.et_login_phone, "13800000001");
        // With only the phone typed, the empty-field check fires before any format check.
        clickSees(activity, R.id.btn_login_login, R.string.phone_or_pwd_not_empty);
        // No waiting here: these toasts come from checks that run before any request, so they are
        // set when click returns.
        logIn("1380000", "abc123");
        assertEquals(str(R.string.phone_format_error), ShadowToast.getTextOfLatestToast());
        logIn("13800000001", "ab1");
        assertEquals(str(R.string.pls_input_pwd_format), ShadowToast.getTextOfLatestToast());
        // Both "ab1" and the seven letters "abcdefg" fail the format rule that "abc123" passes.
        logIn("13800000001", "abcdefg");
        assertEquals(str(R.string.pls_input_pwd_format), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void socialLoginsSayTheirAppIsNotInstalled() {
        clickSees(activity, R.id.iv_qq_login, R.string.no_install_qq);
        clickSees(activity, R.id.iv_wechat_login, R.string.no_install_wechat);
        // With the app absent, the WeChat button leaves wechat_back_type unset, so the read gives
        // 0.
        assertEquals(0, PreferenceHelper.getIntParam("wechat_back_type"));
    }
}
