/*
 * Stand-in for Android-PickerView's OnOptionsSelectListener (com.bigkoo.pickerview), which is not
 * served here; told the chosen positions when the picker is confirmed.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {

    /** options1..3: the chosen position in each column; v: the confirm button. */
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
