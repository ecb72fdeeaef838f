package com.evnenia.superbean.main;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnenia.superbean.R;
import com.evnenia.superbean.TestSupport;
import com.evnenia.superbean.activity.MainActivity;
import com.evnenia.superbean.activity.NetLinkActivity;
import com.evnenia.superbean.mall.activity.GoodsListActivity;
import com.evnenia.superbean.utils.PreferenceHelper;
import com.evnenia.superbean.view.dialog.MallRuleDialog;
import com.evnenia.superbean.view.dialog.TableScreenDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The mall tab: banner, broadcast, categories, hand-picked goods, its pop-up advert and its rules. */
@RunWith(RobolectricTestRunner.class)
public class MallTabTest extends MainTestBase {

    private static RecyclerView list(MainActivity activity, int id) {
        RecyclerView rv = (RecyclerView) view(activity, id);
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() > 0);
        return laidOut(rv);
    }

    private static int popUps() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            n += d instanceof TableScreenDialog ? 1 : 0;
        }
        return n;
    }

    private static MainActivity mall(MainActivity activity) {
        tab(activity, R.id.main_mall);
        list(activity, R.id.rv_handpick_superior_products);
        return activity;
    }

    @Test
    public void mallShowsBroadcastCategoriesAndHandPickedGoods() {
        MainActivity activity = mall(main());
        ViewGroup marquee = (ViewGroup) view(activity, R.id.marqueeview_mall_main);
        TestSupport.waitFor(() -> marquee.getChildCount() == 2);
        assertEquals("User 138****0001 exchanged 10 yuan phone credit", ((TextView) marquee.getChildAt(0)).getText().toString());

        RecyclerView handpick = list(activity, R.id.rv_handpick_superior_products);
        assertEquals(3, handpick.getAdapter().getItemCount());
        assertEquals("10 yuan phone credit", text(handpick.getChildAt(0), R.id.tv_goods_list_name));
        assertEquals("1000", text(handpick.getChildAt(0), R.id.tv_goods_list_bean_num));

        RecyclerView categories = list(activity, R.id.rv_mall_goods_category);
        assertEquals(3, categories.getAdapter().getItemCount());
        assertEquals("Snacks", text(categories.getChildAt(1), R.id.tv_goods_category_name));
        categories.getChildAt(1).performClick();
        Intent intent = next(GoodsListActivity.class);
        assertEquals("Snacks", intent.getStringExtra("typeName"));
        assertEquals(2, intent.getIntExtra("typeValue", 0));
    }

    @Test
    public void thePopUpAdvertShowsOncePerStartAndNoHintKeepsItAwayForTheDay() {
        MainActivity activity = mall(main());
        TestSupport.waitFor(() -> popUps() == 1);
        Dialog popUp = ShadowDialog.getLatestDialog();
        assertTrue(popUp.isShowing());
        popUp.findViewById(R.id.iv_table_screen).performClick();
        Intent intent = next(NetLinkActivity.class);
        assertEquals("http://web.example/popup", intent.getStringExtra("webPath"));
        assertEquals(0, intent.getIntExtra("from", 1));
        popUp.findViewById(R.id.cb_table_screen_no_hint).performClick();
        assertTrue(PreferenceHelper.getBooleanParam("no_hint"));
        popUp.findViewById(R.id.iv_table_screen_close).performClick();
        assertFalse(popUp.isShowing());

        // Tabs switched back and forth in the same start: no second pop-up.
        tab(activity, R.id.main_page);
        tab(activity, R.id.main_mall);
        // The next start of the app, the same day, after "no hint".
        mall(main());
        TestSupport.waitFor(() -> true);
        assertEquals(1, popUps());
    }

    @Test
    public void withoutNoHintTheNextStartShowsItAgain() {
        mall(main());
        TestSupport.waitFor(() -> popUps() == 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_table_screen_close).performClick();
        mall(main());
        TestSupport.waitFor(() -> popUps() == 2);
    }

    @Test
    public void theRulesOpenInTheirDialog() {
        server.clearAdverts();
        MainActivity activity = mall(main());
        click(activity, R.id.iv_mall_main_rule);
        Dialog rules = ShadowDialog.getLatestDialog();
        assertTrue(rules instanceof MallRuleDialog && rules.isShowing());
        rules.findViewById(R.id.iv_mall_main_rule_close).performClick();
        assertFalse(rules.isShowing());
    }
}
