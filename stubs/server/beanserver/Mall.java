package beanserver;

import static beanserver.BackendServer.fail;
import static beanserver.BackendServer.obj;
import static beanserver.BackendServer.page;

import beanserver.BackendServer.Req;
import beanserver.Model.Goods;
import beanserver.Model.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The mall (goods by type and by label, detail, exchange for beans, records, broadcast) and the
 * balance-to-beans conversion of the backend stand-in (see BackendServer). Stock lives in the
 * catalogue's goods objects, so it changes with every exchange. An exchange does not need a
 * receive address: the app asks for one only after a successful exchange.
 */
final class Mall {

    private final BackendServer s;
    final List<String> broadcast;

    Mall(BackendServer s) {
        this.s = s;
        this.broadcast = new ArrayList<>(s.cat.broadcast);
    }

    Goods goods(int goodsId) {
        for (Goods g : s.cat.goods) {
            if (g.goodsId == goodsId) {
                return g;
            }
        }
        throw fail(1004, "No such goods");
    }

    /** GoodsListBean / GoodsDetailBean item: the stock goodsNumber is a numeric string. */
    private static Map<String, Object> json(Goods g) {
        return obj("goodsId", g.goodsId, "goodsName", g.goodsName, "beanNumber", g.beanNumber, "moneyRMB", g.moneyRMB,
                "goodsNumber", String.valueOf(g.goodsNumber), "goodsPhoto", g.goodsPhoto,
                "extendGeneral", g.extendGeneral == null ? "" : g.extendGeneral, "goodsQuality", g.goodsQuality,
                "goodsType", g.goodsType);
    }

    Object byType(Req r) {
        int type = r.i("goodsType", 0);
        List<Object> list = new ArrayList<>();
        for (Goods g : s.cat.goods) {
            if (g.goodsType == type) {
                list.add(json(g));
            }
        }
        return page(list, r);
    }

    /** The hand-picked goods: those with goodsQuality "yes". */
    Object byLabel(Req r) {
        List<Object> list = new ArrayList<>();
        for (Goods g : s.cat.goods) {
            if ("yes".equals(g.goodsQuality)) {
                list.add(json(g));
            }
        }
        return page(list, r);
    }

    Object detail(Req r) {
        return json(goods(r.i("goodsId", -1)));
    }

    Object exchange(Req r) {
        User u = r.user;
        Goods g = goods(r.i("goodsId", -1));
        int qty = r.i("goodsNumber", 1);
        if (qty < 1) {
            throw fail(1001, "The quantity must be at least 1");
        }
        if (g.goodsNumber < qty) {
            throw fail(1018, "Only " + g.goodsNumber + " left in stock");
        }
        s.spend(u, g.beanNumber * qty, "Exchange: " + g.goodsName + " x" + qty);
        g.goodsNumber -= qty;
        u.exchanges.add(0, obj("goodsId", g.goodsId, "goodsPhoto", g.goodsPhoto, "goodsName", g.goodsName,
                "exchangeTime", String.valueOf(s.now()), "exchangeNumber", qty, "beanNumber", g.beanNumber * qty,
                "goodsStatus", 1, "courierNumber", ""));
        broadcast.add(0, "User " + BackendServer.mask(u.telephone) + " exchanged " + g.goodsName);
        if (broadcast.size() > 20) {
            broadcast.remove(20);
        }
        return obj("goodsId", g.goodsId, "exchangeNumber", qty, "goodsNumber", String.valueOf(g.goodsNumber),
                "integralSum", u.beans);
    }

    /** beanNumber beans for beanNumber / proportion yuan of balance. */
    Object cashToBeans(Req r) {
        User u = r.user;
        int rate = s.cat.exchangeProportion;
        int beans = r.i("beanNumber", 0);
        if (beans <= 0 || beans % rate != 0) {
            throw fail(1001, "The bean amount must be a multiple of " + rate);
        }
        long cents = (long) beans / rate * 100;
        if (u.cashCents < cents) {
            throw fail(1007, "Your balance is not enough");
        }
        s.moveCash(u, -cents, "Converted to beans");
        s.moveBeans(u, beans, "Converted from balance");
        return obj("integralSum", u.beans, "cashAmount", u.cashCents / 100.0);
    }
}
