/*
 * Shows four dialogs directly on a bare Activity and checks each against the test backend with the
 * user logged in. FateDialog is tested after a fate-card win is set up, ReceivePrizeDialog and
 * KnapsackDialog after all nine pieces are owned, and TestDialog only for showing. Assertions read
 * the dialog views, a popup and the backend's bean and piece counts.
 */
package com.evnenia.superbean.dial;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import com.evnenia.superbean.Bean.DialBean;
import com.evnenia.superbean.R;
import com.evnenia.superbean.ScreenTestBase;
import com.evnenia.superbean.TestSupport;
import com.evnenia.superbean.http.HttpProxy;
import com.evnenia.superbean.view.dialog.FateDialog;
import com.evnenia.superbean.view.dialog.KnapsackDialog;
import com.evnenia.superbean.view.dialog.ReceivePrizeDialog;
import com.evnenia.superbean.view.dialog.TestDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static com.evnenia.superbean.dial.DialTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** FateDialog, ReceivePrizeDialog, KnapsackDialog and TestDialog: no screen shows them, but they work when shown. */
@RunWith(RobolectricTestRunner.class)
public class UnreachedDialogsTest extends ScreenTestBase {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.logIn(server, PHONE);
        activity = launch(Activity.class, null).get();
    }

    @Test
    public void fateDialogRevealsTheDrawnCardAndTheNextTapClosesIt() {
        // a fate-card draw (activity 19) won on the wheel
        server.forceWheel(4);
        reply(DialBean.class, answer -> new HttpProxy().getDialWinData(12L, answer));
        int before = server.beans(PHONE);
        Dialog dialog = new FateDialog(activity);
        dialog.show();
        // Showing the dialog is enough to credit beans, and the wait ends when the total rises.
        TestSupport.waitFor(() -> server.beans(PHONE) > before);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The first tap reveals card three and hides the ka_3 view; a second tap on the same card
        // closes the dialog.
        dialog.findViewById(R.id.rl_chance_three).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.iv_chance_select_three).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.ka_3).getVisibility());
        dialog.findViewById(R.id.rl_chance_three).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void receivePrizeDialogClaimsTheFullSet() {
        // All nine pieces are owned once; the dialog claims them when shown, leaving piece 1 at
        // zero.
        owns(server, 1, 1, 1, 1, 1, 1, 1, 1, 1);
        Dialog dialog = new ReceivePrizeDialog(activity);
        dialog.show();
        TestSupport.waitFor(() -> "待发货".equals(text(dialog, R.id.tv_getphone_result)));
        assertEquals("恭喜你获得Bluetooth speaker奖品", text(dialog, R.id.tv_getphone_name));
        assertEquals(0, server.debris(PHONE, 101));
        dialog.findViewById(R.id.iv_getphone_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void knapsackListsTheUsersGoods() {
        owns(server, 1, 1, 1, 1, 1, 1, 1, 1, 1);
        // The prize dialog claims the set without being shown, which puts one good into the
        // backpack.
        Dialog prize = new ReceivePrizeDialog(activity);
        TestSupport.waitFor(() -> "待发货".equals(text(prize, R.id.tv_getphone_result)));
        Dialog dialog = new KnapsackDialog(activity);
        dialog.show();
        RecyclerView rv = dialog.findViewById(R.id.rv_knapsack);
        // The backpack lists 20 slots here: the first holds the good with count 1, and the next
        // one is blank.
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 20);
        layOut(rv, 400, 800);
        View first = rv.findViewHolderForLayoutPosition(0).itemView;
        assertEquals("1", text(first, R.id.tv_knapsack_pro_num));
        assertEquals("", text(rv.findViewHolderForLayoutPosition(1).itemView, R.id.tv_knapsack_pro_num));
        // Tapping a filled slot opens a popup with the good's name and description.
        first.performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        assertEquals("Bluetooth speaker", text(pop.getContentView(), R.id.tv_knapsack_pop_goodname));
        assertEquals("Prize for a full puzzle", text(pop.getContentView(), R.id.tv_knapsack_pop_goodremark));
        dialog.findViewById(R.id.iv_knapsack_close).performClick();
        assertFalse(dialog.isShowing());

        Dialog again = new KnapsackDialog(activity); // a short grid scrolled down: cells come back for blank slots
        again.show();
        RecyclerView grid = again.findViewById(R.id.rv_knapsack);
        TestSupport.waitFor(() -> grid.getAdapter().getItemCount() == 20);
        // A 100-pixel-high grid scrolled six times by 40 px, 240 px in all, rebinds recycled cells
        // to empty slots, and each of them must show no count.
        layOut(grid, 400, 100);
        for (int i = 0; i < 6; i++) {
            grid.scrollBy(0, 40);
            layOut(grid, 400, 100);
        }
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertEquals("", text(grid.getChildAt(i), R.id.tv_knapsack_pro_num));
        }
    }

    @Test
    public void testDialogShows() {
        Dialog dialog = new TestDialog(activity);
        dialog.show();
        assertTrue(dialog.isShowing());
    }
}
