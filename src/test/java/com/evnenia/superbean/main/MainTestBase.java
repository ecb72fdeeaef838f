package com.evnenia.superbean.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.evnenia.superbean.R;
import com.evnenia.superbean.TestSupport;
import com.evnenia.superbean.activity.MainActivity;
import com.evnenia.superbean.eventbus.MsgEvent;

import java.util.ArrayList;
import java.util.List;

import beanserver.BackendServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Backend stand-in, the MsgEvents posted and the screens started, for the main window's tests. */
public abstract class MainTestBase {

    static final String PHONE = "13800000001";

    BackendServer server;
    final List<Integer> events = new ArrayList<>();
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        server = TestSupport.startBackend();
        EventBus.getDefault().register(this);
    }

    @After
    public void stopBackend() {
        EventBus.getDefault().unregister(this);
        for (ActivityController<?> c : started) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
            }
        }
        server.stop();
    }

    @Subscribe
    public void onMsgEvent(MsgEvent event) {
        events.add(event.getType());
    }

    static void post(int type) {
        MsgEvent event = new MsgEvent();
        event.setType(type);
        EventBus.getDefault().post(event);
        TestSupport.waitFor(() -> true);
    }

    <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c;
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

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(MainActivity activity, int id) {
        return text(view(activity, id), id);
    }

    static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    static void click(MainActivity activity, int id) {
        view(activity, id).performClick();
        TestSupport.waitFor(() -> true);
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static void waitToast(String expected) {
        TestSupport.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The next screen started, which must be of that type. */
    static Intent next(Class<?> type) {
        Intent intent = next();
        assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Lays the view out on a small phone screen, as lists, banners, paging and snapshots need. */
    static <V extends View> V layOut(V v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 720, 1000);
        return v;
    }
}
