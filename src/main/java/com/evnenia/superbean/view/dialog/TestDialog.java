/*
 * A dialog with no behaviour of its own, showing the layout_test layout in the shared dialog
 * style.
 */
package com.evnenia.superbean.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;

import com.evnenia.superbean.R;

public class TestDialog extends Dialog {
    public TestDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.layout_test);
    }
}
