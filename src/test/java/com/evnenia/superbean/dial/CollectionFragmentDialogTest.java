/*
 * Drives the lucky wheel's debris board through Robolectric against the test backend. Each test
 * logs in, opens the wheel and reaches the board either by its button or by a forced wheel prize.
 * Helpers open the board, wait for its nine-row list and lay it out so rows exist, then tap rows
 * and slots, advancing the main looper between steps. Compose steps follow a fixed order: switch
 * to compose mode, wait, pick two owned pieces, confirm, then confirm again to claim. Assertions
 * read both the board's views and the backend's per-piece counts, stored under ids 101 to 109.
 */
package com.evnenia.superbean.dial;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evnenia.superbean.R;
import com.evnenia.superbean.ScreenTestBase;
import com.evnenia.superbean.TestSupport;
import com.evnenia.superbean.activity.LuckyDialActivity;
import com.evnenia.superbean.view.dialog.CollectionFragmentDialog;
import com.evnenia.superbean.view.dialog.CollectionRuleDialog;
import com.evnenia.superbean.view.dialog.ReceivePrizeTwoDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static com.evnenia.superbean.dial.DialTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Debris: collecting pieces on the wheel, composing two of them, claiming a full set, the rules. */
@RunWith(RobolectricTestRunner.class)
public class CollectionFragmentDialogTest extends ScreenTestBase {

    /**
     * Board image views in piece order, so BOARD[i] is the picture for list row i and backend
     * piece 101 + i.
     */
    private static final int[] BOARD = {R.id.mFragment1, R.id.mFragment2, R.id.mFragment3, R.id.mFragment4,
            R.id.mFragment5, R.id.mFragment6, R.id.mFragment7, R.id.mFragment8, R.id.mFragment9};
    private LuckyDialActivity activity;

    @Before
    public void setUp() throws Exception {
        // Login and a 100-bean balance are set on the backend before launch, so the wheel loads
        // them on start.
        TestSupport.logIn(server, PHONE);
        server.setBeans(PHONE, 100);
        activity = launch(LuckyDialActivity.class, null).get();
        // Tests start only after the wheel has drawn its prize icons, so taps land on a loaded
        // wheel.
        waitForWheel(activity);
    }

    /** The dialog the wheel's "collect debris" button opens, with its pieces loaded and laid out. */
    private Dialog openBoard() {
        activity.findViewById(R.id.iv_luckydail_collect_debris).performClick();
        return loaded(ShadowDialog.getLatestDialog());
    }

