package com.evnenia.superbean;

import com.bumptech.glide.Glide;
import com.evnenia.superbean.Bean.UserBean;
import com.evnenia.superbean.http.HttpProxy;
import com.evnenia.superbean.http.ResponsJsonObjectData;
import com.evnenia.superbean.utils.Utils;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import beanserver.BackendServer;

import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertTrue;

/**
 * Starts the backend stand-in for a test and logs a user in through the app's own login call;
 * lets the main looper run until a network reply has been handled, as it would on a phone.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Starts the backend stand-in on a free loopback port and points the app at it; Glide starts
     * afresh on this test's application, so pictures come from this server too.
     */
    public static BackendServer startBackend() {
        BackendServer server = BackendServer.start(0);
        System.setProperty("superbean.backend", server.url());
        try {
            Method tearDown = Glide.class.getDeclaredMethod("tearDown");
            tearDown.setAccessible(true);
            tearDown.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return server;
    }

    /** Creates the user on the backend, logs in as the login screen does and stores the login; returns the token. */
    public static String logIn(BackendServer server, String phone) {
        server.createUser(phone, "abc123");
        final UserBean[] result = new UserBean[1];
        new HttpProxy().login(phone, "abc123", new ResponsJsonObjectData<UserBean>() {
            @Override
            public void success(UserBean data) {
                result[0] = data;
            }

            @Override
            public void failure(int code, String msg) {
                throw new AssertionError(code + " " + msg);
            }
        });
        waitFor(() -> result[0] != null);
        Utils.savaUserInfo(result[0]);
        return result[0].getData().getToken();
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
