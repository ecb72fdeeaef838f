/*
 * Tests the account screens: bean and balance records, converting balance to beans, the offer-wall
 * record list and an expired login. MineBase supplies the logged-in PHONE, the backend and helpers
 * for toasts, strings, rows and recorded events. The conversion screen's pack sizes come from the
 * backend: in these tests 100 beans cost 1.0 of balance, and when that load fails the packs are
 * worth nothing. Several tests point superbean.backend at a failing address for one request and
 * restore it afterwards.
 */
package com.evnenia.superbean.mine;

import android.Manifest;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evnenia.superbean.R;
import com.evnenia.superbean.TestSupport;
import com.evnenia.superbean.activity.BeanAwardRecordActivity;
import com.evnenia.superbean.activity.ConversionBeanActivity;
import com.evnenia.superbean.activity.MyAccountActivity;
import com.evnenia.superbean.http.HttpProxy;
import com.evnenia.superbean.utils.PreferenceHelper;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends MineBase {

    /**
     * The backend's cash and the balanceAmount extra are set to the same value, so what the screen
     * shows matches what the backend will charge.
     */
    private ConversionBeanActivity conversion(double balance) {
        server.setCash(PHONE, balance);
        ConversionBeanActivity activity = launch(ConversionBeanActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ConversionBeanActivity.class)
                        .putExtra("balanceAmount", balance)).get();
        // The first pack's label is filled only after the backend has answered, so waiting for it
        // means the packs are ready.
        TestSupport.waitFor(() -> text(activity, R.id.tv_conversion_bean_num_one).equals("x100"));
        return activity;
    }

    private static RecyclerView list(MyAccountActivity activity, int id) {
        // Waits until the view exists and is shown, because a tab's list may not be attached right
        // after the screen starts or the tab changes.
        TestSupport.waitFor(() -> activity.findViewById(id) != null && activity.findViewById(id).isShown());
        return activity.findViewById(id);
    }

    @Test
    public void myAccountListsBeanAndBalanceChanges() {
        server.setCash(PHONE, 10);
        // Converting 300 beans gives a +300 bean record next to the new-user gift, and a -3.0
        // balance record at 100 beans per 1.0.
        replyText(answer -> new HttpProxy().getBalanceConversionBean(300, answer));

        MyAccountActivity activity = start(MyAccountActivity.class);
        RecyclerView beans = list(activity, R.id.rv_bean_detail);
        TestSupport.waitFor(() -> beans.getAdapter().getItemCount() == 2);
        assertEquals("Converted from balance", row(beans, 0, R.id.tv_bean_detail_type));
        assertEquals("+300", row(beans, 0, R.id.tv_bean_detail_num));
        assertEquals("New user gift", row(beans, 1, R.id.tv_bean_detail_type));

        ViewGroup tabs = activity.findViewById(R.id.enhance_tab_my_account);
        ((TabLayout) tabs.getChildAt(0)).getTabAt(1).select();
        RecyclerView balance = list(activity, R.id.rv_balance_detail);
        TestSupport.waitFor(() -> balance.getAdapter().getItemCount() == 1);
        assertEquals("Converted to beans", row(balance, 0, R.id.tv_account_detail_type));
        assertEquals("-3.0", row(balance, 0, R.id.tv_account_detail_num));
        // The record time is shown as year-month-day hour:minute:second.
        assertTrue(row(balance, 0, R.id.tv_account_detail_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // Switching tabs hides the bean list.
        assertFalse(beans.isShown());
    }

    @Test
    public void staleTokenOnMyAccountLogsOut() {
        PreferenceHelper.setStringParam("token", "stale");
        MyAccountActivity activity = start(MyAccountActivity.class);
        TestSupport.waitFor(activity::isFinishing);
        assertTrue(events.contains(2));
        assertEquals("Login has expired, please log in again", toast());
    }

    @Test
    public void balanceIsConvertedAtTheBackendsRate() {
        // The balance of 12.5 covers the 500 pack below and then 300 more.
        ConversionBeanActivity activity = conversion(12.5);
        assertEquals("12.5", text(activity, R.id.tv_conversion_balance_num));
        assertEquals("x500", text(activity, R.id.tv_conversion_bean_num_two));
        assertEquals("x1000", text(activity, R.id.tv_conversion_bean_num_three));
        assertTrue(text(activity, R.id.tv_conversion_bean_rule_explain).contains("100"));
        // Kept to compare against, since the account's beans before conversion are not set here.
        int before = server.beans(PHONE);

        click(activity, R.id.ll_bean_x_five_hundred);
        click(activity, R.id.btn_conversion_bean_conversion);
        // 500 beans cost 5.0, so the balance goes 12.5 to 7.5.
        TestSupport.waitFor(() -> text(activity, R.id.tv_conversion_balance_num).equals("7.5"));
        assertEquals(str(R.string.conversion_success), toast());
        assertEquals(before + 500, server.beans(PHONE));
        assertTrue(events.contains(3));

        // Clicking the field selects the custom amount before typing in it.
        click(activity, R.id.et_conversion_bean_other_amount);
        type(activity, R.id.et_conversion_bean_other_amount, "300");
        click(activity, R.id.btn_conversion_bean_conversion);
        // 300 more beans cost 3.0, so 7.5 becomes 4.5, and the backend holds 800 more beans in
        // all.
        TestSupport.waitFor(() -> text(activity, R.id.tv_conversion_balance_num).equals("4.5"));
        assertEquals(before + 800, server.beans(PHONE));
    }

    @Test
    public void conversionAmountChecks() {
        ConversionBeanActivity activity = conversion(12.5);
        // Nothing has been chosen yet.
        click(activity, R.id.btn_conversion_bean_conversion);
        assertEquals(str(R.string.pls_select_conversion_bean_amount), toast());

        click(activity, R.id.et_conversion_bean_other_amount);
        // The custom amount is selected but left empty.
        click(activity, R.id.btn_conversion_bean_conversion);
        assertEquals(str(R.string.pls_input_bean_amount), toast());

        // 250 is refused while 300 passed earlier; the message is built from two strings with 100
        // between them.
        type(activity, R.id.et_conversion_bean_other_amount, "250");
        click(activity, R.id.btn_conversion_bean_conversion);
        assertEquals(str(R.string.conversion_bean_amount_must_) + 100 + str(R.string.conversion_bean_rule_explain_four), toast());

        // 1300 beans would cost 13.0, more than the 12.5 shown.
        type(activity, R.id.et_conversion_bean_other_amount, "1300");
        click(activity, R.id.btn_conversion_bean_conversion);
        assertEquals(str(R.string.balance_insufficient), toast());

        // The packs are not checked here: the backend refuses what the balance can't pay.
        server.setCash(PHONE, 5);
        click(activity, R.id.ll_bean_x_one_thousand);
        click(activity, R.id.btn_conversion_bean_conversion);
        waitToast("Your balance is not enough");
        assertEquals(5.0, server.cash(PHONE), 0);
    }

    @Test
    public void withoutTheRateNothingIsConverted() {
        // Saved so the working address can be put back.
        String backend = System.getProperty("superbean.backend");
        System.setProperty("superbean.backend", "http://127.0.0.1:1");
        ConversionBeanActivity activity = start(ConversionBeanActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ConversionBeanActivity.class).putExtra("balanceAmount", 12.5));
        // The pack-size load fails at start and shows the network-failure toast.
        waitToast(str(R.string.network_request_failed));
        System.setProperty("superbean.backend", backend);
        int shown = ShadowToast.shownToastCount();
        click(activity, R.id.ll_bean_x_one_hundred);
        // Without loaded pack sizes this pack is worth zero beans.
        click(activity, R.id.btn_conversion_bean_conversion); // no request for zero beans
        click(activity, R.id.et_conversion_bean_other_amount);
        type(activity, R.id.et_conversion_bean_other_amount, "300");
        click(activity, R.id.btn_conversion_bean_conversion);
        // Two more toasts across both attempts, and the latest is the network-failure message even
        // though the address was restored before either click.
        assertEquals(shown + 2, ShadowToast.shownToastCount());
        assertEquals(str(R.string.network_request_failed), toast());
    }

    @Test
    public void aRecordPageThatFailsIsLoadedOnTheNextScroll() throws Exception {
        // Fifteen offer-wall callbacks, each with its own order id, make fifteen records: ten on
        // the first page and five on the second.
        for (int i = 0; i < 15; i++) {
            assertEquals(200, ((HttpURLConnection) new URL(server.url() + "/youmi/callback?user="
                    + server.userId(PHONE) + "&points=5&order=p" + i + "&ad=Demo").openConnection()).getResponseCode());
        }
        BeanAwardRecordActivity activity = start(BeanAwardRecordActivity.class);
        RecyclerView records = activity.findViewById(R.id.rv_bean_award_record);
        TestSupport.waitFor(() -> records.getAdapter().getItemCount() == 10);
        String backend = System.getProperty("superbean.backend");
        System.setProperty("superbean.backend", "http://127.0.0.1:1");
        // layOut returns the list it sized, so the scroll to the end, which asks for page two,
        // goes to the failing address.
        layOut(records, 1080, 300).scrollBy(0, 10000);
        waitToast(str(R.string.network_request_failed));
        System.setProperty("superbean.backend", backend);
        // A small scroll up and back to the end asks for the failed page again.
        records.scrollBy(0, -100);
        records.scrollBy(0, 10000);
        TestSupport.waitFor(() -> records.getAdapter().getItemCount() == 15);
    }

    @Test
    public void offerWallOpensAndItsRecordsAreListed() throws Exception {
        // The controller is kept so the screen can be paused and resumed later.
        ActivityController<BeanAwardRecordActivity> controller = launch(BeanAwardRecordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BeanAwardRecordActivity.class));
        BeanAwardRecordActivity activity = controller.get();
        View empty = activity.findViewById(R.id.ll_no_record);
        // No callback has arrived yet, so the empty view shows.
        TestSupport.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(str(R.string.you_no_demo), text(activity, R.id.tv_no_record));
        assertEquals(str(R.string.go_see_it), text(activity, R.id.btn_no_record_go));

        // The button is only tapped after both permissions are granted; its toast then reports
        // that the wall cannot be opened in this environment.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(activity, R.id.btn_no_record_go);
        waitToast("The offer wall is not available here.");

        // The offer wall's server callback credits a finished offer while the wall is open.
        HttpURLConnection credit = (HttpURLConnection) new URL(server.url() + "/youmi/callback?user="
                + server.userId(PHONE) + "&points=50&order=o1&ad=Demo").openConnection();
        // The callback credits 50 points for order o1.
        assertEquals(200, credit.getResponseCode());
        // The new record only appears after a pause and resume, so the list is loaded again on
        // resume.
        controller.pause().resume();
        RecyclerView records = activity.findViewById(R.id.rv_bean_award_record);
        TestSupport.waitFor(() -> records.getVisibility() == View.VISIBLE);
        // With a record present, the empty view is hidden.
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals("完成“Demo”任务获得", row(records, 0, R.id.tv_bean_award_record_name));
        assertEquals("+50", row(records, 0, R.id.tv_bean_award_record_bean_num));
        assertTrue(events.contains(3));
    }
}
