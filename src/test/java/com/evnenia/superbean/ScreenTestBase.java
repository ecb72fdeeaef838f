package com.evnenia.superbean;

import android.app.Activity;
import android.content.Intent;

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

/**
 * A screen test's surroundings: the backend stand-in, the MsgEvents posted during the test, and
 * the screens it started, which are destroyed after it (screens still on the EventBus would
 * otherwise hear the next test's events).
 */
public abstract class ScreenTestBase extends TestSupport {

    protected BackendServer server;
    protected Events events;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startScreenTest() {
        server = backend();
        events = new Events();
    }

    @After
    public void endScreenTest() {
        // Stopped before the screens are torn down, so events from their destruction are not
        // recorded.
        events.stop();
        for (ActivityController<?> c : started) {
            // A test may already have destroyed a screen. The error from a repeat is ignored, so
            // the remaining screens and the server are still shut down.
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
            }
        }
        // null when backend() is overridden to start none.
        if (server != null) {
            server.stop();
        }
    }

    /** The backend stand-in for each test; a test class that starts its own in the test returns null. */
    protected BackendServer backend() {
        return startBackend();
    }

    /** Starts the screen as the app does; it is destroyed after the test. */
    protected <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        // setup() takes the screen through create, start and resume, as when it opens in the app.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c;
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        return launch(type, intent).get();
    }

    /** Records the types of the MsgEvents posted on the default EventBus until stopped. */
    public static final class Events {
        private final List<Integer> types = new ArrayList<>();

        public Events() {
            // Registers on construction; events posted before startScreenTest creates it are not
            // seen.
            EventBus.getDefault().register(this);
        }

        @Subscribe
        public void onMsgEvent(MsgEvent event) {
            types.add(event.getType());
        }

        public boolean contains(int type) {
            return types.contains(type);
        }

        public void stop() {
            EventBus.getDefault().unregister(this);
        }
    }
}
