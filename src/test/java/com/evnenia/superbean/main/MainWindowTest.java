/*
 * Drives MainActivity through the MainTestBase helpers. Tabs are switched through the bottom
 * navigation or through EventBus posts, and shown() tells which fragment is visible. Tabs that
 * need a login open LoginNewActivity and leave or return the selection on home. The update tests
 * set the backend's latest version and collect update prompts by their btn_upgrade_not view. They
 * then follow a forced update through the storage permission, DownLoadService and the install
 * intent.
 */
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
import com.evnenia.superbean.fragment.*;
import com.evnenia.superbean.service.DownLoadService;
import com.evnenia.superbean.utils.PreferenceHelper;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The bottom tabs, the events that switch them, logging out, and the update prompt. */
@RunWith(RobolectricTestRunner.class)
public class MainWindowTest extends MainTestBase {

    /**
     * Gives the item the bar marks as selected, which can differ from the fragment actually shown,
     * so the tests check both.
     */
    private static int selected(MainActivity activity) {
        return ((BottomNavigationView) activity.findViewById(R.id.bnv)).getSelectedItemId();
    }

    @Test
    public void homeAndMallOpenFreelyInviteAndMineNeedLogin() {
        // The controller is kept so the activity can later be paused and resumed, as it is on
        // returning from the login screen.
        ActivityController<MainActivity> c = launch(MainActivity.class, null);
        MainActivity activity = c.get();
        assertTrue(shown(activity) instanceof MainFragment);
        tab(activity, R.id.main_mall);
        assertTrue(shown(activity) instanceof MallFragment);
        tab(activity, R.id.main_invite);
        // Invite needs a login: the login screen opens and the mall stays shown underneath.
        next(LoginNewActivity.class);
        assertTrue(shown(activity) instanceof MallFragment);
        c.pause().resume(); // back from the login screen: home
        assertEquals(R.id.main_page, selected(activity));
        assertTrue(shown(activity) instanceof MainFragment);
        tab(activity, R.id.main_mine);
        next(LoginNewActivity.class);
    }

