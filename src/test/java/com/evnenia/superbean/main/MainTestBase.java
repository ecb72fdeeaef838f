package com.evnenia.superbean.main;

import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evnenia.superbean.R;
import com.evnenia.superbean.ScreenTestBase;
import com.evnenia.superbean.TestSupport;
import com.evnenia.superbean.activity.MainActivity;
import com.evnenia.superbean.eventbus.MsgEvent;

import org.greenrobot.eventbus.EventBus;

/** The main window and its tabs, for the main window's tests. */
public abstract class MainTestBase extends ScreenTestBase {

    static final String PHONE = "13800000001";

    /**
     * The condition holds at once. The call is kept for what waitFor does around its check, so
     * asserts after post see the event handled.
     */
    static void post(int type) {
        MsgEvent event = new MsgEvent();
        event.setType(type);
        EventBus.getDefault().post(event);
        TestSupport.waitFor(() -> true);
    }

    MainActivity main() {
        return launch(MainActivity.class, null).get();
    }

    static void tab(MainActivity activity, int item) {
        ((BottomNavigationView) activity.findViewById(R.id.bnv)).setSelectedItemId(item);
        TestSupport.waitFor(() -> true);
    }

    /** The tab fragment now shown. */
    static Fragment shown(MainActivity activity) {
        // Only the tab fragment that is visible and has a view counts. With none, this returns
        // null and view() throws.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden() && f.getView() != null) {
                return f;
            }
        }
        return null;
    }

    static View view(MainActivity activity, int id) {
        return shown(activity).getView().findViewById(id);
    }

    /** The text of the view in the tab shown. */
    static String text(MainActivity activity, int id) {
        return text(view(activity, id), id);
    }

    static void click(MainActivity activity, int id) {
        view(activity, id).performClick();
        TestSupport.waitFor(() -> true);
    }

    /** Lays the view out on a small phone screen, as lists, banners, paging and snapshots need. */
    static <V extends View> V layOut(V v) {
        // 720 by 1000 pixels.
        return layOut(v, 720, 1000);
    }
}
