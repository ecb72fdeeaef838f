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

/** Small view helpers shared by the mall tests. */
final class MallTestSupport {

    private MallTestSupport() {
    }

    /** Lays the list out at the given size, as the screen would, so its rows are bound. */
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

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Exchanges goods the way the goods detail screen does; fails the test on a refusal. */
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

    /** The three columns of the address picker dialog that is showing. */
    static List<ListView> pickerColumns() {
        List<ListView> lists = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        collect(dialog.getWindow().getDecorView(), ListView.class, lists);
        return lists;
    }

    /** Picks one row in each column of the showing picker and confirms. */
    static void pick(int province, int city, int area) {
        List<ListView> columns = pickerColumns();
        int[] rows = {province, city, area};
        for (int i = 0; i < 3; i++) {
            ListView list = columns.get(i);
            list.performItemClick(null, rows[i], rows[i]);
        }
        List<TextView> texts = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, texts);
        for (TextView t : texts) {
            if (t.getText().toString().equals(t.getContext().getString(android.R.string.ok))) {
                t.performClick();
                return;
            }
        }
        throw new AssertionError("no confirm button");
    }

    /** Every text shown under the view, one per line. */
    static String allText(View root) {
        List<TextView> texts = new ArrayList<>();
        collect(root, TextView.class, texts);
        StringBuilder all = new StringBuilder();
        for (TextView t : texts) {
            all.append(t.getText()).append('\n');
        }
        return all.toString();
    }

    private static <T> void collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup && !(view instanceof ListView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, out);
            }
        }
    }
}