    @Test
    public void aRecreatedWindowShowsOneTab() {
        ActivityController<MainActivity> c = launch(MainActivity.class, null);
        tab(c.get(), R.id.main_mall);
        // After a recreate the fragment manager restores the old fragments. Counting only the
        // visible ones in fl_fragment shows that the tabs do not stack, and the window comes back
        // on home rather than mall.
        c.recreate();
        TestSupport.waitFor(() -> true);
        assertEquals(1, c.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getId() == R.id.fl_fragment && !f.isHidden()).count());
        assertTrue(shown(c.get()) instanceof MainFragment);
    }

    @Test
    public void events7And12SwitchTabsLogoutAndStaleTokenGoHomeAndLogin() {
        // With a session in place, invite and mine open directly instead of sending the user to
        // the login screen.
        TestSupport.logIn(server, PHONE);
        MainActivity activity = main();
        post(7);
        assertTrue(shown(activity) instanceof InviteFragment);
        post(12);
        assertTrue(shown(activity) instanceof MallFragment);
        tab(activity, R.id.main_mine);
        assertTrue(shown(activity) instanceof MineFragment);
        // Type 0 logs the user out: home is shown, is_login is cleared and the login screen opens.
        post(0);
        assertTrue(shown(activity) instanceof MainFragment);
        assertFalse(PreferenceHelper.getBooleanParam("is_login"));
        next(LoginNewActivity.class);

        // Logged in again with a token the backend no longer knows.
        PreferenceHelper.setBooleanParam("is_login", true);
        // A token the backend rejects is planted, so opening mine has its request refused. The
        // window shows the expiry toast, posts type 2, returns to home and clears the login.
        PreferenceHelper.setStringParam("token", "stale");
        tab(activity, R.id.main_mine);
        waitToast("Login has expired, please log in again");
        assertTrue(events.contains(2));
        assertEquals(R.id.main_page, selected(activity));
        assertFalse(PreferenceHelper.getBooleanParam("is_login"));
        next(LoginNewActivity.class);
    }

    /** The update prompts shown so far, once there are count of them. */
    private static List<Dialog> prompts(int count) {
        // The Supplier re-reads the list on each call. The btn_upgrade_not filter ignores other
        // dialogs, such as loading dialogs.
        Supplier<List<Dialog>> shown = () -> ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.btn_upgrade_not) != null).collect(Collectors.toList());
        // The shown-dialogs list keeps every dialog shown in the test, so a second window's prompt
        // appears at index 1.
        TestSupport.waitFor(() -> shown.get().size() >= count);
        return shown.get();
    }

    @Test
    public void anOptionalUpdateIsOfferedOnceADay() {
        // This serves version 2.0 with 2 as its third argument, while the forced tests pass 1.
        server.setLatestVersion(2, "2.0", 2, "/apk/superbean-2.0.apk", "Faster wheel");
        main();
        Dialog prompt = prompts(1).get(0);
        assertEquals("V2.0", text(prompt, R.id.tv_upgrade_versionname));
        assertEquals("Faster wheel", text(prompt, R.id.tv_upgrade_content));
        // Since the prompt is not cancelable, it can only be left through its own buttons.
        assertFalse(shadowOf(prompt).isCancelable());
        prompt.findViewById(R.id.btn_upgrade_not).performClick();
        assertFalse(prompt.isShowing());

        // A second window in the same test counts as the same day. Home's top-ten list is a point
        // by which the version check has already answered, so a count still at 1 shows no new
        // prompt.
        MainActivity again = main();
        // By the time home has its top ten, the version check has been answered too.
        TestSupport.waitFor(() -> ((RecyclerView) view(again, R.id.rv_main_get_money_top_ten)).getAdapter().getItemCount() > 0);
        assertEquals(1, prompts(1).size());
    }

    @Test
    public void forcedUpdateIsNotSkippableAndUpdateDownloadsAndInstalls() throws Exception {
        server.setLatestVersion(3, "3.0", 1, "/apk/superbean-3.0.apk", "Must update");
        MainActivity skipped = main();
        prompts(1).get(0).findViewById(R.id.btn_upgrade_not).performClick();
        // In the forced case, declining closes the whole window.
        assertTrue(skipped.isFinishing());

        MainActivity activity = main();
        Dialog prompt = prompts(2).get(1);
        // The permission is granted before the click, so the download starts at once; the denied
        // test covers the request path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        prompt.findViewById(R.id.btn_upgrade_upload).performClick();
        waitToast(str(R.string.uploading));
        assertTrue(activity.isFinishing());
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(DownLoadService.class.getName(), service.getComponent().getClassName());
        // The full URL joins the download host to the path given in setLatestVersion.
        assertEquals("http://downloads.example/apk/superbean-3.0.apk", service.getStringExtra("downloadurl"));

        // Robolectric only records a started service, so the test runs it by hand to get the
        // download and the install intent.
        Robolectric.buildService(DownLoadService.class, service).create().startCommand(0, 1);
        TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = next();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertTrue(install.getData().getPath().endsWith("superbean-3.0.apk"));
        File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("Download"), "superbean-3.0.apk");
        // An APK is a zip archive, so reading its first entry shows that a complete file was
        // saved.
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(apk))) {
            assertNotNull(zip.getNextEntry());
        }
    }

    @Test
    public void deniedStorageLeavesTheForcedPromptOpen() {
        server.setLatestVersion(3, "3.0", 1, "/apk/superbean-3.0.apk", "Must update");
        MainActivity activity = main();
        Dialog prompt = prompts(1).get(0);
        prompt.findViewById(R.id.btn_upgrade_upload).performClick();
        // No system permission dialog appears, so the test answers the recorded request itself,
        // using the same request code.
        TestSupport.waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        TestSupport.waitFor(() -> true);
        // On a denial the prompt stays open, the window stays and no download starts.
        assertTrue(prompt.isShowing());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedService());
    }
}
