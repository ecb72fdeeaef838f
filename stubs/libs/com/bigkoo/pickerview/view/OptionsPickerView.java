/*
 * Stand-in for Android-PickerView's OptionsPickerView (com.bigkoo.pickerview), which is not served
 * here; a Dialog with three linked columns (tapping a row of one column refills the next ones),
 * a title, and cancel / confirm; confirm reports the chosen positions to the listener.
 */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

public class OptionsPickerView {

    private static final int TEXT_COLOR_OUT = 0xFFA8A8A8;
    private static final int BUTTON_COLOR = 0xFF057DFF;

    private final Context context;
    private final OnOptionsSelectListener listener;
    private final String titleText;
    private final int titleColor;
    private final int dividerColor;
    private final int textColorCenter;
    private final int contentTextSize;
    private final boolean dialog;

    private List<?> options1Items = Collections.emptyList();
    private List<? extends List<?>> options2Items;
    private List<? extends List<? extends List<?>>> options3Items;

    private final Column[] columns = new Column[3];

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, String titleText,
                             int titleColor, int dividerColor, int textColorCenter,
                             int contentTextSize, boolean dialog) {
        this.context = context;
        this.listener = listener;
        this.titleText = titleText;
        this.titleColor = titleColor;
        this.dividerColor = dividerColor;
        this.textColorCenter = textColorCenter;
        this.contentTextSize = contentTextSize;
        this.dialog = dialog;
    }

    /**
     * The three linked levels: options2Items.get(i) belongs to options1Items.get(i), and
     * options3Items.get(i).get(j) to options2Items.get(i).get(j). A level may be null.
     */
    public void setPicker(List<?> options1Items, List<? extends List<?>> options2Items,
                          List<? extends List<? extends List<?>>> options3Items) {
        this.options1Items = options1Items == null ? Collections.emptyList() : options1Items;
        this.options2Items = options2Items;
        this.options3Items = options3Items;
    }

    public void show() {
        // This stub always shows a Dialog. Unless isDialog is set, the library's OptionsPickerView
        // instead adds its panel at the bottom of the activity's own view tree.
        final Dialog window = new Dialog(context);
        window.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = button(context.getText(android.R.string.cancel));
        TextView title = new TextView(context);
        title.setText(titleText);
        title.setTextColor(titleColor);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setGravity(Gravity.CENTER);
        final TextView confirm = button(context.getText(android.R.string.ok));
        header.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(44)));
        header.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        header.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(44)));
        root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View line = new View(context);
        line.setBackgroundColor(dividerColor);
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.HORIZONTAL);
        // All three columns are always added, even for a null level, and rows are chosen by
        // tapping. The library uses scrolling wheels and hides the wheel of a level it was not
        // given.
        for (int i = 0; i < columns.length; i++) {
            columns[i] = new Column(i);
            body.addView(columns[i].list, new LinearLayout.LayoutParams(0, dp(220), 1));
        }
        root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        columns[0].setItems(options1Items, 0);
        refill(1);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                // Nothing is reported while a level that was given has no row to choose.
                if (listener != null && columns[0].chosen >= 0
                        && (options2Items == null || columns[1].chosen >= 0)
                        && (options3Items == null || columns[2].chosen >= 0)) {
                    listener.onOptionsSelect(columns[0].chosen, Math.max(columns[1].chosen, 0),
                            Math.max(columns[2].chosen, 0), confirm);
                }
            }
        });

        window.setContentView(root);
        Window w = window.getWindow();
        if (w != null) {
            int width = dialog
                    ? Math.round(context.getResources().getDisplayMetrics().widthPixels * 0.9f)
                    : ViewGroup.LayoutParams.MATCH_PARENT;
            w.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            w.setGravity(dialog ? Gravity.CENTER : Gravity.BOTTOM);
        }
        window.show();
    }

    /** Refills the columns from index `from` on, from the rows chosen before them. */
    private void refill(int from) {
        int o1 = columns[0].chosen;
        int o2 = columns[1].chosen;
        if (from <= 1) {
            List<?> cities = options2Items == null ? null : item(options2Items, o1);
            columns[1].setItems(cities, 0);
            o2 = columns[1].chosen;
        }
        List<?> areas = null;
        if (options3Items != null) {
            List<? extends List<?>> ofProvince = item(options3Items, o1);
            areas = ofProvince == null ? null : item(ofProvince, o2);
        }
        columns[2].setItems(areas, 0);
    }

    private static <E> E item(List<E> list, int position) {
        return position >= 0 && position < list.size() ? list.get(position) : null;
    }

    /** The row text: getPickerViewText() when the item has that method, else toString(). */
    private static String text(Object item) {
        if (item == null) {
            return "";
        }
        if (item instanceof CharSequence) {
            return item.toString();
        }
        try {
            // Here any class with a public getPickerViewText method is read by reflection. The
            // library calls that method only on items that implement its IPickerViewData
            // interface.
            Method method = item.getClass().getMethod("getPickerViewText");
            Object text = method.invoke(item);
            return text == null ? "" : text.toString();
        } catch (Exception e) {
            return item.toString();
        }
    }

    private TextView button(CharSequence text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(BUTTON_COLOR);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setGravity(Gravity.CENTER);
        button.setPadding(dp(16), 0, dp(16), 0);
        return button;
    }

    private int dp(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    /** One column: a list of rows, the chosen one in textColorCenter. */
    private final class Column extends BaseAdapter {

        final ListView list;
        final int level;
        List<?> items = Collections.emptyList();
        int chosen = -1;

        Column(int level) {
            this.level = level;
            list = new ListView(context);
            list.setDivider(new ColorDrawable(dividerColor));
            list.setDividerHeight(1);
            list.setAdapter(this);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    chosen = position;
                    notifyDataSetChanged();
                    if (Column.this.level < 2) {
                        refill(Column.this.level + 1);
                    }
                }
            });
        }

        void setItems(List<?> newItems, int position) {
            items = newItems == null ? Collections.emptyList() : newItems;
            chosen = items.isEmpty() ? -1 : Math.min(position, items.size() - 1);
            notifyDataSetChanged();
            list.setSelection(Math.max(chosen, 0));
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            row.setGravity(Gravity.CENTER);
            row.setMinHeight(dp(44));
            row.setPadding(dp(4), dp(6), dp(4), dp(6));
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, contentTextSize);
            row.setText(text(items.get(position)));
            row.setTextColor(position == chosen ? textColorCenter : TEXT_COLOR_OUT);
            return row;
        }
    }
}
