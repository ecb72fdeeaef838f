package com.evnenia.superbean.main;

import android.Manifest;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evnenia.superbean.R;
import com.evnenia.superbean.TestSupport;
import com.evnenia.superbean.activity.AttentionWechatActivity;
import com.evnenia.superbean.activity.GuaGuaLeActivity;
import com.evnenia.superbean.activity.LoginNewActivity;
import com.evnenia.superbean.activity.LuckyDialActivity;
import com.evnenia.superbean.activity.MainActivity;
import com.evnenia.superbean.activity.NetLinkActivity;
import com.evnenia.superbean.activity.SignInGetRedPacketActivity;
import com.evnenia.superbean.fragment.InviteFragment;
import com.youth.banner.Banner;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab: banner, top ten, the entries and the offer wall's reward balloon. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends MainTestBase {

    static RecyclerView topTen(MainActivity activity) {
        RecyclerView rv = (RecyclerView) view(activity, R.id.rv_main_get_money_top_ten);
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() > 0);
        return laidOut(rv);
    }

    /** Taps the banner's slide as a finger would. */
    static void tapSlide(View banner, int position) {
        ViewPager pager = (ViewPager) ((Banner) banner).getChildAt(0);
        pager.setCurrentItem(position, false);
        banner.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        banner.layout(0, 0, 1080, 480);
        pager.getChildAt(position).performClick();
    }

    @Test
    public void homeShowsItsBannerAndTheTopTenEarners() {
        MainActivity activity = main();
        RecyclerView rv = topTen(activity);
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals("Lucky Li", text(rv.getChildAt(0), R.id.tv_earn_money_top_ten_name));
        assertEquals("1520", text(rv.getChildAt(0), R.id.tv_earn_money_top_ten_earn));
        assertEquals(View.VISIBLE, rv.getChildAt(2).findViewById(R.id.iv_earn_money_top_three).getVisibility());
        assertEquals(View.GONE, rv.getChildAt(2).findViewById(R.id.tv_earn_money_top_ten_rank).getVisibility());

        View banner = view(activity, R.id.banner_mall_main);
        TestSupport.waitFor(() -> ((ViewPager) ((Banner) banner).getChildAt(0)).getAdapter() != null);
        assertEquals(2, ((ViewPager) ((Banner) banner).getChildAt(0)).getAdapter().getCount());
        tapSlide(banner, 0);
        assertEquals("http://web.example/how-to-earn", next(NetLinkActivity.class).getStringExtra("webPath"));
        tapSlide(banner, 1);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void entriesOpenTheirScreensTheRewardedOnesAfterLogin() {
        MainActivity activity = main();
        click(activity, R.id.tv_main_page_sky_wheel);
        next(LuckyDialActivity.class);
        click(activity, R.id.tv_main_page_ggl);
        next(GuaGuaLeActivity.class);
        for (int id : new int[]{R.id.tv_main_page_sign_in, R.id.ll_mian_attention_wechat_accounts,
                R.id.tv_main_page_money_task, R.id.ll_mian_demo_get_money, R.id.tv_mian_go_get_money}) {
            click(activity, id);
            next(LoginNewActivity.class);
        }

        TestSupport.logIn(server, PHONE);
        click(activity, R.id.tv_main_page_sign_in);
        next(SignInGetRedPacketActivity.class);
        click(activity, R.id.ll_mian_attention_wechat_accounts);
        next(AttentionWechatActivity.class);
        click(activity, R.id.ll_mian_invite_friend);
        assertTrue(events.contains(7));
        assertTrue(shown(activity) instanceof InviteFragment);
    }

    @Test
    public void aRewardEarnedOnTheOfferWallShowsTheBeanBalloon() throws Exception {
        TestSupport.logIn(server, PHONE);
        ActivityController<MainActivity> c = launch(MainActivity.class, null);
        topTen(c.get());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(c.get(), R.id.tv_mian_go_get_money);
        waitToast("The offer wall is not available here.");

        // The offer wall's server tells the backend of a finished offer while the wall is open.
        HttpURLConnection credit = (HttpURLConnection) new URL(server.url() + "/youmi/callback?user="
                + server.userId(PHONE) + "&points=50&order=o1&ad=Demo").openConnection();
        assertEquals(200, credit.getResponseCode());
        c.pause().resume();
        TestSupport.waitFor(() -> dialog() != null && dialog().findViewById(R.id.tv_bean_balloon_dialogcontent) != null);
        Dialog balloon = dialog();
        assertEquals(str(R.string.congratulation_you_complete) + "Demo" + str(R.string.task_point) + "\n"
                + str(R.string.get) + 50 + str(R.string.bean_prize), text(balloon, R.id.tv_bean_balloon_dialogcontent));
        balloon.findViewById(R.id.tv_bean_balloon_btncontent).performClick();
        assertTrue(!balloon.isShowing());

        // Back again with nothing new: no balloon.
        click(c.get(), R.id.tv_mian_go_get_money);
        c.pause().resume();
        TestSupport.waitFor(() -> true);
        assertTrue(!dialog().isShowing() || dialog().findViewById(R.id.tv_bean_balloon_dialogcontent) == null);
    }

    @Test
    public void withoutNetworkHomeShowsThePanelAndRefreshLoadsIt() {
        String backend = System.getProperty("superbean.backend");
        System.setProperty("superbean.backend", "http://127.0.0.1:1");
        MainActivity activity = main();
        TestSupport.waitFor(() -> view(activity, R.id.ll_no_network).isShown());
        assertEquals(View.GONE, view(activity, R.id.ll_main_fragment_bottom).getVisibility());

        System.setProperty("superbean.backend", backend);
        click(activity, R.id.btn_no_network_refresh);
        assertEquals(3, topTen(activity).getAdapter().getItemCount());
        assertEquals(View.GONE, view(activity, R.id.ll_no_network).getVisibility());
        assertTrue(view(activity, R.id.ll_main_fragment_bottom).isShown());
    }
}
