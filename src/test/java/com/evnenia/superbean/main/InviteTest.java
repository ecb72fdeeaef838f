package com.evnenia.superbean.main;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.evnenia.superbean.R;
import com.evnenia.superbean.TestSupport;
import com.evnenia.superbean.activity.MainActivity;
import com.evnenia.superbean.utils.PreferenceHelper;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The invite tab: statistics and rules, the invited friends page by page, and sharing the poster. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest extends MainTestBase {

    private MainActivity invite() {
        MainActivity activity = main();
        post(7);
        return activity;
    }

    /** Lays the tab out on a small phone screen, as the share snapshot and the paging need. */
    private static void layOut(MainActivity activity) {
        View root = shown(activity).getView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1000);
    }

    private static int rows(MainActivity activity) {
        return ((RecyclerView) view(activity, R.id.rv_invite_detail)).getAdapter().getItemCount();
    }

    private static void scrollToEnd(MainActivity activity) {
        layOut(activity);
        ((NestedScrollView) view(activity, R.id.nsv_invite_detail)).scrollTo(0, 100000);
    }

    @Test
    public void statisticsRulesAndInvitedFriendsPageByPage() {
        TestSupport.logIn(server, PHONE);
        for (int i = 10; i < 22; i++) {
            server.createUser("139000000" + i, "abc123", server.userCode(PHONE));
        }
        MainActivity activity = invite();
        TestSupport.waitFor(() -> text(activity, R.id.tv_invite_friend_amount).equals("12"));
        assertEquals("1200", text(activity, R.id.tv_invite_accumulative_get_bean));
        assertEquals(str(R.string.already_success_invite) + 12 + str(R.string.num_little_friend) + str(R.string.in_all_get)
                + 12 + str(R.string.a) + 10 + "%" + str(R.string.earnings), text(activity, R.id.tv_invite_condition));
        assertEquals(str(R.string.invite_rule_content_one) + 100 + str(R.string.invite_rule_content_two) + 10
                + str(R.string.invite_rule_content_three), text(activity, R.id.tv_invite_rule_content));

        TestSupport.waitFor(() -> rows(activity) == 10);
        RecyclerView rv = laidOut((RecyclerView) view(activity, R.id.rv_invite_detail));
        assertEquals("139****0021", text(rv.getChildAt(0), R.id.tv_invite_detail_tel));
        assertEquals("100", text(rv.getChildAt(0), R.id.tv_invite_detail_bean));
        assertTrue(text(rv.getChildAt(0), R.id.tv_invite_detail_time).matches(".*\\d.*"));

        scrollToEnd(activity);
        TestSupport.waitFor(() -> rows(activity) == 12);
        assertEquals(View.GONE, view(activity, R.id.tv_more_friend_wait_invite).getVisibility());
        scrollToEnd(activity);
        TestSupport.waitFor(() -> view(activity, R.id.tv_more_friend_wait_invite).getVisibility() == View.VISIBLE);
        assertEquals(12, rows(activity));
    }

    @Test
    public void thePosterCarriesTheInviteCodeAndWechatIsAbsentHere() throws Exception {
        TestSupport.logIn(server, PHONE);
        MainActivity activity = invite();
        TestSupport.waitFor(() -> !text(activity, R.id.tv_invite_rule_content).isEmpty());
        layOut(activity);
        click(activity, R.id.tv_invite_share_wechat);
        TestSupport.waitFor(() -> PreferenceHelper.getIntParam("wechat_back_type") == 2);
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(l -> l.msg.contains("sendReq failed")));

        Bitmap qr = ((BitmapDrawable) ((ImageView) view(activity, R.id.iv_share_qrcode)).getDrawable()).getBitmap();
        assertEquals(300, qr.getWidth());
        int[] pixels = new int[300 * 300];
        qr.getPixels(pixels, 0, 300, 0, 0, 300, 300);
        String content = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(300, 300, pixels)))).getText();
        assertEquals("http://web.example/invite?parentUserCode=" + server.userCode(PHONE), content);
    }

    @Test
    public void qqShareGoesThroughItsStandIn() {
        TestSupport.logIn(server, PHONE);
        MainActivity activity = invite();
        TestSupport.waitFor(() -> !text(activity, R.id.tv_invite_rule_content).isEmpty());
        layOut(activity);
        click(activity, R.id.tv_invite_share_qq);
        waitToast(str(R.string.share_failure));
    }

    @Test
    public void aStaleTokenOnTheInviteTabLogsOut() {
        TestSupport.logIn(server, PHONE);
        MainActivity activity = main();
        PreferenceHelper.setStringParam("token", "stale");
        post(7);
        waitToast("Login has expired, please log in again");
        assertTrue(events.contains(2));
        assertTrue(view(activity, R.id.tv_main_page_sky_wheel) != null);
    }
}
