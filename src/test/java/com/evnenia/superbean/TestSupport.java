package com.evnenia.superbean;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evnenia.superbean.Bean.UserBean;
import com.evnenia.superbean.http.HttpProxy;
import com.evnenia.superbean.http.ResponsJsonObjectData;
import com.evnenia.superbean.http.ResponsStringData;
import com.evnenia.superbean.utils.Utils;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import beanserver.BackendServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in for a test and logs a user in through the app's own login call;
 * lets the main looper run until a network reply has been handled, as it would on a phone; reads
 * and works the screens as a user would. {@link ScreenTestBase} extends it, so screen tests call
 * these by their simple names; other tests import them statically.
 */
public class TestSupport {

    protected TestSupport() {
    }

    /**
     * Starts the backend stand-in on a free loopback port and points the app at it; Glide starts
     * afresh on this test's application, so pictures come from this server too.
     */
    public static BackendServer startBackend() {
        // Port 0 lets the system choose a free port; url() reports the one taken.
        BackendServer server = BackendServer.start(0);
        System.setProperty("superbean.backend", server.url());
        try {
            // Glide keeps a process-wide instance tied to an earlier test's application. tearDown
            // is not public, hence reflection.
            Method tearDown = Glide.class.getDeclaredMethod("tearDown");
            tearDown.setAccessible(true);
            tearDown.invoke(null);
        } catch (ReflectiveOperationException e) {
            // A missing tearDown fails the test at once instead of leaving the earlier Glide in
            // place.
            throw new AssertionError(e);
        }
        return server;
    }

    /** Creates the user on the backend, logs in as the login screen does and stores the login; returns the token. */
    public static String logIn(BackendServer server, String phone) {
        server.createUser(phone, "abc123");
        // Going through the app's login call means the saved user has exactly the shape the app
        // stores.
        UserBean user = reply(UserBean.class, answer -> new HttpProxy().login(phone, "abc123", answer));
        Utils.savaUserInfo(user);
        return user.getData().getToken();
    }

    public static void waitFor(BooleanSupplier condition) {
        // Gives up after 10 s. The final idle and assert turn a timeout into a test failure
        // instead of a hang.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each round runs the tasks posted to the main looper, where replies are handled. The
            // short sleep lets background threads make progress.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Makes a call of the app's HttpProxy and waits for its data, read as type; a refusal fails the test. */
    public static <T> T reply(Class<T> type, Consumer<ResponsJsonObjectData<T>> call) {
        // The array lets the callback write the result. null means no answer yet, so a reply whose
        // data is null ends in a timeout.
        final Object[] data = new Object[1];
        call.accept(new ResponsJsonObjectData<T>() {
            @Override
            public Class<T> getTClass() {
                return type;
            }

            @Override
            public void success(T answer) {
                data[0] = answer;
            }

            @Override
            public void failure(int code, String msg) {
                // Thrown inside the callback; it fails the test when raised on the test's thread,
                // as when the main looper delivers it during waitFor.
                throw new AssertionError(code + " " + msg);
            }
        });
        waitFor(() -> data[0] != null);
        return type.cast(data[0]);
    }

    /** Makes a call of the app's HttpProxy that answers JSON text and waits for it; a refusal fails the test. */
    public static String replyText(Consumer<ResponsStringData> call) {
        final String[] data = new String[1];
        call.accept(new ResponsStringData() {
            @Override
            public void success(String answer) {
                data[0] = answer;
            }

            @Override
            public void failure(int code, String msg) {
                throw new AssertionError(code + " " + msg);
            }
        });
        waitFor(() -> data[0] != null);
        return data[0];
    }

    public static String str(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    public static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    public static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static void waitToast(String expected) {
        waitFor(() -> expected.equals(toast()));
    }

    /** The next screen started, which must be of that type. */
    public static Intent next(Class<?> type) {
        Intent intent = next();
        // A missing intent compares as null, so the assert fails with the expected name instead of
        // a NullPointerException.
        assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    public static Intent next() {
        // Each call removes the intent it returns, so successive calls see successive screens.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Lays the view out at the given size, as its screen would, so lists bind their rows. */
    public static <V extends View> V layOut(V view, int width, int height) {
        // EXACTLY specs fix the size regardless of the view's own layout params.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return view;
    }
}
