/*
 * Robolectric tests of the scratch-card lobby against the backend server from ScreenTestBase. Most
 * tests log a phone in, shape the server's data, open the lobby and wait for its texts, then tap
 * views and check the started activity, the dialog or the toast. Failures come from pointing the
 * system property "superbean.backend" at a loopback address on port 1. The winners-list test sets
 * it back to server.url() before retrying.
 */
package com.evnenia.superbean.task;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evnenia.superbean.R;
import com.evnenia.superbean.ScreenTestBase;
import com.evnenia.superbean.TestSupport;
import com.evnenia.superbean.activity.GuaGuaLeActivity;
import com.evnenia.superbean.activity.GuaGuaLePrizeActivity;
import com.evnenia.superbean.activity.LoginNewActivity;
import com.evnenia.superbean.http.HttpProxy;
import com.evnenia.superbean.utils.PreferenceHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Scratch-card lobby (jobs F1, F2, F3, and F4's login rule). */
@RunWith(RobolectricTestRunner.class)
public class GuaGuaLeTest extends ScreenTestBase {

    private static final String PHONE = "13800000009";

    /**
     * Returns only once the second card slot shows "50", a value filled in from the card list, so
     * later taps and reads see the loaded lobby.
     */
    private GuaGuaLeActivity openLobby() {
        GuaGuaLeActivity a = start(GuaGuaLeActivity.class);
        TestSupport.waitFor(() -> text(a, R.id.tv_ggl_twofd).equals("50"));
        return a;
    }

    @Test
    public void lobbyShowsTheCardsAndTheUsersBeans() {
        TestSupport.logIn(server, PHONE);
        GuaGuaLeActivity a = openLobby();
        TestSupport.waitFor(() -> text(a, R.id.tv_ggl_fd).equals("50"));
        assertEquals("10", text(a, R.id.tv_ggl_onefd));
        assertEquals("--", text(a, R.id.tv_ggl_threefd));

        click(a, R.id.iv_ggl_two);
        // getNextStartedActivity takes the intent off the queue, so the null checked below belongs
        // to the third tap alone.
        assertEquals(GuaGuaLePrizeActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        click(a, R.id.iv_ggl_three); // no card in that slot
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void loggedOutCardsAndWinsOpenLoginWhileRulesShow() {
        GuaGuaLeActivity a = openLobby();
        assertEquals("0", text(a, R.id.tv_ggl_fd));

        click(a, R.id.iv_ggl_one);
        assertEquals(LoginNewActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        click(a, R.id.tv_ggl_winprize_detail);
        assertEquals(LoginNewActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        click(a, R.id.tv_ggl_gamerule);
        // Rules and winners share one dialog layout: here the rules scroll view shows and the
        // prize-detail part is gone, the reverse of the winners test.
        Dialog rules = ShadowDialog.getLatestDialog();
        assertTrue(rules.isShowing());
        assertEquals(View.VISIBLE, rules.findViewById(R.id.nsv_ggl_gamerule).getVisibility());
        assertEquals(View.GONE, rules.findViewById(R.id.ll_ggl_prizedetail).getVisibility());
        rules.findViewById(R.id.iv_ggl_dialog_close).performClick();
        assertFalse(rules.isShowing());
    }

    @Test
    public void winnersListLoadsTheNextPageWhenScrolledToTheEndAgainAfterAFailure() throws Exception {
        TestSupport.logIn(server, PHONE);
        server.setBeans(PHONE, 100000);
        // Plays cards through HttpProxy until 13 results have a type other than 0, keeping the
        // last win's name. 13 is more than the first page of 10 rows, so the list needs a second
        // page.
        int wins = 0;
        String latest = null;
        while (wins < 13) {
            String reply = replyText(answer -> new HttpProxy().getGuaGuaLePrize(1, answer));
            JSONObject prize = new JSONObject(reply).getJSONObject("data");
            if (prize.getInt("type") != 0) {
                wins++;
                latest = prize.getString("name");
            }
        }
        GuaGuaLeActivity a = openLobby();

        click(a, R.id.tv_ggl_winprize_detail);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_ggl_prizedetail).getVisibility());
        RecyclerView rv = dialog.findViewById(R.id.rv_ggl_prizedetail);
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 10);
        layOut(rv, 300, 100);
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        // The first row must hold the most recent win, and its time must be two digits, a dash,
        // two digits, a space and a two-digit hour:minute.
        assertEquals(latest, text(row, R.id.tv_guaguale_prizename));
        assertTrue(text(row, R.id.tv_guaguale_prizetime).matches("\\d\\d-\\d\\d \\d\\d:\\d\\d"));

        // Scrolling to the end asks for the next page from a dead address, which must end in the
        // network-failure toast. The real server is restored before the retry.
        System.setProperty("superbean.backend", "http://127.0.0.1:1");
        rv.scrollBy(0, 5000);
        TestSupport.waitToast(a.getString(R.string.network_request_failed));
        System.setProperty("superbean.backend", server.url());
        // a little back up and down to the end again: the failed page is asked for again
        rv.scrollBy(0, -50);
        rv.scrollBy(0, 5000);
        // A copy is needed because wins changes in the loop, and a lambda may capture only
        // effectively final locals. All 13 rows must arrive: 10 plus 3 from the second page.
        int total = wins;
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == total);
    }

    @Test
    public void beansFromTenThousandAreShownInWan() {
        TestSupport.logIn(server, PHONE);
        server.setBeans(PHONE, 25000);
        GuaGuaLeActivity a = openLobby();
        // 25000 beans divided by 10000 gives 2.5, shown with a W suffix.
        TestSupport.waitFor(() -> text(a, R.id.tv_ggl_fd).equals("2.5W"));
    }

    @Test
    public void listFailureToastsAndCardTapsWaitForTheList() {
        TestSupport.logIn(server, PHONE);
        System.setProperty("superbean.backend", "http://127.0.0.1:1");
        GuaGuaLeActivity a = start(GuaGuaLeActivity.class);
        String failed = a.getString(R.string.network_request_failed);
        // After the list fails, a card tap starts nothing, and the bean count stays "0" although a
        // user is logged in.
        TestSupport.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        click(a, R.id.iv_ggl_one);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("0", text(a, R.id.tv_ggl_fd));
    }

    @Test
    public void expiredSessionClosesTheLobby() {
        TestSupport.logIn(server, PHONE);
        // Replaces the saved token after login, so the screen must finish and show the
        // expired-login toast.
        PreferenceHelper.setStringParam("token", "expired");
        GuaGuaLeActivity a = openLobby();
        TestSupport.waitFor(a::isFinishing);
        assertEquals("Login has expired, please log in again", ShadowToast.getTextOfLatestToast());
    }
}
