package com.evnenia.superbean.mine;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evnenia.superbean.Bean.UserInfoBean;
import com.evnenia.superbean.TestSupport;
import com.evnenia.superbean.eventbus.MsgEvent;
import com.evnenia.superbean.http.HttpProxy;
import com.evnenia.superbean.http.ResponsJsonObjectData;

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

/** Backend stand-in, a logged-in user and the MsgEvents posted, for the mine screens' tests. */
public abstract class MineBase {

    static final String PHONE = "13800000001";

    BackendServer server;
    String token;
    final List<Integer> events = new ArrayList<>();
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startBackend() {
        server = TestSupport.startBackend();
        token = TestSupport.logIn(server, PHONE);
        EventBus.getDefault().register(this);
    }

    @After
    public void stopBackend() {
        EventBus.getDefault().unregister(this);
        // Screens still on the EventBus would otherwise hear the next test's events.
        for (ActivityController<?> c : started) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already destroyed
            }
        }
        server.stop();
    }

    @Subscribe
    public void onMsgEvent(MsgEvent event) {
        events.add(event.getType());
    }

    <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c;
    }

    <T extends Activity> T start(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type)).get();
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void waitToast(String expected) {
        TestSupport.waitFor(() -> expected.equals(toast()));
    }

    /** The text of view id in the list's row, after laying the list out as on a phone screen. */
    static String row(RecyclerView rv, int row, int id) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return text(rv.getChildAt(row), id);
    }

    /** The profile as the backend now holds it. */
    UserInfoBean.DataBean profile() {
        final UserInfoBean[] bean = new UserInfoBean[1];
        new HttpProxy().getUserInfo(new ResponsJsonObjectData<UserInfoBean>() {
            @Override
            public void success(UserInfoBean data) {
                bean[0] = data;
            }

            @Override
            public void failure(int code, String msg) {
                throw new AssertionError(code + " " + msg);
            }
        });
        TestSupport.waitFor(() -> bean[0] != null);
        return bean[0].getData();
    }
}
