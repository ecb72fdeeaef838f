/*
 * Exercises the four tabs of MainActivity against the backend. Home covers the banner, the top-ten
 * list and the entries that need a login, plus the offer-wall callback that raises the bean
 * balloon and the offline panel. Invite covers its statistics, the paged friend list and the share
 * poster. Mall covers the marquee, lists, categories and once-per-start pop-up, and mine covers
 * its figures and entries. Lists are awaited until their adapter has items and then laid out with
 * layOut so that child rows exist. Network failures are made by pointing superbean.backend at port
 * 1 on the local host, and the old value is put back afterwards.
 */
package com.evnenia.superbean.main;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.evnenia.superbean.R;
import com.evnenia.superbean.TestSupport;
import com.evnenia.superbean.activity.*;
import com.evnenia.superbean.fragment.InviteFragment;
import com.evnenia.superbean.mall.activity.ConversionDetailActivity;
import com.evnenia.superbean.mall.activity.GoodsListActivity;
import com.evnenia.superbean.utils.PreferenceHelper;
import com.evnenia.superbean.view.dialog.*;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The four tabs: home, invite, mall and mine. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest extends MainTestBase {

    /**
     * A RecyclerView that has not been laid out has no child rows, so waiting for data and then
     * laying out is what makes getChildAt(0) return a row.
     */
    private static RecyclerView list(MainActivity activity, int id) {
        RecyclerView rv = (RecyclerView) view(activity, id);
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() > 0);
        return layOut(rv);
    }

    /**
     * The banner's first child is taken as its ViewPager. The page is selected without animation,
     * the banner is laid out so the page view exists, and the child at the same index is clicked.
     */
    private static void tapSlide(View banner, int position) {
        ViewPager pager = (ViewPager) ((ViewGroup) banner).getChildAt(0);
        pager.setCurrentItem(position, false);
        layOut(banner);
        pager.getChildAt(position).performClick();
    }

    @Test
    public void homeShowsItsBannerAndTheTopTenEarners() {
        MainActivity activity = main();
        RecyclerView rv = list(activity, R.id.rv_main_get_money_top_ten);
        // The backend serves three earners, and the first row shows the top one.
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals("Lucky Li", text(rv.getChildAt(0), R.id.tv_earn_money_top_ten_name));
        assertEquals("1520", text(rv.getChildAt(0), R.id.tv_earn_money_top_ten_earn));

        tapSlide(view(activity, R.id.banner_mall_main), 0);
        assertEquals("http://web.example/how-to-earn", next(NetLinkActivity.class).getStringExtra("webPath"));
        tapSlide(view(activity, R.id.banner_mall_main), 1); // no link
        assertNull(next());
    }

    @Test
    public void homeEntriesOpenTheirScreensRewardedOnesAfterLogin() {
        MainActivity activity = main();
        click(activity, R.id.tv_main_page_sky_wheel);
        next(LuckyDialActivity.class);
        click(activity, R.id.tv_main_page_ggl);
        next(GuaGuaLeActivity.class);
        // While logged out, each of these entries opens the login screen instead of its own
        // screen.
        for (int id : new int[]{R.id.tv_main_page_sign_in, R.id.ll_mian_attention_wechat_accounts,
                R.id.tv_main_page_money_task, R.id.ll_mian_demo_get_money, R.id.tv_mian_go_get_money}) {
            click(activity, id);
            next(LoginNewActivity.class);
        }
        // The login happens after the window is up, so these clicks show that login state is read
        // at click time.
        TestSupport.logIn(server, PHONE);
        click(activity, R.id.tv_main_page_sign_in);
        next(SignInGetRedPacketActivity.class);
        click(activity, R.id.ll_mian_attention_wechat_accounts);
        next(AttentionWechatActivity.class);
        click(activity, R.id.ll_mian_invite_friend);
        // Inviting a friend goes through event type 7, which switches to the invite tab.
        assertTrue(events.contains(7) && shown(activity) instanceof InviteFragment);
    }

    @Test
    public void offerWallRewardShowsTheBeanBalloon() throws Exception {
        TestSupport.logIn(server, PHONE);
        ActivityController<MainActivity> c = launch(MainActivity.class, null);
        // Both permissions are granted ahead of the click, so the entry goes on without asking for
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(c.get(), R.id.tv_mian_go_get_money);
        waitToast("The offer wall is not available here.");
        // The wall's server reports a finished offer.
        HttpURLConnection credit = (HttpURLConnection) new URL(server.url() + "/youmi/callback?user="
                + server.userId(PHONE) + "&points=50&order=o1&ad=Demo").openConnection();
        // This request credits 50 points for the offer named Demo to the logged-in user, and a 200
        // means the backend accepted it.
        assertEquals(200, credit.getResponseCode());
        // The balloon appears only after the window is paused and resumed, as it is on coming back
        // from the wall.
        c.pause().resume();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof BeanBalloonDialog);
        // The expected text is built from the string resources around the offer name Demo and the
        // 50 points.
        assertEquals(str(R.string.congratulation_you_complete) + "Demo" + str(R.string.task_point) + "\n" + str(R.string.get)
                + 50 + str(R.string.bean_prize), text(ShadowDialog.getLatestDialog(), R.id.tv_bean_balloon_dialogcontent));
    }

    @Test
    public void withoutNetworkHomeShowsItsPanelAndRefreshLoadsIt() {
        // The working backend is saved so it can be restored. Port 1 refuses connections, which
        // gives the offline state.
        String backend = System.getProperty("superbean.backend");
        System.setProperty("superbean.backend", "http://127.0.0.1:1");
        MainActivity activity = main();
        TestSupport.waitFor(() -> view(activity, R.id.ll_no_network).isShown());
        // While the no-network panel shows, the lower part of home stays hidden.
        assertEquals(View.GONE, view(activity, R.id.ll_main_fragment_bottom).getVisibility());
        System.setProperty("superbean.backend", backend);
        click(activity, R.id.btn_no_network_refresh);
        // After the backend is restored, refresh loads the same three earners as a normal start.
        assertEquals(3, list(activity, R.id.rv_main_get_money_top_ten).getAdapter().getItemCount());
        assertFalse(view(activity, R.id.ll_no_network).isShown());
    }

    private static int inviteRows(MainActivity activity) {
        return ((RecyclerView) view(activity, R.id.rv_invite_detail)).getAdapter().getItemCount();
    }

    /**
     * The fragment is laid out first so the scroll view has a real height. Scrolling far past the
     * end reaches the bottom, which asks for the next page.
     */
    private static void scrollToEnd(MainActivity activity) {
        layOut(shown(activity).getView());
        ((NestedScrollView) view(activity, R.id.nsv_invite_detail)).scrollTo(0, 100000);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes pictures for real: a missing photo fails to load
    public void inviteShowsStatisticsRulesAndFriendsPageByPage() {
        TestSupport.logIn(server, PHONE);
        // This creates twelve friends, 13900000010 to 13900000021, each invited by PHONE's code.
        for (int i = 10; i < 22; i++) {
            server.createUser("139000000" + i, "abc123", server.userCode(PHONE));
        }
        MainActivity activity = main();
        post(7);
        // Twelve friends at 100 beans each give the 1200 total.
        TestSupport.waitFor(() -> text(activity, R.id.tv_invite_friend_amount).equals("12"));
        assertEquals("1200", text(activity, R.id.tv_invite_accumulative_get_bean));
        assertEquals(str(R.string.already_success_invite) + 12 + str(R.string.num_little_friend) + str(R.string.in_all_get)
                + 12 + str(R.string.a) + 10 + "%" + str(R.string.earnings), text(activity, R.id.tv_invite_condition));
        assertEquals(str(R.string.invite_rule_content_one) + 100 + str(R.string.invite_rule_content_two) + 10
                + str(R.string.invite_rule_content_three), text(activity, R.id.tv_invite_rule_content));

        // The first page holds 10 of the 12 friends.
        TestSupport.waitFor(() -> inviteRows(activity) == 10);
        RecyclerView rv = layOut((RecyclerView) view(activity, R.id.rv_invite_detail));
        // The newest friend, 13900000021, comes first, with its middle four digits masked:
        // 139****0021.
        assertEquals("139****0021", text(rv.getChildAt(0), R.id.tv_invite_detail_tel));
        assertEquals("100", text(rv.getChildAt(0), R.id.tv_invite_detail_bean));
        ImageView avatar = rv.getChildAt(0).findViewById(R.id.iv_invite_detail_head);
        // Glide's request is kept in the view's tag. Once it has failed, the view still holds a
        // drawable.
        TestSupport.waitFor(((Request) avatar.getTag())::isFailed); // a friend without a photo
        assertNotNull(avatar.getDrawable());
        scrollToEnd(activity);
        // The second page brings the remaining two friends.
        TestSupport.waitFor(() -> inviteRows(activity) == 12);
        scrollToEnd(activity); // an empty page ends the list
        TestSupport.waitFor(() -> view(activity, R.id.tv_more_friend_wait_invite).isShown());
        assertEquals(12, inviteRows(activity));
    }

    @Test
    public void invitePosterHasTheCodeWechatIsAbsentQqIsAStandIn() throws Exception {
        TestSupport.logIn(server, PHONE);
        MainActivity activity = main();
        post(7);
        // Once the rule text is filled, the invite data has loaded, so the share buttons have
        // something to share.
        TestSupport.waitFor(() -> !text(activity, R.id.tv_invite_rule_content).isEmpty());
        layOut(shown(activity).getView());
        click(activity, R.id.tv_invite_share_wechat);
        // wechat_back_type turns to 2, and the share SDK logs that sending failed.
        TestSupport.waitFor(() -> PreferenceHelper.getIntParam("wechat_back_type") == 2);
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(l -> l.msg.contains("sendReq failed")));

        Bitmap qr = ((BitmapDrawable) ((ImageView) view(activity, R.id.iv_share_qrcode)).getDrawable()).getBitmap();
        // This reads a 300 by 300 block of the QR image and decodes it with ZXing. It expects the
        // invite link carrying PHONE's user code.
        int[] pixels = new int[300 * 300];
        qr.getPixels(pixels, 0, 300, 0, 0, 300, 300);
        assertEquals("http://web.example/invite?parentUserCode=" + server.userCode(PHONE), new QRCodeReader()
                .decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(300, 300, pixels)))).getText());

        click(activity, R.id.tv_invite_share_qq);
        // The other share button ends with the share_failure toast.
        waitToast(str(R.string.share_failure));
    }

    @Test
    public void aPosterPictureThatFailsLetsTheShareBeTriedAgain() {
        TestSupport.logIn(server, PHONE);
        MainActivity activity = main();
        post(7);
        TestSupport.waitFor(() -> !text(activity, R.id.tv_invite_rule_content).isEmpty());
        layOut(shown(activity).getView());
        String backend = System.getProperty("superbean.backend");
        // While the share data is being fetched, the backend is switched to the unreachable port
        // so that the poster's picture request fails.
        view(activity, R.id.tv_invite_share_wechat).performClick(); // the share data is asked for
        System.setProperty("superbean.backend", "http://127.0.0.1:1"); // the poster's picture can't be had
        // The latest dialog at this point is taken as the loading dialog. Its closing marks the
        // end of the failed attempt.
        Dialog loading = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> !loading.isShowing());
        System.setProperty("superbean.backend", backend);
        // With the backend restored, a second tap completes the share, so the earlier failure left
        // nothing blocked.
        click(activity, R.id.tv_invite_share_wechat);
        TestSupport.waitFor(() -> PreferenceHelper.getIntParam("wechat_back_type") == 2);
    }

    /**
     * This counts every mall pop-up shown so far in the test, including closed ones.
     */
    private static int popUps() {
        return (int) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof TableScreenDialog).count();
    }

    /**
     * The tab counts as loaded once the hand-picked list has items.
     */
    private static MainActivity mall(MainActivity activity) {
        tab(activity, R.id.main_mall);
        list(activity, R.id.rv_handpick_superior_products);
        return activity;
    }

    @Test
    public void mallShowsBroadcastCategoriesGoodsAndRules() {
        server.clearAdverts();
        MainActivity activity = mall(main());
        ViewGroup marquee = (ViewGroup) view(activity, R.id.marqueeview_mall_main);
        // The marquee carries two broadcast lines, and each one shows a masked phone number.
        TestSupport.waitFor(() -> marquee.getChildCount() == 2);
        assertEquals("User 138****0001 exchanged 10 yuan phone credit", ((TextView) marquee.getChildAt(0)).getText());
        RecyclerView handpick = list(activity, R.id.rv_handpick_superior_products);
        assertEquals(3, handpick.getAdapter().getItemCount());
        assertEquals("10 yuan phone credit", text(handpick.getChildAt(0), R.id.tv_goods_list_name));
        assertEquals("1000", text(handpick.getChildAt(0), R.id.tv_goods_list_bean_num));

        RecyclerView categories = list(activity, R.id.rv_mall_goods_category);
        assertEquals("Snacks", text(categories.getChildAt(1), R.id.tv_goods_category_name));
        // The second category, Snacks, opens the goods list with its name and a typeValue of 2.
        categories.getChildAt(1).performClick();
        Intent intent = next(GoodsListActivity.class);
        assertEquals("Snacks", intent.getStringExtra("typeName"));
        assertEquals(2, intent.getIntExtra("typeValue", 0));

        click(activity, R.id.iv_mall_main_rule);
        assertTrue(ShadowDialog.getLatestDialog() instanceof MallRuleDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void mallPopUpOncePerStartNoHintForTheDay() {
        MainActivity activity = mall(main());
        // The first start shows the pop-up exactly once.
        TestSupport.waitFor(() -> popUps() == 1);
        Dialog popUp = ShadowDialog.getLatestDialog();
        popUp.findViewById(R.id.iv_table_screen).performClick();
        Intent intent = next(NetLinkActivity.class);
        assertEquals("http://web.example/popup", intent.getStringExtra("webPath"));
        // The from value is 0 here, unlike the splash's 1, so back on that page only closes it.
        assertEquals(0, intent.getIntExtra("from", 1));
        popUp.findViewById(R.id.iv_table_screen_close).performClick();
        assertFalse(popUp.isShowing());
        tab(activity, R.id.main_page);
        tab(activity, R.id.main_mall);
        // Switching tabs and back within the same start shows no second pop-up.
        assertEquals(1, popUps());

        mall(main()); // the next start, the same day
        TestSupport.waitFor(() -> popUps() == 2);
        // Ticking no_hint saves it, so the next start shows no pop-up and the count stays at 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.cb_table_screen_no_hint).performClick();
        assertTrue(PreferenceHelper.getBooleanParam("no_hint"));
        mall(main());
        TestSupport.waitFor(() -> true);
        assertEquals(2, popUps());
    }

    @Test
    public void mineShowsBeansAndBalanceRefreshesAndOpensItsEntries() {
        TestSupport.logIn(server, PHONE);
        // Beans and cash are set before the window starts, so the first load already shows 1234
        // and 12.5.
        server.setBeans(PHONE, 1234);
        server.setCash(PHONE, 12.5);
        MainActivity activity = main();
        tab(activity, R.id.main_mine);
        TestSupport.waitFor(() -> text(activity, R.id.tv_mine_bean_amount).equals("1234"));
        assertEquals("Bean0001", text(activity, R.id.tv_mine_nickname));
        assertEquals("12.5", text(activity, R.id.tv_mine_account_balance_amount));
        server.setBeans(PHONE, 2000);
        // Type 3 makes mine reload its figures, which now show the new 2000.
        post(3);
        TestSupport.waitFor(() -> text(activity, R.id.tv_mine_bean_amount).equals("2000"));
        tapSlide(view(activity, R.id.banner_mine), 0); // its one slide has no link
        assertNull(next());

        click(activity, R.id.tv_mine_conversion_bean);
        // The balance is passed on as a double extra.
        assertEquals(12.5, next(ConversionBeanActivity.class).getDoubleExtra("balanceAmount", 0), 0);
        // These two arrays are parallel: ids[i] must open screens[i], so they need the same length
        // and order.
        int[] ids = {R.id.tv_mine_my_account, R.id.tv_mine_my_demo, R.id.tv_mine_my_conversion,
                R.id.ll_mine_user_center, R.id.ll_mine_opinion_feedback, R.id.ll_mine_system_set};
        Class<?>[] screens = {MyAccountActivity.class, BeanAwardRecordActivity.class, ConversionDetailActivity.class,
                UserCenterActivity.class, OpinionFeedbackActivity.class, SystemSetActivity.class};
        for (int i = 0; i < ids.length; i++) {
            click(activity, ids[i]);
            next(screens[i]);
        }
        click(activity, R.id.ll_mine_contact_customer_service); // no QQ here: nothing opens
        assertNull(next());
        click(activity, R.id.tv_mine_immediately_withdraw_deposit);
        // The withdraw explanation appears as the message of an alert dialog.
        assertEquals(str(R.string.immediately_withdraw_deposit_explain),
                text(ShadowDialog.getLatestDialog(), android.R.id.message));
        click(activity, R.id.tv_mine_invite_friend);
        assertTrue(shown(activity) instanceof InviteFragment);
    }

    @Test
    public void mallAsksAgainForAHandPickedPageThatFailedToLoad() {
        // Pages hold 10 items, so 14 goods load as 10 and then 4.
        server.copyGoods(1, 11); // 14 hand-picked goods: two pages
        MainActivity activity = mall(main());
        RecyclerView handpick = (RecyclerView) view(activity, R.id.rv_handpick_superior_products);
        TestSupport.waitFor(() -> handpick.getAdapter().getItemCount() == 10);
        // Scrolling to the top first makes every run a real move to the bottom, so each run
        // triggers a load.
        Runnable scrollToEnd = () -> {
            NestedScrollView page = (NestedScrollView) view(activity, R.id.nsv_mall_main);
            layOut(shown(activity).getView());
            page.scrollTo(0, 0);
            page.scrollTo(0, 100000);
        };
        // The second page is asked for while the backend cannot be reached, so that request fails.
        System.setProperty("superbean.backend", "http://127.0.0.1:1");
        scrollToEnd.run(); // the second page fails
        System.setProperty("superbean.backend", server.url());
        // Scrolling again until all 14 appear shows that the failed page is requested again rather
        // than skipped.
        TestSupport.waitFor(() -> {
            scrollToEnd.run();
            return handpick.getAdapter().getItemCount() == 14;
        });
    }
}
