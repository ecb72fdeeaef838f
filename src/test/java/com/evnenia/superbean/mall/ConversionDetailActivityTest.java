/*
 * Tests the exchange-record screen under Robolectric against the backend that ScreenTestBase holds
 * in server. Each test logs one phone in and makes records through the app's own exchange request
 * in MallTestSupport. It then opens the screen with no intent and polls the adapter's row count
 * until the expected page has arrived. A RecyclerView creates no row views until it has a size, so
 * every row lookup comes after layOut.
 */
package com.evnenia.superbean.mall;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnenia.superbean.R;
import com.evnenia.superbean.ScreenTestBase;
import com.evnenia.superbean.TestSupport;
import com.evnenia.superbean.mall.activity.ConversionDetailActivity;
import com.evnenia.superbean.mall.adapter.ConversionDetailAdapter;
import com.evnenia.superbean.mall.bean.ConversionDetailBean;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static com.evnenia.superbean.mall.MallTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConversionDetailActivityTest extends ScreenTestBase {

    /**
     * One account for the whole class, so the balance set here, the exchanges and the screen all
     * refer to the same user.
     */
    private static final String PHONE = "13800000001";

    @Before
    public void setUp() {
        // Runs before every test, so each exchange and the screen act for the user with PHONE.
        TestSupport.logIn(server, PHONE);
    }

    private ConversionDetailActivity open() {
        // A null intent is enough: the screen reads nothing from its extras in these tests, and
        // get() hands back the created activity.
        return launch(ConversionDetailActivity.class, null).get();
    }

    @Test
    public void exchangesAreListedNewestFirstPagedWithTheirStatus() {
        // A balance large enough for all twelve exchanges below, so none of them is refused.
        server.setBeans(PHONE, 20000);
        // Eleven records of goods 1 plus the one below make twelve: ten on the first page and two
        // on the second, matching the waits for 10 and then 12 rows.
        for (int i = 0; i < 11; i++) {
            exchange(1, 1);
        }
        // Made last so it is the newest record and must sit at position 0; the quantity 2 is what
        // the "x2" label checks.
        exchange(3, 2);

        ConversionDetailActivity activity = open();
        RecyclerView rv = activity.findViewById(R.id.rv_conversion_detail);
        TestSupport.waitFor(() -> rows(rv) == 10);
        // Without a size the layout manager creates no children and findViewByPosition(0) would
        // return null.
        layOut(rv, 720, 500);
        View newest = rv.getLayoutManager().findViewByPosition(0);
        assertEquals("Nut gift box", text(newest, R.id.tv_conversion_detail_name));
        assertEquals("x2", text(newest, R.id.tv_conversion_detail_num));
        TextView explain = newest.findViewById(R.id.tv_conversion_detail_explain);
        // A record that has not shipped shows this status text in the red colour resource.
        assertEquals("请联系客服发货", explain.getText().toString());
        assertEquals(ContextCompat.getColor(activity, R.color.conversion_detail_red), explain.getCurrentTextColor());

        // Scrolling far past the end brings the last row into view, which asks for the next page;
        // 12 rows means page two was appended after the first ten.
        rv.scrollBy(0, 10000);
        TestSupport.waitFor(() -> rows(rv) == 12);
    }

    @Test
    public void noExchangesOfferAStrollInTheMall() {
        // No exchange is made here, so the record list comes back empty.
        ConversionDetailActivity activity = open();
        View empty = activity.findViewById(R.id.ll_no_record);
        TestSupport.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // The list itself is hidden while the empty view is showing.
        assertEquals(View.GONE, activity.findViewById(R.id.rv_conversion_detail).getVisibility());
        assertEquals("您还没有兑换记录", text(activity, R.id.tv_no_record));
        assertEquals("去逛逛", text(activity, R.id.btn_no_record_go));
        activity.findViewById(R.id.btn_no_record_go).performClick();
        // The button only finishes this screen; no activity is started.
        assertTrue(activity.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void shippedExchangeShowsItsTrackingNumber() {
        // the stand-in never ships: a shipped record in the reply's shape
        ConversionDetailBean.DataBean shipped = new Gson().fromJson("{\"goodsName\":\"Earphones\",\"goodsPhoto\":"
                + "\"/goods/earphones.png\",\"exchangeTime\":\"1700000000000\",\"exchangeNumber\":1,"
                + "\"goodsStatus\":2,\"courierNumber\":\"SF1234567\"}", ConversionDetailBean.DataBean.class);
        // The screen is opened only to supply a themed context; the adapter is built on its own
        // and fed the single parsed record.
        ConversionDetailActivity activity = open();
        ConversionDetailAdapter adapter = new ConversionDetailAdapter(activity);
        adapter.setData(Collections.singletonList(shipped));
        // Holding the adapter as a raw type lets createViewHolder and bindViewHolder be called
        // without naming its holder class, hence the unchecked warning being suppressed.
        RecyclerView.Adapter raw = adapter;
        // A throwaway FrameLayout serves as the parent, and view type 0 is the only type the
        // adapter is asked for.
        RecyclerView.ViewHolder row = raw.createViewHolder(new FrameLayout(activity), 0);
        raw.bindViewHolder(row, 0);
        TextView explain = row.itemView.findViewById(R.id.tv_conversion_detail_explain);
        // A shipped record (goodsStatus 2) shows its courierNumber after a prefix, in the
        // order-number colour rather than red.
        assertEquals("快递单号：SF1234567", explain.getText().toString());
        assertEquals(ContextCompat.getColor(activity, R.color.conversion_detail_orderno), explain.getCurrentTextColor());
        ImageView status = row.itemView.findViewById(R.id.iv_conversion_detail_status);
        // The status icon is compared by the resource id its drawable was created from, as
        // recorded by the Robolectric shadow.
        assertEquals(R.mipmap.mall_shipments, shadowOf(status.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aPageThatFailedToLoadIsAskedForAgainOnTheNextScroll() {
        server.setBeans(PHONE, 20000);
        // Eleven records: ten on the first page and one on the second, so the retry below must
        // reach 11.
        for (int i = 0; i < 11; i++) {
            exchange(1, 1);
        }
        RecyclerView rv = open().findViewById(R.id.rv_conversion_detail);
        TestSupport.waitFor(() -> rows(rv) == 10);
        layOut(rv, 720, 500);
        // Points the backend at a failing address for one scroll, restores it, then scrolls up and
        // down until all 11 rows are present.
        secondPageFailsThenLoads(server, rv, 11);
    }
}
