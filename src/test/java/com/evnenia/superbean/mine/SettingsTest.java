/*
 * Robolectric tests cover the system-settings screen and two dialogs hosted on it, with the user
 * logged in by MineBase. They check the version and cache-size labels, clearing the cache through
 * a confirm dialog, opening the service rules, and logout. Logout must both invalidate the token
 * on the server and post event 0, whether done from the screen's button or from SetDialog.
 * SetDialog's old-password row starts hidden, shows on a click and hides again after a successful
 * change.
 */
package com.evnenia.superbean.mine;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.evnenia.superbean.R;
import com.evnenia.superbean.TestSupport;
import com.evnenia.superbean.activity.ServiceRuleActivity;
import com.evnenia.superbean.activity.SystemSetActivity;
import com.evnenia.superbean.view.dialog.KnowSuperBeanDialog;
import com.evnenia.superbean.view.dialog.SetDialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends MineBase {

    @Test
    public void settingsShowVersionAndClearTheCache() throws Exception {
        // 3072 bytes in the cache dir shows as "3KB" (3072 / 1024 = 3); the label is checked right
        // after start, so the file must exist first.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.jpg");
        Files.write(cached.toPath(), new byte[3072]);
        SystemSetActivity activity = start(SystemSetActivity.class);
        assertEquals("1.0", text(activity, R.id.tv_system_set_version_code));
        assertEquals("3KB", text(activity, R.id.tv_system_set_cache_size));

        click(activity, R.id.ll_system_set_clear_cache);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button confirms; idling the main looper runs the queued work so the label
        // and the file are updated before the checks.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // After clearing, the label reads "0kb", in lower case unlike the "3KB" above.
        assertEquals("0kb", text(activity, R.id.tv_system_set_cache_size));
        assertFalse(cached.exists());
    }

    @Test
    public void serviceRulesOpen() {
        SystemSetActivity activity = start(SystemSetActivity.class);
        click(activity, R.id.ll_system_set_user_service_protocol);
        assertEquals(ServiceRuleActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutTellsTheBackendThenPostsEventZero() {
        SystemSetActivity activity = start(SystemSetActivity.class);
        click(activity, R.id.btn_system_set_user_login_out);
        // Event 0 alone is not enough: the token must also be rejected by the server and the
        // screen must close.
        TestSupport.waitFor(() -> events.contains(0));
        assertFalse(server.tokenValid(token));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void setDialogChangesThePasswordAndLogsOut() {
        // SetDialog takes a live activity as its context, so one is started just to host it.
        SetDialog dialog = new SetDialog(start(SystemSetActivity.class));
        dialog.show();
        assertEquals("1.0", text(dialog.getWindow().getDecorView(), R.id.tv_set_versionname));
        View oldPwdRow = dialog.findViewById(R.id.rl_set_old_psd);
        assertEquals(View.GONE, oldPwdRow.getVisibility());
        dialog.findViewById(R.id.rl_amend_psd).performClick();
        assertEquals(View.VISIBLE, oldPwdRow.getVisibility());

        ((EditText) dialog.findViewById(R.id.et_set_old_psd)).setText("abc123");
        ((EditText) dialog.findViewById(R.id.et_set_new_psd)).setText("xyz789");
        ((EditText) dialog.findViewById(R.id.et_set_affirm_new_psd)).setText("xyz789");
        dialog.findViewById(R.id.tv_set_amend).performClick();
        waitToast(str(R.string.amend_success));
        assertEquals(View.GONE, oldPwdRow.getVisibility());

        // Exit-login must dismiss the dialog and log out as the screen's button does: event 0 and
        // a token the server rejects.
        dialog.findViewById(R.id.tv_set_exit_login).performClick();
        TestSupport.waitFor(() -> events.contains(0));
        assertFalse(dialog.isShowing());
        assertFalse(server.tokenValid(token));
    }

    @Test
    public void knowSuperBeanDialogShowsAndCloses() {
        // The title label must match its string resource, and the close icon must dismiss the
        // dialog.
        KnowSuperBeanDialog dialog = new KnowSuperBeanDialog(start(SystemSetActivity.class));
        dialog.show();
        assertEquals(str(R.string.mine_know_super_bean_title),
                text(dialog.getWindow().getDecorView(), R.id.tv_know_super_bean_title));
        dialog.findViewById(R.id.iv_know_super_bean_close).performClick();
        assertFalse(dialog.isShowing());
    }
}