    /**
     * Fails unless the latest dialog is the debris board, then waits for all nine piece rows and
     * lays the list out so that row() gets view holders instead of null.
     */
    private static Dialog loaded(Dialog dialog) {
        assertTrue(dialog instanceof CollectionFragmentDialog);
        RecyclerView rv = pieces(dialog);
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 9);
        layOut(rv, 1000, 100);
        return dialog;
    }

    private static RecyclerView pieces(Dialog dialog) {
        return dialog.findViewById(R.id.mCollectionDialogRecyclerView);
    }

    private static View row(Dialog dialog, int position) {
        // Throws NullPointerException if the row at that position has no view holder, which is the
        // case when it was not laid out.
        return pieces(dialog).findViewHolderForLayoutPosition(position).itemView;
    }

    @Test
    public void wheelDebrisPrizeAddsAPieceToTheBoard() {
        // Position 9 makes the wheel award a debris piece, after which the board is the latest
        // dialog.
        server.forceWheel(9);
        spin(activity);
        Dialog dialog = loaded(ShadowDialog.getLatestDialog());
        // The backend chooses which piece is awarded, so the loop finds the first piece with a
        // nonzero count; it relies on some piece from 101 to 109 having been credited.
        int piece = 0;
        while (server.debris(PHONE, 101 + piece) == 0) {
            piece++;
        }
        assertEquals(String.valueOf(piece + 1), text(row(dialog, piece), R.id.mFragmentNumber));
        assertEquals("x1", text(row(dialog, piece), R.id.tv_debris_num));
        assertEquals(View.GONE, row(dialog, piece).findViewById(R.id.iv_debris_mengban).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(BOARD[piece]).getVisibility());
        // The following piece, wrapping from 8 to 0 by % 9, stays hidden, so only owned pieces
        // show on the board.
        assertEquals(View.INVISIBLE, dialog.findViewById(BOARD[(piece + 1) % 9]).getVisibility());
        // The countdown must read as four digit groups with their units, the form that secondsLeft
        // parses.
        assertTrue(text(dialog, R.id.tv_activity_time).matches("\\d+天\\d+时\\d+分\\d+秒"));
    }

    @Test
    public void composeTurnsTwoPiecesIntoOne() {
        // Pieces 1 and 2 are owned once each, and pieces 3 to 9 are at zero.
        owns(server, 1, 1);
        Dialog dialog = openBoard();
        // Switching to compose mode hides the claim-full-set button.
        dialog.findViewById(R.id.mHeChengFragment).performClick();
        assertEquals(View.GONE, dialog.findViewById(R.id.mCollectionGet).getVisibility());
        // Four seconds of main-looper time pass before the slots are used.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        View confirm = dialog.findViewById(R.id.mConfirmHeChengFragment);
        // Confirming with empty slots is refused with a toast.
        confirm.performClick();
        assertEquals("请选择两块碎片", ShadowToast.getTextOfLatestToast());
        // Row 2 is piece 3, which is not owned, so the tap is refused.
        row(dialog, 2).performClick();
        assertEquals("您还没有该碎片", ShadowToast.getTextOfLatestToast());
        row(dialog, 0).performClick();
        // A second tap on piece 1 is refused because its only copy already sits in a slot.
        row(dialog, 0).performClick();
        assertEquals("您还没有该碎片", ShadowToast.getTextOfLatestToast());
        row(dialog, 1).performClick();
        // Row 0 shows x0 because the copy in the slot is counted out of the list.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("x0", text(row(dialog, 0), R.id.tv_debris_num));
        compose(dialog);
        // Two pieces go in and one comes out: the nine counts sum to 1, and piece 1 ends at zero.
        assertEquals(0, server.debris(PHONE, 101));
        int total = 0;
        for (int i = 0; i < 9; i++) {
            total += server.debris(PHONE, 101 + i);
        }
        assertEquals(1, total);
        // After the merge the same button claims the result, and the board reloads its nine rows.
        confirm.performClick();
        TestSupport.waitFor(() -> pieces(dialog).getAdapter().getItemCount() == 9);
    }

    /**
     * Runs one second of main-looper time after the tap, so work the tap posted is done before the
     * next step.
     */
    private static void tap(View view) {
        view.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps the confirm button with two pieces in the slots and waits for the merge to end. */
    private static void compose(Dialog dialog) {
        // Polls in 300 ms looper steps until the confirm button's label switches to the claim
        // text, which marks the end of the merge.
        dialog.findViewById(R.id.mConfirmHeChengFragment).performClick();
        TestSupport.waitFor(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
            return "确定领取".equals(text(dialog, R.id.mConfirmHeChengFragment));
        });
    }

    /** Composes the two pieces, tapped in this order, claims the result and waits for the reloaded list. */
    private static void composeAndClaim(Dialog dialog, int first, int second) {
        // Follows the same order as composeTurnsTwoPiecesIntoOne: compose mode, four seconds, two
        // picks, merge.
        dialog.findViewById(R.id.mHeChengFragment).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        tap(row(dialog, first));
        tap(row(dialog, second));
        compose(dialog);
        // The claim replaces the list's adapter, so the wait compares adapter identity rather than
        // item count, which is nine both before and after.
        RecyclerView.Adapter<?> before = pieces(dialog).getAdapter();
        dialog.findViewById(R.id.mConfirmHeChengFragment).performClick();
        TestSupport.waitFor(() -> pieces(dialog).getAdapter() != before);
        // The new adapter's rows need a fresh layout before row() can reach them.
        layOut(pieces(dialog), 1000, 100);
    }

    private static long secondsLeft(Dialog dialog) {
        // Splitting on runs of non-digits yields days, hours, minutes and seconds, and split drops
        // the empty string after the last unit. For example, groups 1, 2, 3, 4 give
        // ((1*24+2)*60+3)*60+4 = 93784 seconds.
        long[] parts = Arrays.stream(text(dialog, R.id.tv_activity_time).split("\\D+")).mapToLong(Long::parseLong).toArray();
        return ((parts[0] * 24 + parts[1]) * 60 + parts[2]) * 60 + parts[3];
    }

    @Test
    public void countdownKeepsOneSecondPerSecondAfterAClaim() throws InterruptedException {
        owns(server, 1, 1);
        Dialog dialog = openBoard();
        composeAndClaim(dialog, 0, 1);
        long before = secondsLeft(dialog);
        // Real time passes while the looper is paused, then idle() runs the ticks due by then. The
        // 2 to 4 window over 3 seconds allows for jitter but rejects a count running at double
        // rate.
        Thread.sleep(3000);
        shadowOf(getMainLooper()).idle();
        long passed = before - secondsLeft(dialog);
        assertTrue("counted " + passed + " s in 3 s", passed >= 2 && passed <= 4);
    }

    @Test
    public void countdownStopsWhileTheBoardIsClosedAndGoesOnWhenItIsShownAgain() throws InterruptedException {
        Dialog dialog = openBoard();
        // Closing hides the board without discarding it, so its views can still be read and it can
        // be shown again.
        dialog.findViewById(R.id.mCloseDialogBtn).performClick();
        Thread.sleep(1500);
        shadowOf(getMainLooper()).idle();
        long closed = secondsLeft(dialog);
        Thread.sleep(1500);
        shadowOf(getMainLooper()).idle();
        // No time is counted while the board is hidden, and counting resumes once it is shown
        // again.
        assertEquals(closed, secondsLeft(dialog));
        dialog.show();
        Thread.sleep(3000);
        shadowOf(getMainLooper()).idle();
        long passed = closed - secondsLeft(dialog);
        assertTrue("counted " + passed + " s in 3 s", passed >= 2 && passed <= 4);
    }

    @Test
    public void lastPickedPieceCanBePickedAgainAfterAClaim() {
        // Piece 1 is owned twice and piece 2 once.
        owns(server, 2, 1);
        Dialog dialog = openBoard();
        // Picks piece 2 first, then piece 1, so piece 1 is the last one picked. One of its two
        // copies is spent, leaving x1, and the reloaded board lets that copy be picked again, down
        // to x0.
        composeAndClaim(dialog, 1, 0);
        assertEquals("x1", text(row(dialog, 0), R.id.tv_debris_num));
        tap(row(dialog, 0));
        assertEquals("x0", text(row(dialog, 0), R.id.tv_debris_num));
    }

    @Test
    public void composeSendsThePiecesShownInTheSlots() {
        // Pieces 1, 2 and 4 are owned once, and piece 3 is owned twice.
        owns(server, 1, 1, 2, 1);
        Dialog dialog = openBoard();
        dialog.findViewById(R.id.mHeChengFragment).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        tap(row(dialog, 0));
        tap(row(dialog, 1));
        // Tapping the left slot empties it, returning piece 1, and the next pick fills it.
        tap(dialog.findViewById(R.id.iv_hecheng_zuokuang));
        tap(row(dialog, 2));
        // The right slot is emptied the same way, returning piece 2 before piece 4 is picked.
        tap(dialog.findViewById(R.id.iv_hecheng_youkuang));
        tap(row(dialog, 3));
        compose(dialog);
        // slots show pieces 3 (left, owned twice) and 4; the cleared pieces 1 and 2 stay
        assertEquals(1, server.debris(PHONE, 101));
        assertEquals(1, server.debris(PHONE, 102));
        assertEquals(1, server.debris(PHONE, 103));
    }

    @Test
    public void fullSetIsClaimedForThePrize() {
        // Only three of the nine pieces are owned, so the claim is refused with a toast.
        owns(server, 1, 1, 1);
        Dialog board = openBoard();
        board.findViewById(R.id.mCollectionGet).performClick();
        TestSupport.waitFor(() -> "Collect all 9 pieces first".equals(ShadowToast.getTextOfLatestToast()));
        // Now all nine are owned, piece 9 twice. The claim spends one of each, leaving piece 9 at
        // one.
        owns(server, 1, 1, 1, 1, 1, 1, 1, 1, 2);
        board.findViewById(R.id.mCollectionGet).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ReceivePrizeTwoDialog);
        Dialog prize = ShadowDialog.getLatestDialog();
        assertEquals("奖品名称：Bluetooth speaker", text(prize, R.id.tv_prize_name));
        assertEquals("待发货", text(prize, R.id.tv_getphone_result));
        assertEquals(1, server.debris(PHONE, 109));
        // Tapping the status text closes the prize dialog.
        prize.findViewById(R.id.tv_getphone_result).performClick();
        assertFalse(prize.isShowing());
    }

    @Test
    public void rulesFollowTheMode() {
        Dialog board = openBoard();
        // The rules dialog's title depends on whether the board is in compose mode.
        board.findViewById(R.id.mCollectionRule).performClick();
        Dialog rules = ShadowDialog.getLatestDialog();
        assertTrue(rules instanceof CollectionRuleDialog);
        assertEquals("集碎片规则", text(rules, R.id.tv_fragment_rule_title));
        rules.findViewById(R.id.close_rule).performClick();
        assertFalse(rules.isShowing());
        board.findViewById(R.id.mHeChengFragment).performClick();
        board.findViewById(R.id.mCollectionRule).performClick();
        rules = ShadowDialog.getLatestDialog();
        assertEquals("合成规则", text(rules, R.id.tv_fragment_rule_title));
        // In compose mode the fourth rule line is hidden.
        assertEquals(View.GONE, rules.findViewById(R.id.tv_rule_four).getVisibility());
    }
}
