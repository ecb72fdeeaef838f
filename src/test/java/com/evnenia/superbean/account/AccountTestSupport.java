package com.evnenia.superbean.account;

import android.app.Activity;

import com.evnenia.superbean.TestSupport;
import com.evnenia.superbean.utils.PreferenceHelper;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.robolectric.shadows.ShadowToast;

import static com.evnenia.superbean.TestSupport.click;
import static com.evnenia.superbean.TestSupport.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Small helpers shared by the account screen tests. */
public final class AccountTestSupport {

    private AccountTestSupport() {
    }

    /** Clicks and checks that the toast the user sees is the given string resource. */
    static void clickSees(Activity activity, int id, int toastRes) {
        click(activity, id);
        assertEquals(str(toastRes), ShadowToast.getTextOfLatestToast());
    }

    /** Clicks what asks the backend (a code, a binding) and waits for the toast its answer brings. */
    static void clickForToast(Activity activity, int id) {
        // Cleared first, so a toast left by an earlier step cannot end the wait before the
        // backend's answer arrives.
        ShadowToast.reset();
        click(activity, id);
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    /** Runs action while every request gets a bare success, without "data"; then the backend answers again. */
    static void withBareSuccess(Runnable action) throws IOException {
        // Port 0 lets the system pick a free port on the loopback address.
        HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bare.createContext("/", ex -> {
            // A success status with no "data" field, for any path and any request.
            byte[] body = "{\"status\":0,\"msg\":\"ok\"}".getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        bare.start();
        String backend = System.getProperty("superbean.backend");
        // Requests made while action runs go to this server instead of the test backend.
        System.setProperty("superbean.backend", "http://127.0.0.1:" + bare.getAddress().getPort());
        try {
            action.run();
        } finally {
            // The server is stopped and the address restored even if action fails, so later tests
            // reach the test backend again.
            bare.stop(0);
            System.setProperty("superbean.backend", backend);
        }
    }

    /** The login is stored as the other screens read it. */
    static void assertLoggedIn(String phone) {
        // Token and user code must be non-empty, not just present.
        assertTrue(PreferenceHelper.getBooleanParam("is_login"));
        assertEquals(phone, PreferenceHelper.getStringParam("telephone"));
        assertTrue(!PreferenceHelper.getStringParam("token").isEmpty());
        assertTrue(!PreferenceHelper.getStringParam("user_code").isEmpty());
    }
}
