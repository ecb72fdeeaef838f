/*
 * Launches WelcomeActivity with or without an advert from the backend, and checks when and how it
 * hands over to MainActivity. Timings are measured against System.currentTimeMillis, because the
 * splash waits about three seconds. It also opens NetLinkActivity to check how a link is loaded,
 * how the page title is shown, and what back does, which depends on the from extra.
 */
package com.evnenia.superbean.main;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.evnenia.superbean.R;
import com.evnenia.superbean.TestSupport;
import com.evnenia.superbean.activity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The splash (the launcher) with and without its advert, and the in-app web page. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends MainTestBase {

    /**
     * With an advert, this waits until the advert image is visible. Without one, it returns as
     * soon as the activity is up.
     */
    private WelcomeActivity splash(boolean advert) {
        WelcomeActivity splash = launch(WelcomeActivity.class, null).get();
        TestSupport.waitFor(() -> !advert || splash.findViewById(R.id.iv_welcome_advert).isShown());
        return splash;
    }

    /**
     * The splash has no tab fragment, so the view is looked up from the window's decor view.
     */
    private static String skipTime(WelcomeActivity splash) {
        return text(splash.getWindow().getDecorView(), R.id.tv_skip_time);
    }

    @Test
    public void withoutAdvertTheMainWindowOpensAfterThreeSeconds() {
        server.clearAdverts();
        long begin = System.currentTimeMillis();
        WelcomeActivity splash = splash(false);
        TestSupport.waitFor(splash::isFinishing);
        // This allows 100 ms of slack below the three-second wait.
        assertTrue(System.currentTimeMillis() - begin >= 2900);
        assertEquals(View.GONE, splash.findViewById(R.id.iv_welcome_advert).getVisibility());
        next(MainActivity.class);
    }

    @Test
    public void theAdvertCountsDownThenOpensTheMainWindow() {
        WelcomeActivity splash = splash(true);
        assertTrue(splash.findViewById(R.id.ll_skip).isShown());
        // The countdown starts at 3. While it shows 2 no activity has been opened yet, so the
        // hand-over waits for the countdown to end.
        assertEquals("3", skipTime(splash));
        TestSupport.waitFor(() -> "2".equals(skipTime(splash)));
        assertNull(next());
        TestSupport.waitFor(splash::isFinishing);
        // The label reaches 0 before the splash finishes.
        assertEquals("0", skipTime(splash));
        next(MainActivity.class);
    }

    @Test
    public void skipOpensTheMainWindowAtOnce() {
        WelcomeActivity splash = splash(true);
        splash.findViewById(R.id.ll_skip).performClick();
        assertTrue(splash.isFinishing());
        next(MainActivity.class);
    }

    @Test
    public void leavingTheSplashEarlyOpensNothingLater() {
        // One splash with an advert and one without are both destroyed before their timers run
        // out. Waiting 3.5 s, past the 3 s delay, shows that neither opens the main window later.
        ActivityController<WelcomeActivity> advert = launch(WelcomeActivity.class, null);
        TestSupport.waitFor(() -> advert.get().findViewById(R.id.iv_welcome_advert).isShown());
        server.clearAdverts();
        ActivityController<WelcomeActivity> plain = launch(WelcomeActivity.class, null);
        advert.pause().stop().destroy();
        plain.pause().stop().destroy();
        long end = System.currentTimeMillis() + 3500;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
        assertNull(next());
    }

    @Test
    public void tappingTheAdvertOpensTheWebPageAndBackGoesHome() {
        WelcomeActivity splash = splash(true);
        splash.findViewById(R.id.iv_welcome_advert).performClick();
        Intent intent = next(NetLinkActivity.class);
        // The from value of 1 marks the splash as the origin, so back on the page opens the main
        // window.
        assertEquals(1, intent.getIntExtra("from", 0));
        NetLinkActivity page = launch(NetLinkActivity.class, intent).get();
        WebView web = page.findViewById(R.id.wv_netlink);
        assertEquals("http://web.example/welcome", shadowOf(web).getLastLoadedUrl());
        // Robolectric runs no web content, so the title callback is called directly on the page's
        // chrome client.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Welcome");
        assertEquals("Welcome", text(page.getWindow().getDecorView(), R.id.tv_net_link_title));
        page.findViewById(R.id.iv_net_link_back).performClick();
        assertTrue(page.isFinishing());
        next(MainActivity.class);
    }

    @Test
    public void linkWithoutSchemeGetsHttpOtherSchemesGoToTheSystem() {
        NetLinkActivity page = launch(NetLinkActivity.class, new Intent().putExtra("webPath", "web.example/week")).get();
        WebView web = page.findViewById(R.id.wv_netlink);
        assertEquals("http://web.example/week", shadowOf(web).getLastLoadedUrl());
        // A true return means the WebView does not load this URI. The page instead starts an
        // intent carrying the same URI as its data.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mqqwpa://im/chat"));
        assertEquals("mqqwpa://im/chat", next().getDataString());
        page.findViewById(R.id.iv_net_link_back).performClick(); // from 0: only closes
        assertTrue(page.isFinishing());
        assertNull(next());
    }
}
