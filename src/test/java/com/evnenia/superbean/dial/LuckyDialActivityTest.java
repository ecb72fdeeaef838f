/*
 * Checks the wheel screen against the test backend: the bean label, the new-hand progress, the
 * start button's picture, paid and free spins, refusals, and the logged-out and expired-token
 * cases. Each test sets the backend state first, forces the wheel's landing position where needed,
 * launches the activity and waits for its prize icons before tapping. The start button's picture
 * is compared by the resource it was created from, which tells a lucky-chance spin from a paid
 * one.
 */
package com.evnenia.superbean.dial;

import android.app.Dialog;

import com.evnenia.superbean.R;
import com.evnenia.superbean.ScreenTestBase;
import com.evnenia.superbean.TestSupport;
import com.evnenia.superbean.activity.LoginNewActivity;
import com.evnenia.superbean.activity.LuckyDialActivity;
import com.evnenia.superbean.utils.PreferenceHelper;
import com.evnenia.superbean.view.dialog.DialBeanPrizeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.evnenia.superbean.dial.DialTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LuckyDialActivityTest extends ScreenTestBase {

    private LuckyDialActivity activity;

    private void open() {
        activity = launch(LuckyDialActivity.class, null).get();
        waitForWheel(activity);
    }

    private int buttonImage() {
        return shadowOf(goButton(activity).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void wheelShowsPrizesBeansAndProgress() {
        TestSupport.logIn(server, PHONE);
        server.setBeans(PHONE, 12500);
        open();
        // 12500 beans display as 1.25W, that is 12500 / 10000 = 1.25.
        TestSupport.waitFor(() -> "1.25W".equals(text(activity, R.id.tv_luckydail_bean)));
        assertEquals("0/5", text(activity, R.id.ctv_zhuanpan_surprise_bean));
        assertEquals(R.mipmap.zhuanpan_kscj, buttonImage());
    }

    @Test
    public void spinUsesLuckyChanceAndShowsBeanPrize() {
        TestSupport.logIn(server, PHONE);
        server.setBeans(PHONE, 100);
        server.setLuckyChances(PHONE, 1);
        server.forceWheel(1);
        open();
        // With a lucky chance stored, the button switches to the lucky-draw picture once the wheel
        // loads.
        TestSupport.waitFor(() -> buttonImage() == R.mipmap.zhuanpan_lucky_cj);
        spin(activity);
        Dialog prize = ShadowDialog.getLatestDialog();
        assertTrue(prize instanceof DialBeanPrizeDialog);
        assertEquals("恭喜你获得30豆,", text(prize, R.id.tv_zhuanpan_bean_prize_num));
        // The spin uses the chance instead of beans: 100 + 30 = 130 with no chances left, and the
        // button goes back to the paid picture.
        assertEquals(0, server.luckyChances(PHONE));
        assertEquals(130, server.beans(PHONE));
        waitForBeans(activity, server);
        TestSupport.waitFor(() -> buttonImage() == R.mipmap.zhuanpan_kscj);
    }

    @Test
    public void paidDrawCostsBeansAndShowsItsPrize() {
        TestSupport.logIn(server, PHONE);
        server.setBeans(PHONE, 100);
        server.forceWheel(8);
        open();
        waitForBeans(activity, server);
        spin(activity);
        assertEquals("恭喜你获得10豆,", text(ShadowDialog.getLatestDialog(), R.id.tv_zhuanpan_bean_prize_num));
        // 100 beans minus the 20-bean spin cost plus the 10-bean prize leaves 90.
        assertEquals(90, server.beans(PHONE));
        waitForBeans(activity, server);
    }

    @Test
    public void surpriseBeanPrizeAdvancesTheNewHandProgress() {
        TestSupport.logIn(server, PHONE);
        server.setBeans(PHONE, 100);
        server.forceWheel(2);
        open();
        waitForBeans(activity, server);
        spin(activity);
        // Position 2 moves the new-hand progress from 0/5 to 1/5.
        TestSupport.waitFor(() -> "1/5".equals(text(activity, R.id.ctv_zhuanpan_surprise_bean)));
        waitForBeans(activity, server);
    }

    @Test
    public void noChanceAndTooFewBeansIsRefused() {
        TestSupport.logIn(server, PHONE);
        server.setBeans(PHONE, 5);
        open();
        waitForBeans(activity, server);
        spin(activity);
        // 5 beans is under the 20-bean cost, so the spin is refused and no prize dialog follows.
        assertEquals("Not enough beans: 20 needed, 5 left", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof DialBeanPrizeDialog);
        // the start button takes a new try at once
        server.setBeans(PHONE, 25);
        server.forceWheel(5);
        // 25 beans cover the cost, so the same button spins at once and wins 20.
        spin(activity);
        assertEquals("恭喜你获得20豆,", text(ShadowDialog.getLatestDialog(), R.id.tv_zhuanpan_bean_prize_num));
    }

    @Test
    public void loggedOutTheWheelShowsButSpinAndDebrisOpenLogin() {
        open();
        // When logged out, both the start button and the debris button open the login screen
        // instead of acting.
        goButton(activity).performClick();
        assertEquals(LoginNewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.iv_luckydail_collect_debris).performClick();
        assertEquals(LoginNewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void expiredLoginClosesTheWheel() {
        // The login flags are written directly with a token the backend rejects, so the first
        // request finishes the activity with a toast.
        PreferenceHelper.setBooleanParam("is_login", true);
        PreferenceHelper.setStringParam("token", "expired-token");
        activity = launch(LuckyDialActivity.class, null).get();
        TestSupport.waitFor(() -> activity.isFinishing());
        assertEquals("Login has expired, please log in again", ShadowToast.getTextOfLatestToast());
    }
}
