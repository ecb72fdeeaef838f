package com.evnenia.superbean.mall;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evnenia.superbean.TestSupport;
import com.evnenia.superbean.http.HttpProxy;
import com.evnenia.superbean.http.ResponsStringData;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** View helpers shared by the mall tests. */
final class MallTestSupport {

    private MallTestSupport() {
    }

    /** Lays the list out at the given size so its rows are bound. */
    static void layOut(RecyclerView rv, int width, int height) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, width, height);
    }

    static int rows(RecyclerView rv) {
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Exchanges goods through the app's own call. */
    static void exchange(int goodsId, int quantity) {
        final boolean[] done = new boolean[1];
        new HttpProxy().getConversionResult(goodsId, quantity, new ResponsStringData() {
            @Override
            public void success(String result) {
                done[0] = true;
            }

            @Override
            public void failure(int code, String msg) {
                throw new AssertionError(code + " " + msg);
            }
        });
        TestSupport.waitFor(() -> done[0]);
    }

    /** The views of a type under root, not inside lists. */
    static <T> List<T> find(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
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
            pickerColumns().get(i).performItemClick(null, rows[i], rows[i]);
        }
        for (TextView t : find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class)) {
            if (t.getText().toString().equals(t.getContext().getString(android.R.string.ok))) {
                t.performClick();
            }
        }
    }
}
