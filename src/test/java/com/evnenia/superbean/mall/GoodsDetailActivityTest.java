/*
 * Tests the goods detail screen and its quantity sheet against the backend. Each test sets two
 * balances: the backend's, which the exchange is charged against, and the cached user_bean
 * preference, which the sheet checks before it sends anything. The screen gets the same extras a
 * goods row passes, and type 1 shows the sheet at once, so those tests take the latest dialog
 * without clicking. After confirming, a test waits for the success dialog or a toast, then reads
 * the backend's beans and stock to see what was spent. Where nothing should happen, settle() gives
 * a reply time to arrive before its absence is asserted.
 */
package com.evnenia.superbean.mall;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.evnenia.superbean.R;
import com.evnenia.superbean.ScreenTestBase;
import com.evnenia.superbean.TestSupport;
import com.evnenia.superbean.activity.SetReceiveActivity;
import com.evnenia.superbean.mall.activity.GoodsDetailActivity;
import com.evnenia.superbean.utils.PreferenceHelper;
import com.evnenia.superbean.view.dialog.ConversionSuccessDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoodsDetailActivityTest extends ScreenTestBase {

    private static final String PHONE = "13800000001";

    /** Opens the detail as a goods row does: type 0 = the row, 1 = its exchange button. */
    private GoodsDetailActivity open(int goodsId, String stock, int type) {
        // beanNumber 500 is the price of one item, which the sheet multiplies by the quantity, and
        // goodsNumber is the stock as a string.
        Intent intent = new Intent().putExtra("goodsId", goodsId).putExtra("type", type)
                .putExtra("goodsName", "Nut gift box").putExtra("beanNumber", 500).putExtra("goodsNumber", stock)
                .putExtra("moneyRMB", "6.5").putExtra("goodsPhoto", "/goods/nuts.png")
                .putExtra("extendGeneral", "<p>500 g of mixed nuts.</p>").putExtra("goodsQuality", "yes");
        return launch(GoodsDetailActivity.class, intent).get();
    }

    private void logInWithBeans(int onServer, int cached) {
        TestSupport.logIn(server, PHONE);
        // The backend's balance and the cached one are set separately, so a test can make them
        // disagree.
        server.setBeans(PHONE, onServer);
        PreferenceHelper.setIntParam("user_bean", cached);
    }

    /** Lets a request, if one was sent, come back. */
    private static void settle() throws InterruptedException {
        // Thirty rounds of running posted main-thread work and sleeping 10 ms, about 300 ms in
        // all, long enough for a toast or dialog from a reply to appear.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @Test
    public void exchangeShowsSuccessLowersBeansAndStockThenLeadsToTheAddress() {
        // Both balances agree, so the local check and the backend both accept the exchange.
        logInWithBeans(5000, 5000);
        // Type 0 opens the screen as a tap on the row does, so the sheet only appears after the
        // exchange button is clicked.
        GoodsDetailActivity activity = open(3, "3", 0);
        assertEquals("Nut gift box", text(activity, R.id.tv_goods_detail_name));
        assertEquals("500", text(activity, R.id.tv_goods_detail_bean_num));
        assertEquals("6.5元", text(activity, R.id.tv_goods_detail_price));
        assertEquals("剩余3件", text(activity, R.id.tv_goods_detail_inventory));
        // The extendGeneral HTML is shown as plain text; trim drops whitespace left over from
        // converting the paragraph.
        assertEquals("500 g of mixed nuts.", text(activity, R.id.tv_gift_detail).trim());

        activity.findViewById(R.id.btn_goodsdetail_conversion).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // One plus click takes the quantity from its starting value of 1 to 2.
        click(sheet, R.id.ll_conversion_plus);
        assertEquals("2", text(sheet, R.id.tv_conversion_num));
        click(sheet, R.id.btn_conversion_affirm);

        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConversionSuccessDialog);
        Dialog success = ShadowDialog.getLatestDialog();
        assertEquals("恭喜您成功兑换Nut gift box，请完善收货信息以便发货",
                text(success, R.id.tv_conversion_success_hint));
        // 5000 - 2 x 500 = 4000 beans left, and stock 3 - 2 = 1.
        assertEquals(4000, server.beans(PHONE));
        assertEquals(1, server.stock(3));
        // After success the inventory label is refreshed to the new stock.
        TestSupport.waitFor(() -> text(activity, R.id.tv_goods_detail_inventory).equals("剩余1件"));
        // The sheet's quantity is reset to 1 once the exchange is done.
        assertEquals("1", text(sheet, R.id.tv_conversion_num));

        // no address kept yet: "fill in" opens an empty address form
        click(success, R.id.tv_conversion_edit_address);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetReceiveActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", next.getStringExtra("receiverName"));
        // Going to the address form closes the sheet and finishes the detail screen.
        assertFalse(sheet.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tooFewBeansOnTheBackendShowsItsRefusal() {
        // the cached balance is from before the beans were spent elsewhere
        logInWithBeans(100, 600);
        open(3, "3", 1);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // The cached 600 covers one item at 500, so the local check passes and the request is
        // sent; the backend holds only 100 and refuses.
        click(sheet, R.id.btn_conversion_affirm);

        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast carries the backend's own refusal text.
        assertEquals("Not enough beans: 500 needed, 100 left", ShadowToast.getTextOfLatestToast());
        // Nothing is charged and the stock is untouched after the refusal.
        assertEquals(100, server.beans(PHONE));
        assertEquals(3, server.stock(3));
        assertFalse(ShadowDialog.getLatestDialog() instanceof ConversionSuccessDialog);
    }

    @Test
    public void quantityStaysWithinOneAndTheStockAndWhatTheBeansPayFor() throws Exception {
        // The backend could pay for all 3 items, but the cached 1000 covers only 2, so the local
        // check is what stops the third.
        logInWithBeans(5000, 1000);
        GoodsDetailActivity activity = open(3, "3", 1);
        Dialog sheet = ShadowDialog.getLatestDialog();
        TextView plus = sheet.findViewById(R.id.tv_conversion_plus);

        // Minus at 1 leaves the quantity at 1, its lower bound.
        click(sheet, R.id.ll_conversion_minus);
        assertEquals("1", text(sheet, R.id.tv_conversion_num));
        click(sheet, R.id.ll_conversion_plus);
        click(sheet, R.id.ll_conversion_plus);
        click(sheet, R.id.ll_conversion_plus);
        // Three plus clicks from 1 stop at 3, the stock given in the extras, not 4.
        assertEquals("3", text(sheet, R.id.tv_conversion_num));
        // At the stock limit the plus label takes the no-change colour.
        assertEquals(ContextCompat.getColor(activity, R.color.conversion_num_nochange), plus.getCurrentTextColor());

        // 3 x 500 beans is more than the 1000 the user has: confirm sends nothing
        click(sheet, R.id.btn_conversion_affirm);
        // No toast and no change in stock show that no request went out.
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(3, server.stock(3));

        // back to 2, which the beans cover: confirm works again and takes exactly 2
        click(sheet, R.id.ll_conversion_minus);
        click(sheet, R.id.btn_conversion_affirm);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConversionSuccessDialog);
        // Stock 3 - 2 = 1 and beans 5000 - 1000 = 4000: exactly two items were taken.
        assertEquals(1, server.stock(3));
        assertEquals(4000, server.beans(PHONE));
    }

    @Test
    public void soldOutGoodsCannotBeExchanged() throws Exception {
        logInWithBeans(5000, 5000);
        // Stock is 0 on the backend as well as in the extras, so neither side could supply an
        // item.
        server.setStock(3, 0);
        open(3, "0", 1);
        click(ShadowDialog.getLatestDialog(), R.id.btn_conversion_affirm);
        settle();
        // No toast and an unchanged balance show the confirm sent nothing.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(5000, server.beans(PHONE));
    }
}
