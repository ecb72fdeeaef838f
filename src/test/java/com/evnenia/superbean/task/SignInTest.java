/*
 * Robolectric tests of the daily sign-in screen against the ScreenTestBase server, checking the
 * week's prize labels, the bonus total, the per-day marks and the cash the server records. open
 * waits until the seventh prize label is filled. signIn opens the screen, taps the button and
 * waits for the bonus total to change. assertSignedDays checks the marks of the first three days.
 */
package com.evnenia.superbean.task;

import android.view.View;

import com.evnenia.superbean.R;
import com.evnenia.superbean.ScreenTestBase;
import com.evnenia.superbean.TestSupport;
import com.evnenia.superbean.activity.SignInGetRedPacketActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Daily sign-in (job D1). */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends ScreenTestBase {

    private static final String PHONE = "13800000009";

    /**
     * The seven day prize labels in week order. The marked and unmarked images cover only days one
     * to three, as no test signs more than two days.
     */
    private static final int[] PRIZES = {R.id.tv_signin_one_day_prize, R.id.tv_signin_two_day_prize,
            R.id.tv_signin_three_day_prize, R.id.tv_signin_four_day_prize, R.id.tv_signin_five_day_prize,
            R.id.tv_signin_six_day_prize, R.id.tv_signin_seven_day_prize};
    private static final int[] SIGNED = {R.id.iv_signin_one_day_already, R.id.iv_signin_two_day_already,
            R.id.iv_signin_three_day_already};
    private static final int[] UNSIGNED = {R.id.iv_signin_one_day_no, R.id.iv_signin_two_day_no,
            R.id.iv_signin_three_day_no};

    private SignInGetRedPacketActivity open() {
        SignInGetRedPacketActivity a = start(SignInGetRedPacketActivity.class);
        TestSupport.waitFor(() -> text(a, R.id.tv_signin_seven_day_prize).equals("1.0元"));
        return a;
    }

    private SignInGetRedPacketActivity signIn() {
        SignInGetRedPacketActivity a = open();
        String before = text(a, R.id.tv_sign_in_amount_bonus);
        click(a, R.id.btn_sign_in);
        // Waits for any change rather than a fixed amount, so the helper fits whichever day is
        // being signed.
        TestSupport.waitFor(() -> !text(a, R.id.tv_sign_in_amount_bonus).equals(before));
        return a;
    }

    /** Days 1..n show their mark and prize; the rest (of the first three) still show "not signed". */
    private static void assertSignedDays(SignInGetRedPacketActivity a, int n) {
        for (int i = 0; i < SIGNED.length; i++) {
            // For n = 1, day one shows its mark and prize and hides its "not signed" image, while
            // days two and three show the reverse.
            int shown = i < n ? View.VISIBLE : View.GONE;
            assertEquals(shown, a.findViewById(SIGNED[i]).getVisibility());
            assertEquals(shown, a.findViewById(PRIZES[i]).getVisibility());
            assertEquals(i < n ? View.GONE : View.VISIBLE, a.findViewById(UNSIGNED[i]).getVisibility());
        }
    }

    @Test
    public void todaysSignInPaysDayOneOfTheWeek() {
        TestSupport.logIn(server, PHONE);
        SignInGetRedPacketActivity a = open();
        String[] week = {"0.1元", "0.2元", "0.3元", "0.4元", "0.5元", "0.6元", "1.0元"};
        for (int i = 0; i < 7; i++) {
            assertEquals(week[i], text(a, PRIZES[i]));
        }
        assertEquals("0.0", text(a, R.id.tv_sign_in_amount_bonus));
        assertSignedDays(a, 0);

        click(a, R.id.btn_sign_in);
        TestSupport.waitFor(() -> text(a, R.id.tv_sign_in_amount_bonus).equals("0.1"));
        assertSignedDays(a, 1);
        // The server must record 0.1 as cash; the tolerance covers double rounding.
        assertEquals(0.1, server.cash(PHONE), 1e-9);
    }

    @Test
    public void secondSignInTheSameDayIsRefusedByTheBackend() {
        TestSupport.logIn(server, PHONE);
        SignInGetRedPacketActivity a = signIn();
        click(a, R.id.btn_sign_in);
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("You have already signed in today", ShadowToast.getTextOfLatestToast());
        // The refused tap leaves both the shown total and the server's cash at day one's 0.1.
        assertEquals("0.1", text(a, R.id.tv_sign_in_amount_bonus));
        assertEquals(0.1, server.cash(PHONE), 1e-9);
    }

    @Test
    public void reopenedTheSameDayTheButtonIgnoresTaps() throws Exception {
        TestSupport.logIn(server, PHONE);
        signIn();
        SignInGetRedPacketActivity a = open();
        assertSignedDays(a, 1);
        click(a, R.id.btn_sign_in);
        // The pause gives a request sent by the tap time to be answered. No toast and unchanged
        // cash show that the tap did nothing.
        Thread.sleep(300);
        TestSupport.waitFor(() -> true);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0.1, server.cash(PHONE), 1e-9);
    }

    @Test
    public void signingOnConsecutiveDaysMarksTheStreak() {
        TestSupport.logIn(server, PHONE);
        server.advanceDays(-1); // yesterday by the backend's clock; the screen compares with the phone's
        signIn();
        server.advanceDays(1);
        SignInGetRedPacketActivity a = signIn();
        // The total is day one's 0.1 plus day two's 0.2, and two days show as signed.
        assertEquals("0.3", text(a, R.id.tv_sign_in_amount_bonus));
        assertSignedDays(a, 2);
    }

    @Test
    public void expiredSessionToastsAndCloses() {
        // There is no logIn here, so the screen opens without a session and must close with the
        // expired-login toast.
        SignInGetRedPacketActivity a = start(SignInGetRedPacketActivity.class);
        TestSupport.waitFor(a::isFinishing);
        assertEquals("Login has expired, please log in again", ShadowToast.getTextOfLatestToast());
    }
}
