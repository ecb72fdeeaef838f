/*
 * Tests the category goods list: paging, the row's contents, the detail it opens and the login it
 * demands when logged out. No backend is started for this class, so each test assigns server
 * before opening the screen. The first test starts it on a catalogue file built for that test, the
 * others on the default one. Rows appear in pages of ten, and reaching the end asks for the next
 * page.
 */
package com.evnenia.superbean.mall;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evnenia.superbean.R;
import com.evnenia.superbean.ScreenTestBase;
import com.evnenia.superbean.TestSupport;
import com.evnenia.superbean.activity.LoginNewActivity;
import com.evnenia.superbean.mall.activity.GoodsDetailActivity;
import com.evnenia.superbean.mall.activity.GoodsListActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import beanserver.BackendServer;

import static com.evnenia.superbean.mall.MallTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoodsListActivityTest extends ScreenTestBase {

    /** Each test starts the backend itself, the first one on a catalogue of its own. */
    @Override
    protected BackendServer backend() {
        // With no backend from the base class, every test here has to start one itself before it
        // launches a screen.
        return null;
    }

    /** Opens the list as a tap on a category does. */
    private GoodsListActivity open(String typeName, int typeValue) {
        // typeValue picks the category whose goods are requested, and typeName is only shown as
        // the title.
        Intent intent = new Intent().putExtra("typeName", typeName).putExtra("typeValue", typeValue);
        return launch(GoodsListActivity.class, intent).get();
    }

    @Test
    public void categoryGoodsArePagedAndARowOpensTheDetail() throws Exception {
        // the stand-in's catalogue with 11 more snacks, so the category has two pages
        JsonObject cat = JsonParser.parseString(Files.readString(Paths.get("stubs/server/catalogue.json")))
                .getAsJsonObject();
        JsonArray goods = cat.getAsJsonArray("goods");
        for (int i = 1; i <= 11; i++) {
            // Each copy keeps entry 2's other fields, such as its category, and gets a new id from
            // 101 to 111 and a name from Snack 1 to Snack 11.
            JsonObject g = goods.get(2).getAsJsonObject().deepCopy();
            g.addProperty("goodsId", 100 + i);
            g.addProperty("goodsName", "Snack " + i);
            goods.add(g);
        }
        // The edited catalogue is written to a temporary file, and the system property tells
        // startBackend to read it.
        Path file = Files.createTempFile("catalogue", ".json");
        Files.writeString(file, cat.toString());
        System.setProperty("beanserver.catalogue", file.toString());
        try {
            server = TestSupport.startBackend();
        } finally {
            // Cleared in finally so later backends start on the default catalogue even if this
            // start throws.
            System.clearProperty("beanserver.catalogue");
        }

        GoodsListActivity activity = open("Snacks", 2);
        assertEquals("Snacks", text(activity, R.id.tv_goods_list_title));
        RecyclerView rv = activity.findViewById(R.id.rv_goods_list);
        // The first page holds ten of the twelve snacks.
        TestSupport.waitFor(() -> rows(rv) == 10);
        layOut(rv, 720, 600);
        View first = rv.getLayoutManager().findViewByPosition(0);
        assertEquals("Nut gift box", text(first, R.id.tv_goods_list_name));
        assertEquals("500", text(first, R.id.tv_goods_list_bean_num));
        assertEquals("6.5元", text(first, R.id.tv_goods_list_price));
        assertEquals("剩余3件", text(first, R.id.tv_goods_list_inventory));

        first.findViewById(R.id.rl_item_goods_list).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Nut gift box", detail.getStringExtra("goodsName"));
        // The detail receives the row's id and its stock as a string, and type 0 marks it as
        // opened from the row rather than from the exchange button.
        assertEquals(3, detail.getIntExtra("goodsId", 0));
        assertEquals("3", detail.getStringExtra("goodsNumber"));
        assertEquals(0, detail.getIntExtra("type", -1));

        // Scrolling to the end loads the second page: ten rows plus two.
        rv.scrollBy(0, 10000);
        TestSupport.waitFor(() -> rows(rv) == 12);
        // The last row has to be scrolled into view and laid out again before
        // findViewByPosition(11) can return it.
        rv.scrollToPosition(11);
        layOut(rv, 720, 600);
        // Snack 11 was appended last to the catalogue, so it ends the list.
        assertEquals("Snack 11", text(rv.getLayoutManager().findViewByPosition(11), R.id.tv_goods_list_name));
    }

    @Test
    public void exchangeButtonOpensLoginWhenLoggedOut() {
        // A fresh backend with nobody logged in.
        server = TestSupport.startBackend();
        // This category holds two goods here, so the list fits on one page.
        GoodsListActivity activity = open("Phone credit", 1);
        RecyclerView rv = activity.findViewById(R.id.rv_goods_list);
        TestSupport.waitFor(() -> rows(rv) == 2);
        // The taller list makes sure the second row's view is created.
        layOut(rv, 720, 1200);
        rv.getLayoutManager().findViewByPosition(1).findViewById(R.id.btn_goods_list_conversion).performClick();
        assertEquals(LoginNewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPageThatFailedToLoadIsAskedForAgainOnTheNextScroll() {
        server = TestSupport.startBackend();
        // Goods 3 plus 11 copies give 12 snacks.
        server.copyGoods(3, 11); // 12 snacks: two pages
        RecyclerView rv = open("Snacks", 2).findViewById(R.id.rv_goods_list);
        TestSupport.waitFor(() -> rows(rv) == 10);
        layOut(rv, 720, 600);
        // 12 rows: ten on the first page and two on the retried second.
        secondPageFailsThenLoads(server, rv, 12);
    }
}
