/*
 * Runs the three games a wheel spin can open, each reached by forcing the wheel onto a position
 * and spinning with 200 beans on the backend. Tests drive the game dialogs with taps and swipes,
 * and step or idle the main looper so clocks and card flips run. They then compare toasts and the
 * backend's bean total with the expected outcome. Some steps pass real time with Thread.sleep
 * before idling the looper, so the work due by then runs.
 */
package com.evnenia.superbean.dial;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnenia.superbean.R;
import com.evnenia.superbean.ScreenTestBase;
import com.evnenia.superbean.TestSupport;
import com.evnenia.superbean.activity.LuckyDialActivity;
import com.evnenia.superbean.view.dialog.ChallengeTensecondDialog;
import com.evnenia.superbean.view.dialog.DirectionDialog;
import com.evnenia.superbean.view.dialog.FateTwoDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static com.evnenia.superbean.dial.DialTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The games the wheel opens: fate cards (4/7), the ten-second challenge (6), the direction game (3). */
@RunWith(RobolectricTestRunner.class)
public class MiniGamesTest extends ScreenTestBase {

    private LuckyDialActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.logIn(server, PHONE);
        server.setBeans(PHONE, 200);
    }

    /** Opens the wheel, spins it onto the position and returns the game dialog it shows. */
    private Dialog spinOnto(int position) {
        server.forceWheel(position);
        activity = launch(LuckyDialActivity.class, null).get();
        waitForWheel(activity);
        spin(activity);
        // Waiting for the bean label ensures the spin's cost is on screen before the game is
        // played.
        waitForBeans(activity, server);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void fateCardFlipsToTheDrawnPrizeAndAddsBeans() {
        Dialog dialog = spinOnto(4);
        assertTrue(dialog instanceof FateTwoDialog);
        int before = server.beans(PHONE);
        // Two seconds of looper time pass before a card is tapped.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        dialog.findViewById(R.id.rl_chance_two).performClick();
        TestSupport.waitFor(() -> dialog.findViewById(R.id.iv_chance_select_two).getVisibility() == View.VISIBLE);
        // The drawn prize is credited on the backend when the card flips.
        assertTrue(server.beans(PHONE) > before);
        waitForBeans(activity, server);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After the flip, a tap on another card closes the dialog.
        dialog.findViewById(R.id.rl_chance_one).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void fateCardFlipsWhenItsPictureCannotBeLoaded() throws InterruptedException {
        Dialog dialog = spinOnto(4);
        int before = server.beans(PHONE);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        dialog.findViewById(R.id.rl_chance_two).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        // the draw is made (its reply waits for the main looper), then its picture can't be fetched
        for (int i = 0; i < 1000 && server.beans(PHONE) == before; i++) {
            Thread.sleep(10);
        }
        // Points the app at a closed local port, so requests from here on fail, including the
        // fetch of the drawn card's picture.
        System.setProperty("superbean.backend", "http://127.0.0.1:1");
        TestSupport.waitFor(() -> !loading.isShowing());
        // The card is still marked as chosen although its picture did not load.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.iv_chance_select_two).getVisibility());
        // the wheel's bean refresh that the flip starts fails too
        TestSupport.waitToast(str(R.string.network_request_failed));
        // Restores the backend address, which as a system property is shared by the whole JVM, for
        // the tests that follow.
        System.setProperty("superbean.backend", server.url());
    }

    @Test
    public void fateCardWithoutADrawShowsTheRefusalAndAnotherCardCanBeTried() {
        // Spinning onto 8 gives a bean prize, so no fate-card draw is pending.
        spinOnto(8);
        Dialog dialog = new FateTwoDialog(activity, "19", 1);
        dialog.show();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The tap is refused with a toast, the card stays unmarked, and the loading dialog closes.
        dialog.findViewById(R.id.rl_chance_one).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> "No draw left for these cards, spin the wheel first".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, dialog.findViewById(R.id.iv_chance_select_one).getVisibility());
        assertFalse(loading.isShowing());
        // The refusal leaves the other cards tappable, and the second card starts a new request.
        dialog.findViewById(R.id.rl_chance_two).performClick();
        assertTrue(loading.isShowing());
        TestSupport.waitFor(() -> !loading.isShowing());
    }

    /** Taps start twice, then stops the clock as soon as it shows a time starting with stopAt. */
    private void playTenSecond(Dialog dialog, String stopAt) throws InterruptedException {
        View start = dialog.findViewById(R.id.mStartGame);
        // The first tap only shows the instructions; the second starts the clock.
        start.performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_challenge_operation_explain).getVisibility());
        assertEquals("开始", text(dialog, R.id.tv_challenge_goplay));
        start.performClick();
        assertEquals("停止", text(dialog, R.id.tv_challenge_goplay));
        long end = System.currentTimeMillis() + 30000;
        // Runs one looper task at a time and reads the clock after each, so the stop lands on the
        // first label starting with stopAt. It gives up after 30 s of real time.
        while (!text(dialog, R.id.mSecondTx).startsWith(stopAt) && System.currentTimeMillis() < end) {
            // one clock tick at a time, as the player watches it
            if (shadowOf(getMainLooper()).isIdle()) {
                // With no task ready, a millisecond of real time passes before checking again.
                Thread.sleep(1);
            } else {
                shadowOf(getMainLooper()).runOneTask();
            }
        }
        // The third tap stops the clock.
        start.performClick();
    }

    @Test
    public void tenSecondChallengeStoppedInTimeWinsBeans() throws Exception {
        Dialog dialog = spinOnto(6);
        assertTrue(dialog instanceof ChallengeTensecondDialog);
        int before = server.beans(PHONE);
        // A stop at 10:0x counts as in time and wins 100 beans.
        playTenSecond(dialog, "10:0");
        assertEquals("挑战成功，奖励100豆", ShadowToast.getTextOfLatestToast());
        TestSupport.waitFor(() -> server.beans(PHONE) == before + 100);
        waitForBeans(activity, server);
    }

    @Test
    public void tenSecondChallengeStoppedEarlyFails() throws Exception {
        // Stopping at 9:9x is too early, so the challenge fails.
        playTenSecond(spinOnto(6), "9:9");
        assertEquals("挑战失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tenSecondChallengeTimedOutIgnoresALateStop() throws Exception {
        // the clock runs out at 12:99 and sends that result, then the player taps stop
        playTenSecond(spinOnto(6), "12:99");
        // Two seconds of real time with the looper idled give any second result time to post its
        // toast.
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(5);
        }
        // one result only: a second would show its own toast and be refused by the backend
        // ("No play left, spin the wheel first"), the wheel's one play being used
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("挑战失败", ShadowToast.getTextOfLatestToast());
    }

    /** Starts the direction game and waits out the 3-2-1 countdown. */
    private ImageView startDirection(Dialog dialog) {
        dialog.findViewById(R.id.mStartGame).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.mDirection_two).getVisibility());
        ImageView arrow = dialog.findViewById(R.id.mSlideImg);
        TestSupport.waitFor(() -> arrow.getVisibility() == View.VISIBLE);
        return arrow;
    }

    @Test
    public void directionGameClearedIn30SwipesWinsBeans() {
        Dialog dialog = spinOnto(3);
        assertTrue(dialog instanceof DirectionDialog);
        int before = server.beans(PHONE);
        ImageView arrow = startDirection(dialog);
        // Each correct swipe advances the stage label by one, over 30 stages.
        for (int stage = 1; stage <= 30; stage++) {
            assertEquals("当前关卡：" + stage + "/30", text(dialog, R.id.mCurrentStepTx));
            int res = shadowOf(arrow.getDrawable()).getCreatedFromResId();
            // blue arrows: swipe that way; red arrows: swipe the other way
            if (res == R.mipmap.lan_shang || res == R.mipmap.hong_xia) {
                // Negative dy swipes up, positive dy down, positive dx right and negative dx left;
                // any arrow not matched by the first three cases gets a left swipe.
                swipe(dialog, 0, -100);
            } else if (res == R.mipmap.lan_xia || res == R.mipmap.hong_shang) {
                swipe(dialog, 0, 100);
            } else if (res == R.mipmap.lan_you || res == R.mipmap.hong_zuo) {
                swipe(dialog, 100, 0);
            } else {
                swipe(dialog, -100, 0);
            }
        }
        assertEquals("挑战成功", ShadowToast.getTextOfLatestToast());
        // Clearing all 30 stages credits 50 beans.
        TestSupport.waitFor(() -> server.beans(PHONE) == before + 50);
        waitForBeans(activity, server);
    }

    @Test
    public void directionGameClosedMidGameStopsItsClock() throws InterruptedException {
        Dialog dialog = spinOnto(3);
        startDirection(dialog);
        dialog.findViewById(R.id.mCloseDialogBtn).performClick();
        // The clock text is the progress bar's second child, found by position.
        TextView clock = (TextView) ((ViewGroup) dialog.findViewById(R.id.rate_progress_bar)).getChildAt(1);
        String left = clock.getText().toString();
        Thread.sleep(1500);
        shadowOf(getMainLooper()).idle();
        // The text staying unchanged over 1.5 s of real time shows that closing stopped the clock.
        assertEquals(left, clock.getText().toString());
    }

    @Test
    public void directionGameWrongSwipeFails() {
        Dialog dialog = spinOnto(3);
        startDirection(dialog);
        swipe(dialog, 0, 100);
        // A wrong swipe ends the game at once.
        assertEquals("挑战失败", ShadowToast.getTextOfLatestToast());
        // Later swipes are ignored, so the stage stays at 1.
        swipe(dialog, 0, -100);
        assertEquals("当前关卡：1/30", text(dialog, R.id.mCurrentStepTx));
    }
}
