package com.evnenia.superbean.mall;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evnenia.superbean.TestSupport;
import com.evnenia.superbean.http.HttpProxy;

import org.robolectric.shadows.ShadowDialog;

import beanserver.BackendServer;

import java.util.ArrayList;
import java.util.List;

/** Helpers shared by the mall tests: list rows, exchanges, the area picker. */
final class MallTestSupport {

    private MallTestSupport() {
    }

    static int rows(RecyclerView rv) {
        // 0 before an adapter is set, so waits can poll from the very start.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** Exchanges goods through the app's own call. */
    static void exchange(int goodsId, int quantity) {
        // Goes through the app's own HTTP client, so the backend records it like any exchange.
        TestSupport.replyText(answer -> new HttpProxy().getConversionResult(goodsId, quantity, answer));
    }

    /** Scrolls to the list's end while its second page can't be had, then again until it holds total rows. */
    static void secondPageFailsThenLoads(BackendServer server, RecyclerView rv, int total) {
        // Nothing is expected to listen on port 1, so the page request fails.
        System.setProperty("superbean.backend", "http://127.0.0.1:1");
        rv.scrollBy(0, 10000); // the second page fails
        System.setProperty("superbean.backend", server.url());
        TestSupport.waitFor(() -> {
            // Up and then down again, so each try is a fresh scroll to the end.
            rv.scrollBy(0, -10000);
            rv.scrollBy(0, 10000);
            return rows(rv) == total;
        });
    }

    /** The views of a type under root, not inside lists. */
    static <T> List<T> find(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        // Not descending into a ListView keeps its rows out of the result, so pick finds only the
        // dialog's own OK button.
        if (root instanceof ViewGroup && !(root instanceof ListView)) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }

    static List<ListView> pickerColumns() {
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
    }

    /** Picks a row in each column of the showing area picker and confirms. */
    static void pick(int province, int city, int area) {
        int[] rows = {province, city, area};
        for (int i = 0; i < 3; i++) {
            // The position and the id are both the row index.
            pickerColumns().get(i).performItemClick(null, rows[i], rows[i]);
        }
        for (TextView t : find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class)) {
            // The confirm button is found by the platform's OK text.
            if (t.getText().toString().equals(t.getContext().getString(android.R.string.ok))) {
                t.performClick();
            }
        }
    }
}
