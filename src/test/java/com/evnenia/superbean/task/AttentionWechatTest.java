/*
 * Robolectric tests cover the screen that grants beans for a correct code, checked through both
 * the screen and the server's bean count for PHONE. open waits until the screen has heard from the
 * server and shows either the code-entry block or the already-received block. submit types a code
 * and taps the claim button, and balloon waits for the result dialog. The server starts the user
 * at 50 beans, a correct code adds 200 to reach 250, and a wrong, empty or repeated claim leaves
 * the count unchanged. Without a login the screen shows the expiry toast and closes.
 */
package com.evnenia.superbean.task;

import android.app.Dialog;
import android.view.View;

import com.evnenia.superbean.R;
import com.evnenia.superbean.ScreenTestBase;
import com.evnenia.superbean.TestSupport;
import com.evnenia.superbean.activity.AttentionWechatActivity;
import com.evnenia.superbean.view.dialog.BeanBalloonDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The WeChat official-account reward (job D2). */
@RunWith(RobolectricTestRunner.class)
public class AttentionWechatTest extends ScreenTestBase {

    /**
     * Each test logs in with this phone itself, since this class does not extend MineBase.
     */
    private static final String PHONE = "13800000009";

    private AttentionWechatActivity open() {
        AttentionWechatActivity a = start(AttentionWechatActivity.class);
        // Neither block is visible until the server answers, so waiting for either one means the
        // claim state is known.
        TestSupport.waitFor(() -> a.findViewById(R.id.ll_attentionwechat_inputcode).getVisibility() == View.VISIBLE
                || a.findViewById(R.id.ll_attentionwechat_already_get).getVisibility() == View.VISIBLE);
        return a;
    }

    private static void submit(AttentionWechatActivity a, String code) {
        type(a, R.id.et_attentionwechat_code, code);
        click(a, R.id.tv_attentionwechat_getbean);
    }

    private static Dialog balloon() {
        // Both checks are needed: an older dialog may still be the latest one, and the balloon may
        // exist before it is showing.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof BeanBalloonDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theCodeGrantsTheRewardOnceAndTheScreenThenShowsItReceived() {
        TestSupport.logIn(server, PHONE);
        AttentionWechatActivity a = open();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_attentionwechat_inputcode).getVisibility());

        // 888888 is the code the server accepts; 123456 in another test is refused.
        submit(a, "888888");
        Dialog dialog = balloon();
        assertEquals("关注公众号成功\n恭喜你获得200豆", text(dialog, R.id.tv_bean_balloon_dialogcontent));
        // 50 starting beans plus the 200 reward gives 250.
        assertEquals(250, server.beans(PHONE));
        click(dialog, R.id.tv_bean_balloon_btncontent); // "i know"
        assertFalse(dialog.isShowing());
        // Closing the balloon switches the screen to the received block, and a new screen opened
        // afterwards reads the same state from the server.
        TestSupport.waitFor(() -> a.findViewById(R.id.ll_attentionwechat_already_get).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.ll_attentionwechat_inputcode).getVisibility());

        AttentionWechatActivity again = open();
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_attentionwechat_already_get).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.ll_attentionwechat_inputcode).getVisibility());
    }

    @Test
    public void aSecondClaimIsRefusedByTheBackend() throws Exception {
        TestSupport.logIn(server, PHONE);
        AttentionWechatActivity a = open();
        submit(a, "888888");
        balloon();
        Thread.sleep(1200); // taps are blocked for 1 s after a success
        submit(a, "888888");
        // The second claim is refused with the server's message in a toast, not the balloon, and
        // the count stays at 250.
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The reward has already been received", ShadowToast.getTextOfLatestToast());
        assertEquals(250, server.beans(PHONE));
    }

    @Test
    public void wrongOrEmptyCodeGrantsNothing() {
        TestSupport.logIn(server, PHONE);
        AttentionWechatActivity a = open();
        // Whitespace only counts as empty and gets the empty-code toast rather than the balloon.
        submit(a, "   ");
        assertEquals(a.getString(R.string.code_cant_empty), ShadowToast.getTextOfLatestToast());

        submit(a, "123456");
        // A wrong code shows the balloon with the error text and an input-again button; closing it
        // leaves the code-entry block showing and the count at 50.
        Dialog dialog = balloon();
        assertEquals(a.getString(R.string.you_code_input_error), text(dialog, R.id.tv_bean_balloon_dialogcontent));
        assertEquals(a.getString(R.string.input_again), text(dialog, R.id.tv_bean_balloon_btncontent));
        click(dialog, R.id.tv_bean_balloon_btncontent);
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_attentionwechat_inputcode).getVisibility());
        assertEquals(50, server.beans(PHONE));
    }

    @Test
    public void expiredSessionToastsAndCloses() {
        // Nothing logs in here, so the session is rejected; the screen must finish and never show
        // the code-entry block.
        AttentionWechatActivity a = start(AttentionWechatActivity.class);
        TestSupport.waitFor(a::isFinishing);
        assertEquals("Login has expired, please log in again", ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(R.id.ll_attentionwechat_inputcode).getVisibility() != View.VISIBLE);
    }
}
