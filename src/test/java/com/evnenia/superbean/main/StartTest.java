package com.evnenia.superbean.main;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.evnenia.superbean.R;
import com.evnenia.superbean.TestSupport;
import com.evnenia.superbean.activity.MainActivity;
import com.evnenia.superbean.activity.NetLinkActivity;
import com.evnenia.superbean.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash (the launcher) with and without its advert, and the in-app web page. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends MainTestBase {

    private WelcomeActivity splashWithAdvert() {
        WelcomeActivity splash = start(WelcomeActivity.class);
        TestSupport.waitFor(() -> splash.findViewById(R.id.iv_welcome_advert).isShown());
        return splash;
    }

    @Test
    public void withoutAdvertTheSplashOpensTheMainWindowAfterThreeSeconds() {
        server.clearAdverts();
        long begin = System.currentTimeMillis();
        WelcomeActivity splash = start(WelcomeActivity.class);
        TestSupport.waitFor(splash::isFinishing);
        assertTrue(System.currentTimeMillis() - begin >= 2900);
        assertEquals(View.GONE, splash.findViewById(R.id.iv_welcome_advert).getVisibility());
        next(MainActivity.class);
    }

    @Test
    public void theAdvertCountsDownFromItsPlayTimeThenOpensTheMainWindow() {
        WelcomeActivity splash = splashWithAdvert();
        assertTrue(splash.findViewById(R.id.ll_skip).isShown());
        assertEquals("3", text(splash.getWindow().getDecorView(), R.id.tv_skip_time));
        TestSupport.waitFor(() -> "2".equals(text(splash.getWindow().getDecorView(), R.id.tv_skip_time)));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        TestSupport.waitFor(splash::isFinishing);
        assertEquals("0", text(splash.getWindow().getDecorView(), R.id.tv_skip_time));
        next(MainActivity.class);
    }

    @Test
    public void skipOpensTheMainWindowAtOnce() {
        WelcomeActivity splash = splashWithAdvert();
        splash.findViewById(R.id.ll_skip).performClick();
        assertTrue(splash.isFinishing());
        next(MainActivity.class);
    }

    @Test
    public void tappingTheAdvertOpensItInTheWebPageAndBackGoesHome() {
        WelcomeActivity splash = splashWithAdvert();
        splash.findViewById(R.id.iv_welcome_advert).performClick();
        Intent intent = next(NetLinkActivity.class);
        assertEquals("http://web.example/welcome", intent.getStringExtra("webPath"));
        assertEquals(1, intent.getIntExtra("from", 0));

        NetLinkActivity page = launch(NetLinkActivity.class, intent).get();
        WebView web = page.findViewById(R.id.wv_netlink);
        assertEquals("http://web.example/welcome", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Welcome");
        assertEquals("Welcome", text(page.getWindow().getDecorView(), R.id.tv_net_link_title));
        page.findViewById(R.id.iv_net_link_back).performClick();
        assertTrue(page.isFinishing());
        next(MainActivity.class);
    }

    @Test
    public void aLinkWithoutSchemeGetsHttpAndOtherSchemesGoToTheSystem() {
        NetLinkActivity page = launch(NetLinkActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                NetLinkActivity.class).putExtra("webPath", "web.example/week")).get();
        WebView web = page.findViewById(R.id.wv_netlink);
        assertEquals("http://web.example/week", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mqqwpa://im/chat"));
        assertEquals("mqqwpa://im/chat", shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getDataString());
        // from 0: back only closes the page.
        page.findViewById(R.id.iv_net_link_back).performClick();
        assertTrue(page.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
