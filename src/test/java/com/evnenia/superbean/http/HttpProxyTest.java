/*
 * Checks how HttpProxy.login turns a backend reply into a callback. Each test queues one canned
 * MockWebServer response, or stops the server, then logs in and waits until the shared callback
 * has filled either the bean or the failure fields. A status of 0 reaches success with the parsed
 * bean, and another status such as 10009 reaches failure with the server's own code and msg. A
 * body that is not JSON gives -2, and an unreachable server gives -1.
 */
package com.evnenia.superbean.http;

import com.evnenia.superbean.Bean.UserBean;
import com.evnenia.superbean.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HttpProxyTest {

    /**
     * These are written by the callback and read by the test once waitFor returns. JUnit builds a
     * new instance for each test, so they start null every time.
     */
    private MockWebServer server;
    private UserBean bean;
    private Integer code;
    private String msg;

    private final ResponsJsonObjectData<UserBean> callback = new ResponsJsonObjectData<UserBean>() {
        @Override
        public void success(UserBean data) {
            bean = data;
        }

        @Override
        public void failure(int failureCode, String failureMsg) {
            code = failureCode;
            msg = failureMsg;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // The port is only known after start(), so the property has to be set here rather than as
        // a constant.
        System.setProperty("superbean.backend", "http://127.0.0.1:" + server.getPort());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // Clearing the property keeps later tests from inheriting a port that is no longer served.
        System.clearProperty("superbean.backend");
    }

    private void login() {
        new HttpProxy().login("13800000000", "abc123", callback);
        // Login answers asynchronously. Waiting for either field covers both the success path and
        // the failure path.
        TestSupport.waitFor(() -> bean != null || code != null);
    }

    @Test
    public void statusZeroReachesSuccessWithTheParsedBean() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"status\":0,\"msg\":\"ok\",\"data\":{\"token\":\"t1\",\"id\":7,\"telephone\":\"13800000000\"}}"));
        login();
        assertEquals("t1", bean.getData().getToken());
        assertEquals(7, bean.getData().getUserId());
        // Each test makes a single login, so the first recorded request is that login.
        RecordedRequest request = server.takeRequest();
        assertEquals("/main-api/fdqw/user/login", request.getPath());
        assertTrue(request.getBody().readUtf8().contains("\"telephone\":\"13800000000\""));
        assertEquals(HttpUrl.VER, request.getHeader("ksapi-ver"));
    }

    @Test
    public void otherStatusReachesFailureWithTheServersCodeAndMsg() {
        server.enqueue(new MockResponse().setBody("{\"status\":10009,\"msg\":\"token expired\"}"));
        login();
        assertNull(bean);
        assertEquals(Integer.valueOf(10009), code);
        assertEquals("token expired", msg);
    }

    @Test
    public void bodyThatIsNotJsonGivesMinusTwo() {
        server.enqueue(new MockResponse().setBody("<html>busy</html>"));
        login();
        assertEquals(Integer.valueOf(-2), code);
    }

    @Test
    public void noServerGivesMinusOne() throws Exception {
        // Stopping the server before the call makes the connection fail, so the failure path is
        // reached without any response.
        server.shutdown();
        login();
        assertEquals(Integer.valueOf(-1), code);
    }
}
