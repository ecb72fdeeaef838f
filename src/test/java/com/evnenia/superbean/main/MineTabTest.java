package com.evnenia.superbean.main;

import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.evnenia.superbean.R;
import com.evnenia.superbean.TestSupport;
import com.evnenia.superbean.activity.BeanAwardRecordActivity;
import com.evnenia.superbean.activity.ConversionBeanActivity;
import com.evnenia.superbean.activity.MainActivity;
import com.evnenia.superbean.activity.MyAccountActivity;
import com.evnenia.superbean.activity.OpinionFeedbackActivity;
import com.evnenia.superbean.activity.SystemSetActivity;
import com.evnenia.superbean.activity.UserCenterActivity;
import com.evnenia.superbean.fragment.InviteFragment;
import com.evnenia.superbean.mall.activity.ConversionDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab: the user's beans and balance, its entries and its banner. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest extends MainTestBase {

    private MainActivity mine() {
        TestSupport.logIn(server, PHONE);
        server.setBeans(PHONE, 1234);
        server.setCash(PHONE, 12.5);
        MainActivity activity = main();
        tab(activity, R.id.main_mine);
        TestSupport.waitFor(() -> text(activity, R.id.tv_mine_bean_amount).equals("1234"));
        return activity;
    }

    @Test
    public void mineShowsTheUserWithBeansAndBalanceAndRefreshesOnEvent3() {
        MainActivity activity = mine();
        assertEquals("Bean0001", text(activity, R.id.tv_mine_nickname));
        assertEquals("12.5", text(activity, R.id.tv_mine_account_balance_amount));
        server.setBeans(PHONE, 2000);
        post(3);
        TestSupport.waitFor(() -> text(activity, R.id.tv_mine_bean_amount).equals("2000"));

        // Its one banner slide has no link.
        HomeTest.tapSlide(view(activity, R.id.banner_mine), 0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void entriesOpenTheMineAndMallScreens() {
        MainActivity activity = mine();
        click(activity, R.id.tv_mine_conversion_bean);
        assertEquals(12.5, next(ConversionBeanActivity.class).getDoubleExtra("balanceAmount", 0), 0);
        int[] ids = {R.id.tv_mine_my_account, R.id.tv_mine_my_demo, R.id.tv_mine_my_conversion,
                R.id.ll_mine_user_center, R.id.ll_mine_opinion_feedback, R.id.ll_mine_system_set};
        Class<?>[] screens = {MyAccountActivity.class, BeanAwardRecordActivity.class, ConversionDetailActivity.class,
                UserCenterActivity.class, OpinionFeedbackActivity.class, SystemSetActivity.class};
        for (int i = 0; i < ids.length; i++) {
            click(activity, ids[i]);
            next(screens[i]);
        }
        // No QQ here: customer service opens nothing.
        click(activity, R.id.ll_mine_contact_customer_service);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        click(activity, R.id.tv_mine_immediately_withdraw_deposit);
        AlertDialog explain = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.immediately_withdraw_deposit_explain),
                ((TextView) explain.findViewById(android.R.id.message)).getText().toString());
        explain.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        click(activity, R.id.tv_mine_invite_friend);
        assertTrue(shown(activity) instanceof InviteFragment);
    }
}
