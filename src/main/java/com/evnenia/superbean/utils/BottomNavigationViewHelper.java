package com.evnenia.superbean.utils;

import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;

import java.lang.reflect.Field;

public class BottomNavigationViewHelper {

    /**
     * Turns off the shifting mode of a BottomNavigationView (design library 27), so every item
     * keeps its title and the same width.
     */
    public static void disableShiftMode(BottomNavigationView view) {
        // Relies on the menu view being the first child and on the private field name. When that
        // field is missing, only a log line is written and nothing changes.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        try {
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            shiftingMode.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                // Each item keeps its own shifting flag, so it is turned off item by item as well.
                item.setShiftingMode(false);
                // refresh the item so the change shows
                item.setChecked(item.getItemData().isChecked());
            }
        } catch (NoSuchFieldException e) {
            LogUtils.e("Unable to get shift mode field");
        } catch (IllegalAccessException e) {
            LogUtils.e("Unable to change value of shift mode");
        }
    }
}
