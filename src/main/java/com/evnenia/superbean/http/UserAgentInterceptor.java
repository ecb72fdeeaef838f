/*
 * OkHttp interceptor that rewrites the headers of each request before passing it down the chain.
 */
package com.evnenia.superbean.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class UserAgentInterceptor implements Interceptor {

    private static final String USER_AGENT_HEADER_NAME = "user-agent";
    private static final String USER_API_NAME = "ksapi-ver";

    private static final String USER_AGENT_CONNECTION_NAME = "Connection";
    private static final String USER_AGENT_CONNECTION_VALUE = "close";

    /**
     * Caller-supplied user-agent string, fixed for the interceptor's lifetime.
     */
    private final String userAgentHeaderValue;

    public UserAgentInterceptor(String userAgentHeaderValue) {
        this.userAgentHeaderValue = userAgentHeaderValue;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request originalRequest = chain.request();
        // Header names match case-insensitively, so removing first leaves exactly one User-Agent
        // and one Connection header; Connection: close stops reuse of the connection, and the
        // version header carries HttpUrl.VER.
        final Request requestWithUserAgent = originalRequest.newBuilder()
                .removeHeader(USER_AGENT_HEADER_NAME)
                .removeHeader(USER_AGENT_CONNECTION_NAME)
                .addHeader(USER_AGENT_HEADER_NAME, userAgentHeaderValue)
                .addHeader(USER_AGENT_CONNECTION_NAME,USER_AGENT_CONNECTION_VALUE)
                .addHeader(USER_API_NAME, HttpUrl.VER)
                .build();
        return chain.proceed(requestWithUserAgent);
    }
}
