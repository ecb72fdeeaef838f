/*
 * Shared fixtures for the wheel tests: one test phone number, piece counts written straight to the
 * backend, and ways to reach and drive the wheel view. The wheel's pan and start button are found
 * by child position inside wheelSurfView, with the pan at 0 and the button at 1, so these helpers
 * depend on that child order. Waits poll until the screen matches the backend or a dialog closes.
 */
package com.evnenia.superbean.dial;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evnenia.superbean.R;
import com.evnenia.superbean.TestSupport;
import com.evnenia.superbean.activity.LuckyDialActivity;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import beanserver.BackendServer;

import static android.os.Looper.getMainLooper;
import static com.evnenia.superbean.TestSupport.text;
import static org.robolectric.Shadows.shadowOf;

/** Helpers shared by the wheel tests. */
final class DialTestSupport {

    static final String PHONE = "13800000001";

    private DialTestSupport() { }

    /**
     * Sets all nine pieces, ids 101 to 109, from counts in order. Pieces past the end of counts
     * are set to zero, and counts past the ninth are ignored. For example, owns(server, 2, 1)
     * gives 101 two, 102 one and the rest zero.
     */
    static void owns(BackendServer server, int... counts) {
        for (int i = 0; i < 9; i++) {
            server.setDebris(PHONE, 101 + i, i < counts.length ? counts[i] : 0);
        }
    }

    static ImageView goButton(LuckyDialActivity activity) {
        return (ImageView) ((ViewGroup) activity.findViewById(R.id.wheelSurfView)).getChildAt(1);
    }

    /** Waits until the wheel draws its ten prize pictures (its pan's icons). */
    static void waitForWheel(LuckyDialActivity activity) {
        View pan = ((ViewGroup) activity.findViewById(R.id.wheelSurfView)).getChildAt(0);
        TestSupport.waitFor(() -> {
            try {
                // The pan's icon list is read from its private mIcons field by reflection; if the
                // field is missing, the test fails at once instead of waiting.
                Field icons = pan.getClass().getDeclaredField("mIcons");
                icons.setAccessible(true);
                return icons.get(pan) != null && ((List<?>) icons.get(pan)).size() == 10;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Taps the wheel's start button, waits for the draw and lets the wheel turn until it stops. */
    static void spin(LuckyDialActivity activity) {
        goButton(activity).performClick();
        // The latest dialog right after the tap is taken to be the loading dialog, and its closing
        // marks the end of the draw request.
        final Dialog loading = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> !loading.isShowing());
        // Five seconds of main-looper time let the wheel finish turning and show its result.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** Waits until the wheel's bean label shows the user's beans on the backend. */
    static void waitForBeans(LuckyDialActivity activity, BackendServer server) {
        TestSupport.waitFor(() -> text(activity, R.id.tv_luckydail_bean)
                .equals(String.valueOf(server.beans(PHONE))));
    }

    /**
     * Sends a down at (150, 200) and an up 10 ms later, shifted by dx and dy. In screen
     * coordinates negative dy is upward and positive dx is rightward.
     */
    static void swipe(Dialog dialog, float dx, float dy) {
        dialog.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 200, 0));
        dialog.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 150 + dx, 200 + dy, 0));
    }
}
