package com.evnenia.superbean.main;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;

import com.evnenia.superbean.R;
import com.evnenia.superbean.TestSupport;
import com.evnenia.superbean.activity.LoginNewActivity;
import com.evnenia.superbean.activity.MainActivity;
import com.evnenia.superbean.fragment.InviteFragment;
import com.evnenia.superbean.fragment.MainFragment;
import com.evnenia.superbean.fragment.MallFragment;
import com.evnenia.superbean.fragment.MineFragment;
import com.evnenia.superbean.service.DownLoadService;
import com.evnenia.superbean.utils.PreferenceHelper;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bottom tabs, the events that switch them, logging out, and the update prompt. */
@RunWith(RobolectricTestRunner.class)
public class MainWindowTest extends MainTestBase {

    private static int selected(MainActivity activity) {
        return ((BottomNavigationView) activity.findViewById(R.id.bnv)).getSelectedItemId();
    }

    @Test
    public void homeAndMallOpenFreelyInviteAndMineAskALoggedOutUserToLogIn() {
        ActivityController<MainActivity> c = launch(MainActivity.class, new Intent());
        MainActivity activity = c.get();
        assertTrue(shown(activity) instanceof MainFragment);
        tab(activity, R.id.main_mall);
        assertTrue(shown(activity) instanceof MallFragment);
        tab(activity, R.id.main_invite);
        next(LoginNewActivity.class);
        assertTrue(shown(activity) instanceof MallFragment);
        // Back from the login screen the main window shows home.
        c.pause().resume();
        assertEquals(R.id.main_page, selected(activity));
        assertTrue(shown(activity) instanceof MainFragment);
        tab(activity, R.id.main_mine);
        next(LoginNewActivity.class);
    }

    @Test
    public void events7And12SwitchToInviteAndMall() {
        TestSupport.logIn(server, PHONE);
        MainActivity activity = main();
        post(7);
        assertEquals(R.id.main_invite, selected(activity));
        assertTrue(shown(activity) instanceof InviteFragment);
        post(12);
        assertTrue(shown(activity) instanceof MallFragment);
        tab(activity, R.id.main_mine);
        assertTrue(shown(activity) instanceof MineFragment);
    }

    @Test
    public void logoutAndAStaleTokenReturnHomeAndOpenTheLogin() {
        TestSupport.logIn(server, PHONE);
        MainActivity activity = main();
        tab(activity, R.id.main_mine);
        post(0);
        assertTrue(shown(activity) instanceof MainFragment);
        assertFalse(PreferenceHelper.getBooleanParam("is_login"));
        assertEquals("", PreferenceHelper.getStringParam("token"));
        next(LoginNewActivity.class);

        // Logged in again with a token the backend no longer knows.
        PreferenceHelper.setBooleanParam("is_login", true);
        PreferenceHelper.setStringParam("token", "stale");
        tab(activity, R.id.main_mine);
        waitToast("Login has expired, please log in again");
        assertTrue(events.contains(2));
        assertEquals(R.id.main_page, selected(activity));
        assertFalse(PreferenceHelper.getBooleanParam("is_login"));
        next(LoginNewActivity.class);
    }

    private static List<Dialog> upgradeDialogs() {
        List<Dialog> found = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.btn_upgrade_not) != null) {
                found.add(d);
            }
        }
        return found;
    }

    private static Dialog upgradeDialog() {
        TestSupport.waitFor(() -> upgradeDialogs().size() == 1);
        return upgradeDialogs().get(0);
    }

    /** Waits until home has its top ten, by when the version check has been answered too. */
    private MainActivity mainLoaded() {
        MainActivity activity = main();
        TestSupport.waitFor(() -> ((RecyclerView) view(activity, R.id.rv_main_get_money_top_ten)).getAdapter().getItemCount() > 0);
        return activity;
    }

    @Test
    public void anOptionalUpdateIsOfferedOnceADay() {
        server.setLatestVersion(2, "2.0", 2, "/apk/superbean-2.0.apk", "Faster wheel");
        main();
        Dialog upgrade = upgradeDialog();
        assertEquals("V2.0", text(upgrade, R.id.tv_upgrade_versionname));
        assertEquals("Faster wheel", text(upgrade, R.id.tv_upgrade_content));
        assertFalse(shadowOf(upgrade).isCancelable());
        upgrade.findViewById(R.id.btn_upgrade_not).performClick();
        assertFalse(upgrade.isShowing());

        mainLoaded();
        assertEquals(1, upgradeDialogs().size());
        assertFalse(upgrade.isShowing());
    }

    @Test
    public void aForcedUpdateCannotBeSkippedAndUpdateDownloadsAndInstalls() throws Exception {
        server.setLatestVersion(3, "3.0", 1, "/apk/superbean-3.0.apk", "Must update");
        MainActivity skipped = main();
        upgradeDialog().findViewById(R.id.btn_upgrade_not).performClick();
        assertTrue(skipped.isFinishing());

        MainActivity activity = main();
        TestSupport.waitFor(() -> upgradeDialogs().size() == 2);
        Dialog upgrade = upgradeDialogs().get(1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        upgrade.findViewById(R.id.btn_upgrade_upload).performClick();
        waitToast(str(R.string.uploading));
        assertTrue(activity.isFinishing());
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(DownLoadService.class.getName(), service.getComponent().getClassName());
        assertEquals("http://downloads.example/apk/superbean-3.0.apk", service.getStringExtra("downloadurl"));

        Robolectric.buildService(DownLoadService.class, service).create().startCommand(0, 1);
        TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("Download"), "superbean-3.0.apk");
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(apk))) {
            assertNotNull(zip.getNextEntry());
        }
        assertEquals("content", install.getData().getScheme());
        assertTrue(install.getData().toString().endsWith("superbean-3.0.apk"));
    }

    @Test
    public void deniedStoragePermissionLeavesTheForcedPromptOpen() {
        server.setLatestVersion(3, "3.0", 1, "/apk/superbean-3.0.apk", "Must update");
        MainActivity activity = main();
        Dialog upgrade = upgradeDialog();
        upgrade.findViewById(R.id.btn_upgrade_upload).performClick();
        TestSupport.waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        TestSupport.waitFor(() -> true);
        assertTrue(upgrade.isShowing());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedService());
    }
}
