/*
 * Robolectric tests, with native graphics, cover the scratch-card lobby and card screens against
 * the server's bean count for PHONE. openFirstCard waits for the lobby's first card price of 10,
 * taps it and starts the card screen from the intent the lobby issued. scratch puts a finger down
 * to start the draw, waits for the prize picture, then rubs the whole card with move events, after
 * which a result dialog shows one of the PRIZE_BEANS texts. Each draw costs 10 beans and adds the
 * prize's beans, so the expected balance is tracked from 50. Too few beans or a rejected token
 * stop the draw with a toast.
 */
package com.evnenia.superbean.task;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.evnenia.superbean.R;
import com.evnenia.superbean.ScreenTestBase;
import com.evnenia.superbean.TestSupport;
import com.evnenia.superbean.activity.GuaGuaLeActivity;
import com.evnenia.superbean.activity.GuaGuaLePrizeActivity;
import com.evnenia.superbean.utils.PreferenceHelper;
import com.evnenia.superbean.view.dialog.GuaGuaLeAgainDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opening and scratching a card (jobs F4, F5). Real pixels are needed to erase the cover, hence
 * native graphics. The prize pictures come from the backend stand-in through the app's setting.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuaGuaLeScratchTest extends ScreenTestBase {

    private static final String PHONE = "13800000009";

    /**
     * Maps each result text the dialog may show to the beans it adds; a text not in the map fails
     * the test, and prizes that are not beans add 0.
     */
    private static final Map<String, Integer> PRIZE_BEANS = new HashMap<>();

    static {
        PRIZE_BEANS.put("Thanks for playing", 0);
        PRIZE_BEANS.put("恭喜获得20 beans", 20);
        PRIZE_BEANS.put("恭喜获得100 beans", 100);
        PRIZE_BEANS.put("恭喜获得Bean cup", 0);
    }

    private GuaGuaLePrizeActivity openFirstCard(GuaGuaLeActivity lobby) {
        // The price label reads "10" only once the lobby has loaded its data, so the tap waits for
        // it.
        TestSupport.waitFor(() -> text(lobby, R.id.tv_ggl_onefd).equals("10"));
        click(lobby, R.id.iv_ggl_one);
        Intent intent = shadowOf(lobby).getNextStartedActivity();
        // The lobby's own intent is reused so the card screen gets the extras it would get in the
        // app.
        return start(GuaGuaLePrizeActivity.class, intent);
    }

    /**
     * True only for a bitmap drawable that holds a bitmap; a drawable of any other type does not
     * count.
     */
    private static boolean hasBitmap(ImageView view) {
        Drawable d = view.getDrawable();
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null;
    }

    private static void touch(View card, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same instant; the event is recycled after dispatch
        // because obtain takes it from a pool.
        MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
        card.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Puts a finger on the card, waits for the drawn prize to lie under it, then rubs it all over. */
    private static void scratch(GuaGuaLePrizeActivity p) {
        View card = p.findViewById(R.id.scratch_card_view);
        int w = card.getWidth();
        int h = card.getHeight();
        // A zero size means the card was never laid out and the rubbing below would cover nothing.
        assertTrue(w > 0 && h > 0);
        // The first touch starts the draw; the prize picture has to be in place before rubbing so
        // the erased cover reveals it.
        touch(card, MotionEvent.ACTION_DOWN, 2, 2);
        TestSupport.waitFor(() -> hasBitmap(p.findViewById(R.id.iv_ggl_prize_photo)));
        // Sweeps from left to right every 15 pixels down; e.g. h = 100 gives y = 0, 15, ..., 90,
        // seven sweeps of two moves each, and the UP at the far corner ends the gesture.
        for (int y = 0; y <= h; y += 15) {
            touch(card, MotionEvent.ACTION_MOVE, 0, y);
            touch(card, MotionEvent.ACTION_MOVE, w, y);
        }
        touch(card, MotionEvent.ACTION_UP, w, h);
    }

    @Test
    public void scratchingRevealsTheDrawnPrizeAndAgainDrawsAnew() {
        TestSupport.logIn(server, PHONE);
        GuaGuaLeActivity lobby = start(GuaGuaLeActivity.class);
        GuaGuaLePrizeActivity p = openFirstCard(lobby);
        ImageView firstPrize = p.findViewById(R.id.iv_ggl_prize_one);
        // A GradientDrawable is not the prize picture, so waiting past it means the prize pictures
        // from the app's setting have loaded.
        TestSupport.waitFor(() -> firstPrize.getDrawable() != null
                && !(firstPrize.getDrawable() instanceof GradientDrawable));

        int beans = 50;
        for (int round = 1; round <= 2; round++) {
            scratch(p);
            TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof GuaGuaLeAgainDialog
                    && ShadowDialog.getLatestDialog().isShowing());
            Dialog result = ShadowDialog.getLatestDialog();
            String shown = text(result, R.id.tv_ggl_again_content);
            assertTrue(shown, PRIZE_BEANS.containsKey(shown));
            // Each round costs 10 and adds the shown prize; e.g. a 20-bean prize from 50 gives 50
            // - 10 + 20 = 60, which both the server and the lobby's label must show.
            beans = beans - 10 + PRIZE_BEANS.get(shown);
            assertEquals(beans, server.beans(PHONE));
            String expected = String.valueOf(beans);
            TestSupport.waitFor(() -> text(lobby, R.id.tv_ggl_fd).equals(expected));
            // Round 1 taps again to draw a new card on the same screen; round 2 taps back, which
            // must close the card screen.
            result.findViewById(round == 1 ? R.id.tv_ggl_again : R.id.tv_ggl_again_back).performClick();
            assertFalse(result.isShowing());
        }
        assertTrue(p.isFinishing());
    }

    @Test
    public void drawRefusedForTooFewBeansShowsItsMsgAndRevealsNothing() {
        TestSupport.logIn(server, PHONE);
        // 5 beans is below the 10-bean price, so the draw is refused with the server's message
        // naming both numbers.
        server.setBeans(PHONE, 5);
        GuaGuaLePrizeActivity p = openFirstCard(start(GuaGuaLeActivity.class));
        View card = p.findViewById(R.id.scratch_card_view);
        TestSupport.waitFor(() -> ((ImageView) p.findViewById(R.id.iv_ggl_prize_one)).getDrawable() != null);
        touch(card, MotionEvent.ACTION_DOWN, 2, 2);
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Not enough beans: 10 needed, 5 left", ShadowToast.getTextOfLatestToast());
        touch(card, MotionEvent.ACTION_UP, card.getWidth(), card.getHeight());
        // After the refusal no prize picture is set, no dialog was ever shown, and the card screen
        // stays open.
        assertFalse(hasBitmap(p.findViewById(R.id.iv_ggl_prize_photo)));
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(p.isFinishing());
    }

    @Test
    public void expiredSessionClosesTheCard() {
        TestSupport.logIn(server, PHONE);
        // Overwriting the saved token after login makes the server reject the card's request; the
        // activityId extra is set by hand since the lobby is not used.
        PreferenceHelper.setStringParam("token", "expired");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuaGuaLePrizeActivity.class);
        intent.putExtra("activityId", 1);
        GuaGuaLePrizeActivity p = start(GuaGuaLePrizeActivity.class, intent);
        TestSupport.waitFor(p::isFinishing);
        assertEquals("Login has expired, please log in again", ShadowToast.getTextOfLatestToast());
    }
}
