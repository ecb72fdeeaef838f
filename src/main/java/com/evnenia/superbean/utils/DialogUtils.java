/*
 * Builds a loading dialog entirely in code. A vertical, centred layout holds a spinner and an
 * optional white caption on a rounded, translucent black background. It goes into a title-less
 * Dialog whose own window background is made transparent, so only the rounded shape shows.
 */
package com.evnenia.superbean.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class DialogUtils {

    /**
     * Builds a loading dialog (spinner plus msg, the text is hidden when msg is empty). The dialog
     * is returned unshown; the back key closes it, a touch outside does not.
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        // 16dp of padding around the content. Half of it separates the caption from the spinner.
        int padding = DpAndPxUtils.dip2px(context, 16);

        GradientDrawable background = new GradientDrawable();
        // Black with alpha 0xCC, about 80% opaque.
        background.setColor(0xCC000000);
        background.setCornerRadius(DpAndPxUtils.dip2px(context, 8));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackground(background);

        ProgressBar progressBar = new ProgressBar(context);
        layout.addView(progressBar);

        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setText(msg);
        textView.setPadding(0, padding / 2, 0, 0);
        // An empty or null msg hides the caption, so the box only wraps the spinner.
        textView.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
        layout.addView(textView);

        Dialog dialog = new Dialog(context);
        // Has to come before setContentView, because Android rejects window feature requests once
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            // Without this the dialog's default window background would show around the rounded
            // drawable.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }
}
