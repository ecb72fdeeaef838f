/*
 * Tests the mall's main screen: the banner, the exchange broadcast, the categories, the user's
 * bean count, the hand-picked goods and the rules dialog. Every test logs in with 5000 beans
 * first. The screen loads its parts separately, so the first test polls until all of them have
 * arrived before asserting. The paging test changes the superbean.backend property between
 * requests to make single loads fail, which only works because each request reads the address in
 * effect when it is sent.
 */
package com.evnenia.superbean.mall;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evnenia.superbean.R;
import com.evnenia.superbean.ScreenTestBase;
import com.evnenia.superbean.TestSupport;
import com.evnenia.superbean.mall.activity.GoodsListActivity;
import com.evnenia.superbean.mall.activity.MallMainActivity;
import com.evnenia.superbean.utils.PreferenceHelper;
import com.evnenia.superbean.view.MarqueeView;
import com.evnenia.superbean.view.dialog.MallRuleDialog;
import com.youth.banner.Banner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.evnenia.superbean.mall.MallTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MallMainActivityTest extends ScreenTestBase {

    private static final String PHONE = "13800000001";

    @Before
    public void setUp() {
        TestSupport.logIn(server, PHONE);
        // Every test starts from the same balance of 5000 beans.
        server.setBeans(PHONE, 5000);
    }

    @Test
    public void startedItShowsBannerBroadcastCategoriesBeansAndHandPickedGoods() {
        // Goods 5 costs 4000 here, so the balance drops to the 1000 shown below, and the exchange
        // becomes the broadcast's first line.
        exchange(5, 1);
        MallMainActivity activity = launch(MallMainActivity.class, null).get();
        RecyclerView categories = activity.findViewById(R.id.rv_mall_goods_category);
        RecyclerView handpicked = activity.findViewById(R.id.rv_handpick_superior_products);
        MarqueeView broadcast = activity.findViewById(R.id.marqueeview_mall_main);
        Banner banner = activity.findViewById(R.id.banner_mall_main);
        // Waits for every part at once: 3 categories, 3 hand-picked goods, 3 broadcast lines, a
        // non-empty bean count, and 2 banner pages counted on the ViewPager that is the banner's
        // first child.
        TestSupport.waitFor(() -> rows(categories) == 3 && rows(handpicked) == 3 && broadcast.getChildCount() == 3
                && text(activity, R.id.tv_mall_main_bean).length() > 0
                && ((ViewPager) banner.getChildAt(0)).getAdapter().getCount() == 2);

        assertEquals("1000", text(activity, R.id.tv_mall_main_bean));
        // The shown balance is also cached under user_bean, the preference the goods detail sheet
        // checks before exchanging.
        assertEquals(1000, PreferenceHelper.getIntParam("user_bean"));
        // The broadcast masks the middle digits of the user's phone.
        assertEquals("User 138****0001 exchanged Earphones", ((TextView) broadcast.getChildAt(0)).getText().toString());

        layOut(handpicked, 720, 1200);
        assertEquals("10 yuan phone credit",
                text(handpicked.getLayoutManager().findViewByPosition(0), R.id.tv_goods_list_name));

        layOut(categories, 720, 400);
        View snacks = categories.getLayoutManager().findViewByPosition(1);
        assertEquals("Snacks", text(snacks, R.id.tv_goods_category_name));
        // Tapping a category opens the goods list with the same two extras GoodsListActivityTest
        // passes.
        snacks.performClick();
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoodsListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("Snacks", list.getStringExtra("typeName"));
        assertEquals(2, list.getIntExtra("typeValue", 0));
    }

    @Test
    public void rulesDialogShowsTheRulesAndClosesFromItsCross() {
        MallMainActivity activity = launch(MallMainActivity.class, null).get();
        activity.findViewById(R.id.iv_mall_main_rule).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MallRuleDialog);
        assertTrue(dialog.isShowing());
        String rules = activity.getString(R.string.mall_rule_content);
        // find walks the dialog's whole view tree and skips the insides of ListViews, so the rules
        // may sit in any TextView of the dialog.
        assertTrue(find(dialog.getWindow().getDecorView(), TextView.class).stream()
                .anyMatch(t -> t.getText().toString().equals(rules)));
        dialog.findViewById(R.id.iv_mall_main_rule_close).performClick();
        assertFalse(dialog.isShowing());
    }

    /** Scrolls the page from its top to its end, where the next page of hand-picked goods is asked for. */
    private static void scrollToEnd(MallMainActivity activity) {
        // A height of 100 makes the content taller than the page, so it can scroll; layOut returns
        // the view it sized.
        NestedScrollView page = layOut(activity.findViewById(R.id.nsv_mall_main), 720, 100);
        // Starting from the top makes the jump to the end a real change: scrollTo to the current
        // position does nothing.
        page.scrollTo(0, 0);
        page.scrollTo(0, 100000);
    }

    @Test
    public void pagingWaitsForGoodsAndAFailedPageIsAskedForAgain() {
        // Three hand-picked goods plus 11 copies of goods 1 give 14: ten on the first page and
        // four on the second.
        server.copyGoods(1, 11); // 14 hand-picked goods: two pages
        // The first screen's requests fail, so it shows no goods, and scrolling to its end happens
        // with no hand-picked rows at all.
        System.setProperty("superbean.backend", "http://127.0.0.1:1");
        scrollToEnd(launch(MallMainActivity.class, null).get()); // no goods shown
        System.setProperty("superbean.backend", server.url());

        // A second screen opened against the working backend.
        MallMainActivity activity = launch(MallMainActivity.class, null).get();
        RecyclerView handpicked = activity.findViewById(R.id.rv_handpick_superior_products);
        TestSupport.waitFor(() -> rows(handpicked) == 10);
        System.setProperty("superbean.backend", "http://127.0.0.1:1");
        // With the address failing again, the request for the second page fails.
        scrollToEnd(activity); // the second page fails
        System.setProperty("superbean.backend", server.url());
        TestSupport.waitFor(() -> {
            // The scroll is repeated on every poll, because a single scroll may come before the
            // failure has been handled.
            scrollToEnd(activity);
            return rows(handpicked) == 14;
        });
    }
}
